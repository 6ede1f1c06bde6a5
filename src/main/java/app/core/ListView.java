package app.core;

import java.util.Vector;

import game.screen.GameCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import unnamed.Scroller;

/**
 * A vertical list of ListItems. The page places it (x, y, height); the list scrolls so that the
 * selected entry stays in view. Only an active list takes keys and shows its cursor.
 */
public class ListView {
   public boolean active;
   /** Moving past either end jumps to the other end. */
   public boolean wrap;
   public int width = GameCanvas.screenWidth - 6;
   public int selectedIndex;
   public Vector items = new Vector();
   int x;
   int y;
   int height;
   /** Scroll offset in pixels, and the height of all entries. */
   int top;
   int contentHeight;
   Image cursor;
   Image arrow;
   Image scroll;

   public void setSelected(int index) {
      this.selectedIndex = index;
      this.refresh();
   }

   /** The image drawn behind the chosen label of a paging row. */
   public void setCursor(Image cursor) {
      this.cursor = cursor;
   }

   /** rowIcons are carried by the rows themselves (ListRow.icons); the list keeps the rest. */
   public void setCursorImages(Image[] rowIcons, Image arrow, Image cursor, Image scroll) {
      this.arrow = arrow;
      this.cursor = cursor;
      this.scroll = scroll;
   }

   public void addItem(ListItem item) {
      this.items.addElement(item);
      item.layout(this.width);
   }

   /** Lays every entry out again and scrolls the selected one into view. */
   public void refresh() {
      int count = this.items.size();
      this.contentHeight = 0;
      for(int i = 0; i < count; ++i) {
         ListItem item = (ListItem)this.items.elementAt(i);
         item.layout(this.width);
         this.contentHeight += item.height;
      }

      if(this.selectedIndex >= count) {
         this.selectedIndex = count - 1;
      }

      if(this.selectedIndex < 0) {
         this.selectedIndex = 0;
      }

      if(count > 0) {
         int itemTop = this.offsetOf(this.selectedIndex);
         int itemHeight = ((ListItem)this.items.elementAt(this.selectedIndex)).height;
         if(itemTop < this.top || itemHeight > this.height) {
            this.top = itemTop;
         } else if(itemTop + itemHeight > this.top + this.height) {
            this.top = itemTop + itemHeight - this.height;
         }
      }

      if(this.top > this.contentHeight - this.height) {
         this.top = Math.max(0, this.contentHeight - this.height);
      }
   }

   /** After the entries were replaced: back to the first entry and the top. */
   public void reload() {
      this.selectedIndex = 0;
      this.top = 0;
      this.refresh();
   }

   public ListItem selectedItem() {
      return this.items.size() == 0 ? null : (ListItem)this.items.elementAt(this.selectedIndex);
   }

   /** Moves the selection by step entries, passing over hints (kind 2). */
   final void move(int step) {
      int count = this.items.size();
      for(int i = 0; i < count; ++i) {
         this.selectedIndex = Scroller.computeOffset(this.wrap, this.selectedIndex, step, 1, count);
         if(((ListItem)this.items.elementAt(this.selectedIndex)).kind != 2) {
            break;
         }
      }

      this.refresh();
   }

   final int offsetOf(int index) {
      int offset = 0;
      for(int i = 0; i < index; ++i) {
         offset += ((ListItem)this.items.elementAt(i)).height;
      }

      return offset;
   }

   /** The index of the entry at screen height py, or -1. */
   final int itemAt(int py) {
      int iy = this.y - this.top;
      for(int i = 0; i < this.items.size() && py >= this.y && py < this.y + this.height; ++i) {
         iy += ((ListItem)this.items.elementAt(i)).height;
         if(py < iy) {
            return i;
         }
      }

      return -1;
   }

   public void paint(Graphics g) {
      int iy = this.y - this.top;
      for(int i = 0; i < this.items.size(); ++i) {
         ListItem item = (ListItem)this.items.elementAt(i);
         if(iy + item.height > this.y && iy < this.y + this.height) {
            boolean focused = this.active && i == this.selectedIndex;
            g.setClip(this.x, this.y, this.width, this.height);
            g.clipRect(this.x, iy, this.width, item.height);
            if(focused && item.focusable) {
               g.setColor(0x33506e);
               g.fillRect(this.x, iy, this.width, item.height);
            }

            item.paint(g, this.x, iy, focused, this);
            if(focused && this.arrow != null) {
               g.drawImage(this.arrow, this.x + this.width - 2, iy + item.height / 2, Graphics.RIGHT | Graphics.VCENTER);
            }
         }

         iy += item.height;
      }

      g.setClip(this.x, this.y, this.width + 6, this.height);
   }
}
