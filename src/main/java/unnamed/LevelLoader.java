/*
 * Reads a level's binary resources into public arrays. loadTiles fills the map size, the margins
 * and the tile layers, loadSprites and loadBlocks read object and collision records, and
 * loadFrames and loadShadowImages decode images through one shared ImageLoader. Every position
 * read is shifted by leftMargin and topMargin, which only loadTiles sets, so loadTiles must run
 * first or sprite and block positions keep their file values. Each reader takes fields in a fixed
 * big-endian order; an IOException is printed and leaves the arrays filled only as far as the read
 * got.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class LevelLoader {
  /* 繪圖層數 */
  public byte mapLayers = 2;
  /**
   * Copied from the second and fourth header shorts; unlike positions, they get no margin
   * adjustment.
   */
  public int mapWidth;
  public int mapHeight;

  /* 地圖左邊緣空隙 */
  short leftMargin;
  /* 地圖上邊緣空隙 */
  short topMargin;
  /**
   * The constructor ignores its size arguments, so these stay 149 and 118 unless code outside the
   * class assigns them.
   */
  public int viewWidth = 149;
  public int viewHeight = 118;

  public Image[] frameImages;
  public Image[] shadowImages;

  /**
   * One instance serves every image load; loadImage parses into static fields and clears them
   * after each image, so two loads running at once would share that state.
   */
  private ImageLoader imageLoader = new ImageLoader();

  /* 地面圖塊 */
  public short groundTiles[][];
  /* 頂層圖塊 */
  public short topTiles[][];
  /* 頂層圖塊數 */
  public int topTileCount;
  /* 天空圖塊 */
  public short skyTiles[][];
  /* 精靈資訊 */
  public short sprites[][];
  /* 精靈數量 */
  public int spriteCount;
  /* 碰撞塊 */
  public short blockers[][];
  /* 阻擋塊數(類型為 2 的碰撞塊) */
  private byte blockCount;
  public short shadows[][];

  // 參數未使用
  public LevelLoader(
        byte layers, int newViewWidth, int newViewHeight) {
  }

  /** 載入地圖上的精靈 */
  public final void loadSprites(String path) {
    // If a read fails partway, spriteCount and the array size still match the header, and the
    // unread rows stay all zero.
    try {
      // A relative name would resolve against this class's package, so paths need a leading '/'.
      InputStream is = getClass().getResourceAsStream(path);
      DataInputStream input = new DataInputStream(is);

      spriteCount = input.readInt();

      new StringBuffer().append("地图精灵个数：").append(spriteCount).toString();
      // Row layout: [0] the first byte, [1] X minus leftMargin, [2] Y minus topMargin, [3] to [6]
      // the last four bytes, from 13-byte records; X 120 with leftMargin 16 is stored as 104, and
      // the short cast drops the high bits of results outside the short range.
      sprites = new short[spriteCount][7];

      for (int i = 0; i < sprites.length; i++) {
        // readByte is signed, so stored bytes 128 to 255 come out as -128 to -1 in every byte
        // column.
        sprites[i][0] = input.readByte();
        // 精灵X
        sprites[i][1] =
            (short) (input.readInt() - leftMargin);
        // 精灵Y
        sprites[i][2] =
            (short) (input.readInt() - topMargin);
        sprites[i][3] = input.readByte();
        sprites[i][4] = input.readByte();
        sprites[i][5] = input.readByte();
        sprites[i][6] = input.readByte();

        new StringBuffer()
            .append(sprites[i][0])
            .append(" ")
            .append(sprites[i][1])
            .append(" ")
            .append(sprites[i][2])
            .append(" ")
            .append(sprites[i][3])
            .append(" ")
            .append(sprites[i][4])
            .append(" ")
            .append(sprites[i][5])
            .append(" ")
            .append(sprites[i][6])
            .toString();
      }
      input.close();

    } catch (IOException ioexception) {
      ioexception.printStackTrace();
    }
  }

  /** 讀取地圖尺寸與各層圖塊 */
  public final void loadTiles(String path) {
    try {
      InputStream stream =
            getClass().getResourceAsStream(path);
      DataInputStream is = new DataInputStream(stream);
      // The header is four shorts, in the order left margin, map width, top margin, map height.
      short[] args = new short[4];

      // 4個邊界長度值
      for (int i = 0; i < args.length; i++) {
        args[i] = is.readShort();
      }
      // 左方間距
      this.leftMargin = args[0];
      new StringBuffer().append("地图左边缘空隙：").append(leftMargin).toString();
      // 地圖寬度
      this.mapWidth = args[1];
      // 上方間距
      this.topMargin = args[2];
      new StringBuffer().append("地图上边缘空隙：").append(topMargin).toString();
      // 地圖高度
      this.mapHeight = args[3];
      new StringBuffer().append("地图宽 = ").append(mapWidth).toString();
      new StringBuffer().append("地图高 = ").append(mapHeight).toString();

      // 繪製地面次數
      int groundCount = is.readInt();
      new StringBuffer().append("绘制地面次数：").append(groundCount).toString();
      // Each ground record is 6 bytes: a byte in [0], X and Y shorts minus the margins in [1] and
      // [2], and a byte in [3]; top and sky records share this layout.
      groundTiles = new short[groundCount][4];
      for (int i = 0; i < groundTiles.length; i++) {
        groundTiles[i][0] = is.readByte();
        // 繪製X軸
        groundTiles[i][1] = (short)
              (is.readShort() - this.leftMargin); //修正空白個數
        // 繪製Y軸
        groundTiles[i][2] = (short)
              (is.readShort() - this.topMargin);
        groundTiles[i][3] = is.readByte();
        new StringBuffer()
              .append(groundTiles[i][0])
              .append(" ")
              .append(groundTiles[i][1])
              .append(" ")
              .append(groundTiles[i][2])
              .append(" ")
              .append(groundTiles[i][3])
              .toString();
      }

      // 地圖層數為2層以上時
      if (this.mapLayers > 1) {
        this.topTileCount = is.readInt();
        new StringBuffer().append("绘制顶层次数：").append(topTileCount).toString();
        topTiles = new short[this.topTileCount][4];
        for (int i = 0; i < topTiles.length; i++) {
          topTiles[i][0] = is.readByte();
          // 繪製X軸
          topTiles[i][1] = (short)
                (is.readShort() - this.leftMargin); // 修正空白個數
          // 繪製Y軸
          topTiles[i][2] = (short)
                (is.readShort() - this.topMargin);
          topTiles[i][3] = is.readByte();
          new StringBuffer()
                .append(topTiles[i][0])
                .append(" ")
                .append(topTiles[i][1])
                .append(" ")
                .append(topTiles[i][2])
                .append(" ")
                .append(topTiles[i][3])
                .toString();
        }
      }

      // 地圖層數為3層時
      if (this.mapLayers > 2) {
        int skyCount = is.readInt();
        new StringBuffer().append("绘制天空次数：").append(skyCount).toString();
        skyTiles = new short[skyCount][4];
        for (int i = 0; i < skyTiles.length; i++) {
          skyTiles[i][0] = is.readByte();
          // 繪製X軸
          skyTiles[i][1] = (short)
                (is.readShort() - this.leftMargin); // 修正空白個數
          // 繪製Y軸
          skyTiles[i][2] = (short)
                (is.readShort() - this.topMargin);
          skyTiles[i][3] = is.readByte();
          new StringBuffer()
                .append(skyTiles[i][0])
                .append(" ")
                .append(skyTiles[i][1])
                .append(" ")
                .append(skyTiles[i][2])
                .append(" ")
                .append(skyTiles[i][3])
                .toString();
        }
      }

      is.close();
    } catch (IOException ioexception) {
      ioexception.printStackTrace();
    }
  }

  /** 讀取關卡之碰撞檔 */
  public final void loadBlocks(String path) {
    try {
      InputStream is = getClass().getResourceAsStream(path);
      DataInputStream input = new DataInputStream(is);

      int blockerCount = input.readInt();
      new StringBuffer().append("碰撞块数：").append(blockerCount).toString();
      // Row layout from 11-byte records: three bytes in [0] to [2], X and Y minus the margins in
      // [3] and [4], and two shorts in [5] and [6] kept as stored.
      blockers = new short[blockerCount][7];
      for (int i = 0; i < blockers.length; i++) {
        blockers[i][0] = input.readByte();
        blockers[i][1] = input.readByte();
        blockers[i][2] = input.readByte();
        blockers[i][3] = (short)
              (input.readShort() - this.leftMargin);
        blockers[i][4] = (short)
              (input.readShort() - this.topMargin);

        blockers[i][5] = input.readShort();

        blockers[i][6] = input.readShort();

        new StringBuffer()
              .append("")
              .append(blockers[i][0])
              .append(" ")
              .append(blockers[i][1])
              .append(" ")
              .append(blockers[i][2])
              .append(" ")
              .append(blockers[i][3])
              .append(" ")
              .append(blockers[i][4])
              .append(" ")
              .append(blockers[i][5])
              .append(" ")
              .append(blockers[i][6])
              .toString();
        // blockCount is only ever incremented, so a second call adds to the first call's total,
        // and as a byte it wraps to -128 after 127.
        if (blockers[i][0] == 2) {
          blockCount++;
        }
      }
      input.close();
    } catch (IOException ioexception) {
      ioexception.printStackTrace();
    }
    new StringBuffer().append("阻挡块数：").append(blockCount).toString();
  }

  /** 載入地圖圖片 */
  public final void loadFrames(String path, int i, int length) {
    // Each call replaces the array, and a length of 0 loads nothing; path plus i names the folder,
    // so path "/m" with i 2 and j 5 reads "/m2/005.3pg".
    frameImages = new Image[length];
		
    for (int j = 0; j < frameImages.length; j++) {  
      // Names are zero-padded to three digits: j 3 gives path+i+"/003.3pg" and j 12 gives
      // "/012.3pg".
      if(j<10){  	  
    	  frameImages[j] = imageLoader.loadImage(path + i + "/00" + j + ".3pg", 0);
      }else{  	  
    	  frameImages[j] = imageLoader.loadImage(path + i + "/0" + j + ".3pg", 0);
      }	
	}//End For
  }//End Method
	
  /** 載入兩張半透明化的圖片 */
  public final void loadShadowImages(String path) {
    // Each call replaces both images; the 3 passed to makeTranslucent has no effect because that
    // method never reads its second argument.
    this.shadowImages = new Image[2];
    for (int i = 0; i < this.shadowImages.length; i++) {
      // Loads path+"0.3pg" and path+"1.3pg". makeTranslucent then makes each image's top-left
      // colour clear and the rest partly transparent.
      this.shadowImages[i] = imageLoader.loadImage(path + i + ".3pg", 0);
      this.shadowImages[i] = ImageLoader.makeTranslucent(this.shadowImages[i], 3);
    }
  }
}
