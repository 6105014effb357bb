/*
 * Encodes text for storage as Base64 of XOR-masked UTF-8 bytes, deflated first when
 * compressEnabled is true, and decodes such text back. decodeString reverses the steps: Base64,
 * then unmasking, then inflate. decodeString always calls inflate, and when the inflater rejects
 * the data, inflate returns its input unchanged. bufferSize sets the chunk size of both the
 * deflate and inflate loops, and midLevel sets the deflate level.
 */
package com.misarel.everisk.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public final class InflateUtil {
    public static int minLevel = 1;
    public static int midLevel = 5;
    public static int maxLevel = 9;
    public static int bufferSize = 1024;
    public static int maxSize = 10240;

    public static Set<String> allowedNames = new HashSet<String>();
    public static int mode = 1;
    /**
     * Read only by encodeString; decodeString does not consult it.
     */
    public static boolean compressEnabled = true;

    private static byte[] inflate(byte[] data) {
        Inflater inflater = new Inflater();
        // Sized to the input as a starting point; the stream grows for output that inflates
        // larger.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(
                data.length);
        try {
            byte[] buffer = new byte[bufferSize];
            inflater.setInput(data);
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                // Truncated input, or input that needs a dictionary, never finishes: malformed.
                if (count == 0 && !inflater.finished()
                        && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new DataFormatException("incomplete data");
                }
                byteArrayOutputStream.write(buffer, 0, count);
            }
            // data is replaced only when inflation completes, which is why a DataFormatException
            // leaves the original input to be returned.
            data = byteArrayOutputStream.toByteArray();
            try {
                byteArrayOutputStream.close();
                inflater.end();
            } catch (Exception e) {

            }
        } catch (DataFormatException e) {
            // After a format error, control falls through to return the unmodified input bytes.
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
        byte[] bytes;
        try {
            bytes = Base64.decode(data, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
        // Unmasking comes before inflating because encodeString masks after compressing.
        return new String(inflate(transformBytes(bytes)), StandardCharsets.UTF_8);
    }

    public static String encodeString(String data) {
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        if (compressEnabled) {
            Deflater deflater = new Deflater(midLevel);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(bytes.length);
            try {
                byte[] buffer = new byte[bufferSize];
                deflater.setInput(bytes);
                // finish marks the input complete, so the loop below drains all compressed output
                // and then sees finished.
                deflater.finish();
                while (!deflater.finished()) {
                    int count = deflater.deflate(buffer);
                    byteArrayOutputStream.write(buffer, 0, count);
                }
                bytes = byteArrayOutputStream.toByteArray();
            } finally {
                deflater.end();
                closeQuietly(byteArrayOutputStream);
            }
        }
        // NO_WRAP keeps the Base64 output on one line with no line breaks.
        return Base64.encodeToString(transformBytes(bytes), Base64.NO_WRAP);
    }

    private static byte[] transformBytes(byte[] data) {
        // XOR with one key byte: applying it twice gives the input back.
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ 0x5A);
        }
        return result;
    }

    /**
     * Empties only allowedNames; the level, size, mode and compression fields keep their values.
     */
    public static void clearAll() {
        allowedNames.clear();
    }

    /**
     * Ignores a null argument and any exception thrown by close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }
}
