package unnamed;

import javax.microedition.lcdui.Image;

public final class Player2 extends ResourceCache {

  public int baseX;

  public int baseY;

  private int offsetX;

  private int offsetY;

  public int energy;

  public int ammo;

  public int state;

  public boolean flipped;
  
  public int hitWidth;

  public int hitHeight;
  
  private int defaultX;
  
  private int defaultY;

  public Player2(String fileName, Image image) {
    super(fileName, image);
    // The values of getHitWidth(0) and getHitHeight(0) become what getDefaultX and getDefaultY
    // return.
    this.defaultX = getHitWidth(0);
    this.defaultY = super.getHitHeight(0);
  }

  /**
   * Copies base position, flip, hitWidth and energy only. hitHeight, ammo, state and offsets start
   * at defaults, and the default size is re-read from the copied cache.
   */
  public Player2(Player2 player_copy) {
    super(player_copy);
    this.baseY = player_copy.baseY;
    this.baseX = player_copy.baseX;
    this.flipped = player_copy.flipped;
    this.hitWidth = player_copy.hitWidth;
    this.energy = player_copy.energy;
    this.defaultX = getHitWidth(0);
    this.defaultY = super.getHitHeight(0);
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

  public final int getDefaultX() {
    return defaultX;
  }

  public final int getDefaultY() {
    return defaultY;
  }

  public final void setOffset(int offsetX, int offsetY) {
    this.offsetX = offsetX;
    this.offsetY = offsetY;
  }
}
