/*
 * Declares the native entry points of the library and adds two Java helpers. init passes the
 * context and site info to Agent.init. send wraps a byte payload as an "upload" message named
 * after the given object and hands it to Transport.dispatch.
 */
package com.misarel.everisk.util;

import android.content.Context;

import com.misarel.everisk.Agent;
import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.transport.Transport;

import java.nio.charset.StandardCharsets;

public class FR {

    public static native int sc(int i);

    public static native int so(String hostName, int port, int handle);

    public static native int sr(int handle, byte[] data, int dataLength);

    public static native int sw(int handle, byte[] data, int dataLength);

    public static native boolean no(int handle);

    public static native byte[] dt(byte[] data, long key, int level);

    public static native byte[] et(byte[] data, long key, int level);

    public static native long iy(String str, String str2);

    public static native long ix(String str, String str2);

    public static native long in(String str, String str2);

    public static native long ia(String str, String str2);

    public static native boolean se(String path);

    public static native String uj(String str);

    public static native boolean iz(boolean z, int i, String str, String str2, String str3);

    public static native int ug();

    public static native String io();

    public static native int at();

    public static native boolean dc();

    public static void init(Context context, String siteInfo) {
        Agent.init(context, siteInfo);
    }

    public static void send(Object obj, byte[] data) {
        // A null or empty payload is dropped without dispatching anything.
        if (data == null || data.length == 0) {
            return;
        }
        // String.valueOf turns a null object into the name "null"; the payload bytes are read as
        // UTF-8 text for the message body.
        Transport.dispatch(new CheckerMsg(String.valueOf(obj), "upload",
                new String(data, StandardCharsets.UTF_8), true));
    }
}
