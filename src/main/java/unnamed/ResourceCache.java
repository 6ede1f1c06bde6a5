package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated sprite read from a .sprite file and drawn from its sheet image. The parsed tables are
 * kept in a static cache keyed by file name, so templates, their copies and later loads of the same
 * file share them until clear() drops the cache between scenes. The subclasses keep the position
 * (the anchor, the frame's bottom centre) and pass it in.
 *
 * .sprite format: binary, big-endian, read with DataInputStream from the classpath resource named
 * by the constructor's first argument (e.g. "/Sprite/s0.sprite"); the second argument is the
 * sheet image (the .3pg of the same name).
 *
 *     short frameCount
 *     frameCount x {
 *         short x, y, w, h                 the frame's region of the sheet image
 *         3 x { short dx, dy, w, h }       boxes 0 (body), 1 (collision with the map and other
 *                                          actors), 2 (strike/hurt), dx/dy relative to the anchor
 *     }
 *     short animationCount
 *     animationCount x {
 *         short length
 *         length x short frameIndex        indices into the frame table
 *     }
 *
 * A frame is drawn with its region's bottom centre at (x, y), i.e. top-left (x - w/2, y - h), with
 * no transform. A box covering a w x h frame is {dx=-w/2, dy=-h, w, h}; a box of w=0 or h=0 is
 * empty and never overlaps. There is no timing (one frame per advance) and there are no flips (the
 * code selects separate animations per direction).
 */
public class ResourceCache {

  /* 已解析的精靈資料: 檔名 -> {畫格表, 動畫表} */
  private static Hashtable cache = new Hashtable();

  private Image sheet;

  /* Per frame: region x, y, w, h, then boxes 0 to 2 as dx, dy, w, h */
  private short[][] frames;

  /* Per animation: its frame indices */
  private short[][] animations;

  private int animation;

  private int frameIndex;

  public ResourceCache(String spriteFile, Image sheet) {
    this.sheet = sheet;
    short[][][] data = (short[][][]) cache.get(spriteFile);
    if (data == null) {
      data = new short[2][][];
      try {
        DataInputStream is = new DataInputStream(getClass().getResourceAsStream(spriteFile));
        data[0] = new short[is.readShort()][16];
        for (int i = 0; i < data[0].length; i++) {
          for (int j = 0; j < 16; j++) {
            data[0][i][j] = is.readShort();
          }
        }
        data[1] = new short[is.readShort()][];
        for (int i = 0; i < data[1].length; i++) {
          data[1][i] = new short[is.readShort()];
          for (int j = 0; j < data[1][i].length; j++) {
            data[1][i][j] = is.readShort();
          }
        }
        is.close();
      } catch (IOException ioexception) {
        ioexception.printStackTrace();
      }
      cache.put(spriteFile, data);
    }
    frames = data[0];
    animations = data[1];
  }

  /** Shares the copied sprite's tables and sheet and starts at its animation and index. */
  public ResourceCache(ResourceCache copy) {
    this.sheet = copy.sheet;
    this.frames = copy.frames;
    this.animations = copy.animations;
    this.animation = copy.animation;
    this.frameIndex = copy.frameIndex;
  }

  /** 清除精靈資料快取 */
  public static void clear() {
    cache.clear();
  }

  /**
   * Selects an animation and starts it at its first frame. Selecting the current animation again
   * keeps its frame: the game re-selects it every tick and waits for its last frame.
   */
  public void setAnimation(int animation) {
    if (animation != this.animation) {
      this.frameIndex = 0;
    }
    this.animation = animation;
  }

  public int getAnimation() {
    return animation;
  }

  /** The index within the current animation. */
  public int getFrameIndex() {
    return frameIndex;
  }

  /** The length of the current animation. */
  public int getFrameCount() {
    return animations[animation].length;
  }

  public void setFrameIndex(int frameIndex) {
    this.frameIndex = frameIndex;
  }

  /** Advances one frame; after the last frame the animation starts over. */
  public void nextFrame() {
    frameIndex = (frameIndex + 1) % animations[animation].length;
  }

  private short[] frame() {
    return frames[animations[animation][frameIndex]];
  }

  /** The current frame's width and height on the sheet. */
  public int getWidth() {
    return frame()[2];
  }

  public int getHeight() {
    return frame()[3];
  }

  /** Left edge of box 0, 1 or 2 of the current frame for an anchor at x = offsetX. */
  public int getBoundX(int offsetX, int box) {
    return offsetX + frame()[4 + (box << 2)];
  }

  /** Top edge of the box for an anchor at y = offsetY. */
  public int getBoundY(int offsetY, int box) {
    return offsetY + frame()[5 + (box << 2)];
  }

  public int getHitWidth(int box) {
    return frame()[6 + (box << 2)];
  }

  public int getHitHeight(int box) {
    return frame()[7 + (box << 2)];
  }

  /**
   * True when the box of this sprite, anchored at (x, y), and the rectangle at (rx, ry) of size rw
   * by rh share an area; edges that only touch do not count. Every caller passes 1 as the last
   * argument, which is not read.
   */
  public boolean overlaps(int x, int y, int rx, int ry, int rw, int rh, int box, int flag) {
    int bx = getBoundX(x, box);
    int by = getBoundY(y, box);
    int bw = getHitWidth(box);
    int bh = getHitHeight(box);
    return bw > 0 && bh > 0 && rw > 0 && rh > 0
        && bx < rx + rw && rx < bx + bw && by < ry + rh && ry < by + bh;
  }

  /** Draws the current frame with its bottom centre at (x, y), i.e. top-left (x - w/2, y - h). */
  public void draw(Graphics g, int x, int y) {
    short[] f = frame();
    g.drawRegion(sheet, f[0], f[1], f[2], f[3], 0, x - f[2] / 2, y - f[3], Graphics.TOP | Graphics.LEFT);
  }
}
