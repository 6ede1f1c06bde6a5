package app.core;

import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull reader of the server's XML replies, over kXML2. next() gives 1 at the end of the
 * document, 2 for a start tag, 3 for an end tag and 4 for text; its first call gives 0, the
 * start of the document, so the root element comes with the second. name and depth (root = 1)
 * are those of the current event.
 */
public final class XmlReader {
    public String name;
    public int depth;
    private final KXmlParser parser = new KXmlParser();
    private boolean started;

    public XmlReader(Reader reader) throws IOException {
        try {
            parser.setInput(reader);
        } catch (XmlPullParserException e) {
            throw new IOException(e.getMessage());
        }
    }

    public int next() throws IOException {
        int type;
        try {
            type = started ? parser.next() : parser.getEventType();
        } catch (XmlPullParserException e) {
            throw new IOException(e.getMessage());
        }
        started = true;
        name = parser.getName();
        depth = parser.getDepth();
        return type;
    }

    /** The text of the current text event; null on a tag (an empty element gives its end tag). */
    public String getText() {
        return parser.getText();
    }

    public String getAttribute(String attribute) {
        return parser.getAttributeValue(null, attribute);
    }

    /** HMAC-SHA1 of text (UTF-8) under key, as a string of byte values (0..255) for Hasher.base64. */
    public static String hmacSha1(String text, String key) {
        byte[] k = utf8(key);
        byte[] m = utf8(text);
        if (k.length > 64) {
            k = Hasher.sha1(k);
        }
        byte[] inner = new byte[64 + m.length];
        byte[] outer = new byte[64 + 20];
        for (int i = 0; i < 64; i++) {
            byte b = i < k.length ? k[i] : 0;
            inner[i] = (byte) (b ^ 0x36);
            outer[i] = (byte) (b ^ 0x5c);
        }
        System.arraycopy(m, 0, inner, 64, m.length);
        System.arraycopy(Hasher.sha1(inner), 0, outer, 64, 20);
        byte[] mac = Hasher.sha1(outer);
        char[] chars = new char[mac.length];
        for (int i = 0; i < mac.length; i++) {
            chars[i] = (char) (mac[i] & 0xff);
        }
        return new String(chars);
    }

    private static byte[] utf8(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s.getBytes();
        }
    }
}
