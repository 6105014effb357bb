package com.misarel.everisk.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.fkp.andjni.JniLib;

/**
 * Keeps the PackageManager of the given context for later checks.
 */
public final class PackageChecker {

    private PackageManager packageManager = null;

    public PackageChecker(Context context) {
        packageManager = context.getPackageManager();
    }

    public final boolean isPackageAllowed(String name) {
        return JniLib.cZ(this, name, 212);
    }

    public static long getPackageStat(Context context, String packageName) {
        return JniLib.cJ(context, packageName, 213);
    }

    /**
     * Not called by anything in this class.
     */
    private boolean checkPackage(String packageName) {
        return JniLib.cZ(this, packageName, 214);
    }
}
