package app.core;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text laid out into rows to a width, as the child of a Panel or ListRow. Each row is a ListItem
 * holding its text and colour; action labels (kind 1) are rows the container lets the player
 * choose.
 */
public class TextItem {
   /** 0 left, 1 centred, 2 right. */
   public int align;
   public int marginTop;
   public int marginBottom;
   public int marginLeft;
   /** Nonzero wraps text at the width; 0 keeps each text on one row, cut at the width. */
   public int wrap = 1;
   public int width;
   public Font font = Fonts.body;
   public boolean shadow;
   /** Set by setText: the next layout lays the text out again, dropping the rows made by hand. */
   public boolean dirty;
   /** The rows drawn. */
   public Vector rows = new Vector();
   /** The rows of the last setText, followed by the actions added since. */
   public Vector lines = new Vector();
   int height;
   int color = 0xffffff;
   private String text;

   /** Lays text out into lines and adds them to rows. */
   public void setText(String text, Font font) {
      this.text = text;
      this.font = font;
      this.lines = this.split(text, this.width - this.marginLeft, this.color);
      for(int i = 0; i < this.lines.size(); ++i) {
         this.rows.addElement(this.lines.elementAt(i));
      }

      this.dirty = true;
   }

   public void setText(String text) {
      this.setText(text, this.font);
   }

   /** The text of the last setText ("" before any). */
   String text() {
      return this.text == null ? "" : this.text;
   }

   /** Adds a label the player can choose to lines; the caller puts it into rows. */
   public void addAction(String label, int color) {
      ListItem action = new ListItem(label);
      action.kind = 1;
      action.color = color;
      this.lines.addElement(action);
   }

   /** Lays out to width (0 keeps the width) and measures the height. */
   public void layout(int width) {
      if(width > 0) {
         this.width = width;
      }

      if(this.dirty) {
         this.rows = this.split(this.text, this.width - this.marginLeft, this.color);
         this.dirty = false;
      }

      this.height = this.marginTop + this.rows.size() * this.font.getHeight() + this.marginBottom;
   }

   /** The rows of text at width, in colour; one row only when wrap is 0. */
   final Vector split(String text, int width, int color) {
      Vector v = new Vector();
      if(text == null) {
         return v;
      }

      int start = 0;
      int w = 0;
      for(int i = 0; this.wrap != 0 && i < text.length(); ++i) {
         char c = text.charAt(i);
         int cw = this.font.charWidth(c);
         if(c == '\n' || w + cw > width && i > start) {
            v.addElement(this.row(text.substring(start, i), color));
            start = c == '\n' ? i + 1 : i;
            w = c == '\n' ? 0 : cw;
         } else {
            w += cw;
         }
      }

      v.addElement(this.row(text.substring(start), color));
      return v;
   }

   private ListItem row(String text, int color) {
      ListItem row = new ListItem(text);
      row.color = color;
      return row;
   }

   void paint(Graphics g, int x, int y) {
      g.setFont(this.font);
      int lh = this.font.getHeight();
      int anchor = Graphics.TOP | (this.align == 1 ? Graphics.HCENTER : this.align == 2 ? Graphics.RIGHT : Graphics.LEFT);
      int tx = this.align == 1 ? x + (this.width + this.marginLeft) / 2 : this.align == 2 ? x + this.width : x + this.marginLeft;
      int ty = y + this.marginTop;

      for(int i = 0; i < this.rows.size(); ++i) {
         ListItem row = (ListItem)this.rows.elementAt(i);
         if(this.shadow) {
            g.setColor(0);
            g.drawString(row.text, tx + 1, ty + 1, anchor);
         }

         g.setColor(row.color);
         g.drawString(row.text, tx, ty, anchor);
         if(row.kind == 1 && this.align == 0) {
            // actions are underlined like links
            g.drawLine(tx, ty + lh - 1, tx + this.font.stringWidth(row.text), ty + lh - 1);
         }

         ty += lh;
      }
   }
}
