/*
 * Encodes byte strings as Base64 and computes SHA-1 digests; both methods are static and keep no
 * state. base64 reads only the low eight bits of each char. sha1 pads the input to whole 64-byte
 * blocks, runs each block through 80 rounds over five 32-bit words, and writes those words out as
 * 20 bytes.
 */
package app.core;

/**
 * The request signature's digests: base64() gives the Base64 of a string of byte values (as
 * XmlReader.hmacSha1 returns its HMAC), sha1() the SHA-1 digest that HMAC is built on.
 */
public final class Hasher {
    private static final String BASE64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    public static String base64(String s) {
        StringBuffer sb = new StringBuffer();
        int len = s.length();
        // Each pass packs up to three bytes into a 24-bit group and emits four characters; a short
        // last group pads with '=', so a 4-char input gives four characters, then two plus "==".
        for (int i = 0; i < len; i += 3) {
            int b = (s.charAt(i) & 0xff) << 16;
            if (i + 1 < len) {
                b |= (s.charAt(i + 1) & 0xff) << 8;
            }
            if (i + 2 < len) {
                b |= s.charAt(i + 2) & 0xff;
            }
            sb.append(BASE64.charAt(b >> 18 & 63)).append(BASE64.charAt(b >> 12 & 63));
            sb.append(i + 1 < len ? BASE64.charAt(b >> 6 & 63) : '=');
            sb.append(i + 2 < len ? BASE64.charAt(b & 63) : '=');
        }
        return sb.toString();
    }

    static byte[] sha1(byte[] data) {
        int[] h = {0x67452301, 0xEFCDAB89, 0x98BADCFE, 0x10325476, 0xC3D2E1F0};
        // message, 0x80, zeros, then the bit length: a whole number of 64-byte blocks
        byte[] msg = new byte[(data.length + 72) / 64 * 64];
        System.arraycopy(data, 0, msg, 0, data.length);
        // The buffer size leaves at least nine bytes after the data, so 55 bytes fit one 64-byte
        // block (length in bytes 56 to 63), while 56 bytes need 128.
        msg[data.length] = (byte) 0x80;
        long bits = (long) data.length * 8;
        // The bit count goes big-endian into the last eight bytes.
        for (int i = 0; i < 8; i++) {
            msg[msg.length - 1 - i] = (byte) (bits >>> (8 * i));
        }
        int[] w = new int[80];
        for (int off = 0; off < msg.length; off += 64) {
            for (int t = 0; t < 80; t++) {
                if (t < 16) {
                    int p = off + 4 * t;
                    w[t] = (msg[p] & 0xff) << 24 | (msg[p + 1] & 0xff) << 16 | (msg[p + 2] & 0xff) << 8 | (msg[p + 3] & 0xff);
                } else {
                    // Words 16 to 79 are the XOR of four earlier words, rotated left by one.
                    int x = w[t - 3] ^ w[t - 8] ^ w[t - 14] ^ w[t - 16];
                    w[t] = x << 1 | x >>> 31;
                }
            }
            int a = h[0], b = h[1], c = h[2], d = h[3], e = h[4];
            for (int t = 0; t < 80; t++) {
                int f;
                if (t < 20) {
                    f = ((b & c) | (~b & d)) + 0x5A827999;
                } else if (t < 40) {
                    f = (b ^ c ^ d) + 0x6ED9EBA1;
                } else if (t < 60) {
                    f = ((b & c) | (b & d) | (c & d)) + 0x8F1BBCDC;
                } else {
                    f = (b ^ c ^ d) + 0xCA62C1D6;
                }
                // int overflow in these additions gives the arithmetic modulo 2^32 that the digest
                // needs.
                int temp = (a << 5 | a >>> 27) + f + e + w[t];
                e = d;
                d = c;
                c = b << 30 | b >>> 2;
                b = a;
                a = temp;
            }
            h[0] += a;
            h[1] += b;
            h[2] += c;
            h[3] += d;
            h[4] += e;
        }
        byte[] out = new byte[20];
        for (int i = 0; i < 20; i++) {
            // Each word yields four bytes, most significant first.
            out[i] = (byte) (h[i >> 2] >>> (24 - 8 * (i & 3)));
        }
        return out;
    }
}
