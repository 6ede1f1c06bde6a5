/*
 * Keeps a position offset and public phase, type, kind, state, step and visibility fields on top
 * of ResourceCache. move shifts the offset by a delta, setOffset replaces it, and the two getters
 * read it back.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Enemy extends ResourceCache {

  public int phase;

  public int type;

  private int offsetX;

  private int offsetY;

  public boolean visible;

  public int stepX;

  public int stepY;

  public byte kind;

  public int state;

  public Enemy(String fileName, Image image) {
    super(fileName, image);
    getHitWidth(0);
    super.getHitHeight(0);
  }

  /**
   * The copy takes only phase, type and visible. Offsets, steps, kind and state start at their
   * defaults.
   */
  public Enemy(Enemy enemy) {
    super(enemy);
    this.type = enemy.type;
    this.phase = enemy.phase;
    this.visible = enemy.visible;
    getHitWidth(0);
    super.getHitHeight(0);
  }

  /**
   * Both constructors leave the offsets at 0, so deltas add up from the origin until setOffset is
   * called.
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
