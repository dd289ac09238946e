/*
 * Turns text into a fixed-length MD5 fingerprint; equal texts always give equal results.
 */
package sg.vallavio.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashGenerator {

    /**
     * The MD5 digest of the UTF-8 text as 32 lower-case hex digits.
     */
    public static String generateMD5Hash(String text){
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for(byte b : digest){
                // b & 0xff undoes sign extension, so a byte of -1 prints as ff, not ffffffff.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
