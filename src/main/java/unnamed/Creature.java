package unnamed;

import javax.microedition.lcdui.Image;

public final class Creature extends ResourceCache {
  
  private int offsetX;

  private int offsetY;
  
  private int defaultWidth;
  
  private int defaultHeight;
  
  public int state;

  public boolean visible;

  public int speed;

  public int stance;
  
  public int ammo;
  
  public byte animIndex;
  
  public int lives;
  
  public boolean attacking;

  public int rage;

  public byte team;

  public byte weapon;

  public byte rank;

  public boolean dead;

  public boolean invincible;

  public boolean grounded;

  public int stepX;

  public int health;

  public byte facing;

  public byte action;

  public byte kind;
  
  public int fallSpeed;
  
  public int combo;
  
  public int stepY;
  
  public int cooldown;
  
  public int armor;
  
  public int jumpCount;
  
  public byte dirY;

  public byte dirX;

  public int exp;
  
  private byte phase;

  public byte moveY;

  public byte moveX;
  
  private int spawnX;

  public boolean boss;

  /** Health before the last hit; it drains by 10 per frame toward health. */
  public int previousHealth;

  /** Saved stagger count while an attack runs. */
  public int energy;

  /** Tick counter of the timed shots. */
  public int mode;
  
  public Creature(String fileName, Image image) {
    super(fileName, image);
    // getHitWidth(0) and getHitHeight(0) are stored as the default size. They are set only in
    // the constructors.
    defaultWidth = getHitWidth(0);
    defaultHeight = super.getHitHeight(0);
  }

  /**
   * Copies speed, dirX/dirY, moveX/moveY, health, spawnX and boss. State, visibility, offsets,
   * phase and the other counters start at their defaults.
   */
  public Creature(Creature copy) {
    super(copy);
    this.speed = copy.speed;
    this.dirY = copy.dirY;
    this.moveX = copy.moveX;
    this.moveY = copy.moveY;
    this.dirX = copy.dirX;
    this.health = copy.health;
    this.spawnX = copy.spawnX;
    this.boss = copy.boss;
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

  /**
   * The mode is kept in phase, apart from the public action field, which this does not touch.
   */
  public final void setMode(byte action) {
    this.phase = action;
  }
  
  public final byte getMode() {
    return this.phase;
  }

  /** 指定畫格的中心X */
  public final int getCenterX(byte box) {
    // Halving with >> 1 rounds down, so a frame 31 wide adds 15.
    return super.getBoundX(this.offsetX, box) + (super.getHitWidth(box) >> 1);
  }

  /** 指定畫格的中心Y */
  public final int getCenterY(byte box) {
    return super.getBoundY(this.offsetY, box) + (super.getHitHeight(box) >> 1);
  }

  public final void setOffset(int x, int y) {
    this.offsetX = x;
    this.offsetY = y;
  }
}
