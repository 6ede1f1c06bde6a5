package app.core;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A screen made of widgets (ListViews), painted in the order they were added.
 */
public abstract class WidgetContainer extends Screen {
   public Vector widgets = new Vector();

   public void paint(Graphics g) {
      for(int i = 0; i < this.widgets.size(); ++i) {
         ((ListView)this.widgets.elementAt(i)).paint(g);
      }
   }
}
