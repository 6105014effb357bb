/*
 * Gathers device, app and runtime facts from Android services, Build and the JVM, and supplies the
 * text encoder and decoder that CacheStore uses. Many getters go through Agent.getContext() and
 * need the agent initialized; getDeviceId returns null when there is no context. getDeviceId
 * creates a random UUID on first use and keeps it in CacheStore, so later calls return the same
 * value while that entry survives. Other helpers set fields by reflection, report events through
 * FR.send and find the calling class from the stack.
 */
package com.misarel.everisk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;

import com.misarel.everisk.Agent;
import com.misarel.everisk.checkers.CheckerMsg;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Device, app and runtime facts, and the encoder and decoder of stored and cached text.
 */
public final class SystemInfo {

    public static String getDeviceId() {
        // Returning before any CacheStore call keeps CacheStore's static initializer, which needs
        // the context, from running without one.
        if (Agent.getContext() == null) {
            return null;
        }
        // The lock makes the read, create and store steps one unit, so two concurrent first calls
        // cannot store two different ids.
        synchronized (SystemInfo.class) {
            String deviceId = CacheStore.getCachedString("device_id");
            // A null read also covers an empty or undecodable stored value, which is then replaced
            // by a new id.
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                // A failed store is ignored: this call still returns the new id, but the next call
                // creates another one.
                CacheStore.putCachedString("device_id", deviceId);
            }
            return deviceId;
        }
    }

    public static String getStringById(int resId) {
        return Agent.getContext().getString(resId);
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void setField(Object object, Object value, String fieldName) {
        // Walks from the runtime class up through each superclass and sets the first field with
        // this name; if no class declares it, the method returns without any effect.
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(object, value);
                return;
            } catch (Exception e) {
                new StringBuilder("setField ").append(fieldName).append(' ').append(e);
            }
        }
    }

    public static void reportEvent(String message) {
        // Sent under the name "event"; an empty message is dropped by FR.send.
        FR.send("event", message.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * True when the message has this name and, as UTF-8 text, this body.
     */
    public static boolean checkMessage(String category, byte[] data, CheckerMsg message) {
        // The bytes are decoded as UTF-8 before comparing, so a message body with the same text
        // matches.
        return message != null && category.equals(message.name)
                && new String(data, StandardCharsets.UTF_8).equals(message.body);
    }

    public static boolean checkFlag(boolean condition, int flag) {
        // Any non-zero flag counts, negative values included.
        return condition && flag != 0;
    }

    public static String getVersionName() {
        try {
            Context context = Agent.getContext();
            // Any failure, including a missing context, gives null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getPropertyValue(String text) {
        // Used by CacheStore before writing; decoding back requires getCachedValue.
        return InflateUtil.encodeString(text);
    }

    public static String getCachedValue(String text) {
        return InflateUtil.decodeString(text);
    }

    public static List<String> getProcessNames() {
        List<String> names = new ArrayList<>();
        ActivityManager activityManager = (ActivityManager) Agent.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which gives an empty list here.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                names.add(process.processName);
            }
        }
        return names;
    }

    public static String getSerialNumber() {
        return Build.SERIAL;
    }

    public static boolean isSupported(String path) {
        // False both for a missing path and for one this process cannot read.
        return new File(path).canRead();
    }

    public static String getBuildInfo() {
        return Build.FINGERPRINT;
    }

    public static String getCpuInfo() {
        // Joins the supported ABIs with commas in the order Build lists them.
        return String.join(",", Build.SUPPORTED_ABIS);
    }

    public static String getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) Agent.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // Gives "none" when there is no active network, otherwise the type name such as "WIFI".
        return network != null ? network.getTypeName() : "none";
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static Object getRuntimeInfo() {
        // A missing property appears as the text "null" in the result.
        return System.getProperty("java.vm.name") + " " + System.getProperty("java.vm.version");
    }

    public static Object getSensorInfo() {
        List<String> names = new ArrayList<>();
        SensorManager manager = (SensorManager) Agent.getContext().getSystemService(Context.SENSOR_SERVICE);
        // TYPE_ALL asks for every sensor on the device.
        for (Sensor sensor : manager.getSensorList(Sensor.TYPE_ALL)) {
            names.add(sensor.getName());
        }
        return names;
    }

    public static Object getThreadInfo() {
        List<String> names = new ArrayList<>();
        // A snapshot of the names of live threads, in no particular order.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            names.add(thread.getName());
        }
        return names;
    }

    public static Object getClassInfo() {
        return SystemInfo.class.getClassLoader().getClass().getName();
    }

    public static Map<?, ?> getMemoryInfo() {
        Runtime runtime = Runtime.getRuntime();
        Map<String, Long> memory = new HashMap<>();
        // Values are in bytes as reported by the Runtime at this moment.
        memory.put("total", runtime.totalMemory());
        memory.put("free", runtime.freeMemory());
        memory.put("max", runtime.maxMemory());
        return memory;
    }

    public static Class getCallerClass() {
        // Frame 0 is this method, 1 the method that called it, 2 that method's caller.
        try {
            // Class.forName uses this class's loader; a class it cannot find gives null.
            return Class.forName(new Throwable().getStackTrace()[2].getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static String getKernelVersion() {
        return System.getProperty("os.version");
    }

    public static boolean isEmulator() {
        // True when any one of these Build checks matches.
        return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE);
    }

    public static long getUptime() {
        // Milliseconds since boot, including time spent in deep sleep.
        return SystemClock.elapsedRealtime();
    }

    public static String getTimezone() {
        // The default zone's ID, e.g. "Europe/Paris".
        return TimeZone.getDefault().getID();
    }

    private static Object cachedObject = null;

}
