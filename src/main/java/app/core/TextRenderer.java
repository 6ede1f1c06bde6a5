package app.core;

import game.screen.GameCanvas;
import javax.microedition.lcdui.Graphics;

/**
 * The toast: a message in a box over the page. While it is the topmost visible screen it takes
 * the ticks, and after about three seconds (or at the first key) it hides itself.
 */
public final class TextRenderer extends Screen {
   private TextItem text = new TextItem();
   private int ticks;

   public void setText(String message) {
      this.text.width = GameCanvas.screenWidth * 3 / 4;
      this.text.align = 1;
      this.text.rows.removeAllElements();
      this.text.setText(message, Fonts.body);
      this.text.layout(0);
      this.ticks = 0;
      this.visible = true;
   }

   public void update() {
      if(++this.ticks > 30 || GameCanvas.primaryInput != 0) {
         this.visible = false;
      }
   }

   public void pointerPressed() {
      this.visible = false;
   }

   public void paint(Graphics g) {
      int w = this.text.width + 12;
      int h = this.text.height + 12;
      int x = (GameCanvas.screenWidth - w) / 2;
      int y = (GameCanvas.screenHeight - h) / 2;
      g.setColor(0x000000);
      g.fillRect(x, y, w, h);
      g.setColor(0xcaff70);
      g.drawRect(x, y, w - 1, h - 1);
      this.text.paint(g, x + 6, y + 6);
   }
}
