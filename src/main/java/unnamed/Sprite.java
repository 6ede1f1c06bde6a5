package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A ResourceCache sprite that keeps its own offset; Actor and Pickup place it through their
 * position fields and set the offset to 0.
 */
public class Sprite extends ResourceCache {

  private int offsetX;

  private int offsetY;

  public Sprite(String spriteFile, Image sheet) {
    super(spriteFile, sheet);
  }

  public Sprite(Sprite copy) {
    super(copy);
    this.offsetX = copy.offsetX;
    this.offsetY = copy.offsetY;
  }

  public final void setOffsetX(int offsetX) {
    this.offsetX = offsetX;
  }

  public final void setOffsetY(int offsetY) {
    this.offsetY = offsetY;
  }
}
