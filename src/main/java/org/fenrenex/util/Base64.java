/*
 * Delegates to java.util.Base64. Encoding uses the basic encoder. Decoding uses the MIME decoder,
 * which ignores line breaks and other characters outside the alphabet.
 */
package org.fenrenex.util;

/**
 * Base64 in the standard alphabet with padding and no line breaks; decoding skips other characters.
 */
public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
