/*
 * Writes text to the Android log at INFO level with the tag "Controller ", in pieces of at most
 * 1000 characters.
 */
package com.misarel.everisk.util;

import android.util.Log;

public final class LogPrinter {

    /**
     * 如果msg较长,需要分段打印
     *
     * @param msg
     */
    private static int printLong(String msg) {
        int result = 0;
        int maxLength = 1000;
        int length = msg.length();
        // 2500 characters give three entries (0 to 1000, 1000 to 2000, 2000 to 2500); the result
        // is that of the last println, or 0 for empty text.
        for (int i = 0; i < length; i = i + maxLength) {
            if (i + maxLength < length) {
                result = Log.println(Log.INFO, "Controller ", msg.substring(i, i + maxLength));
            } else {
                result = Log.println(Log.INFO, "Controller ", msg.substring(i, length));
            }
        }
        return result;
    }

    public static void log(Object obj) {
        printLong(String.valueOf(obj));
    }
}
