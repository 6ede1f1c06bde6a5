/*
 * Form-encodes the bytes of s in charset, falling back to the platform default: letters, digits
 * and "-_.*" stay, a space becomes '+', and every other byte becomes '%' and two uppercase hex
 * digits.
 */
package app.core;

import java.io.UnsupportedEncodingException;

/** URL-encoding (as in an HTML form) of a string's bytes in a given charset. */
public final class UrlEncoder {
    private static final String HEX = "0123456789ABCDEF";

    public static String encode(String s, String charset) {
        byte[] bytes;
        try {
            bytes = s.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            bytes = s.getBytes();
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // The mask turns negative bytes into 128..255, so 0xC3 gives "%C3" rather than a
            // negative index.
            int b = bytes[i] & 0xff;
            if (b >= 'a' && b <= 'z' || b >= 'A' && b <= 'Z' || b >= '0' && b <= '9' || "-_.*".indexOf(b) != -1) {
                sb.append((char) b);
            } else if (b == ' ') {
                sb.append('+');
            } else {
                sb.append('%').append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 15));
            }
        }
        return sb.toString();
    }
}
