package app.core;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Panel drawn as a list row: icons[0] on the left, icons[1] while the row has the cursor.
 * gap is the space between icon and text, rowHeight the space above and below.
 */
public class ListRow extends Panel {
   public int rowHeight;
   public int gap;
   public Image[] icons;

   void layout(int width) {
      this.gapX = this.gap;
      this.gapY = this.rowHeight;
      this.icon = this.icons == null ? null : this.icons[0];
      super.layout(width);
   }

   void paint(Graphics g, int x, int y, boolean focused, ListView owner) {
      this.paint(g, x, y, focused, owner, focused && this.icons != null && this.icons.length > 1 ? this.icons[1] : this.icon);
   }
}
