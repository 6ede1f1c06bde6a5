package app.core;

import game.screen.GameCanvas;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A page of the online module: title bar, content (the ListViews added with addContent) and soft
 * key bar. Keys come from GameCanvas as game actions, the soft keys as 99 (left) and 98 (right):
 * fire or the left soft key choose the selected entry of the active list (onItemSelected), the
 * right soft key goes back (onBack), up/down move the selection and left/right the choice inside
 * the selected entry. A tap does the same for what is under it.
 */
public class PageBase extends WidgetContainer {
   private static final int[] STYLE_COLORS = new int[]{0x2e5c8a, 0x2e6e5c, 0x8a5c2e};
   public String[] softKeys = new String[]{"确定", "返回"};
   /** Colour scheme of the title bar. */
   public int style;
   public String title;
   public Image cursorImage = GameCenter.button;
   public Image arrowImage = GameCenter.arrow;
   public Image scrollImage;
   public Image[] rowIcons = new Image[]{GameCenter.rowIcon, GameCenter.focusedRowIcon};
   public int pageWidth = GameCanvas.screenWidth;
   private boolean shown;

   static int barHeight() {
      return Fonts.body.getHeight() + 6;
   }

   /** Places the lists in the content area and lays them out again. */
   public void refresh() {
      for(int i = 0; i < this.widgets.size(); ++i) {
         ListView list = (ListView)this.widgets.elementAt(i);
         list.x = 0;
         list.y = barHeight();
         list.height = GameCanvas.screenHeight - 2 * barHeight();
         list.refresh();
      }
   }

   public void addContent(ListView list) {
      this.widgets.addElement(list);
      this.refresh();
   }

   /** Called before the page takes its first key. */
   public void onShow() {
   }

   /** Called with the active list and its selected index when an entry is chosen. */
   public void onItemSelected(Object source, int index) {
   }

   /** The right soft key: back to the game. */
   public void onBack() {
      GameCenter.restore();
   }

   final ListView activeList() {
      for(int i = 0; i < this.widgets.size(); ++i) {
         ListView list = (ListView)this.widgets.elementAt(i);
         if(list.active) {
            return list;
         }
      }

      return null;
   }

   public void update() {
      if(!this.shown) {
         this.shown = true;
         this.onShow();
      }

      this.press(GameCanvas.primaryInput);
   }

   final void press(int key) {
      ListView list = this.activeList();
      ListItem item = list == null ? null : list.selectedItem();
      switch(key) {
      case 98:
         this.onBack();
         break;
      case 99:
         if(this.softKeys[0].length() == 0) {
            break;
         }
      case Canvas.FIRE:
         if(item != null) {
            this.onItemSelected(list, list.selectedIndex);
         }
         break;
      case Canvas.UP:
      case Canvas.DOWN:
         if(list != null) {
            list.move(key == Canvas.UP ? -1 : 1);
         }
         break;
      case Canvas.LEFT:
      case Canvas.RIGHT:
         if(item instanceof Panel) {
            ListView inner = ((Panel)item).list;
            if(inner.items.size() > 1) {
               inner.move(key == Canvas.LEFT ? -1 : 1);
            }
         }
      }
   }

   public void pointerReleased() {
      int px = GameCanvas.pointerX;
      int py = GameCanvas.pointerY;
      if(py >= GameCanvas.screenHeight - barHeight()) {
         this.press(px < this.pageWidth / 2 ? 99 : 98);
         return;
      }

      ListView list = this.activeList();
      int index = list == null ? -1 : list.itemAt(py);
      if(index >= 0) {
         list.setSelected(index);
         ListItem item = list.selectedItem();
         if(item instanceof Panel && ((Panel)item).list.items.size() > 1) {
            ListView inner = ((Panel)item).list;
            inner.selectedIndex = Math.min(inner.items.size() - 1, (px - list.x) * inner.items.size() / list.width);
         }

         this.press(Canvas.FIRE);
      }
   }

   public void paint(Graphics g) {
      int w = this.pageWidth;
      int h = GameCanvas.screenHeight;
      int bar = barHeight();
      g.setClip(0, 0, w, h);
      g.setColor(0x14202c);
      g.fillRect(0, 0, w, h);
      super.paint(g);
      g.setClip(0, 0, w, h);
      g.setFont(Fonts.body);
      if(this.title != null) {
         g.setColor(STYLE_COLORS[this.style % STYLE_COLORS.length]);
         g.fillRect(0, 0, w, bar);
         g.setColor(0xffffff);
         g.drawString(this.title, w / 2, 3, Graphics.TOP | Graphics.HCENTER);
      }

      g.setColor(0x0a121a);
      g.fillRect(0, h - bar, w, bar);
      g.setColor(0xffffff);
      g.drawString(this.softKeys[0], 4, h - bar + 3, Graphics.TOP | Graphics.LEFT);
      g.drawString(this.softKeys[1], w - 4, h - bar + 3, Graphics.TOP | Graphics.RIGHT);
   }
}
