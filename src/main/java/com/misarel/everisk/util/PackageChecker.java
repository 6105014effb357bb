/*
 * Answers questions about installed packages through the PackageManager: whether a package is
 * installed, when it was first installed and whether it is enabled. An unknown package gives false
 * or -1 rather than an exception.
 */
package com.misarel.everisk.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PackageChecker {

    private PackageManager packageManager = null;

    public PackageChecker(Context context) {
        packageManager = context.getPackageManager();
    }

    public final boolean isPackageAllowed(String name) {
        try {
            // Flags 0 fetch the least data; only whether the lookup throws NameNotFoundException
            // matters.
            packageManager.getPackageInfo(name, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static long getPackageStat(Context context, String packageName) {
        try {
            // firstInstallTime is in milliseconds since the epoch; -1 marks a package that is not
            // installed.
            return context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    private boolean checkPackage(String packageName) {
        try {
            // A disabled app and a missing one both give false.
            return packageManager.getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
