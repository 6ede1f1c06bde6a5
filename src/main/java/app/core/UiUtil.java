package app.core;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

/**
 * Static helpers of the online module: images, strings, list building and timing.
 */
public final class UiUtil {
   /** How far (pixels, each axis) the pointer may move from the press point before it drags. */
   private static final int TOUCH_RANGE = 10;

   /** An image from the jar, or null when it can't be read. */
   public static Image loadImage(String path) {
      try {
         return Image.createImage(path);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   public static Image crop(Image image, int x, int y, int w, int h) {
      return Image.createImage(image, x, y, w, h, Sprite.TRANS_NONE);
   }

   /** Splits s at every separator; empty parts are kept, so "a&&b" gives {"a", "", "b"}. */
   public static String[] split(String s, String separator) {
      Vector parts = new Vector();
      int start = 0;
      int end;
      while((end = s.indexOf(separator, start)) != -1) {
         parts.addElement(s.substring(start, end));
         start = end + separator.length();
      }

      parts.addElement(s.substring(start));
      String[] result = new String[parts.size()];
      parts.copyInto(result);
      return result;
   }

   /** "http://host:port/path" gives {"host:port", "/path"}; null for anything but an http url. */
   public static String[] parseImageUrl(String url) {
      if(url == null || !url.startsWith("http://")) {
         return null;
      }

      int slash = url.indexOf('/', 7);
      if(slash == -1) {
         return new String[]{url.substring(7), "/"};
      }

      return new String[]{url.substring(7, slash), url.substring(slash)};
   }

   /** True when s holds an ASCII character other than a letter, a digit or '_'. */
   public static boolean hasSpecialChars(String s) {
      for(int i = 0; i < s.length(); ++i) {
         char c = s.charAt(i);
         if(c < 128 && !(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '_')) {
            return true;
         }
      }

      return false;
   }

   /** Length counting a non-ASCII (e.g. Chinese) character as two. */
   public static int charLength(String s) {
      int length = 0;
      for(int i = 0; i < s.length(); ++i) {
         length += s.charAt(i) < 128 ? 1 : 2;
      }

      return length;
   }

   /** image scaled (nearest pixel) to w x h. */
   public static Image fitImage(Image image, int w, int h) {
      int iw = image.getWidth();
      int ih = image.getHeight();
      if(iw == w && ih == h) {
         return image;
      }

      int[] src = new int[iw * ih];
      image.getRGB(src, 0, iw, 0, 0, iw, ih);
      int[] dst = new int[w * h];
      for(int y = 0; y < h; ++y) {
         for(int x = 0; x < w; ++x) {
            dst[y * w + x] = src[y * ih / h * iw + x * iw / w];
         }
      }

      return Image.createRGBImage(dst, w, h, true);
   }

   /** Adds text to the rows of label, laid out to width, in color. */
   public static void addLabel(TextItem label, String text, int width, int color) {
      Vector rows = label.split(text, width - label.marginLeft, color);
      for(int i = 0; i < rows.size(); ++i) {
         label.rows.addElement(rows.elementAt(i));
      }
   }

   /** The entry a list shows when it has nothing: a hint lines text lines tall. */
   public static ListItem emptyHint(int width, byte lines) {
      ListItem hint = new ListItem("暂无数据");
      hint.kind = 2;
      hint.focusable = false;
      hint.lines = lines;
      hint.width = width;
      return hint;
   }

   /**
    * Adds the paging row (kind 1) under the entries of a list that has more than one page:
    * "上一页" unless on the first page, "下一页" unless on the last.
    */
   public static void addPagingRow(ListView list, int pageWidth, int pageCount, int currentPage) {
      if(pageCount <= 1) {
         return;
      }

      ListRow row = new ListRow();
      row.kind = 1;
      row.width = list.width;
      if(currentPage > 1) {
         row.list.addItem(new ListItem("上一页"));
      }

      if(currentPage < pageCount) {
         row.list.addItem(new ListItem("下一页"));
      }

      list.addItem(row);
   }

   /** Opens url outside the MIDlet (browser, download). */
   public static void startLink(MIDlet midlet, String url) {
      try {
         midlet.platformRequest(url);
      } catch (ConnectionNotFoundException e) {
         e.printStackTrace();
      }
   }

   public static void sleep(long ms) {
      try {
         Thread.sleep(ms);
      } catch (InterruptedException e) {
      }
   }

   /** True while (x, y) is within TOUCH_RANGE of (x0, y0) on both axes. */
   public static boolean withinRange(int x, int y, int x0, int y0) {
      return Math.abs(x - x0) <= TOUCH_RANGE && Math.abs(y - y0) <= TOUCH_RANGE;
   }

   public static void log(String message) {
      System.out.println(message);
   }
}
