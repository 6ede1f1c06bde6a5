package app.core;

import javax.microedition.lcdui.Graphics;

/**
 * One entry of a ListView, and one row of a TextItem. kind tells entries apart: 0 an entry (a
 * game, a record), 1 a paging row or a TextItem action, 2 a hint that does nothing when chosen.
 * A plain entry shows text, followed by value when that is set.
 */
public class ListItem {
   public int kind;
   public String text;
   /** The value shown after text, e.g. what was typed into a form field. */
   public String value;
   public int width;
   /** false: the list draws no cursor bar over the entry, only the arrow. */
   public boolean focusable = true;
   int height;
   int color = 0xffffff;
   /** Height in text lines of a plain entry. */
   int lines = 1;
   /** What the entry stands for: a record shown by a list page, or a state to enter. */
   Object data;

   public ListItem() {
   }

   ListItem(String text) {
      this.text = text;
   }

   void layout(int width) {
      this.width = width;
      this.height = this.lines * (Fonts.body.getHeight() + 6);
   }

   void paint(Graphics g, int x, int y, boolean focused, ListView owner) {
      g.setFont(Fonts.body);
      g.setColor(this.color);
      String s = this.value == null ? this.text : this.text + "：" + this.value;
      int top = y + (this.height - Fonts.body.getHeight()) / 2;
      if(this.kind == 2) {
         g.drawString(s, x + this.width / 2, top, Graphics.TOP | Graphics.HCENTER);
      } else {
         g.drawString(s, x + 6, top, Graphics.TOP | Graphics.LEFT);
      }
   }
}
