/*
 * Counts how many of the given file paths exist; isRooted tests one path and countRooted sums the
 * results over an array.
 */
package com.misarel.everisk.util;

import java.io.File;

public final class RootChecker {

    public static boolean isRooted(String path) {
        return new File(path).exists();
    }

    public static int countRooted(String[] nameArray) {
        int checkResult = 0;
        try {
            int length = nameArray.length;
            for (int i = 0; i < length; i++) {
                if (isRooted(nameArray[i])) {
                    checkResult++;
                }
            }
        } catch (Throwable e) {
            new StringBuilder("FileNative.checkForRoot()->Error#").append(e.getMessage());
        }
        return checkResult;
    }

}
