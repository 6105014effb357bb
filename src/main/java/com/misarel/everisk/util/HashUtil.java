/*
 * Computes MD5 digests as hex text for streams, files, strings and byte arrays. The stream, file
 * and byte-array forms give 32 lowercase characters, and the string form gives 32 uppercase
 * characters. md5OfBytes and resolve return null on any error, while the other two throw.
 */
package com.misarel.everisk.util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class HashUtil {

    /**
     * Closes the given stream when done. The hex result keeps leading zeros: always 32 lowercase
     * chars.
     */
    public static String md5OfStream(InputStream inputStream) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        BufferedInputStream bufferedInput = null;
        try {
            bufferedInput = new BufferedInputStream(inputStream);
            int read;
            byte[] buffer = new byte[1024];
            // read returns -1 at the end of the stream, which ends the loop; each pass feeds only
            // the bytes actually read.
            while ((read = bufferedInput.read(buffer)) > 0) {
                md.update(buffer, 0, read);
            }
            // Signum 1 reads the digest as an unsigned number, and %032x restores the leading
            // zeros BigInteger drops, e.g. a digest starting with byte 0x0a begins "0a".
            return String.format("%032x", new BigInteger(1, md.digest()));
        } finally {
            if (bufferedInput != null) {
                bufferedInput.close();
            }
        }
    }

    public static String md5OfString(String text) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        // getBytes uses the platform default charset, so non-ASCII text hashes according to that
        // charset.
        byte[] textBytes = text.getBytes();
        messageDigest.update(textBytes, 0, textBytes.length);
        // converting byte array to Hexadecimal String
        byte[] array = messageDigest.digest();
        StringBuilder sb = new StringBuilder(array.length * 2);
        for (byte anArray : array) {
            int current = anArray & 0xff;
            // Values 0 to 15 print as one hex digit, so a zero is added first: 0x07 becomes "07".
            if (current <= 0xf) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(current));
        }
        return sb.toString().toUpperCase(Locale.getDefault());
    }

    public static String md5OfBytes(byte[] bytes) {
        char[] hexString = new char[32];
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytes);
            byte[] digest = md.digest();
            int j = 0;
            for (int i = 0; i < 16; i++) {
                byte b = digest[i];
                // The byte is sign-extended to int before the shift, and the mask keeps only the
                // high nibble: (byte) 0xA5 becomes 0xFFFFFFA5, shifts to 0x0FFFFFFA and masks to
                // 0xA, giving 'a'.
                hexString[j++] = hexDigits[b >>> 4 & 0xf];
                hexString[j++] = hexDigits[b & 0xf];
            }
            result = new String(hexString);
        } catch (Exception e) {
            new StringBuilder("HashUtil.getMD5 Exception ").append(e.toString());
            // Any exception, such as a missing MD5 provider, gives null instead of propagating.
            result = null;
        }
        return result;
    }

    public static String resolve(String path) {
        try {
            // md5OfStream closes the file stream; a missing or unreadable file gives null.
            return md5OfStream(new FileInputStream(path));
        } catch (Exception e) {
            new StringBuilder("HashUtil.resolve Exception ").append(e.toString());
            return null;
        }
    }
}
