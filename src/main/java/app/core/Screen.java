package app.core;

import javax.microedition.lcdui.Graphics;

/**
 * One layer of GameCenter.screens: 0 is the page, 1 the toast. GameCenter paints every visible
 * layer, bottom first, and feeds update and the pointer events only to the topmost visible one.
 */
public abstract class Screen {
   public boolean visible = true;

   public abstract void paint(Graphics g);

   public void update() {
   }

   public void pointerPressed() {
   }

   public void pointerReleased() {
   }
}
