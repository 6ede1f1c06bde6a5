package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextUtil {

	/** The font used by this class for string drawing/wrapping. */
	private static final Font FONT = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Public and reassignable. getLineHeight and wrapText follow it, while cjkWidth stays measured
	 * from FONT.
	 */
	public static Font font = FONT;

	/**
	 * The width of a CJK character. It's used as the minimum column width so
	 * that {@link #wrapText(String, String, int)} fits at least one character
	 * per line.
	 */
	private static byte cjkWidth = (byte) FONT.stringWidth("我");

	/**
	 * Returns the line height of {@link #font}.
	 * 
	 * @return The line height of the current font.
	 */
	public static int getLineHeight() {
		return font.getHeight();
	}

	/**
	 * Splits a string into lines that fit the given pixel width. '\n' and '@'
	 * force a line break, '$' is removed and tabs become spaces.
	 * 
	 * @param text
	 *            string to split
	 * @param split
	 *            unused
	 * @param width
	 *            pixel width of a column
	 * @return string array with split strings
	 */
	public static String[] wrapText(String text, String split, int width) {
		// For null input lineCount is left unchanged, so getLineCount still reports the previous
		// call.
		if (text == null) {
			return null;
		}
		if (width < cjkWidth)
			width = cjkWidth;
		int p = 0;
		int lineWidth = 0;
		Vector v = new Vector();
		char c;
		final char removedChar = '$';

		// sb is only scratch. After a '$' or tab edit, p does not advance, so the rewritten text
		// is scanned again from the same place. A tab becomes seven spaces, each measured like any
		// character.
		StringBuffer sb = new StringBuffer(text);
		while (text.length() > p) {
			c = text.charAt(p);
			switch (c) {
			// The break character is dropped and the width resets. Two breaks in a row give an
			// empty line.
			case '\n':
				v.addElement(text.substring(0, p));
				text = text.substring(p + 1);
				p = 0;
				lineWidth = 0;
				break;
			case '@':
				v.addElement(text.substring(0, p));
				text = text.substring(p + 1);
				p = 0;
				lineWidth = 0;
				break;
			// deal with the symbol
			case removedChar:
				System.out.println("OK");
				sb.delete(0, sb.length());
				sb.append(text);
				sb.deleteCharAt(p);
				sb.insert(p, "");
				text = sb.toString();
				continue;
			// deal with the tab
			case '\t':
				sb.delete(0, sb.length());
				sb.append(text);
				sb.deleteCharAt(p);
				sb.insert(p, "       ");
				text = sb.toString();
				continue;
			default:
				// increase the number of pixels of our line if the character
				// will fit
				if (lineWidth + font.charWidth(c) <= width) {

					lineWidth += font.charWidth(c);
					++p;
					// if it won't be able to fit, we add the string to our
					// vector
					// and start on a new line
				} else {
					// The character that does not fit begins the next line and is measured again
					// with lineWidth reset.
					v.addElement(text.substring(0, p));
					text = text.substring(p);
					p = 0;
					lineWidth = 0;
				}
			}
		}
		// add any remaining text
		v.addElement(text);
		// generate the output vector
		String[] words = new String[v.size()];
		// Static state: getLineCount reports the most recent call, so read it right after
		// wrapText, as GameCanvas does.
		lineCount = v.size();
		v.copyInto(words);
		return words;
	}

	private static int lineCount;

	public static int getLineCount() {
		return lineCount;
	}
}
