/*
 * Static helpers for joining, copying and randomly filling byte arrays, and for converting between
 * byte and bit counts.
 */
package tech.cytetro.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

public class ByteUtils {

    public static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * Writes each array in order into one stream; ByteArrayOutputStream does not throw
     * IOException, so the catch only satisfies the checked signature. With no arguments the result
     * is an empty array.
     */
    public static byte[] concat(byte[]... arrays) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            for (byte[] arr : arrays) {
                bos.write(arr);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException("IOEx from ByteArrayOutputStream?!", e);
        }
    }

    /**
     * Create a new array of bytes with specified length, fill in with random bytes using a secure random number
     * generator.
     */
    public static byte[] randomBytes(int count) {
        return randomBytes(count, null);
    }

    public static byte[] randomBytes(int count, SecureRandom secureRandom) {
        // A null generator makes a new SecureRandom for this call only.
        SecureRandom sr = secureRandom == null ? new SecureRandom() : secureRandom;
        byte[] data = new byte[count];
        sr.nextBytes(data);
        return data;
    }

    public static byte[] copyRange(byte[] arr, int offset, int length) {
        byte[] out = new byte[length];
        // Throws IndexOutOfBoundsException when offset + length runs past the end of arr.
        System.arraycopy(arr, offset, out, 0, length);
        return out;
    }

    public static int toBitLength(byte[] data) {
        return toBits(data.length);
    }

    public static int toBits(int len) {
        // For example, 3 bytes gives 24 bits.
        return len * 8;
    }

    public static int toBytes(int len) {
        // Integer division drops the remainder, so 12 bits gives 1 byte.
        return len / 8;
    }

}
