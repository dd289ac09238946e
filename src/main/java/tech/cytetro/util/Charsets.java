/*
 * Converts between strings and byte arrays by charset name, returning null for null input and
 * raising IllegalStateException for an unsupported charset.
 */
package tech.cytetro.util;

import java.io.UnsupportedEncodingException;

/**
 * Utility class for character set encoding and decoding operations.
 */
public class Charsets {

    public static byte[] toAsciiBytes(String str) {
        return toBytes(str, "US-ASCII");
    }

    public static byte[] toBytes(String str, String charset) {
        try {
            // An unknown charset name becomes IllegalStateException, so callers need not catch the
            // checked UnsupportedEncodingException.
            return (str == null) ? null : str.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw unsupportedCharset(charset);
        }
    }

    public static byte[] toUtf8Bytes(String str) {
        return toBytes(str, "UTF-8");
    }

    private static IllegalStateException unsupportedCharset(String name) {
        return new IllegalStateException("Unknown or unsupported character set name: " + name);
    }

    public static String decodeString(byte[] buf, String charsetName) {
        try {
            // Same null rule as toBytes: a null buffer gives null without charsetName being
            // checked.
            return (buf == null) ? null : new String(buf, charsetName);
        } catch (UnsupportedEncodingException e) {
            throw unsupportedCharset(charsetName);
        }
    }

    public static String decodeUtf8(byte[] buf) {
        return decodeString(buf, "UTF-8");
    }

}
