package unnamed;

import javax.microedition.lcdui.Image;

public final class Player2 extends ResourceCache {

  public int state;

  public int type;

  private int offsetX;

  private int offsetY;

  public int damage;

  public int countdown;

  public int stepY;

  public boolean visible;
  
  public int speed;

  public int stepX;
  
  private int defaultWidth;
  
  private int defaultHeight;

  public Player2(String fileName, Image image) {
    super(fileName, image);
    // The values of getHitWidth(0) and getHitHeight(0) become what getDefaultWidth and
    // getDefaultHeight return.
    this.defaultWidth = getHitWidth(0);
    this.defaultHeight = super.getHitHeight(0);
  }

  /**
   * Copies type, state, visible, speed and damage only. stepX, countdown, stepY and offsets start
   * at defaults, and the default size is re-read from the copied cache.
   */
  public Player2(Player2 copy) {
    super(copy);
    this.type = copy.type;
    this.state = copy.state;
    this.visible = copy.visible;
    this.speed = copy.speed;
    this.damage = copy.damage;
    this.defaultWidth = getHitWidth(0);
    this.defaultHeight = super.getHitHeight(0);
  }

  public final void move(int moveX, int moveY) {
    this.offsetX += moveX;
    this.offsetY += moveY;
  }

  public final int getOffsetX() {
    return this.offsetX;
  }

  public final int getOffsetY() {
    return this.offsetY;
  }

  public final int getDefaultWidth() {
    return defaultWidth;
  }

  public final int getDefaultHeight() {
    return defaultHeight;
  }

  public final void setOffset(int offsetX, int offsetY) {
    this.offsetX = offsetX;
    this.offsetY = offsetY;
  }
}
