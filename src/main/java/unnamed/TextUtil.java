/*
 * Draws outlined text and wraps strings into lines that fit a pixel width. drawOutlinedText paints
 * the string eight times in the outline colour around a 3-by-3 box and once in the text colour at
 * its centre, using whatever font the Graphics already holds. wrapText measures characters with
 * the static font field, while its minimum width comes from cjkCharWidth, measured once from the
 * default font when the class loads.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** 文字工具 */
public final class TextUtil {
  /** 預設字型 */
  private static final Font defaultFont =
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  /** 目前使用字型 */
  public static Font font = defaultFont;

  /** 中文字寬度 */
  public static byte cjkCharWidth = (byte) font.stringWidth("我");

  public static byte fontSize = 20;

  /** 繪製框線文字 */
  public static void drawOutlinedText(
        Graphics g,
        int outlineColor,
        int textColor,
        String text,
        int x,
        int y,
        int anchor) {
    // Only the five exact anchor values below draw anything; any other combination, such as
    // HCENTER with BOTTOM, draws nothing.
    switch (anchor) {
      // The centred case draws only the text colour, one pixel lower, with no outline.
      case Graphics.HCENTER | Graphics.TOP: // 上水平置中，只畫前景
        g.setColor(textColor);
        g.drawString(text, x, y + 1, anchor);
        break;
      // Outline copies sit at every offset from 0 to 2 except the centre, and the text goes at
      // (x+1, y+1), so the block is 2 pixels wider and taller than plain text and grows right and
      // down from x, y.
      case Graphics.LEFT | Graphics.TOP: // 上左
        // 底色
        g.setColor(outlineColor);
        g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
        g.drawString(text, x + 1, y, Graphics.LEFT | Graphics.TOP);
        g.drawString(text, x + 2, y, Graphics.LEFT | Graphics.TOP);
        g.drawString(text, x, y + 1, Graphics.LEFT | Graphics.TOP);
        g.drawString(text, x + 2, y + 1, Graphics.LEFT | Graphics.TOP);
        g.drawString(text, x, y + 2, Graphics.LEFT | Graphics.TOP);
        g.drawString(text, x + 1, y + 2, Graphics.LEFT | Graphics.TOP);
        g.drawString(text, x + 2, y + 2, Graphics.LEFT | Graphics.TOP);

        // 前景
        g.setColor(textColor);
        g.drawString(text, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
        return;
      // Right-anchored text grows leftwards, so the horizontal offsets become 0 to -2 and the text
      // sits at x-1, keeping the block inside x.
      case Graphics.RIGHT | Graphics.TOP: // 上右
        // 底色
        g.setColor(outlineColor);
        g.drawString(text, x - 2, y, Graphics.RIGHT | Graphics.TOP);
        g.drawString(text, x - 1, y, Graphics.RIGHT | Graphics.TOP);
        g.drawString(text, x, y, Graphics.RIGHT | Graphics.TOP);
        g.drawString(text, x - 2, y + 1, Graphics.RIGHT | Graphics.TOP);
        g.drawString(text, x, y + 1, Graphics.RIGHT | Graphics.TOP);
        g.drawString(text, x - 2, y + 2, Graphics.RIGHT | Graphics.TOP);
        g.drawString(text, x - 1, y + 2, Graphics.RIGHT | Graphics.TOP);
        g.drawString(text, x, y + 2, Graphics.RIGHT | Graphics.TOP);

        // 前景
        g.setColor(textColor);
        g.drawString(text, x - 1, y + 1, Graphics.RIGHT | Graphics.TOP);
        return;
      // Bottom anchoring mirrors the vertical offsets to 0 to -2, so the outline grows upward from
      // y.
      case Graphics.LEFT | Graphics.BOTTOM: // 下左
        // 底色
        g.setColor(outlineColor);
        g.drawString(text, x, y - 2, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString(text, x + 1, y - 2, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString(text, x + 2, y - 2, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString(text, x, y - 1, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString(text, x + 2, y - 1, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString(text, x, y, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString(text, x + 1, y, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString(text, x + 2, y, Graphics.LEFT | Graphics.BOTTOM);

        // 前景
        g.setColor(textColor);
        g.drawString(text, x + 1, y - 1, Graphics.LEFT | Graphics.BOTTOM);
        return;
      // Both axes are mirrored here: the block grows left and up, with the text at (x-1, y-1).
      case Graphics.RIGHT | Graphics.BOTTOM: // 下右
        // 底色
        g.setColor(outlineColor);
        g.drawString(text, x - 2, y - 2, Graphics.RIGHT | Graphics.BOTTOM);
        g.drawString(text, x - 1, y - 2, Graphics.RIGHT | Graphics.BOTTOM);
        g.drawString(text, x, y - 2, Graphics.RIGHT | Graphics.BOTTOM);
        g.drawString(text, x - 2, y - 1, Graphics.RIGHT | Graphics.BOTTOM);
        g.drawString(text, x, y - 1, Graphics.RIGHT | Graphics.BOTTOM);
        g.drawString(text, x - 2, y, Graphics.RIGHT | Graphics.BOTTOM);
        g.drawString(text, x - 1, y, Graphics.RIGHT | Graphics.BOTTOM);
        g.drawString(text, x, y, Graphics.RIGHT | Graphics.BOTTOM);

        // 前景
        g.setColor(textColor);
        g.drawString(text, x - 1, y - 1, Graphics.RIGHT | Graphics.BOTTOM);
        return;
      default:
        break;
    }
  }

  /** 依寬度斷行；'@' 與換行字元強制斷行，'$' 刪除，tab 換成空白 */
  public static String[] wrapText(String input, String line, int width) {
    if (input == null) {
      return null;
    }
    // Raising width to the width of "我" keeps a line able to hold at least one such character.
    // cjkCharWidth was measured from the font at class load, so assigning font later does not
    // update it; a line still takes its first character, however wide.
    if (width < cjkCharWidth) {
      width = cjkCharWidth;
    }
    // lineLength is both the count of characters on the current line and the index of the next one
    // to read, since each finished line is cut off the front of input; rowWidth is that line's
    // pixel width.
    int lineLength = 0;
    int rowWidth = 0;
    char character = 0;
    Vector lines = new Vector();
    String[] result = null;
    int j = 0;
    StringBuffer sb = new StringBuffer(input);
    while (input.length() > lineLength) {
      // Control characters change input in place and continue without advancing, so the character
      // now at lineLength is read next.
      switch (character = input.charAt(lineLength)) {
        // A tab becomes seven spaces, which the next iterations measure like any other character.
        case '\t':
          sb.delete(0, sb.length());
          sb.append(input);
          sb.deleteCharAt(lineLength);
          sb.insert(lineLength, "       ");
          input = sb.toString();
          continue;
        // '@' ends the line without keeping itself; two in a row give an empty line.
        case '@':
          lines.addElement(input.substring(0, lineLength));
          input = input.substring(lineLength + 1);
          lineLength = 0;
          rowWidth = 0;
          continue;
        case '$': 
          System.out.println("OK");
          sb.delete(0, sb.length());
          sb.append(input);
          sb.deleteCharAt(lineLength);
          sb.insert(lineLength, "");
          input = sb.toString();
          continue;
        case '\n':
          lines.addElement(input.substring(0, lineLength));
          input = input.substring(lineLength + 1);
          lineLength = 0;
          rowWidth = 0;
          continue;
        default:
          // A character that would push the row past width starts a new line and is read again
          // there; the lineLength guard keeps at least one character per line so the loop always
          // advances. With width 30 and characters 12 pixels wide, the third gives 24 + 12 = 36,
          // over 30, so each line holds two.
          if (lineLength > 0 && rowWidth + font.charWidth(character) > width) {
            lines.addElement(input.substring(0, lineLength));
            input = input.substring(lineLength);
            lineLength = 0;
            rowWidth = 0;
            continue;
          }
          rowWidth += font.charWidth(character);
          lineLength++;
      }
    }
    // Whatever remains becomes the last line, so empty input gives one empty string and a trailing
    // newline gives a trailing empty line.
    lines.addElement(input);

    result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }
}
