package unnamed;

import javax.microedition.lcdui.Image;

public final class Enemy extends ResourceCache {

  public int baseX;

  public int baseY;

  private int offsetX;

  private int offsetY;

  public boolean flipped;

  public int hitWidth;

  public int hitHeight;

  public byte kind;

  public int state;

  public Enemy(String fileName, Image image) {
    super(fileName, image);
    getHitWidth(0);
    super.getHitHeight(0);
  }

  /**
   * The copy takes only base position and flip. Offsets, hit size, kind and state start at their
   * defaults.
   */
  public Enemy(Enemy enemy) {
    super(enemy);
    this.baseY = enemy.baseY;
    this.baseX = enemy.baseX;
    this.flipped = enemy.flipped;
    getHitWidth(0);
    super.getHitHeight(0);
  }

  /**
   * Adds to the current offset; setOffset replaces it.
   */
  public final void move(int dx, int dy) {
    this.offsetX += dx;
    this.offsetY += dy;
  }

  public final int getOffsetX() {
    return this.offsetX;
  }

  public final int getOffsetY() {
    return this.offsetY;
  }

  public final void setOffset(int offsetX, int offsetY) {
    this.offsetX = offsetX;
    this.offsetY = offsetY;
  }
}
