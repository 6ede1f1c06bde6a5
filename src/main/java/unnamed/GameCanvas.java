/*
 * A full-screen MIDP canvas that drives the game on its own thread. The constructor switches to
 * full-screen mode and caches the screen size. It stores the MIDlet and an image loader in static
 * fields shared by every instance, opens the first dialog backed by a SaveManager, and then starts
 * a thread whose entry point is this object's run method. The remaining fields are lookup tables
 * and mutable state for menus, dialogs and gameplay.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Implementing Runnable lets the constructor pass this object straight to a new Thread, so the
 * game loop runs in this class rather than in a separate worker type.
 */
public final class GameCanvas extends Canvas implements Runnable {
   /**
    * Created in the constructor with the soft-key codes and shown immediately with dialog id 0, so
    * it is never null once construction finishes.
    */
   private Ui.Dialog state;
   /**
    * Set to true before the thread starts, so the loop sees it as running from its first pass.
    */
   private boolean running;
   /**
    * The MIDlet, screen size and image loader are static, so constructing a second canvas
    * overwrites the values the first one relies on.
    */
   private static GameMIDlet midlet;
   private static int screenWidth;
   private static int screenHeight;
   private static ImageLoader imageLoader;
   /**
    * These static counters start at zero once per class load, not per instance, so their values
    * carry over if another canvas is created.
    */
   private static int tickCounter = 0;
   private static int frameCounter3 = 0;
   private static int currentKeys = 0;
   private int animTick;
   private int scrollX;
   private int counter2;
   /**
    * Chinese help prose describing the keypad controls, shown in the dialog text area. It opens
    * with two full-width spaces as a paragraph indent and is one string with no line breaks.
    */
   private String helpText = "　　我们在岛上给你投放了大量的弹药补给以供你使用，一定要记住操作方法：1、3、7、9及2、4、6、8键可控制你不同的行走方向，双击行走方向可向该方向翻滚，翻滚可以躲避敌人的攻击，按5键射击，再按一下5键停止射击，*号键是切换武器，按0键可投掷出手雷，武器弹药和补给可以从岛上寻找获得，祝你好运！";
   private boolean dialogHidden;
   private boolean introDone;
   private boolean hasPlayedSound;
   private String[] lines;
   private int lastLine;
   private int lineOffset;
   private int charIndex;
   private boolean multiLine;
   private boolean atStart2;
   private boolean atEnd2;
   private Image[] panelImages;
   /**
    * Initial values only. Nothing in the constructor changes them, so the dialog starts with these
    * settings.
    */
   private int visibleLines = 6;
   private short dialogY = 190;
   private Image[] hudImages;
   private int gaugeLeft;
   private int frameIndex;
   private int fallX;
   private int cursorX;
   private int cursorY;
   private int cursorZ;
   private boolean fallActive;
   private Image backBuffer;
   private Graphics backGraphics;
   private boolean active = true;
   private boolean inGame = false;
   /**
    * Kept as bytes, so any state or cursor value must stay within -128..127.
    */
   private byte menuState;
   private byte menuCursor;
   /**
    * Five in-game menu labels: continue, score upload, instructions, settings and exit. A cursor
    * over this array must stay between 0 and 4.
    */
   private static final String[] menuItems = new String[]{"继续任务", "积分上传", "操作说明", "游戏设置", "安全撤离"};
   private int boxX = 70;
   private int boxY = 100;
   private int boxWidth = 100;
   private int boxHeight = 120;
   private int itemHeight = 46;
   private int itemSpacing = 15;
   /**
    * Four x,y pairs each. Both tables must keep the same length if they are indexed with one
    * counter.
    */
   private static final short[][] buttonPositions = new short[][]{{101, 33}, {34, 172}, {44, 264}, {123, 290}};
   private static final short[][] iconPositions = new short[][]{{118, 20}, {21, 169}, {39, 278}, {167, 295}};
   /**
    * Both flags start false, so no confirmation or title display is pending when the canvas is
    * created.
    */
   private boolean confirmed = false;
   private boolean isTitleShown = false;
   private boolean exitOpen = false;
   private int pendingCount;
   private byte phase;
   private Image[] endImages;
   private byte creditPhase;
   private int creditTimer;
   private short bgX;
   private short bgY;
   private short boundRight;
   private short boundBottom;
   private byte captionCount;
   /**
    * Chinese text meaning "Mission complete!".
    */
   private String caption = "任务完成！";
   /**
    * Four counts, one per entry. Any index into this array must stay between 0 and 3.
    */
   private static final int[] levelCounts = new int[]{9, 7, 7, 10};
   private LevelLoader currentMap;
   private Creature[] actors;
   private Creature[] actorTemplates;
   private int actorCount;
   private boolean leftFireHeld;
   private boolean rightFireHeld;
   private boolean hasKey;
   private boolean downFireHeld;
   private boolean bombHeld;
   private boolean isFalling;
   private boolean isMoving;
   private boolean isAttacking;
   private byte animFrame2;
   private byte animDelay;
   private byte spriteRow;
   private byte spriteCol;
   private byte hitFrame;
   private byte hitDelay;
   private byte deathFrame;
   private byte fadeFrame;
   private Player2[] actorShotTemplates;
   private Player2[] actorShots;
   private byte hudLevel;
   private Actor bombShot;
   /**
    * Nine signed step values. Negative and positive entries let the same table move something in
    * both directions.
    */
   private static final byte[] jumpSpeeds = new byte[]{-10, -5, 0, 10, 15, 20, -5, 0, 5};
   private Pickup[] effectTemplates;
   private Pickup[] effects;
   private byte moveSpeed = 30;
   private byte damageFront = 50;
   private Player2[] bulletTemplates2;
   private Player2[] blockTiles;
   private byte damageSide = 100;
   /**
    * Five rows of increasing index values with lengths 11, 11, 13, 14 and 16. Every row starts 0,
    * 1, 2, 3, so shared low indices mean the same thing in every row.
    */
   private static final byte[][] tileIndexTable = new byte[][]{
      {0, 1, 2, 3, 4, 5, 6, 8, 13, 14, 15},
      {0, 1, 2, 3, 4, 5, 6, 8, 13, 14, 18},
      {0, 1, 2, 3, 4, 5, 6, 8, 9, 12, 16, 17, 19},
      {0, 1, 2, 3, 5, 6, 7, 8, 9, 10, 11, 16, 17, 20},
      {0, 1, 2, 3, 5, 6, 7, 8, 9, 10, 11, 13, 14, 16, 17, 21}
   };
   /**
    * Twenty-two rows of five ints. The first column always equals the row's own position, from 0
    * to 21, so a value looked up by row i returns i in column 0. Only rows 5, 6 and 18 to 21 hold
    * non-zero values in the other columns.
    */
   private static final int[][] itemTable = new int[][]{
      {0, 0, 0, 0, 0},
      {1, 0, 0, 0, 0},
      {2, 0, 0, 0, 0},
      {3, 0, 0, 0, 0},
      {4, 0, 0, 0, 0},
      {5, 100, 100, 1, 10},
      {6, 100, 100, 0, 30},
      {7, 0, 0, 0, 0},
      {8, 0, 0, 0, 0},
      {9, 0, 0, 0, 0},
      {10, 0, 0, 0, 0},
      {11, 0, 0, 0, 0},
      {12, 0, 0, 0, 0},
      {13, 0, 0, 0, 0},
      {14, 0, 0, 0, 0},
      {15, 0, 0, 0, 0},
      {16, 0, 0, 0, 0},
      {17, 0, 0, 0, 0},
      {18, 200, 200, 0, 0},
      {19, 200, 200, 0, 0},
      {20, 200, 200, 0, 0},
      {21, 200, 200, 0, 0}
   };
   private boolean cheatMode;
   private Enemy[] bulletTemplates;
   private Enemy[] bossSprites;
   /**
    * These two tables are static but not final, so a change made through one canvas is seen by
    * every other instance. The first column counts up from 1 in cannonTable and from 0 in
    * armorStats.
    */
   private static int[][] cannonTable = new int[][]{{1, 50}, {2, 75}, {3, 150}, {4, 150}};
   private static int[][] armorStats = new int[][]{{0, 100}, {1, 150}, {2, 250}};
   private Bounds hud;
   private LevelScene collisionMap;
   private int angle;
   private int angularVelocity;
   private int gold;
   private byte burstCount;
   /**
    * Two sets of five signed x,y byte pairs, so each value must fit in -128..127.
    */
   private static final byte[][][] spawnTable = new byte[][][]{
      {{-19, 68}, {49, 48}, {-47, 26}, {27, 65}, {-52, 43}}, {{20, 68}, {49, 27}, {-47, 48}, {52, 43}, {-25, 64}}
   };
   /**
    * Five and four signed x,y pairs. Both tables are final arrays whose contents could still be
    * changed in place.
    */
   private static final byte[][] cannonAngles = new byte[][]{{0, 100}, {75, 53}, {-75, 53}, {60, 84}, {-60, 84}};
   private static final byte[][] rocketAngles = new byte[][]{{1, 100}, {72, 54}, {-72, 54}, {50, 77}};
   /**
    * Each of these offset tables holds exactly eight x,y pairs, so they can share one index from 0
    * to 7.
    */
   private static final byte[][] explosionOffsetsA = new byte[][]{
      {-5, 31},
      {-7, -12},
      {32, 10},
      {-32, 10},
      {12, 30},
      {26, -2},
      {-12, 30},
      {-26, -2}
   };
   private static final byte[][] explosionOffsetsB = new byte[][]{
      {-7, 28},
      {-9, -23},
      {29, -3},
      {-29, -3},
      {21, 4},
      {22, -13},
      {-16, 16},
      {-21, -12}
   };
   private static final byte[][] smokeOffsets = new byte[][]{{0, 57}, {0, -38}, {65, 7}, {-65, 7}, {36, 47}, {51, -21}, {-33, 44}, {-51, -25}};
   private static final byte[][] sparkOffsets = new byte[][]{
      {-7, 29},
      {-6, -28},
      {40, 3},
      {-40, -8},
      {23, 15},
      {29, -23},
      {-33, 10},
      {-21, -28}
   };
   private static final byte[][] debrisOffsets = new byte[][]{
      {6, 29},
      {7, -28},
      {40, -8},
      {-40, 3},
      {33, 10},
      {21, -28},
      {-23, 15},
      {-29, -23}
   };
   /**
    * Five outer groups: the first three hold three rows each and the last two hold two rows each.
    * Each row is a flat sequence of shorts, so any index built from these lengths must stay in
    * bounds per group. Values such as 2750 exceed the byte range, which is why short is used.
    */
   private static final short[][][] levelConfigTable = new short[][][]{
      {
         {
            10, 10, 2, 4, 2, 1, 2, 5, 4, 2, 2, 6, 360, 500, 460, 470, 10, 20, 5, 4, 4, 2, 14, 590, 600, 220, 400, 10, 20,
            6, 4, 2, 2, 7, 360, 500, 460, 470, 20, 30, 6, 4, 4, 2, 17, 590, 600, 220, 400, 20, 30, 13, 4, 2, 1, 1, 360,
            500, 460, 470, 30, 40, 14, 4, 4, 1, 1, 590, 600, 220, 400, 30, 40
         },
         {
            15, 10, 3, 6, 2, 1, 2, 5, 4, 2, 2, 6, 890, 1080, 460, 470, 10, 20, 5, 4, 4, 2, 14, 1150, 1160, 220, 400, 10,
            20, 6, 4, 2, 2, 7, 890, 1080, 460, 470, 20, 30, 6, 4, 4, 2, 17, 1150, 1160, 220, 400, 20, 30, 13, 4, 2, 1, 1,
            890, 1080, 460, 470, 30, 40, 14, 4, 4, 1, 1, 1150, 1160, 220, 400, 30, 40
         },
         {
            20, 10, 4, 6, 2, 1, 2, 5, 4, 2, 2, 6, 1420, 1570, 460, 470, 10, 20, 5, 4, 4, 2, 14, 1670, 1680, 220, 400, 10,
            20, 6, 4, 2, 2, 7, 1420, 1570, 460, 470, 20, 30, 6, 4, 4, 2, 17, 1670, 1680, 220, 400, 20, 30, 13, 4, 2, 1, 1,
            1420, 1570, 460, 470, 30, 40, 14, 4, 4, 1, 1, 1625, 1630, 220, 400, 30, 40
         }
      },
      {
         {
            20, 10, 2, 4, 2, 1, 3, 5, 4, 8, 2, 2, 90, 360, 1670, 1680, 10, 20, 5, 4, 4, 2, 14, 410, 420, 1810, 1890, 10,
            20, 5, 4, 6, 2, 10, 35, 45, 1810, 1890, 10, 20, 6, 4, 8, 2, 2, 90, 360, 1670, 1680, 20, 30, 6, 4, 4, 2, 17,
            410, 420, 1810, 1890, 20, 30, 6, 4, 6, 2, 12, 35, 45, 1810, 1890, 20, 30, 13, 4, 8, 1, 0, 160, 320, 1670, 1680,
            20, 30, 14, 4, 4, 1, 1, 410, 420, 1850, 1890, 30, 40, 14, 4, 6, 1, 0, 35, 45, 1850, 1890, 30, 40
         },
         {
            30, 10, 3, 6, 2, 1, 3, 5, 4, 8, 2, 2, 90, 360, 1190, 1200, 10, 20, 5, 4, 4, 2, 14, 410, 420, 1250, 1360, 10,
            20, 5, 4, 6, 2, 10, 35, 45, 1250, 1360, 10, 20, 6, 4, 8, 2, 2, 90, 360, 1190, 1200, 20, 30, 6, 4, 4, 2, 17,
            410, 420, 1250, 1360, 20, 30, 6, 4, 6, 2, 12, 35, 45, 1250, 1360, 20, 30, 13, 4, 8, 1, 0, 160, 320, 1190, 1200,
            20, 30, 14, 4, 4, 1, 1, 410, 420, 1250, 1360, 30, 40, 14, 4, 6, 1, 0, 35, 45, 1250, 1360, 30, 40
         },
         {
            40, 10, 4, 6, 2, 1, 3, 5, 4, 8, 2, 2, 90, 360, 285, 295, 10, 20, 5, 4, 4, 2, 14, 410, 420, 320, 370, 10, 20, 5,
            4, 6, 2, 10, 35, 45, 320, 400, 10, 20, 6, 4, 8, 2, 2, 90, 360, 285, 295, 20, 30, 6, 4, 4, 2, 17, 410, 420,
            320, 370, 20, 30, 6, 4, 6, 2, 12, 35, 45, 320, 400, 20, 30, 13, 4, 8, 1, 0, 160, 320, 285, 295, 20, 30, 14, 4,
            4, 1, 1, 410, 420, 320, 370, 30, 40, 14, 4, 6, 1, 0, 35, 45, 330, 390, 30, 40
         }
      },
      {
         {
            20, 10, 2, 4, 2, 1, 3, 5, 4, 8, 2, 2, 100, 250, 2495, 2500, 10, 20, 5, 4, 4, 2, 14, 290, 295, 2550, 2750, 10,
            20, 5, 4, 6, 2, 10, 35, 45, 2550, 2750, 10, 20, 6, 4, 8, 2, 2, 100, 250, 2495, 2500, 20, 30, 6, 4, 4, 2, 17,
            290, 295, 2550, 2750, 20, 30, 6, 4, 6, 2, 12, 35, 45, 2550, 2750, 20, 30, 16, 4, 8, 1, 0, 150, 200, 2495, 2500,
            20, 30, 17, 4, 4, 1, 1, 290, 295, 2550, 2750, 30, 40, 17, 4, 6, 1, 0, 35, 45, 2550, 2750, 30, 40
         },
         {
            30, 10, 3, 6, 2, 1, 3, 5, 4, 8, 2, 2, 100, 250, 1925, 1930, 10, 20, 5, 4, 4, 2, 14, 290, 295, 1980, 2180, 10,
            20, 5, 4, 6, 2, 10, 35, 45, 1980, 2180, 10, 20, 6, 4, 8, 2, 2, 100, 250, 1925, 1930, 20, 30, 6, 4, 4, 2, 17,
            290, 295, 1980, 2180, 20, 30, 6, 4, 6, 2, 12, 35, 45, 1980, 2180, 20, 30, 16, 4, 8, 1, 0, 150, 200, 1925, 1930,
            20, 30, 17, 4, 4, 1, 1, 290, 295, 1980, 2180, 30, 40, 17, 4, 6, 1, 0, 35, 45, 1980, 2180, 30, 40
         },
         {
            40, 10, 4, 6, 2, 1, 3, 5, 4, 8, 2, 2, 100, 250, 645, 650, 10, 20, 5, 4, 4, 2, 14, 290, 295, 700, 900, 10, 20,
            5, 4, 6, 2, 10, 35, 45, 700, 900, 10, 20, 6, 4, 8, 2, 2, 100, 250, 645, 650, 20, 30, 6, 4, 4, 2, 17, 290, 295,
            700, 900, 20, 30, 6, 4, 6, 2, 12, 35, 45, 700, 900, 20, 30, 16, 4, 8, 1, 0, 150, 200, 645, 650, 20, 30, 17, 4,
            4, 1, 1, 290, 295, 700, 900, 30, 40, 17, 4, 6, 1, 0, 35, 45, 700, 900, 30, 40
         }
      },
      {
         {
            50, 10, 3, 6, 2, 1, 3, 5, 4, 8, 2, 2, 100, 250, 985, 990, 10, 20, 5, 4, 4, 2, 14, 290, 295, 1040, 1240, 10, 20,
            5, 4, 6, 2, 10, 35, 45, 1040, 1240, 10, 20, 6, 4, 8, 2, 2, 100, 250, 985, 990, 20, 30, 6, 4, 4, 2, 17, 290,
            295, 1040, 1240, 20, 30, 6, 4, 6, 2, 12, 35, 45, 1040, 1240, 20, 30, 16, 4, 8, 1, 0, 150, 200, 985, 990, 20,
            30, 17, 4, 4, 1, 1, 290, 295, 1040, 1240, 30, 40, 17, 4, 6, 1, 0, 35, 45, 1040, 1240, 30, 40
         },
         {
            60, 10, 4, 6, 2, 1, 3, 5, 4, 8, 2, 2, 100, 250, 530, 535, 10, 20, 5, 4, 4, 2, 14, 290, 295, 585, 785, 10, 20, 5,
            4, 6, 2, 10, 35, 45, 585, 785, 10, 20, 6, 4, 8, 2, 2, 100, 250, 530, 535, 20, 30, 6, 4, 4, 2, 17, 290, 295,
            585, 785, 20, 30, 6, 4, 6, 2, 12, 35, 45, 585, 785, 20, 30, 16, 4, 8, 1, 0, 150, 200, 530, 535, 20, 30, 17, 4,
            4, 1, 1, 290, 295, 585, 785, 30, 40, 17, 4, 6, 1, 0, 35, 45, 585, 785, 30, 40
         }
      },
      {
         {
            50, 10, 3, 6, 2, 2, 3, 5, 4, 8, 2, 2, 100, 350, 1815, 1820, 10, 30, 5, 4, 4, 2, 14, 390, 395, 1850, 1900, 10,
            30, 5, 4, 6, 2, 10, 35, 45, 1850, 1950, 10, 30, 6, 4, 8, 2, 2, 100, 350, 1815, 1820, 20, 30, 6, 4, 4, 2, 17,
            390, 395, 1850, 1900, 20, 30, 6, 4, 6, 2, 12, 35, 45, 1850, 1950, 20, 30, 13, 4, 8, 1, 0, 150, 300, 1815, 1820,
            20, 30, 14, 4, 4, 1, 1, 390, 395, 1850, 1900, 30, 40, 14, 4, 6, 1, 0, 35, 45, 1850, 1950, 30, 40, 16, 4, 8, 1,
            0, 150, 300, 1815, 1820, 20, 30, 17, 4, 4, 1, 1, 390, 395, 1850, 1900, 30, 40, 17, 4, 6, 1, 0, 35, 45, 1850,
            1950, 30, 40
         },
         {
            60, 10, 4, 6, 2, 2, 3, 5, 4, 8, 2, 2, 100, 350, 785, 790, 10, 30, 5, 4, 4, 2, 14, 390, 395, 890, 1000, 10, 30,
            5, 4, 6, 2, 10, 35, 45, 890, 1000, 10, 30, 6, 4, 8, 2, 2, 100, 350, 785, 790, 20, 30, 6, 4, 4, 2, 17, 390,
            395, 890, 1000, 20, 30, 6, 4, 6, 2, 12, 35, 45, 890, 1000, 20, 30, 13, 4, 8, 1, 0, 150, 300, 785, 790, 20, 30,
            14, 4, 4, 1, 1, 390, 395, 890, 1000, 30, 40, 14, 4, 6, 1, 0, 35, 45, 890, 1000, 30, 40, 16, 4, 8, 1, 0, 150,
            300, 785, 790, 20, 30, 17, 4, 4, 1, 1, 390, 395, 890, 1000, 30, 40, 17, 4, 6, 1, 0, 35, 45, 890, 1000, 30, 40
         }
      }
   };
   private byte difficulty;
   /**
    * Starts at zero. As bytes, these counters wrap past 127 if incremented without a bound.
    */
   private byte minRow = 0;
   private byte reloadTimer = 0;
   private byte burstCount2 = 0;
   /**
    * Sound flags start enabled.
    */
   private boolean soundEnabled = true;
   private byte maxActive = 0;
   private byte[][] mapData;
   private byte activeCount;
   private byte activeHeavy;
   private static final int[] colors = new int[]{15654246, 11171618};
   private int barHeight = 14;
   private int barWidth = 10;
   private int buttonWidth = 208;
   private int buttonHeight = 48;
   private int iconSize = 14;
   private int lineSpacing = 39;
   private int panelWidth = 208;
   private int panelHeight = 127;
   private int margin = 6;
   /**
    * Null until a player is created elsewhere, so any use must check for null first.
    */
   private Player bgmPlayer = null;
   private VolumeControl volumeControl;
   /**
    * Static, so the volume setting survives across canvas instances within one run of the MIDlet.
    */
   private static byte volumeLevel = 100;
   private boolean soundEnabled2 = true;

   /**
    * Sets up the shared static state and the first dialog, then starts the game thread last, so
    * the thread never sees a half-built canvas.
    */
   public GameCanvas(GameMIDlet midlet) {
      // Full-screen mode is set before getWidth and getHeight are read, because a Canvas can
      // report a smaller area while the title and soft-key bars are visible.
      this.setFullScreenMode(true);
      GameCanvas.midlet = midlet;
      screenWidth = this.getWidth();
      screenHeight = this.getHeight();
      // Created once per canvas and stored statically, so other code can reach it without a
      // reference to this instance.
      imageLoader = new ImageLoader();
      // -6 and -7 are the left and right soft key codes
      this.state = new Ui.Dialog(GameCanvas.midlet, -6, -7, true);
      // Set before the dialog is shown and before the thread starts, so the loop's first check
      // sees true.
      this.running = true;
      // Dialog id 0 is opened with a new SaveManager that holds this canvas, so save handling can
      // call back into it from the first screen.
      this.state.showDialog((byte)0, 0, new SaveManager(this));
      // Started last, after every field the loop may read has been assigned.
      Thread thread = new Thread(this);
      thread.start();
   }

}
