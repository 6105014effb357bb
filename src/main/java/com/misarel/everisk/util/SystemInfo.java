package com.misarel.everisk.util;

import android.content.Context;

import com.misarel.everisk.checkers.CheckerMsg;
import com.fkp.andjni.JniLib;

import java.util.List;
import java.util.Map;

/**
 * Each getter returns whatever JniLib gives back, cast to the declared type.
 */
public final class SystemInfo {

    public static String getDeviceId() {
        return (String) JniLib.cL(220);
    }

    public static String getStringById(int resId) {
        return (String) JniLib.cL(resId, 221);
    }

    public static String getAndroidId(Context context) {
        return (String) JniLib.cL(context, 222);
    }

    public static void setField(Object object, Object value, String path) {
        JniLib.cV(object, value, path, 223);
    }

    public static void reportEvent(String message) {
        JniLib.cV(message, 224);
    }

    /**
     * Result comes from JniLib.
     */
    public static boolean checkMessage(String category, byte[] data, CheckerMsg message) {
        return JniLib.cZ(category, data, message, 225);
    }

    public static boolean checkFlag(boolean condition, int flag) {
        return JniLib.cZ(condition, flag, 226);
    }

    public static String getVersionName() {
        return (String) JniLib.cL(227);
    }

    public static String getPropertyValue(String path) {
        return (String) JniLib.cL(path, 228);
    }

    public static String getCachedValue(String filePath) {
        return (String) JniLib.cL(filePath, 229);
    }

    public static List<String> getProcessNames() {
        return (List<String>) JniLib.cL(230);
    }

    public static String getSerialNumber() {
        return (String) JniLib.cL(231);
    }

    public static boolean isSupported(String path) {
        return JniLib.cZ(path, 232);
    }

    public static String getBuildInfo() {
        return (String) JniLib.cL(233);
    }

    public static String getCpuInfo() {
        return (String) JniLib.cL(234);
    }

    public static String getNetworkType() {
        return (String) JniLib.cL(235);
    }

    public static String getManufacturer() {
        return (String) JniLib.cL(236);
    }

    public static Object getRuntimeInfo() {
        return JniLib.cL(237);
    }

    public static Object getSensorInfo() {
        return JniLib.cL(238);
    }

    public static Object getThreadInfo() {
        return JniLib.cL(239);
    }

    public static Object getClassInfo() {
        return JniLib.cL(240);
    }

    public static Map<?, ?> getMemoryInfo() {
        return (Map<?, ?>) JniLib.cL(241);
    }

    public static Class getCallerClass() {
        return (Class) JniLib.cL(242);
    }

    public static String getKernelVersion() {
        return (String) JniLib.cL(243);
    }

    public static boolean isEmulator() {
        return JniLib.cZ(244);
    }

    public static long getUptime() {
        return JniLib.cJ(245);
    }

    public static String getTimezone() {
        return (String) JniLib.cL(246);
    }

    /**
     * Not read in this class.
     */
    private static Object cachedObject = null;

}
