package app.core;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An entry made of an optional icon on the left and TextItems stacked to its right. list holds
 * the entries the player picks with left/right inside it: the actions of its TextItems, or, in a
 * paging row without TextItems, the labels drawn side by side.
 */
public class Panel extends ListItem {
   public int type;
   public int gapX;
   public int gapY;
   public int padding;
   public ListView list = new ListView();
   /** The labels of list are a record's actions, drawn side by side on a line under the TextItems. */
   boolean actionRow;
   Image icon;
   Vector children = new Vector();

   public void setIcon(Image icon) {
      this.icon = icon;
   }

   /** Adds child (once) at the width left beside the icon, and takes over its actions. */
   public void addChild(TextItem child) {
      child.width = this.textWidth(this.width);
      if(!this.children.contains(child)) {
         this.children.addElement(child);
      }

      for(int i = 0; i < child.lines.size(); ++i) {
         ListItem line = (ListItem)child.lines.elementAt(i);
         if(line.kind == 1 && !this.list.items.contains(line)) {
            this.list.addItem(line);
         }
      }
   }

   /** The width beside the icon, less room on the right for the list's arrow. */
   final int textWidth(int width) {
      return width - this.textX() - this.padding - 16;
   }

   final int textX() {
      return this.padding + (this.icon == null ? 0 : this.icon.getWidth() + this.gapX);
   }

   void layout(int width) {
      this.width = width;
      int h = 0;
      for(int i = 0; i < this.children.size(); ++i) {
         TextItem child = (TextItem)this.children.elementAt(i);
         child.layout(this.textWidth(width));
         h += child.height;
      }

      if(this.children.size() == 0) {
         h = Fonts.body.getHeight() + 6;
      }

      if(this.icon != null && this.icon.getHeight() > h) {
         h = this.icon.getHeight();
      }

      if(this.actionRow) {
         h += Fonts.body.getHeight() + 4;
      }

      this.height = h + 2 * (this.padding + this.gapY);
   }

   void paint(Graphics g, int x, int y, boolean focused, ListView owner) {
      this.paint(g, x, y, focused, owner, this.icon);
   }

   final void paint(Graphics g, int x, int y, boolean focused, ListView owner, Image icon) {
      int top = y + this.padding + this.gapY;
      if(icon != null) {
         g.drawImage(icon, x + this.padding, top, Graphics.TOP | Graphics.LEFT);
      }

      for(int i = 0; i < this.children.size(); ++i) {
         TextItem child = (TextItem)this.children.elementAt(i);
         child.paint(g, x + this.textX(), top);
         top += child.height;
      }

      if(this.children.size() == 0) {
         this.paintLabels(g, x, y, this.height, focused, owner);
      } else if(this.actionRow) {
         int h = Fonts.body.getHeight() + 4;
         this.paintLabels(g, x, y + this.height - this.padding - this.gapY - h, h, focused, owner);
      }
   }

   /** The labels of list side by side in the band y..y+h, the chosen one over the cursor image. */
   private void paintLabels(Graphics g, int x, int y, int h, boolean focused, ListView owner) {
      int count = this.list.items.size();
      g.setFont(Fonts.body);
      for(int i = 0; i < count; ++i) {
         int slot = this.width / count;
         ListItem label = (ListItem)this.list.items.elementAt(i);
         int cx = x + slot * i + slot / 2;
         int cy = y + h / 2;
         if(focused && i == this.list.selectedIndex) {
            if(owner.cursor != null) {
               g.drawImage(owner.cursor, cx, cy, Graphics.HCENTER | Graphics.VCENTER);
            } else {
               g.setColor(0x33506e);
               g.fillRect(x + slot * i, y, slot, h);
            }
         }

         g.setColor(label.color);
         g.drawString(label.text, cx, cy - Fonts.body.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
      }
   }
}
