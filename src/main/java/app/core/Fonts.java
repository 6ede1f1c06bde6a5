package app.core;

import javax.microedition.lcdui.Font;

/**
 * Fonts shared by the pages of the online module.
 */
public final class Fonts {
   public static Font body = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
}
