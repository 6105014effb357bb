package com.misarel.everisk.util;

import com.fkp.andjni.JniLib;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public final class InflateUtil {
    public static int minLevel = 1;
    public static int midLevel = 5;
    public static int maxLevel = 9;
    public static int bufferSize = 1024;
    /**
     * Public and mutable, so any class can change these settings.
     */
    public static int maxSize = 10240;

    public static Set<String> allowedNames = new HashSet<String>();
    public static int mode = 1;
    public static boolean compressEnabled = true;

    /**
     * Returns the input unchanged when the data is malformed.
     */
    private static byte[] inflate(byte[] data) {
        Inflater inflater = new Inflater();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(
                data.length);
        try {
            byte[] buffer = new byte[1024];
            inflater.setInput(data);
            // Truncated input never finishes: inflate returns 0 and this loop does not end.
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                byteArrayOutputStream.write(buffer, 0, count);
            }
            // The stream and the Inflater are also closed in the finally block. Calling close()
            // and end() a second time has no effect.
            data = byteArrayOutputStream.toByteArray();
            try {
                byteArrayOutputStream.close();
                inflater.end();
            } catch (Exception e) {

            }
        } catch (DataFormatException e) {
            e.printStackTrace();
            try {
                byteArrayOutputStream.close();
                inflater.end();
            } catch (Exception e1) {

            }
        } finally {
            try {
                byteArrayOutputStream.close();
                inflater.end();
            } catch (Exception e) {

            }
        }
        return data;
    }

    public static String decodeString(String data) {
        return (String) JniLib.cL(data, 252);
    }

    public static String encodeString(String data) {
        return (String) JniLib.cL(data, 256);
    }

    private static byte[] transformBytes(byte[] data) {
        return (byte[]) JniLib.cL(data, 255);
    }

    public static void clearAll() {
        JniLib.cV(253);
    }

    public static void closeQuietly(Closeable closeable) {
        JniLib.cV(closeable, 254);
    }
}
