package app.core;

import javax.microedition.lcdui.Graphics;

/**
 * A ListView with a scroll bar to the right of its entries, shown while they don't fit.
 */
public class ScrollList extends ListView {
   public void paint(Graphics g) {
      super.paint(g);
      if(this.contentHeight > this.height) {
         int barX = this.x + this.width + 1;
         int thumb = Math.max(8, this.height * this.height / this.contentHeight);
         int thumbY = this.y + (this.height - thumb) * this.top / (this.contentHeight - this.height);
         g.setColor(0x2a3a4a);
         g.fillRect(barX, this.y, 4, this.height);
         if(this.scroll != null) {
            g.drawImage(this.scroll, barX, thumbY, Graphics.TOP | Graphics.LEFT);
         } else {
            g.setColor(0x7fa7cf);
            g.fillRect(barX, thumbY, 4, thumb);
         }
      }
   }
}
