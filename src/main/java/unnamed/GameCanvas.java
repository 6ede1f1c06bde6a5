/*
 * A full-screen MIDP canvas that drives the game on its own thread. The constructor switches to
 * full-screen mode and caches the screen size. It stores the MIDlet and an image loader in static
 * fields shared by every instance, opens the first dialog backed by a SaveManager, and then starts
 * a thread whose entry point is this object's run method. The remaining fields are lookup tables
 * and mutable state for menus, dialogs and gameplay.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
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
   private app.ui.GameCanvas state;
   /**
    * True while the dialog in state is open; set before the thread starts, so the dialog opened
    * in the constructor has it from the loop's first pass. When true, run skips the phase switch
    * entirely and only calls state.update; paint still draws the current phase first and then
    * state over it.
    * Chooses where key events go: true forwards them to state, false records them in the
    * static masks below.
    */
   private boolean dialogOpen;
   /**
    * The MIDlet, screen size and image loader are static, so constructing a second canvas
    * overwrites the values the first one relies on.
    */
   private static GameMIDlet midlet;
   /**
    * Width of the screen.
    */
   private static int screenWidth;
   /**
    * Height of the screen.
    */
   private static int screenHeight;
   private static ImageLoader imageLoader;
   /**
    * These static counters start at zero once per class load, not per instance, so their values
    * carry over if another canvas is created.
    * Collects every key pressed since clearKeys, so a tap shorter than a frame still leaves its
    * bit.
    */
   private static int keysPressed = 0;
   /**
    * This tick's copy of keysDown, read by isDown; a direction move or bomb throw overwrites it
    * with the code of the key it acted on, such as 8192 or 512.
    */
   private static int tickKeysDown = 0;
   /**
    * This tick's copy of keysPressed, read by wasPressed; updateFrontEnd moves the menu cursor one step
    * per tick for each matching bit found here.
    */
   private static int tickKeysPressed = 0;
   private int titleTicks;
   /**
    * Height in pixels of the black top bar on the playfield, and of both bars on the failure
    * screen.
    */
   private int topBarHeight;
   /**
    * Raised at the start of every updateFrontEnd call; it times the menu slide-in and serves as the
    * character cursor on screen 5.
    */
   private int screenTicks;
   /**
    * Chinese help prose describing the keypad controls, shown in the dialog text area. It opens
    * with two full-width spaces as a paragraph indent and is one string with no line breaks.
    */
   private String helpText = "　　我们在岛上给你投放了大量的弹药补给以供你使用，一定要记住操作方法：1、3、7、9及2、4、6、8键可控制你不同的行走方向，双击行走方向可向该方向翻滚，翻滚可以躲避敌人的攻击，按5键射击，再按一下5键停止射击，*号键是切换武器，按0键可投掷出手雷，武器弹药和补给可以从岛上寻找获得，祝你好运！";
   private boolean markerMoving;
   private boolean briefingDone;
   private boolean helpTextShown;
   /**
    * Typewriter state shared by the text screens: lines comes from loadText, lastLine is the line
    * being typed, charIndex the characters shown of it, lineOffset the upward scroll in pixels,
    * and allTextShown is set once all text is out.
    * Dialogue text, one string per rendered row.
    */
   private String[] lines;
   /**
    * Index of the row being typed or, once allTextShown is set, of the last row drawn.
    */
   private int lastLine;
   /**
    * Vertical offset added to every dialogue row, so rows can scroll inside the two-row clip.
    */
   private int lineOffset;
   /**
    * Number of characters of lines[lastLine] shown so far; it must not exceed that row's length.
    */
   private int charIndex;
   /**
    * Chooses between typing out the current row (false) and showing all rows with scroll hints
    * and a prompt (true).
    */
   private boolean allTextShown;
   /**
    * When set, the triangle from drawShadedTriangleDown is drawn just above the dialogue box.
    */
   private boolean moreTextAbove;
   /**
    * When set, the triangle from drawShadedTriangleUp is drawn just below the dialogue box.
    */
   private boolean moreTextBelow;
   private Image[] panelImages;
   /**
    * Initial values only. Nothing in the constructor changes them, so the dialog starts with these
    * settings.
    * Rows of text that fit the phase 8 text clip; with a 12-pixel font the clip is 6*12+1 = 73
    * pixels tall.
    * Lines the objective text shows before it starts shifting up.
    * Sets how many text lines of the briefing box are visible; the clip height is visibleLines *
    * TextUtil.fontSize + 1.
    */
   private int visibleLines = 6;
   private short textWidth = 190;
   private Image[] hudImages;
   private int grenadeHudX;
   private int weaponHudX;
   private int fallX;
   /**
    * Current y of the falling sprite, starting at 0 on spawn.
    */
   private int fallY;
   /**
    * Per-call x step, always -2 times fallStepY, so the sprite drifts left as it falls.
    */
   private int fallStepX;
   /**
    * Per-call y step, chosen at spawn.
    */
   private int fallStepY;
   /**
    * True while a falling sprite is in flight; while it is set, no new one spawns.
    */
   private boolean fallActive;
   /**
    * Image copied to the screen as the failure screen's backdrop.
    */
   private Image backBuffer;
   private Graphics backGraphics;
   private boolean active = true;
   private boolean pauseMenuOpen = false;
   /**
    * Kept as bytes, so any state or cursor value must stay within -128..127.
    */
   private byte menuState;
   /**
    * Is 1-based like menuSelection; entry menuCursor - 1 of PAUSE_ITEMS is redrawn highlighted.
    */
   private byte menuCursor;
   private int dialogX = 70;
   private int dialogY = 100;
   private int dialogWidth = 100;
   private int dialogHeight = 120;
   private int labelWidth = 46;
   private int labelHeight = 15;
   /**
    * Four x,y pairs each. Both tables must keep the same length if they are indexed with one
    * counter.
    * Gives the four label-panel corners for the tutorial overlay, matched by index with
    * ICON_POSITIONS and with the four strips of the tutorial images.
    */
   private static final short[][] LABEL_POSITIONS = new short[][]{{101, 33}, {34, 172}, {44, 264}, {123, 290}};
   private static final short[][] ICON_POSITIONS = new short[][]{{118, 20}, {21, 169}, {39, 278}, {167, 295}};
   /**
    * Both flags start false, so no confirmation or unload is pending when the canvas is
    * created.
    */
   private boolean failureOptionsShown = false;
   private boolean unloadPending = false;
   private boolean tallyShown = false;
   private int tallyValue;
   /**
    * Set back to 0 together with the bossScore reward whenever a boss's death countdown ends.
    */
   private byte tallyStep;
   /**
    * Images of the mission-complete sequence.
    */
   private Image[] endImages;
   /**
    * Current phase of the mission-complete sequence.
    */
   private byte missionCompletePhase;
   private int missionCompleteTicks;
   /**
    * Position of the background image.
    */
   private short bgX;
   /**
    * The y-coordinate of the background image.
    */
   private short bgY;
   /**
    * Left x of the endImages[2] overlay in phases 1 to 3 of drawMissionComplete; endImages[1] is drawn 97
    * pixels to the right of it and 153 below endOverlayY.
    */
   private short endOverlayX;
   /**
    * Top y of the endImages[2] overlay; the endImages[1] overlay is drawn 153 pixels below it.
    */
   private short endOverlayY;
   /**
    * Number of caption characters shown so far.
    */
   private byte captionCount;
   /**
    * Chinese text meaning "Mission complete!".
    * Caption shown when the mission is complete.
    */
   private String caption = "任务完成！";
   /**
    * Four counts, one per entry. Any index into this array must stay between 0 and 3.
    * Indexed by level-1 in loadLevel, so it covers levels 1 to 4 only.
    */
   private static final int[] levelFrameCounts = new int[]{9, 7, 7, 10};
   /**
    * Supplies spriteCount and the sprites rows (type id, x, y, then four override columns where
    * -1 means use the default), and the edge images used as boss shadows; loadStage stores the
    * shadows table back into it.
    * Its leftMargin and topMargin are subtracted from the spawn positions read from the config,
    * so table positions become offsets on this map.
    */
   private LevelLoader levelData;
   /**
    * One Creature per stage entry, copied from enemyTemplates; its length equals spriteCount, but
    * loadStage never fills slot 0, so that slot stays null.
    * actors[0] is the player; entries 1 to actorCount - 1 are tested against it for contact at the
    * end of updateHero.
    * Slot 0 is never stepped by updateSprites. Every other actor measures dx, dy, heading and the
    * strike overlap against it, and a landed dirY 2 strike lowers its health and rewrites its
    * dirX. Slots 1 to actorCount - 1 are stepped in index order, and that index is also the row
    * used in levelData.shadows.
    * Index 0 is the target every aimed shot uses; other indexes are the units passed as unit or
    * type to the helpers below.
    * Array of creatures; index 0 is the player.
    */
   private Creature[] actors;
   /**
    * Indexed by enemy type id 0 to 21; only the ids listed in the chosen stageEnemyTypes row are
    * filled and the other slots stay null.
    * Read in updateSprites only for boss phase thresholds. A boss moves to stance 1 once its own
    * health is at most a quarter of the health in template 15, 18, 19, 20 or 21 (subtypes 0 to 4),
    * so the array needs at least 22 entries once those bosses run. A template health of 400 gives
    * a threshold of 100.
    * Templates the creatures are copied from.
    */
   private Creature[] enemyTemplates;
   /**
    * Taken straight from spriteCount, so it counts slot 0 as well; when it is positive, loadStage
    * creates one enemy fewer than this number.
    * Number of used entries in actors, including the player at index 0; the contact loop runs from
    * 1 up to but not including this value.
    * Number of used slots, slot 0 included; the loop runs i from 1 to actorCount - 1, so with a
    * value of 1 or less nothing is stepped.
    */
   private int actorCount;
   /**
    * Each of these eight flags pairs with the byte countdown of the same direction below (keys 8,
    * 2, 6, 4, 9, 3, 7 and 1 with the arrow keys) to detect a repeated press of one direction
    * group in checkDoubleTaps.
    */
   private boolean downTapped;
   private boolean upTapped;
   private boolean rightTapped;
   private boolean leftTapped;
   private boolean downRightTapped;
   private boolean upRightTapped;
   private boolean downLeftTapped;
   private boolean upLeftTapped;
   private byte downTapTimer;
   private byte downLeftTapTimer;
   private byte upTapTimer;
   private byte rightTapTimer;
   private byte leftTapTimer;
   private byte downRightTapTimer;
   private byte upRightTapTimer;
   private byte upLeftTapTimer;
   /**
    * Prototypes indexed by the type argument of setPlayerBullet; each new shot is built from
    * one of them.
    */
   private Player2[] actorShotTemplates;
   /**
    * Forty copies made in loadActorShots: slot 0 comes from template 5 and slots 1 to 39 from
    * template 0.
    * actorShots[0] is the sprite passed through startMuzzleFlash; every state except stance 1
    * clears its visible flag, and stance 1 clears it when its frame index reaches its last frame.
    * Pool of live shots: slot 0 is placed by startMuzzleFlash and setPlayerBulletPos, and slots 1
    * onward are filled by setPlayerBullet and run by updatePlayerBullets.
    */
   private Player2[] actorShots;
   /**
    * Selected weapon slot, 0 to 4. It picks the firing pattern in the dirX 1 branch and indexes
    * weaponAmmo, and it drops to 0 when that slot's ammo is spent or the cycle passes slot 4.
    */
   private byte weaponSlot;
   /**
    * A single Actor loaded from as6 and kept outside actorShotTemplates.
    * A throw can only start while its state is 0, and its speed is the launch speed handed to
    * spawnBomb along the facing.
    * The single bomb. It is active only while its state is 2.
    */
   private Actor bombShot;
   /**
    * Prototypes indexed by the type argument of spawnEffect. Index 0 is the bomb burst, 3 is
    * the impact on subtypes 2 to 4, and 5 is spawned by type-1 shots.
    */
   private Pickup[] effectTemplates;
   /**
    * Twenty copies of effectTemplates[0].
    * Effect pool. A slot is free when its state is 0, and every slot, including 0, can be reused.
    */
   private Pickup[] effects;
   /**
    * Taken off slot 0's health for each landed dirY 2 strike, so at the default of 30 a health of
    * 100 goes to 70, 40, 10 and then below 0 on the fourth hit.
    * Modulus in randomActionDelay and base added in every period method (firstTimerPeriod to
    * circleDuration); it must stay non-zero or randomActionDelay throws ArithmeticException.
    */
   private byte strikeDamage = 30;
   /**
    * Health taken from actors[0].health by contact with an actor of dirY type 3.
    */
   private byte heavyContactDamage = 50;
   /**
    * Entry 3's speed is passed to spawnParticle as its last argument in the dirY 4 subtype 2
    * bursts, so the array needs at least four entries once that boss fires.
    * Templates the projectiles are copied from.
    */
   private Player2[] enemyShotTemplates;
   /**
    * Twenty copies of enemyShotTemplates[0].
    * Pool of projectiles.
    */
   private Player2[] enemyShots;
   /**
    * Health taken by contact with an actor of dirY type 4, twice heavyContactDamage.
    */
   private byte bossContactDamage = 100;
   /**
    * Five rows of increasing index values with lengths 11, 11, 13, 14 and 16. Every row starts 0,
    * 1, 2, 3, so shared low indices mean the same thing in every row.
    */
   private static final byte[][] stageEnemyTypes = new byte[][]{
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
   private static final int[][] enemyDefaults = new int[][]{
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
   /**
    * Set when the stagger ends; while set, the block after the state switch counts actors[0].armor
    * down, shows actors[0] (invincible) on even frames only and clears this flag once armor is 0.
    * When true, the dirY 2 strike test fails before its overlap check, so slot 0 loses no health
    * to strikes; every other enemy attack is still spawned as usual.
    */
   private boolean invulnerable;
   private Enemy[] itemTemplates;
   /**
    * Five copies of itemTemplates[0].
    */
   private Enemy[] itemPool;
   /**
    * The screen's size, given to levelScene as its viewport; a bomb burst starts a shake
    * through its visible and frame. It is also the spawn area for the falling sprite: its x range
    * starts at posX, and a fall ends once its y reaches height.
    */
   private Bounds screenView;
   /**
    * Used to clamp the player's step inside the level, run the per-direction collision checks and
    * follow the player.
    * Its isInsideView test is the main gate on which actors run each tick; an actor it rejects
    * runs only if it falls in one of the keep-alive cases tested alongside it.
    * Supplies the view test used to cull projectiles, plus the wave flags: exitReached gates
    * spawnWave, gatesOpened selects the config row, and pendingTrigger is raised when a wave
    * ends.
    * Scene drawn by drawMap; its drawOrder table is rewritten on every call.
    */
   private LevelScene levelScene;
   /**
    * Circling angle in degrees passed to TrigTable. It is a canvas field, not one per actor, so
    * every actor in a circling state advances the same value within a tick.
    */
   private int angle;
   /**
    * Degrees added to angle on each circling tick, drawn when circling starts: random.nextInt() %
    * 10 gives -9 to 9 for subtype 1, and with + 5 gives -4 to 14 for subtype 3. A negative value
    * turns the other way, and 0 gives a straight line.
    */
   private int angularVelocity;
   /**
    * Used as the circling step size: each tick the move is circleStep times TrigTable.cos and
    * TrigTable.sin, shifted right by 8, with circleStep drawn by randomRange(3, 5) or randomRange(5, 7)
    * when circling starts.
    */
   private int circleStep;
   /**
    * Shared by the bosses. Subtypes 2 and 4 count down the shots left in a state-6 burst with it,
    * while the subtype 3 and 4 volleys store 0 or 1 in it to choose straight pairs or a fan.
    */
   private byte burstCount;
   /**
    * Five and four signed x,y pairs. Both tables are final arrays whose contents could still be
    * changed in place.
    * Cannon-mouth offsets in the same facing order as the second index of sideMuzzleOffsets: mode 8, then
    * 6, 4, 9 and 7.
    */
   private static final byte[][] cannonMouthOffsets = new byte[][]{{0, 100}, {75, 53}, {-75, 53}, {60, 84}, {-60, 84}};
   /**
    * Four launch points, one picked at random per rocket; entry 0 pairs with frame 4 (or 12) and
    * entry 3 with frame 7 (or 15).
    */
   private static final byte[][] rocketLaunchOffsets = new byte[][]{{1, 100}, {72, 54}, {-72, 54}, {50, 77}};
   /**
    * Each of these offset tables holds exactly eight x,y pairs, so they can share one index from 0
    * to 7.
    * Both tables are indexed by direction code: 0 down, 1 up, 2 right, 3 left, 4 down-right, 5
    * up-right, 6 down-left, 7 up-left.
    */
   private static final byte[][] plainShotMuzzles = new byte[][]{
      {-5, 31},
      {-7, -12},
      {32, 10},
      {-32, 10},
      {12, 30},
      {26, -2},
      {-12, 30},
      {-26, -2}
   };
   private static final byte[][] facingShotMuzzles = new byte[][]{
      {-7, 28},
      {-9, -23},
      {29, -3},
      {-29, -3},
      {21, 4},
      {22, -13},
      {-16, 16},
      {-21, -12}
   };
   /**
    * Indexed by direction code; down {0,57} and up {0,-38} show that y grows downward.
    */
   private static final byte[][] straightShotMuzzles = new byte[][]{{0, 57}, {0, -38}, {65, 7}, {-65, 7}, {36, 47}, {51, -21}, {-33, 44}, {-51, -25}};
   /**
    * The same index in firstBarrelMuzzles and secondBarrelMuzzles gives the two barrels of firePairAlongFacing, e.g.
    * facing down they sit at x -7 and 6, 13 pixels apart.
    */
   private static final byte[][] firstBarrelMuzzles = new byte[][]{
      {-7, 29},
      {-6, -28},
      {40, 3},
      {-40, -8},
      {23, 15},
      {29, -23},
      {-33, 10},
      {-21, -28}
   };
   private static final byte[][] secondBarrelMuzzles = new byte[][]{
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
   /**
    * Enemies still to be defeated in the current wave.
    */
   private byte waveEnemiesLeft;
   /**
    * Starts at zero. As bytes, these counters wrap past 127 if incremented without a bound.
    * When activeHeavy is 0, enemy rows are drawn from lightRowCount up to lightRowCount + heavyRowCount - 1;
    * otherwise they come only from 0 to lightRowCount - 1.
    */
   private byte lightRowCount = 0;
   /**
    * Number of rows in the range used while no dirY 3 enemy is alive.
    */
   private byte heavyRowCount = 0;
   /**
    * Number of 11-value entries per row; the column drawn from it is also stored as the slot's
    * waitTime.
    */
   private byte entriesPerRow = 0;
   /**
    * Whether the wave settings still have to be read.
    */
   private boolean waveSettingsPending = true;
   /**
    * Maximum number of wave enemies alive at once.
    */
   private byte maxActive = 0;
   /**
    * Slots of wave enemies: in use, actor index, actor type, spawn column.
    */
   private byte[][] waveSlots;
   /**
    * Number of occupied waveSlots entries; spawning stops once it reaches maxActive.
    */
   private byte activeCount;
   /**
    * Number of live wave enemies whose dirY is 3; while it is above 0, new enemies come only from
    * rows below lightRowCount.
    */
   private byte activeHeavy;
   /**
    * Holds the face and shadow colours passed together to TextUtil.drawOutlinedText on the exit,
    * music-setting, mission-select and failure screens.
    */
   private static final int[] TEXT_COLORS = new int[]{15654246, 11171618};
   /**
    * Dialogue box geometry: its left x, its gap below the bottom bar's top edge, and its size.
    */
   private int dialogueBoxX = 14;
   private int dialogueBoxGap = 10;
   private int dialogueBoxWidth = 208;
   private int dialogueBoxHeight = 48;
   /**
    * Layout of the phase 8 text box: left inset 14, gap 39 below the panel image, a 208 by 127
    * box, and a 6-pixel screen margin for the label.
    */
   private int briefingBoxX = 14;
   private int briefingBoxGap = 39;
   private int briefingBoxWidth = 208;
   private int briefingBoxHeight = 127;
   private int labelMargin = 6;
   /**
    * Null until loadMusic creates a player, so any use must check for null first.
    */
   private Player bgmPlayer = null;
   private VolumeControl volumeControl;
   /**
    * Static, so the volume setting survives across canvas instances within one run of the MIDlet.
    * Passed to VolumeControl.setLevel, which takes 0 to 100, so 100 is full volume.
    */
   private static byte volumeLevel = 100;
   private boolean musicEnabled = true;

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
      this.state = new app.ui.GameCanvas(GameCanvas.midlet, -6, -7, true);
      // Set before the dialog is shown and before the thread starts, so the loop's first check
      // sees true.
      this.dialogOpen = true;
      // Dialog id 0 is opened with a new SaveManager that holds this canvas, so save handling can
      // call back into it from the first screen.
      this.state.showDialog((byte)0, 0, new SaveManager(this));
      // Started last, after every field the loop may read has been assigned.
      Thread thread = new Thread(this);
      thread.start();
   }

    /*
     * Runs a fixed-rate game loop on a MIDP canvas and draws whichever screen the current phase
     * selects. Each tick of run first snapshots or clears the key state. It then either hands the
     * update to the Overlay.Screen in state when dialogOpen is set, or advances the phase switch. In that
     * switch the loading phases spread their work across successive ticks counted in loadingStep, and
     * each screen moves on by assigning a new phase. run then calls repaint and serviceRepaints so
     * paint draws that same phase before the loop sleeps out the rest of the frame, and static fields
     * carry the flow and score from one phase to the next.
     */
    /*
     * The same object is both the canvas and the loop body: run updates the fields that paint reads,
     * and because the two alternate within one tick they never interleave.
     */

    /**
     * 游戏线程是否运行中。
     * Static, so shutdown can clear it without an instance.
     */
    private static boolean threadRunning = true;
    /**
     * Gates all update work in run; when false the loop still repaints and keeps its frame timing,
     * so the screen stays frozen rather than the loop ending.
     */
    private static boolean updatesEnabled = true;
    /**
     * Gates paint; when false nothing is drawn at all, overlay included.
     */
    private static boolean paintEnabled = true;
    /**
     * Incremented once per updated tick by run; phase 8 uses its parity to blink the map markers.
     * Shared frame count read modulo 2 or 9 to set the firing rate and the stagger shake; being
     * static, every instance sees the same cadence.
     * The game code reads it always as frameCounter % n, to space out periodic work: % 2 alternates
     * the one-unit shake and thins death sprays, % 3, % 10 and % 20 pace bursts, and a boss timer
     * fires on each multiple of its period, so a period of 40 starts volleys at ticks 40, 80 and
     * 120. updateSprites never changes it, so it must advance between calls or every such test
     * gives the same answer each tick.
     * Read by animateFallingSprite, which spawns a fall only while this is a multiple of 100.
     */
    private static int frameCounter;
    /**
     * Target tick length in milliseconds; 80 gives at most about 12.5 ticks per second, and run
     * only sleeps, it never skips updates when a tick runs long.
     */
    private static long frameDelay = 80L;
    /**
     * Keys currently down: a bit is set on press and cleared on release.
     */
    private static int keysDown = 0;
    /**
     * Collects every key released since clearKeys.
     */
    private static int keysReleased = 0;
    private static int tickKeysReleased = 0;
    /**
     * Gates the key callbacks: when this is false and dialogOpen is false, any key event wipes the
     * masks instead of recording the key.
     */
    private static boolean keysEnabled = true;
    /**
     * Current screen of the state machine; it starts at 1, the music prompt, so the phase 0 splash
     * only runs if something sets phase back to 0.
     * Selects the active screen; the shown handlers move it to 3, 7, 10, 11, 14, 15 or 16.
     * Static game phase; the death branch sets it to 12 once the death animation reaches its last
     * frame.
     * Starts at 1. updateSprites writes 13 here when a boss in death state 10 has run its 50-tick
     * countdown down to zero, at the same point it adds that boss's reward to bossScore and clears
     * tallyStep.
     * hideNotify and showNotify test only the value 10.
     */
    private static byte phase = 1;
    private static byte splashScreen;
    /**
     * Music choice from the prompt: 0 makes the loading phases start the game track, 1 makes them
     * pause and release music instead.
     */
    public byte musicSetting;
    public static boolean allTasksDone = false;
    public static byte currentLevel;
    public static int totalScore;
    /**
     * Running score from shot hits: each hit adds 2, 4, 6 or 10 depending on the shot type, so a
     * type-3 shot that hits two actors adds 12.
     */
    public static int shotScore;
    /**
     * Raised on the tick an ordinary enemy's death animation reaches its last frame: by 50 for
     * dirY 2 subtype 0, 80 for dirY 2 subtype 1 and 120 for dirY 3. The move to state 11 on that
     * same tick keeps a kill from being counted twice.
     */
    public static int killScore;
    /**
     * Receives the boss rewards when a death countdown ends: 1500, 2000, 3500, 4200 and 5000 for
     * dirY 4 subtypes 0 to 4 in that order.
     */
    public static int bossScore;
    /**
     * Indexed by weaponSlot in the phase 10 HUD; with five slots weaponSlot must stay in 0 to 4.
     * Working copy of startingAmmo, refilled element by element in resetGame and resetStats, so
     * play never writes to the defaults.
     * Ammo per weapon slot, indexed by weaponSlot 0 to 4. The firing code never decrements slot 0,
     * and the weapon-cycle scan only probes slots 1 to 4, so slot 0 is the fallback that weaponSlot
     * returns to when a slot runs dry.
     * Entries 1 to 4 are filled by cannon pickups in updateItems, each capped by ammoCaps at
     * the same index; updateItems never writes entry 0.
     */
    public static short weaponAmmo[] = new short[5];
    /**
     * Bombs left; spawnBomb does nothing once this reaches 0 and subtracts one on every successful
     * throw.
     */
    public static byte grenadeCount;
    /**
     * Index 0 holds -1 while every other entry is a positive amount.
     */
    private static final short startingAmmo[] = new short[]{(short) -1, (short) 100, (short) 150, (short) 300, (short) 300};

    /**
     * Ticks of a loading phase; each step is four percent, so 25 means a full bar; drawProgressBar
     * multiplies it by four.
     */
    private byte loadingStep;
    private byte splashTicks;
    private byte titleStage;
    /**
     * Current front-end screen; the menu copies menuSelection into it, so values 1 to 10 match the
     * menu items and 0 is the menu itself.
     * Selects the screen in drawFrontEnd: 0, 1, 2, 5, 6, 7, 8 and 10 are handled, and any other
     * value draws nothing.
     */
    private static byte frontEndScreen;
    /**
     * Is 1-based: the highlighted menu row is menuSelection - 1.
     */
    private static byte menuSelection;
    private Image[] menuImages;
    /**
     * Height of the bottom bar; the dialogue box is placed relative to that bar's top edge,
     * screenHeight - bottomBarHeight.
     */
    private int bottomBarHeight;
    /**
     * Four pages for screen 6, chosen by helpPage.
     */
    private String[][] helpPages = new String[4][];
    /**
     * Menu sub-state: 0 runs the slide-in animation, 1 reads input. Screens that return to the
     * menu set it to 1 so the animation is not replayed.
     */
    private byte menuStage;
    /**
     * Vertical offset passed to the letterbox drawing.
     */
    private short letterboxHeight;
    /**
     * Index 0 to 4 of the mission text shown on screen 5.
     * Passed to levelScene.followTarget in place of currentLevel once missionSelected is true.
     */
    private byte selectedMission;
    private boolean missionSelected;

    /**
     * Stage 0 to 5 of the intro run by updateIntro.
     * Selects what paintPlayfield draws: 0 only background and bars, 1 three sprites, 2 and 3
     * sprites plus the dialogue box, 4 the full cast with boss and enemies.
     */
    private byte introStep;
    /**
     * The /Cartoon images: two background strips (index 0 is drawn at y 36 and index 1 is stacked
     * directly below it) and the two boats' images.
     */
    private Image[] introImages;
    private Creature playerBoat;
    private Creature boat1;
    private Creature heroSprite;
    private Creature missileSprite;
    private Creature burstEffect;
    private Creature trailEffect;
    private Creature introEffects[];
    /**
     * Two copies per layer leapfrog: x offsets of the two copies of the first background strip.
     */
    private int upperStripX;
    private int upperStripCopyX;
    /**
     * x offsets of the two copies of the second strip.
     */
    private int lowerStripX;
    private int lowerStripCopyX;
    /**
     * Index into playerPath during intro stage 1 and into enemyPath during stage 4.
     */
    private int introPathIndex;
    private int mapX;
    private int mapY;
    private int markerX;
    private int markerY;
    private int cursorW;
    /**
     * Loops until threadRunning is cleared; each pass is one tick of update, synchronous paint and
     * sleep.
     */
    public final void run() {
        long startTime = 0L;
        long endTime = 0L;
        while (threadRunning) {
            startTime = System.currentTimeMillis();
            if (updatesEnabled) {
                // On this branch the values read this tick are copied from the counters gathered
                // since the last tick, and keysPressed and keysReleased are zeroed so counting
                // restarts; otherwise clearKeys resets the key state.
                if (keysEnabled) {
                    tickKeysPressed = keysPressed;
                    tickKeysReleased = keysReleased;
                    tickKeysDown = keysDown;
                    keysPressed = 0;
                    keysReleased = 0;
                } else {
                    clearKeys();
                }
                frameCounter++;
                if (dialogOpen) {
                    this.state.update();
                } else switch (phase) {
                    case 0: // 第一阶段管理: 初始化屏幕的更新管理
                        // splashTicks counts ticks on the splash; each sub-screen leaves after 50
                        // ticks (about 4 seconds at 80 ms) or on any key, resetting the counter;
                        // sub-screens 1 and 2 both lead to phase 1.
                        splashTicks++;
                        switch (splashScreen) {
                            case 0:
                                if (wasPressed(-1) || splashTicks >= 50) {
                                    splashTicks = 0;
                                    splashScreen = 1;
                                }
                                break;
                            case 1:
                                if (wasPressed(-1) || splashTicks >= 50) {
                                    splashTicks = 0;
                                    phase = 1;
                                }
                                break;
                            case 2:
                                if (wasPressed(-1) || splashTicks >= 50) {
                                    splashTicks = 0;
                                    phase = 1;
                                }
                                break;
                        }
                        break;
                    case 1: // 第二阶段管理: 询问是否开启音乐的更新管理
                        // Any of the first three keys chooses musicSetting 0 and the last key
                        // musicSetting 1, and both restart loading from tick 0 of phase 3; if both
                        // checks match in one tick, the second wins and musicSetting ends as 1.
                        if (wasPressed(65536) || wasPressed(262144) || wasPressed(32)) {
                            loadingStep = 0;
                            musicSetting = 0;
                            phase = 3;
                        }
                        if (wasPressed(131072)) {
                            loadingStep = 0;
                            musicSetting = 1;
                            phase = 3;
                        }
                        break;
                    case 2:
                        // While titleStage is 0, letterboxHeight moves up 10 per tick and paint draws the
                        // letterbox from it; from 160 (a 320-pixel screen) it reaches -10 after 17
                        // ticks, and the next tick clamps it and switches to waiting for a key.
                        titleTicks++;
                        switch (titleStage) {
                            case 0:
                                if (letterboxHeight > -10) {
                                    letterboxHeight = (short) (letterboxHeight - 10);
                                } else {
                                    letterboxHeight = (short) (-10);
                                    titleStage = 1;
                                }
                                break;
                            case 1:
                                if (wasPressed(-1)) {
                                    // Every menu item is placed one menuImages[2] width left
                                    // of the screen, and flags and counters are cleared, so phase
                                    // 4 starts the menu entry from scratch.
                                    for (int i = 0; i < menuOffsets.length; i++) {
                                        menuOffsets[i] = (short) (0 - menuImages[2].getWidth());
                                    }
                                    for (int j = 0; j < menuSlideSteps.length; j++) {
                                        menuSlideSteps[j] = 0;
                                    }
                                    screenTicks = 0;
                                    menuStage = 0;
                                    frontEndScreen = 0;
                                    phase = 4;
                                }
                                break;
                        }
                        break;
                    case 3: // 第四阶段管理: 加载数据的更新管理
                        // loadingStep counts ticks and only the listed counts do work, so each frame
                        // stays short and paint keeps redrawing the progress bar. The steps run in
                        // this order, and the phase changes at count 22, so at 80 ms per tick
                        // loading takes at least about 1.8 seconds.
                        loadingStep++;
                        switch (loadingStep) {
                            case 1:
                                SaveManager.loadGameData();
                                break;
                            case 3:
                                // unloadPending is set only by phase 12 before it returns here, so
                                // the previous game's resources are released on that path alone,
                                // before the menu images load at count 5.
                                System.gc();
                                if (unloadPending) {
                                    unloadResources();
                                    unloadPending = false;
                                }
                                break;
                            case 5:
                                loadMenuImages();
                                break;
                            case 7:
                                loadBriefingImages();
                                break;
                            case 10:
                                // Row 0 takes creditLines as they are, and rows 1 onward wrap
                                // helpTexts to the screen width less 20 pixels; helpPages has 4
                                // rows, so helpTexts may hold at most 4 entries.
                                helpPages[0] = creditLines;
                                for (int i = 1; i < helpTexts.length; i++) {
                                    helpPages[i] = TextUtil.wrapText(helpTexts[i], null, screenWidth - 20);
                                }
                                break;
                            case 15:
                                // The preselected menu entry depends on progress: 1 when
                                // currentLevel is 0, otherwise 2.
                                if (currentLevel == 0) {
                                    menuSelection = 1;
                                } else {
                                    menuSelection = 2;
                                }
                                break;
                            case 20:
                                // Starts the camera at half the screen height, the point from
                                // which phase 2 slides the letterbox up.
                                letterboxHeight = (short) (screenHeight >> 1);
                                break;
                            // Both counts share one ending; 22 comes first and leaves the phase,
                            // so the music is set up only once per load.
                            case 22:
                            case 25:
                                // Mode 0 releases any old player before loading and starting the
                                // game track; mode 1 pauses and releases so nothing plays.
                                if (musicSetting == 0) {
                                    releaseMusic();
                                    loadMusic("/Sound/game.mid", "audio/midi");
                                    playMusic();
                                } else {
                                    pauseMusic();
                                    releaseMusic();
                                }
                                missionSelected = false;
                                titleStage = 0;
                                phase = 2;
                                break;
                        }
                        break;
                    case 4: // 第五阶段管理: 菜单页面的更新管理
                        updateFrontEnd();
                        break;
                    case 5: // 第六阶段管理: 加载数据的更新管理
                        // This uses the same tick-count scheme as phase 3, and loadingStep must be 0
                        // on entry for every step to run. The order matters: the cartoon images
                        // loaded at count 5 must exist before the boats use images 2 and 3 and
                        // before count 25 reads the widths of images 0 and 1.
                        loadingStep++;
                        switch (loadingStep) {
                            case 1:
                                // Menu images and the music player are freed before any cartoon
                                // asset is allocated.
                                unloadImages();
                                pauseMusic();
                                releaseMusic();
                                break;
                            case 5:
                                introImages = new Image[4];
                                for (int i = 0; i < introImages.length; i++) {
                                    // Loads c0 to c3 by building each path from the loop index;
                                    // images 0 and 1 give the background widths used at count 25,
                                    // and 2 and 3 are the sheets for the two boats.
                                    introImages[i] = imageLoader.loadImage(new StringBuffer().append("/Cartoon/c").append(i).append(".3pg").toString(), 0);
                                }
                                break;
                            case 10:
                                playerBoat = new Creature("/Cartoon/Boat0.sprite", introImages[2]);
                                playerBoat.invincible = true;
                                // Parked at -500,-500 so the sprite stays off screen until the
                                // intro moves it.
                                playerBoat.setOffset(-500, -500);
                                break;
                            case 12:
                                boat1 = new Creature("/Cartoon/Boat1.sprite", introImages[3]);
                                boat1.invincible = true;
                                boat1.setOffset(-500, -500);
                                break;
                            case 14:
                                heroSprite = new Creature("/Sprite/s0.sprite", imageLoader.loadImage("/Sprite/s0.3pg", 0));
                                heroSprite.invincible = true;
                                heroSprite.setOffset(-500, -500);
                                break;
                            case 18:
                                loadText(briefingTexts[0], textWidth);
                                break;
                            case 20:
                                missileSprite = new Creature("/EnemyShot/es1.sprite", imageLoader.loadImage("/EnemyShot/es1.3pg", 0));
                                trailEffect = new Creature("/Effect/ef3.sprite", imageLoader.loadImage("/Effect/ef3.3pg", 0));
                                trailEffect.dirX = 0;
                                trailEffect.invincible = false;
                                burstEffect = new Creature("/Effect/ef0.sprite", imageLoader.loadImage("/Effect/ef0.3pg", 0));
                                burstEffect.dirX = 0;
                                burstEffect.invincible = false;
                                missileSprite.setOffset(-500, -500);
                                burstEffect.setOffset(-500, -500);
                                trailEffect.setOffset(-500, -500);
                                // Ten introEffects are built from trailEffect, and each gets its own
                                // dirX and invincible setting.
                                introEffects = new Creature[10];
                                for (int i = 0; i < introEffects.length; i++) {
                                    introEffects[i] = new Creature(trailEffect);
                                    introEffects[i].dirX = 0;
                                    introEffects[i].invincible = false;
                                }
                                break;
                            case 25:
                                topBarHeight = screenHeight >> 1;
                                bottomBarHeight = screenHeight >> 1;
                                upperStripX = 0;
                                // The second copy of each background starts one image width after
                                // the first, so the pair can be drawn side by side.
                                upperStripCopyX = introImages[0].getWidth();
                                lowerStripX = 0;
                                lowerStripCopyX = introImages[1].getWidth();
                                introStep = 0;
                                introPathIndex = 0;
                                if (musicSetting == 0) {
                                    releaseMusic();
                                    loadMusic("/Sound/game.mid", "audio/midi");
                                    playMusic();
                                } else {
                                    pauseMusic();
                                    releaseMusic();
                                }
                                // Music is set up exactly as at the end of phase 3 before the
                                // intro animation runs in phase 6.
                                phase = 6;
                                break;
                        }
                        break;
                    case 6: // 第七阶段管理: 开始动画页面的更新管理
                        updateIntro();
                        break;
                    case 7:
                        prepareBriefing();
                        break;
                    case 8: // 第九阶段管理: 地图介绍动画的更新管理
                        updateBriefing();
                        break;
                    case 9: // 第十阶段管理: 加载数据页面的更新管理
                        updateLoading();
                        break;
                    case 10: // 第十一阶段管理: 游戏主逻辑的更新管理
                        // Updates run in this fixed order every unpaused tick; spawnWave takes
                        // currentLevel, or selectedMission once missionSelected is set.
                        if (active) {
                            updateHero();
                            updatePlayerBullets();

                            updateBombShot();
                            updateSprites();
                            updateProjectiles();
                            updateEffects();
                            updateItems();
                            if (!missionSelected) {
                                spawnWave(currentLevel);
                            } else {
                                spawnWave(selectedMission);
                            }
                            // The score is rebuilt from its three parts every tick rather than
                            // kept as a running total; for example 120 + 300 + 2 gives 422, which
                            // paint shows at the top centre.
                            totalScore = shotScore + killScore + bossScore;
                            // Pausing stops and releases music, freezes game updates, and opens
                            // the in-game menu with its cursor on item 1; from then on updateMenu
                            // runs each tick while pauseMenuOpen holds.
                            if (wasPressed(65536)) {
                                pauseMusic();
                                releaseMusic();
                                active = false;
                                menuState = 0;
                                menuCursor = 1;
                                pauseMenuOpen = true;
                            }
                        } else if (pauseMenuOpen) {
                            updateMenu();
                        }
                        break;
                    case 11:
                        updateEnding();
                        break;
                    case 12:
                        if (!failureOptionsShown) {
                            // topBarHeight grows 10 per tick up to half the screen height and is then
                            // clamped, and only after that are keys read; from 0 on a 320-pixel
                            // screen this takes 16 ticks.
                            if (topBarHeight < screenHeight >> 1) {
                                topBarHeight += 10;
                            } else {
                                topBarHeight = screenHeight >> 1;
                                failureOptionsShown = true;
                            }
                        } else {
                            // With missionSelected false, the retry goes straight to phase 7; otherwise
                            // it reloads through phase 3. Setting unloadPending makes phase 3
                            // unload this game's resources at count 3, and only the reload paths
                            // clear failureOptionsShown and loadingStep.
                            if (wasPressed(65536) || wasPressed(262144) || wasPressed(32)) {
                                if (!missionSelected) {
                                    unloadPending = true;
                                    phase = 7;
                                } else {
                                    unloadPending = true;
                                    loadingStep = 0;
                                    failureOptionsShown = false;
                                    phase = 3;
                                }
                            }
                            // This key always reloads through phase 3, even after the first check
                            // has already picked phase 7 in the same tick.
                            if (wasPressed(131072)) {
                                unloadPending = true;
                                loadingStep = 0;
                                failureOptionsShown = false;
                                phase = 3;
                            }
                        }
                        break;
                    case 13:
                        updateLevelComplete();
                        break;
                    case 14:
                        loadMissionComplete();
                        break;
                    case 15:
                        updateMissionComplete();
                        break;
                    case 16:
                        // While GameMIDlet.musicOn is set this phase passes straight to phase 9;
                        // otherwise it waits, showing its message, until that key sends it to
                        // phase 3.
                        if (GameMIDlet.musicOn) {
                            phase = 9;
                        } else {
                            if (wasPressed(65536)) {
                                phase = 3;
                            }
                        }
                        break;
                }
            }
            // serviceRepaints returns only after paint has run, so each tick shows the state it
            // just computed before the sleep is measured.
            repaint();
            serviceRepaints();
            // 保持固定帧率
            if ((endTime = System.currentTimeMillis()) - startTime < frameDelay) {
                try {
                    Thread.sleep(frameDelay - (endTime - startTime));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Draws only the current phase from fields set in run, and the overlay in state is drawn last,
     * on top of it.
     */
    protected final void paint(Graphics g) {
        if (paintEnabled) {
            g.setFont(TextUtil.font);
            switch (phase) {
                case 4:
                    drawFrontEnd(g);
                    break;
                case 8:
                    // Once briefingDone is set, only the letterbox at topBarHeight is drawn; before that,
                    // the map panel, markers, crosshair and text box are drawn.
                    if (briefingDone) {
                        drawLetterbox(g, topBarHeight);
                    } else {
                        clearScreen(g, 0);
                        drawSeparatorLines(g);
                        drawFrame(g);
                        // Text box at x 14, y equal to the panel image height plus 39, 208 by 127
                        // pixels.
                        drawPanel(g, 0 + briefingBoxX, 0 + panelImages[0].getHeight() + briefingBoxGap, briefingBoxWidth, briefingBoxHeight, 0x254045, 0x4A818B);
                        g.drawImage(panelImages[0], mapX, mapY, 20);
                        g.setColor(0x00ff0000);
                        // The markers appear on even ticks only, so they blink at half the tick
                        // rate.
                        if (frameCounter % 2 == 0) {
                            for (int j = 0; j < dotPositions.length; j++) {
                                g.fillRect(mapX + dotPositions[j][0], mapY + dotPositions[j][1], 4, 4);
                            }
                        }

                        // Clipping to the panel inset by 3 pixels cuts the 300-pixel crosshair
                        // arms at the panel edge; the clip is reset to the full screen right
                        // after.
                        g.setClip(mapX + 3, mapY + 3, panelImages[0].getWidth() - 6, panelImages[0].getHeight() - 6);
                        g.setColor(0x0061FFE4);
                        g.drawLine(mapX + markerX, mapY + markerY, mapX + markerX - 300, mapY + markerY);
                        g.drawLine(mapX + markerX, mapY + markerY, mapX + markerX + 300, mapY + markerY);
                        g.drawLine(mapX + markerX, mapY + markerY, mapX + markerX, mapY + markerY - 300);
                        g.drawLine(mapX + markerX, mapY + markerY, mapX + markerX, mapY + markerY + 300);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        if (!markerMoving) {


                            // Anchor 3 is HCENTER|VCENTER, so the cursor image is centred on the
                            // crosshair point.
                            g.drawImage(panelImages[1], mapX + markerX, mapY + markerY, 3);
                            if (!allTextShown) {
                                g.setFont(TextUtil.font);
                                // The clip keeps only visibleLines rows, so text shifted by
                                // lineOffset is cut at the box edges.
                                g.setClip(0 + briefingBoxX, 0 + panelImages[0].getHeight() + briefingBoxGap, briefingBoxWidth, visibleLines * TextUtil.fontSize + 1);
                                // 滚动
                                drawTextLines(g, lines, 0x74C9F8, 0 + briefingBoxX + 4, 0 + panelImages[0].getHeight() + briefingBoxGap + 2 + lineOffset, charIndex, lastLine);
                                g.setClip(0, 0, screenWidth, screenHeight);
                                // This break leaves the whole switch, so in single-line mode the
                                // label below is skipped; the overlay check after the switch still
                                // runs.
                                break;
                            } else {
                                g.setColor(0x74C9F8);
                                g.setClip(0 + briefingBoxX, 0 + panelImages[0].getHeight() + briefingBoxGap, briefingBoxWidth, visibleLines * TextUtil.fontSize + 1);

                                // Draws rows 0 to lastLine shifted by lineOffset, so lastLine must
                                // be below lines.length.
                                for (int i = 0; i <= lastLine; i++) {
                                    g.drawString(lines[i], 0 + briefingBoxX + 4, 0 + panelImages[0].getHeight() + briefingBoxGap + lineOffset + TextUtil.fontSize * i, 20);
                                }
                                g.setClip(0, 0, screenWidth, screenHeight);

                                // An arrow below the box shows while moreTextBelow is set, and one above
                                // it while moreTextAbove is set.
                                if (moreTextBelow) {
                                    drawShadedTriangleUp(g, 0x448888, 0x559999, 0 + (screenWidth >> 1), 0 + panelImages[0].getHeight() + briefingBoxGap + briefingBoxHeight + 7, 4);
                                }
                                if (moreTextAbove) {
                                    drawShadedTriangleDown(g, 0x448888, 0x559999, 0 + (screenWidth >> 1), 0 + panelImages[0].getHeight() + briefingBoxGap - 6, 5);
                                }
                            }
                            g.setFont(TextUtil.font);
                            g.setColor(0x66AADD);
                            g.drawString("进入", 0 + labelMargin + 2, screenHeight - labelMargin - TextUtil.font.getHeight(), 20);
                        }
                    }
                    break;

                case 2:
                    g.drawImage(menuImages[0], 0, 0, 20);
                    // Anchor 3 centres image 1 on the screen over the full-screen background.
                    g.drawImage(menuImages[1], 0 + (screenWidth >> 1), 0 + (screenHeight >> 1), 3);

                    switch (titleStage) {
                        case 0:
                            drawLetterbox(g, letterboxHeight);
                            break;
                        case 1:
                            // The hint shows for two ticks out of every four.
                            if (titleTicks % 4 < 2) {
                                String hint = "按任意键继续";
                                TextUtil.drawOutlinedText(g, 0xEEDD66, 0xAA7722, hint, screenWidth - TextUtil.font.stringWidth(hint) >> 1, (screenHeight >> 3) * 7, 36);
                            }
                            break;
                    }
                    break;
                case 0:
                    clearScreen(g, 0x00FFFFFF);
                    g.setFont(TextUtil.font);
                    switch (splashScreen) {
                        case 0:
                            g.drawImage(null, 0 + (screenWidth - ((Image) null)
                                    .getWidth() >> 1), 0 + (screenHeight - ((Image) null)
                                    .getHeight() >> 1), 20);
                            break;
                        case 1:
                            g.drawImage(null, 0 + (screenWidth - ((Image) null)
                                    .getWidth() >> 1), 0 + (screenHeight - ((Image) null)
                                    .getHeight() >> 1), 20);
                            break;

                    }
                    break;
                case 1:
                    String prompt = "是 否 开 启 音 乐 ？";
                    String option1 = "是";
                    String option2 = "否";
                    clearScreen(g, 0);
                    g.setColor(0x28221D);
                    // Two interleaved sets of lines around the vertical centre, darker at ±1 and
                    // ±3 and lighter at 0 and ±2, form a 7-pixel band.
                    for (int j = -3; j <= 3; j += 2) {
                        g.drawLine(0, (screenHeight >> 1) + j, screenWidth, (screenHeight >> 1) + j);
                    }
                    g.setColor(0x3B3028);
                    for (int j = -2; j <= 2; j += 2) {
                        g.drawLine(0, (screenHeight >> 1) + j, screenWidth, (screenHeight >> 1) + j);
                    }
                    // Anchor 36 is BOTTOM|LEFT, and x is centred by hand; since minus binds before
                    // the shift, a 100-pixel string on a 240-pixel screen starts at 70, with its
                    // bottom at 7/8 of the height.
                    TextUtil.drawOutlinedText(g, 0xEEDD66, 0xAA7722, prompt, screenWidth - TextUtil.font.stringWidth(prompt) >> 1, (screenHeight >> 3) * 7, 36);
                    TextUtil.drawOutlinedText(g, 0xEEDD66, 0xAA7722, option1, 2, screenHeight - TextUtil.font.getHeight() - 2, 20);
                    TextUtil.drawOutlinedText(g, 0xEEDD66, 0xAA7722, option2, screenWidth - TextUtil.font.stringWidth(option2) - 3, screenHeight - TextUtil.font.getHeight() - 2, 20);
                    break;

                case 9:
                case 5:
                case 14:
                case 3:
                    // All four loading phases share the progress bar.
                    drawProgressBar(g);
                    break;
                case 6:
                    paintPlayfield(g);
                    break;
                case 12:
                    drawFailureScreen(g);
                    break;
                case 15:
                    drawMissionComplete(g);
                    break;
                case 16:

                    if (!GameMIDlet.musicOn) {
                        clearScreen(g, 0);
                        drawFrame(g);
                        g.setFont(TextUtil.font);
                        String message = "请使用手机运行游戏！";
                        TextUtil.drawOutlinedText(g, 0xEEDD66, 0xAA7722, message, screenWidth - TextUtil.font.stringWidth(message) >> 1, screenHeight >> 1, 36);
                        TextUtil.drawOutlinedText(g, 0xEEDD66, 0xAA7722, "确定", 10, screenHeight - TextUtil.font.getHeight() - 7, 20);
                    }
                    break;

                case 10:

                    drawMap(g);
                    animateFallingSprite(g);
                    drawNumber(g, 0 + (screenWidth >> 1), 10, totalScore);
                    // 绘制我方部队血条
                    drawHealthBar(g, 10, 0 + (screenHeight - 150), 7, 100, actors[0].health, enemyTemplates[0].health, actors[0].previousHealth);
                    g.drawImage(hudImages[1], 0 + grenadeHudX, 0 + screenHeight - 30, 20);
                    g.drawImage(hudImages[4], 0 + grenadeHudX + hudImages[1].getWidth(), 0 + screenHeight - 20, 20);
                    drawNumber(g, 0 + grenadeHudX + hudImages[1].getWidth() + 15, 0 + screenHeight - 20, grenadeCount);

                    g.drawImage(hudImages[2], 0 + weaponHudX, 0 + screenHeight - 28, 20);
                    // hudImages[3] holds five equal frames stacked vertically, and weaponSlot picks
                    // one of them; with a 70-pixel sheet each frame is 14 pixels, so level 2
                    // copies the 37 by 14 area at source y 28.
                    drawImageClip(g, hudImages[3], 0 + weaponHudX + 4, 0 + screenHeight - 28 + 5, 0, hudImages[3].getHeight() / 5 * weaponSlot, 37, 14);
                    g.drawImage(hudImages[4], 0 + weaponHudX + hudImages[2].getWidth(), 0 + screenHeight - 20, 20);
                    // Level 0 shows the icon hudImages[5] instead of a number; other levels show
                    // their weaponAmmo entry.
                    if (weaponSlot == 0) {
                        g.drawImage(hudImages[5], 0 + weaponHudX + hudImages[2].getWidth() + 15, 0 + screenHeight - 20, 20);
                    } else {
                        drawNumber(g, 0 + weaponHudX + hudImages[2].getWidth() + 25, 0 + screenHeight - 20, weaponAmmo[weaponSlot]);
                    }
                    drawShadedTriangleUp(g, 0x448888, 0x559999, 5, 0 + screenHeight - 2, 4);

                    // The pause menu is drawn over the HUD only while pauseMenuOpen is set.
                    if (pauseMenuOpen) {
                        drawPauseMenu(g);
                    }

                    break;
                case 13:
                    drawResult(g);
                    break;
                case 11:
                    drawProgressBar(g);
                    break;
            }
            if (dialogOpen) {
                this.state.paint(g);
            }
        }
    }

    /*
     * Runs the game's front end on a MIDP Canvas: the menu, text screens, the music option, exit
     * handling and an animated mission intro, with every key reduced to one bit in an int mask. The
     * key callbacks either forward events to the state screen while dialogOpen is set, or fold them
     * into press, down and release masks; the per-tick logic tests tickKeysPressed through wasPressed.
     * updateFrontEnd dispatches on frontEndScreen, which the menu sets to the chosen item number, and most screens
     * return by setting frontEndScreen to 0 and menuStage to 1. Text screens share the lines, lastLine,
     * charIndex and lineOffset cursor that loadText resets: they type one character per tick and allow
     * scrolling once allTextShown is set. prepareBriefing prepares a level briefing and sets phase 8, and
     * updateIntro then scrolls the layered background and steps the intro through introStep.
     */
    /*
     * Most game-wide values are static, so resetGame and resetStats change them for every user of the
     * class, not only for this instance.
     */
    /**
     * The one random source for updateSprites. The form (nextInt() >>> 1) % n shifts out the sign
     * bit first, so the result is always 0 to n - 1 and % 2 is a fair coin. Plain nextInt() % n,
     * used for spray offsets and turn rates, keeps the sign of nextInt() and so spans -(n - 1) to
     * n - 1.
     * Shared by fireRocket's launch-point choice and randomActionDelay, so each call to either advances the
     * same random sequence.
     * Random number generator.
     */
    private Random random = new Random();
    public byte musicCursor;
    public static short heroLife;
    private Image[] backgroundImages;
    /**
     * Per-item x offset during the slide-in, with menuSlideSteps holding each item's step into menuSlideX.
     * Indexing up to item 9 needs menuLabels to have at least ten entries.
     * One horizontal offset and one flag per entry of menuLabels; phase 2 resets both just before
     * the menu opens.
     * Holds one centre x coordinate per menu label, used with the horizontal-centre anchor when
     * each row is drawn.
     */
    private short[] menuOffsets = new short[menuLabels.length];
    /**
     * Only its length is read in drawing, as the number of equal strips that the label images are
     * cut into.
     */
    private byte[] menuSlideSteps = new byte[menuLabels.length];
    /**
     * Slide-in x positions by step; the step is raised before it is read, so an item shows 50, 90,
     * 110 and then stays at 120.
     */
    private static final short[] menuSlideX = {-30, 50, 90, 110, 120};
    private boolean screenClosing;
    private boolean introSpritesLoaded;
    private byte helpPage;
    /**
     * Vertical scroll of the current page in pixels; it starts at 0, only moves downward from
     * there, and steps by TextUtil.fontSize.
     */
    private short scrollOffset;
    private boolean helpMoreAbove;
    private boolean helpMoreBelow;
    /**
     * Exit screen step: 0 waits for the left soft key to arm the exit, 1 carries it out.
     */
    private byte exitChoice;
    private int[][] markerStops;

    /**
     * Three routes: an open dialog gets the raw key; otherwise the key is folded into
     * keysPressed and keysDown, or all masks are wiped once keysEnabled is false.
     */
    protected final void keyPressed(int key) {
        if (dialogOpen) {
            state.keyPressed(key);
        } else if (!keysEnabled) {
            clearKeys();
        } else {
            // Unmapped keys give 0, so they leave the masks unchanged.
            int mask = keyToMask(key);
            keysPressed |= mask;
            keysDown |= mask;
        }
    }

    /**
     * Mirror of keyPressed: records the release in keysReleased and drops the key from the down mask
     * keysDown, while keysPressed keeps the press so a short tap is not lost.
     */
    protected final void keyReleased(int key) {
        if (dialogOpen) {
            state.keyReleased(key);
        } else if (!keysEnabled) {
            clearKeys();
        } else {
            int mask = keyToMask(key);
            keysReleased |= mask;
            keysDown &= ~mask;
        }
    }

    /**
     * Bit test against tickKeysPressed; the menu and text screens read all of their input through
     * this.
     */
    private static final boolean wasPressed(int mask) {
        return (tickKeysPressed & mask) != 0;
    }

    /**
     * Same bit test against tickKeysReleased.
     */
    private static final boolean wasReleased(int mask) {
        return (tickKeysReleased & mask) != 0;
    }

    /**
     * Same bit test against tickKeysDown.
     */
    private static final boolean isDown(int mask) {
        return (tickKeysDown & mask) != 0;
    }

    /**
     * Clears the press, down and release masks; tickKeysPressed, tickKeysReleased and tickKeysDown
     * keep their values.
     */
    private static final void clearKeys() {
        keysDown = 0;
        keysPressed = 0;
        keysReleased = 0;
    }

    // Maps a key code to its bit in the key masks
    private static final int keyToMask(int key) {
        // Digit codes 48 to 57 are the MIDP KEY_NUM0 to KEY_NUM9 values and map to bits 0 to 9,
        // '#' (35) and '*' (42) to bits 10 and 11, and the negative device codes to bits 12 to 17;
        // for example, '5' (53) gives 32, which the menu reads as select.
        switch (key) {
            case -7:
                return 131072;
            case -6:
                return 65536;
            case -5:
                return 262144;
            case -4:
                return 32768;
            case -3:
                return 16384;
            case -2:
                return 8192;
            case -1:
                return 4096;
            case 35:
                return 1024;
            case 42:
                return 2048;
            case 48:
                return 1;
            case 49:
                return 2;
            case 50:
                return 4;
            case 51:
                return 8;
            case 52:
                return 16;
            case 53:
                return 32;
            case 54:
                return 64;
            case 55:
                return 128;
            case 56:
                return 256;
            case 57:
                return 512;
            // Any other key yields 0.
            default:
                return 0;
        }
    }

    /**
     * Starts a new run at level 0 with score and bonuses cleared, 500 in heroLife and 20 in grenadeCount;
     * unlike resetStats it also resets the level and sets introSpritesLoaded.
     */
    private void resetGame() {
        currentLevel = 0;
        totalScore = 0;
        shotScore = 0;
        killScore = 0;
        bossScore = 0;
        heroLife = 500;
        // Copied element by element so weaponAmmo remains its own array.
        for (int i = 0; i < weaponAmmo.length; i++) {
            weaponAmmo[i] = startingAmmo[i];
        }
        grenadeCount = 20;
        introSpritesLoaded = true;
    }

    /**
     * Same defaults as resetGame but leaves currentLevel and introSpritesLoaded alone; screen 5 calls it
     * just before moving to phase 9.
     */
    private static void resetStats() {
        totalScore = 0;
        shotScore = 0;
        killScore = 0;
        bossScore = 0;
        heroLife = 500;
        for (int i = 0; i < weaponAmmo.length; i++) {
            weaponAmmo[i] = startingAmmo[i];
        }
        grenadeCount = 20;
    }

    /**
     * Loads the six menu images m0 to m5 through imageLoader, plus the end logo; if the logo
     * fails, the error is printed and backgroundImages[0] stays null.
     */
    private void loadMenuImages() {
        menuImages = new Image[6];
        for (int i = 0; i < menuImages.length; i++) {
            menuImages[i] = imageLoader.loadImage(new StringBuffer().append("/Menu/m").append(i).append(".3pg").toString(), 0);
        }
        try {
            backgroundImages = new Image[1];
            backgroundImages[0] = Image.createImage("/logo/end0.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Drops both menu image arrays so their memory can be reclaimed; prepareBriefing calls it after
     * loading the briefing panels.
     */
    private void unloadImages() {
        if (menuImages != null) {
            for (int i = 0; i < menuImages.length; i++) {
                if (menuImages[i] != null) {
                    menuImages[i] = null;
                }
            }
            menuImages = null;
        }
        if (backgroundImages != null) {
            for (int i = 0; i < backgroundImages.length; i++) {
                if (backgroundImages[i] != null) {
                    backgroundImages[i] = null;
                }
            }
            backgroundImages = null;
        }
        // The arrays are already unreferenced at this point; System.gc only requests a collection.
        System.gc();
    }

    /**
     * One tick of the front end: raises screenTicks, then runs the screen chosen by frontEndScreen. Each
     * branch reads keys only through wasPressed and returns at its end, so only one screen acts per
     * tick.
     */
    private void updateFrontEnd() {
        screenTicks++;
        switch (frontEndScreen) {
            case 0:// Menu screen
                switch (menuStage) {
                    case 0:// Menu animation - staggered slide-in of the items
                        // Item 0 starts on the first tick and each later item one tick after the
                        // previous one, which gives a staggered cascade; item 9 starts when
                        // screenTicks reaches 9.
                        if (screenTicks >= 0) {
                            menuSlideSteps[0]++;
                            if (menuSlideSteps[0] > menuSlideX.length - 1) {
                                menuSlideSteps[0] = (byte) (menuSlideX.length - 1);
                            }
                            menuOffsets[0] = menuSlideX[menuSlideSteps[0]];
                        }
                        if (screenTicks > 0) {
                            menuSlideSteps[1]++;
                            if (menuSlideSteps[1] > menuSlideX.length - 1) {
                                menuSlideSteps[1] = (byte) (menuSlideX.length - 1);
                            }
                            // Items 1, 3 and 5 are measured from the right edge, so they slide in
                            // from the other side; with screenWidth 240, item 1 goes 190, 150,
                            // 130, then 120.
                            menuOffsets[1] = (short) (screenWidth - menuSlideX[menuSlideSteps[1]]);
                        }
                        if (screenTicks >= 2) {
                            menuSlideSteps[2]++;
                            if (menuSlideSteps[2] > menuSlideX.length - 1) {
                                menuSlideSteps[2] = (byte) (menuSlideX.length - 1);
                            }
                            menuOffsets[2] = menuSlideX[menuSlideSteps[2]];
                        }
                        if (screenTicks >= 3) {
                            menuSlideSteps[3]++;
                            if (menuSlideSteps[3] > menuSlideX.length - 1) {
                                menuSlideSteps[3] = (byte) (menuSlideX.length - 1);
                            }
                            menuOffsets[3] = (short) (screenWidth - menuSlideX[menuSlideSteps[3]]);
                        }
                        if (screenTicks >= 4) {
                            menuSlideSteps[4]++;
                            if (menuSlideSteps[4] > menuSlideX.length - 1) {
                                menuSlideSteps[4] = (byte) (menuSlideX.length - 1);
                            }
                            menuOffsets[4] = menuSlideX[menuSlideSteps[4]];
                        }
                        if (screenTicks >= 5) {
                            menuSlideSteps[5]++;
                            if (menuSlideSteps[5] > menuSlideX.length - 1) {
                                menuSlideSteps[5] = (byte) (menuSlideX.length - 1);
                            }
                            menuOffsets[5] = (short) (screenWidth - menuSlideX[menuSlideSteps[5]]);
                        }
                        if (screenTicks >= 6) {
                            menuSlideSteps[6]++;
                            if (menuSlideSteps[6] > menuSlideX.length - 1) {
                                menuSlideSteps[6] = (byte) (menuSlideX.length - 1);
                            }
                            menuOffsets[6] = menuSlideX[menuSlideSteps[6]];
                        }
                        // Items 6 to 9 all come in from the left.
                        if (screenTicks >= 7) {
                            menuSlideSteps[7]++;
                            if (menuSlideSteps[7] > menuSlideX.length - 1) {
                                menuSlideSteps[7] = (byte) (menuSlideX.length - 1);
                            }
                            menuOffsets[7] = menuSlideX[menuSlideSteps[7]];
                        }
                        if (screenTicks >= 8) {
                            menuSlideSteps[8]++;
                            if (menuSlideSteps[8] > menuSlideX.length - 1) {
                                menuSlideSteps[8] = (byte) (menuSlideX.length - 1);
                            }
                            menuOffsets[8] = menuSlideX[menuSlideSteps[8]];
                        }
                        if (screenTicks >= 9) {
                            menuSlideSteps[9]++;
                            if (menuSlideSteps[9] > menuSlideX.length - 1) {
                                // Item 9 is the last to move: its fifth step passes the end of the
                                // table, is clamped to 4, and switches menuStage to input, which
                                // ends the animation.
                                menuSlideSteps[9] = (byte) (menuSlideX.length - 1);
                                menuStage = 1;
                            }
                            menuOffsets[9] = menuSlideX[menuSlideSteps[9]];
                            return;
                        }
                        return;
                    case 1:// Menu input handling
                        // Down or 8: next item
                        if (wasPressed(8192) || wasPressed(256)) {
                            // Wraps so that 10 goes to 1; up is checked after down, so holding
                            // both in one tick leaves the cursor where it was.
                            menuSelection = (byte) (menuSelection < 10 ? menuSelection + 1 : 1);
                        }
                        // Up or 2: previous item
                        if (wasPressed(4096) || wasPressed(4)) {
                            menuSelection = (byte) (menuSelection > 1 ? menuSelection - 1 : 10);
                        }
                        // Fire, left soft key or 5: select
                        if (wasPressed(262144) || wasPressed(65536) || wasPressed(32)) {
                            // The item number becomes the screen number, so the case labels of the
                            // outer switch follow the menu order.
                            frontEndScreen = menuSelection;
                            switch (menuSelection) {
                                case 1:
                                    // New game: the game and its stats are reset, and the objective
                                    // text is wrapped at 190 pixels for screen 1.
                                    resetGame();
                                    resetStats();
                                    loadText(objectiveText, textWidth);
                                    screenTicks = 0;
                                    break;
                                case 2:
                                case 7:
                                    break;
                                case 3:
                                    // From here on, keys go to state until dialogOpen is cleared
                                    // again.
                                    dialogOpen = true;
                                    state.showDialog((byte) 0, 0, new MergeSorter(this));
                                    break;
                                case 4:
                                    dialogOpen = true;
                                    state.showDialog((byte) 0, 0, new Scroller(this));
                                    break;
                                case 5:
                                    // The mission texts open only when allTasksDone is set;
                                    // otherwise screen 5 waits for the back key.
                                    if (allTasksDone) {
                                        selectedMission = 0;
                                        missionSelected = true;
                                        loadText(missionTexts[selectedMission], textWidth);
                                        screenTicks = 0;
                                    } else {
                                        missionSelected = false;
                                    }
                                    break;
                                case 6:
                                    scrollOffset = 0;
                                    break;
                                case 8:
                                    // The toggle starts from the current music setting.
                                    musicCursor = musicSetting;
                                    return;
                                default:
                                    return;
                            }
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 1:// Objective text before a new game
                // Screen 1 types the objective text, then lets the player scroll it and closes it
                // on select.
                if (allTextShown) {
                    if (screenClosing) {
                        // Closing raises topBarHeight by 10 per tick up to half the screen height, then
                        // hands over to phase 5; with screenHeight 320, that takes 16 ticks.
                        if (topBarHeight < screenHeight >> 1) {
                            topBarHeight += 10;
                            return;
                        } else {
                            topBarHeight = screenHeight >> 1;
                            screenClosing = false;
                            loadingStep = 0;
                            phase = 5;
                            return;
                        }
                    }
                    // lineOffset ranges from 0 down to -(lines.length - visibleLines) line
                    // heights, so 10 lines with 6 visible allow four steps down. moreTextBelow and
                    // moreTextAbove are taken before this tick's move.
                    moreTextBelow = lineOffset > (-(lines.length - visibleLines)) * TextUtil.fontSize;
                    moreTextAbove = lineOffset < 0;
                    if ((wasPressed(8192) || wasPressed(256)) && lineOffset > (-(lines.length - visibleLines)) * TextUtil.fontSize) {
                        lineOffset -= TextUtil.fontSize;
                    }
                    if ((wasPressed(4096) || wasPressed(4)) && lineOffset < 0) {
                        lineOffset += TextUtil.fontSize;
                    }
                    if (wasPressed(262144) || wasPressed(65536) || wasPressed(32)) {
                        screenClosing = true;
                        return;
                    }
                    return;
                }
                // Typewriter step: one more character per tick. An empty line is passed in one
                // tick, because 1 is already past its length.
                charIndex++;
                if (charIndex >= lines[lastLine].length()) {
                    lastLine++;
                    charIndex = 0;
                    // After the sixth line, the text shifts up one line height so the line being
                    // typed stays in view.
                    if (lastLine >= visibleLines) {
                        lineOffset -= TextUtil.fontSize;
                    }
                }
                // lastLine is clamped back before the next tick indexes lines with it, and
                // charIndex is set to the full length so the whole text shows.
                if (lastLine >= lines.length) {
                    lastLine = lines.length - 1;
                    charIndex = lines[lastLine].length();
                    allTextShown = true;
                    return;
                }
                return;
            case 2:
                // Screen 2 only switches phase to 7.
                phase = 7;
                return;
            case 5:// Mission texts, left/right switches the mission
                // Without allTasksDone, only the back key (131072) acts here; it returns to the
                // menu with the slide-in skipped.
                if (!allTasksDone) {
                    if (wasPressed(131072)) {
                        frontEndScreen = 0;
                        menuStage = 1;
                        return;
                    }
                    return;
                }
                if (allTextShown) {
                    if (screenClosing) {
                        if (topBarHeight < screenHeight >> 1) {
                            topBarHeight += 10;
                            return;
                        } else {
                            topBarHeight = screenHeight >> 1;
                            screenClosing = false;
                            loadingStep = 0;
                            // Stats are reset but the level is kept before phase 9.
                            resetStats();
                            phase = 9;
                            return;
                        }
                    }
                    // The scroll limit here counts 5 visible lines, not visibleLines.
                    moreTextBelow = lineOffset > (-(lines.length - 5)) * TextUtil.fontSize;
                    moreTextAbove = lineOffset < 0;
                    if ((wasPressed(8192) || wasPressed(256)) && lineOffset > (-(lines.length - 5)) * TextUtil.fontSize) {
                        lineOffset -= TextUtil.fontSize;
                    }
                    if ((wasPressed(4096) || wasPressed(4)) && lineOffset < 0) {
                        lineOffset += TextUtil.fontSize;
                    }
                    if (wasPressed(16384) || wasPressed(16)) {
                        // Left cycles the missions 4, 3 down to 0 and back to 4, and right cycles
                        // 0 up to 4 and back to 0. loadText restarts the typewriter, and screenTicks
                        // is zeroed because it is this screen's character cursor.
                        selectedMission = (byte) (selectedMission > 0 ? selectedMission - 1 : 4);
                        loadText(missionTexts[selectedMission], textWidth);
                        screenTicks = 0;
                    }
                    if (wasPressed(32768) || wasPressed(64)) {
                        selectedMission = (byte) (selectedMission < 4 ? selectedMission + 1 : 0);
                        loadText(missionTexts[selectedMission], textWidth);
                        screenTicks = 0;
                    }
                    if (wasPressed(262144) || wasPressed(65536) || wasPressed(32)) {
                        screenClosing = true;
                        return;
                    }
                    return;
                }
                // Here screenTicks, not charIndex, counts the typed characters; it advances through
                // the increment at the top of updateFrontEnd.
                if (screenTicks >= lines[lastLine].length()) {
                    lastLine++;
                    screenTicks = 0;
                    if (lastLine >= 6) {
                        lineOffset -= TextUtil.fontSize;
                    }
                }
                if (lastLine >= lines.length) {
                    lastLine = lines.length - 1;
                    screenTicks = lines[lastLine].length();
                    allTextShown = true;
                    return;
                }
                return;
            case 6:// Scrollable pages, left/right switches the page, back key closes
                // Screen 6 shows 13 lines per page; helpMoreBelow is true while lower lines remain, and
                // helpMoreAbove once the page has moved off its top.
                if (scrollOffset > (-(helpPages[helpPage].length - 13)) * TextUtil.fontSize) {
                    helpMoreBelow = true;
                } else {
                    helpMoreBelow = false;
                }
                if (scrollOffset < 0) {
                    helpMoreAbove = true;
                } else {
                    helpMoreAbove = false;
                }
                // The left soft key or right moves to the next of four pages and left moves to the
                // previous, both with wraparound; a page change resets the scroll to the top.
                if (wasPressed(65536) || wasPressed(32768) || wasPressed(64)) {
                    helpPage = (byte) (helpPage < 3 ? helpPage + 1 : 0);
                    scrollOffset = 0;
                }
                if (wasPressed(16384) || wasPressed(16)) {
                    helpPage = (byte) (helpPage > 0 ? helpPage - 1 : 3);
                    scrollOffset = 0;
                }// Scroll up/down
                if ((wasPressed(8192) || wasPressed(256)) && scrollOffset > (-(helpPages[helpPage].length - 13)) * TextUtil.fontSize) {
                    scrollOffset -= TextUtil.fontSize;
                }
                if ((wasPressed(4096) || wasPressed(4)) && scrollOffset < 0) {
                    scrollOffset += TextUtil.fontSize;
                }
                // Back also resets the page, so the screen reopens on page 0.
                if (wasPressed(131072)) {
                    frontEndScreen = 0;
                    menuStage = 1;
                    helpPage = 0;
                    return;
                }
                return;
            case 7:
                if (wasPressed(131072)) {
                    frontEndScreen = 0;
                    menuStage = 1;
                    return;
                }
                return;
            case 8:// Music on/off option
                // Left or right flips musicCursor between 0 and 1; the choice only takes effect on
                // confirm.
                if ((wasPressed(32768) || wasPressed(64)) || (wasPressed(16384) || wasPressed(16))) {
                    musicCursor = (byte) (musicCursor > 0 ? 0 : 1);
                }
                if (wasPressed(65536) || wasPressed(262144) || wasPressed(32)) {
                    musicSetting = musicCursor;
                    // 0 calls releaseMusic before loading and playing game.mid; any other value
                    // pauses and then releases the music.
                    switch (musicSetting) {
                        case 0:
                            releaseMusic();
                            loadMusic("/Sound/game.mid", "audio/midi");
                            playMusic();
                            break;
                        default:
                            pauseMusic();
                            releaseMusic();
                            break;
                    }
                    frontEndScreen = 0;
                    menuStage = 1;
                }
                // Back leaves without applying musicCursor unless confirm was pressed in the same
                // tick.
                if (wasPressed(131072)) {
                    frontEndScreen = 0;
                    menuStage = 1;
                    return;
                }
                return;
            case 9:// Quit
                // Hands pendingUrl to the midlet, returns the front end to menu state, then calls
                // shutdown before exitGame.
                midlet.pendingUrl = "    ";
                midlet.openUrl(midlet.pendingUrl);
                frontEndScreen = 0;
                menuStage = 1;
                shutdown();
                midlet.exitGame();
                return;
            case 10:// Exit confirmation
                switch (exitChoice) {
                    case 0:
                        // First step: the left soft key arms the exit, and back returns to the
                        // menu.
                        if (wasPressed(65536)) {
                            exitChoice = 1;
                        }
                        if (wasPressed(131072)) {
                            frontEndScreen = 0;
                            menuStage = 1;
                        }
                        return;
                    case 1:
                        // Second step: the left soft key opens pendingUrl and then exits, and back
                        // exits directly. This case falls into default, which only returns.
                        if (wasPressed(65536)) {
                            midlet.pendingUrl = "    ";
                            midlet.openUrl(midlet.pendingUrl);
                            midlet.exitGame();
                        }
                        if (wasPressed(131072)) {
                            midlet.exitGame();
                        }
                    default:
                        return;
                }
        }
    }

    /**
     * Resets the shared typewriter cursor and wraps the text at the given pixel width. It resets
     * charIndex, not screenTicks, so screens that use screenTicks as their cursor must zero it
     * themselves.
     */
    private void loadText(String text, short width) {
        charIndex = 0;
        lastLine = 0;
        lineOffset = 0;
        allTextShown = false;
        lines = TextUtil.wrapText(text, null, width);
    }

    /**
     * Prepares a level briefing: the text for currentLevel, the panel images and the marker
     * positions, then switches to phase 8.
     */
    private void prepareBriefing() {
        loadText(missionTexts[currentLevel], textWidth);
        topBarHeight = 0;
        loadBriefingImages();
        // Resources left by a title screen are released once, and the flag is cleared afterwards.
        if (unloadPending) {
            unloadResources();
            unloadPending = false;
        }
        // Level 0 means a fresh run, so the stats are reset and helpTextShown is cleared.
        if (currentLevel == 0) {
            resetGame();
            helpTextShown = false;
        }
        unloadImages();
        // The first panel is split into a 4 by 4 grid; a panel under 4 pixels in either dimension
        // would make the modulo below divide by zero.
        int cellWidth = panelImages[0].getWidth() / 4;
        int cellHeight = panelImages[0].getHeight() / 4;
        markerStops = new int[5][2];
        for (int i = 0; i < markerStops.length - 1; i++) {
            // >>> 1 clears the sign bit so that % yields 0 to cellWidth-1, and << 2 then places
            // the value on a multiple of 4 inside the panel; a 100-pixel panel gives cellWidth 25
            // and x from 0 to 96.
            markerStops[i][0] = (random.nextInt() >>> 1) % cellWidth << 2;
            markerStops[i][1] = (random.nextInt() >>> 1) % cellHeight << 2;
        }
        // The last marker stop is not random: it sits on the level's fixed dot.
        markerStops[markerStops.length - 1][0] = dotPositions[currentLevel][0];
        markerStops[markerStops.length - 1][1] = dotPositions[currentLevel][1];
        markerMoving = true;
        phase = 8;
    }

    /**
     * One intro tick: scrolls both background layers, then advances introStep. Stage 0 slides
     * panels in, 1 walks along playerPath, 2 and 3 type two briefing texts, 4 plays the enemyPath
     * scene, and 5 slides out to phase 7.
     */
    private void updateIntro() {
        upperStripX -= 2;
        upperStripCopyX -= 2;
        // A copy that has moved one full width off the left edge jumps to +width, behind the other
        // copy; copies starting at 0 and 176 swap places every 88 ticks.
        if (upperStripX <= (-introImages[0].getWidth())) {
            upperStripX = introImages[0].getWidth();
        }
        if (upperStripCopyX <= (-introImages[0].getWidth())) {
            upperStripCopyX = introImages[0].getWidth();
        }
        // The second layer moves 16 pixels per tick and wraps on the second image's width.
        lowerStripX -= 16;
        lowerStripCopyX -= 16;
        if (lowerStripX <= (-introImages[1].getWidth())) {
            lowerStripX = introImages[1].getWidth();
        }
        if (lowerStripCopyX <= (-introImages[1].getWidth())) {
            lowerStripCopyX = introImages[1].getWidth();
        }
        switch (introStep) {
            case 0:
                // topBarHeight and bottomBarHeight close in by 10 per tick; reaching topBarHeight 40 starts the walk
                // even if bottomBarHeight is still moving.
                if (topBarHeight > 40) {
                    topBarHeight -= 10;
                } else {
                    topBarHeight = 40;
                    playerBoat.setAnimation(0);
                    boat1.setAnimation(0);
                    heroSprite.setAnimation(18);
                    introStep = 1;
                }
                if (bottomBarHeight > 80) {
                    bottomBarHeight -= 10;
                    return;
                } else {
                    bottomBarHeight = 80;
                    return;
                }
            case 1:
                playerBoat.nextFrame();
                boat1.nextFrame();
                heroSprite.nextFrame();
                introPathIndex++;
                // The index is clamped before use, so the last point is drawn again on the tick
                // the walk ends.
                if (introPathIndex > playerPath.length - 1) {
                    introPathIndex = playerPath.length - 1;
                    introStep = 2;
                }
                playerBoat.setOffset(playerPath[introPathIndex][0], playerPath[introPathIndex][1]);
                // The hero rides 5 pixels above the boat.
                heroSprite.setOffset(playerPath[introPathIndex][0], playerPath[introPathIndex][1] - 5);
                boat1.setOffset(playerPath[introPathIndex][0], playerPath[introPathIndex][1]);
                return;
            case 2:
                playerBoat.nextFrame();
                boat1.nextFrame();
                heroSprite.nextFrame();
                // The scroll limit lets the text move until only its last line is at the top;
                // confirm with fire or the left soft key loads briefingTexts[1] and starts stage
                // 3.
                if (allTextShown) {
                    moreTextBelow = lineOffset > (-(lines.length - 1)) * TextUtil.fontSize;
                    moreTextAbove = lineOffset < 0;
                    if ((wasPressed(8192) || wasPressed(256)) && lineOffset > (-(lines.length - 1)) * TextUtil.fontSize) {
                        lineOffset -= TextUtil.fontSize;
                    }
                    if ((wasPressed(4096) || wasPressed(4)) && lineOffset < 0) {
                        lineOffset += TextUtil.fontSize;
                    }
                    if (wasPressed(262144) || wasPressed(65536)) {
                        loadText(briefingTexts[1], textWidth);
                        introStep = 3;
                        return;
                    }
                    return;
                }
                charIndex++;
                if (charIndex >= lines[lastLine].length()) {
                    lastLine++;
                    charIndex = 0;
                    if (lastLine >= 2) {
                        lineOffset -= TextUtil.fontSize;
                    }
                }
                if (lastLine >= lines.length) {
                    lastLine = lines.length - 1;
                    charIndex = lines[lastLine].length();
                    allTextShown = true;
                    return;
                }
                return;
            case 3:
                playerBoat.nextFrame();
                boat1.nextFrame();
                heroSprite.nextFrame();
                if (allTextShown) {
                    moreTextBelow = lineOffset > (-(lines.length - 1)) * TextUtil.fontSize;
                    moreTextAbove = lineOffset < 0;
                    if ((wasPressed(8192) || wasPressed(256)) && lineOffset > (-(lines.length - 1)) * TextUtil.fontSize) {
                        lineOffset -= TextUtil.fontSize;
                    }
                    if ((wasPressed(4096) || wasPressed(4)) && lineOffset < 0) {
                        lineOffset += TextUtil.fontSize;
                    }
                    // Confirm restarts the path index for enemyPath and sets boss animation 6 only
                    // if a different animation is set.
                    if (wasPressed(65536) || wasPressed(262144)) {
                        introPathIndex = 0;
                        if (missileSprite.getAnimation() != 6) {
                            missileSprite.setAnimation(6);
                        }
                        introStep = 4;
                    }
                    // Back sets frontEndScreen to 0 but leaves introStep and phase unchanged.
                    if (wasPressed(131072)) {
                        frontEndScreen = 0;
                        return;
                    }
                    return;
                }
                charIndex++;
                if (charIndex >= lines[lastLine].length()) {
                    lastLine++;
                    charIndex = 0;
                    if (lastLine >= 2) {
                        lineOffset -= TextUtil.fontSize;
                    }
                }
                if (lastLine >= lines.length) {
                    lastLine = lines.length - 1;
                    charIndex = lines[lastLine].length();
                    allTextShown = true;
                    return;
                }
                return;
            case 4:
                playerBoat.nextFrame();
                boat1.nextFrame();
                heroSprite.nextFrame();
                missileSprite.nextFrame();
                introPathIndex++;
                // enemyPath rows hold the boat's x and y in columns 0-1, the missile's in 2-3 and,
                // from point 8 on, the hero's in 4-5.
                if (introPathIndex > enemyPath.length - 1) {
                    introPathIndex = enemyPath.length - 1;
                    introStep = 5;
                }
                // At point 7 the boat changes animation, the hero switches to animation 72, and
                // boat1 is hidden.
                if (introPathIndex == 7) {
                    playerBoat.setAnimation(1);
                    heroSprite.setAnimation(72);
                    boat1.invincible = false;
                }
                // Before point 8, each tick spawns a trailEffect effect on the missile; from point 8
                // on, a burstEffect appears at a random offset of up to half the boat's size.
                if (introPathIndex > 7) {
                    heroSprite.setOffset(enemyPath[introPathIndex][4], enemyPath[introPathIndex][5] - 5);
                    addIntroEffect(burstEffect, (byte) 0, playerBoat.getOffsetX() + randomRange((-playerBoat.getWidth()) >> 1, playerBoat.getWidth() >> 1), playerBoat.getOffsetY() + randomRange((-playerBoat.getHeight()) >> 1, playerBoat.getHeight() >> 1));
                } else {
                    addIntroEffect(trailEffect, (byte) 0, missileSprite.getOffsetX(), missileSprite.getOffsetY());
                    heroSprite.setOffset(enemyPath[introPathIndex][0], enemyPath[introPathIndex][1] - 5);
                }
                playerBoat.setOffset(enemyPath[introPathIndex][0], enemyPath[introPathIndex][1]);
                boat1.setOffset(enemyPath[introPathIndex][0], enemyPath[introPathIndex][1]);
                missileSprite.setOffset(enemyPath[introPathIndex][2], enemyPath[introPathIndex][3]);
                // Every slot in use is animated each tick; a slot whose animation reaches its last
                // frame is freed (state 0, hidden) for addIntroEffect.
                for (int i = 0; i < introEffects.length; i++) {
                    if (introEffects[i].state == 0) {
                        continue;
                    }
                    introEffects[i].visible = true;
                    introEffects[i].nextFrame();
                    if (introEffects[i].getFrameIndex() == introEffects[i].getFrameCount() - 1) {
                        introEffects[i].state = 0;
                        introEffects[i].visible = false;
                    }
                }
                return;
            case 5:
                // Stage 5 raises topBarHeight and bottomBarHeight by 10 up to half the screen height; phase 7
                // follows as soon as topBarHeight gets there.
                if (topBarHeight < screenHeight >> 1) {
                    topBarHeight += 10;
                } else {
                    topBarHeight = screenHeight >> 1;
                    screenClosing = false;
                    loadingStep = 0;
                    phase = 7;
                }
                if (bottomBarHeight < screenHeight >> 1) {
                    bottomBarHeight += 10;
                    return;
                } else {
                    bottomBarHeight = screenHeight >> 1;
                    return;
                }
            default:
                return;
        }
    }

    // Puts a copy of the sprite into the first free slot
    private void addIntroEffect(Creature sprite, byte b, int x, int y) {
        // Linear search for a slot with state 0; the chosen slot gets a new Sprite built from the
        // template, marked state 1, starting animation 0 at (x, y). When every slot is busy,
        // nothing is added.
        for (int i = 0; i < introEffects.length; i++) {
            if (introEffects[i].state == 0) {
                introEffects[i] = new Creature(sprite);
                introEffects[i].state = 1;
                introEffects[i].setAnimation(0);
                introEffects[i].visible = true;
                introEffects[i].setOffset(x, y);
                return;
            }
        }
    }

    private void loadBriefingImages() {
        // Loads the two briefing panels b0 and b1 and centres the first one horizontally;
        // screenWidth 240 with a 190-pixel panel gives mapX 25.
        panelImages = new Image[2];
        for (int i = 0; i < panelImages.length; i++) {
            panelImages[i] = imageLoader.loadImage(new StringBuffer().append("/Begin/b").append(i).append(".3pg").toString(), 0);
        }
        mapX = (screenWidth - panelImages[0].getWidth()) >> 1;
        mapY = 16;
    }

	/*
	 * Drives the game's screens from one phase byte, with one update method per screen: the map marker
	 * and help text, staged level loading, the pause menu, the level tally, and the ending and
	 * credits. The loading and ending handlers spread their work over many calls by stepping
	 * loadingStep, so any code that switches into them must first reset loadingStep to 0. Score, level,
	 * life, ammo, grenade and high-score data sit in public static fields that outlive a single level and are
	 * written out through SaveManager. updateLoading fills the template and instance arrays and shares
	 * them with a LevelScene, and unloadResources drops them all again before the ending screens.
	 */
	/*
	 * Runs as a Canvas; per-frame state lives in instance fields, while progress and settings that
	 * must outlive a level are static.
	 */

	public boolean enabled;

	private static int heldKeys = 0;

	private static int pressedKeys = 0;

	private static int releasedKeys = 0;

	private static int lastKeys = 0;

	public static short[] levelRecords = new short[5];

	/**
	 * Five entries; updateLevelComplete writes a finished run's total into it and then hands the
	 * table to TrigTable.sortDescending.
	 * Holds five ranked values, which the score screen prints in order from index 0 to 4.
	 */
	public static int[] highScores = new int[5];

	private static final short[] levelTargets = { -1, 100, 150, 300, 300 };

	private int tickCount;

	private Image[] titleImages;

	private int stateTimer;

	private int mapWidth;

	private int mapHeight;

	private int mapStep;

	private int pathIndex;

	/**
	 * Five x,y stops indexed by currentLevel; updateBriefing treats index length-1 as the final stop
	 * while reading targets from markerStops, so markerStops needs at least five rows.
	 * Offsets from mapX/mapY of the five 4x4 markers drawn on the map panel in phase 8.
	 * Per-level marker used as the last marker stop; it has five rows, so currentLevel must stay 0 to 4
	 * when prepareBriefing runs.
	 * Gives marker offsets relative to the map image's top-left corner (mapX, mapY), so the
	 * markers move with the map.
	 */
	private static final int[][] dotPositions = { { 48, 42 }, { 76, 35 },
			{ 114, 52 }, { 86, 67 }, { 75, 77 } };

	private int gaugeTop;

	private int gaugeWidth;

	private int gaugeHeight;

	/**
	 * menuCursor runs from 1 to PAUSE_ITEMS.length, and confirming copies it into menuState, so the
	 * item at position n is handled by case n of updateMenu.
	 * Five in-game menu labels: continue, score upload, instructions, settings and exit. A cursor
	 * over this array must stay between 0 and 4.
	 */
	private static final String[] PAUSE_ITEMS = { "\u7ee7\u7eed\u4efb\u52a1",
			"\u79ef\u5206\u4e0a\u4f20", "\u64cd\u4f5c\u8bf4\u660e",
			"\u6e38\u620f\u8bbe\u7f6e", "\u5b89\u5168\u64a4\u79bb" };

	/**
	 * Has two modes: while markerMoving it eases the map marker from stop to stop, otherwise it
	 * types out and scrolls lines and waits for keys.
	 */
	private void updateBriefing() {
		if (markerMoving) {

			if (pathIndex != dotPositions.length - 1) {

				// Moves a quarter of the remaining gap; integer division stalls once the gap drops
				// below 4, so the check below accepts a 3-pixel miss. For example x from 0 toward
				// 40 goes 10, 17, 22, 26, 29, 31, 33, 34, 35, 36, 37, then stays at 37, which
				// matches 40-3.
				markerX += (markerStops[pathIndex][0] - markerX) / 4;
				markerY += (markerStops[pathIndex][1] - markerY) / 4;

				// && binds tighter than ||, so only the +3 x case also needs a y match; any other
				// single coordinate match advances pathIndex.
				if (markerX == markerStops[pathIndex][0] ||

						markerX == markerStops[pathIndex][0] - 3

						|| (markerX == markerStops[pathIndex][0] + 3)

						&& markerY == markerStops[pathIndex][1] ||

						markerY == markerStops[pathIndex][1] - 3 ||

						markerY == markerStops[pathIndex][1] + 3

				)

				{

					pathIndex++;

				}

			} else {

				// Halving stalls once the gap is 1, hence the 1-pixel tolerance; 0 toward 5 goes
				// 2, 3, 4 and then stops on 5-1.
				markerX += (markerStops[pathIndex][0] - markerX) / 2;
				markerY += (markerStops[pathIndex][1] - markerY) / 2;

				if (
				// 非常接近目标才忽略
				markerX == markerStops[pathIndex][0] ||

						markerX == markerStops[pathIndex][0] - 1

						|| (markerX == markerStops[pathIndex][0] + 1)

						&& markerY == markerStops[pathIndex][1] ||

						markerY == markerStops[pathIndex][1] - 1 ||

						markerY == markerStops[pathIndex][1] + 1

				)

				{

					markerMoving = false;

				}

			}

			// A skip key jumps the marker to the current level's dot and goes straight to the help
			// text.
			if (wasPressed(262144) || wasPressed(32)) {

				markerX = dotPositions[currentLevel][0];
				markerY = dotPositions[currentLevel][1];
				markerMoving = false;

				return;
			}

		} else {

			// 等待帮助文字播完
			if (!allTextShown) {

				// Reveals one character per update, typewriter style.
				charIndex++;

				if (charIndex >= lines[lastLine].length()) {
					lastLine++;
					charIndex = 0;
					// Once typing passes the visible window, the text moves up one font height for
					// each new line.
					if (lastLine >= visibleLines && lastLine < lines.length) {
						lineOffset -= TextUtil.fontSize;
					}
				}

				// After the last line, it clamps to that line's full length and marks the text as
				// complete.
				if (lastLine >= lines.length) {
					lastLine = lines.length - 1;
					charIndex = lines[lastLine].length();
					allTextShown = true;
				}

				return;
			}

			// 播完了就等按键
			if (!briefingDone) {

				// The lowest allowed offset is -(lines - visibleLines) * fontSize; with 10 lines,
				// 6 visible and a font size of 16 that is -64. moreTextBelow means there is more text
				// below and moreTextAbove means there is more above.
				if (lineOffset > -(lines.length - visibleLines)
						* TextUtil.fontSize)
					moreTextBelow = true;
				else
					moreTextBelow = false;
				if (lineOffset < 0)
					moreTextAbove = true;
				else
					moreTextAbove = false;

				// Scrolls one line per key within the range from that minimum up to 0.
				if ((wasPressed(8192) || wasPressed(256))
						&& lineOffset > -(lines.length - visibleLines)
								* TextUtil.fontSize)
					lineOffset -= TextUtil.fontSize;
				if ((wasPressed(4096) || wasPressed(4)) && lineOffset < 0)
					lineOffset += TextUtil.fontSize;
				if (wasPressed(65536) || wasPressed(262144)) {
					// On level 0 the first confirm loads helpText in place and returns before
					// briefingDone, so that level needs a second confirm.
					if (currentLevel == 0 && !helpTextShown) {
						loadText(helpText, textWidth);
						helpTextShown = true;
						return;
					}
					briefingDone = true;
				}

			} else {
				// Slides topBarHeight down in steps of 10 to half the screen height, then releases the
				// music and enters phase 16.
				if (topBarHeight < screenHeight / 2)
					topBarHeight += 10;
				else {
					topBarHeight = screenHeight / 2;
					briefingDone = false;
					loadingStep = 0;

					// 一切准备就绪
					releaseMusic();
					phase = 16;

				}

			}

		}

	}

	/**
	 * Only the listed step values do work, so one load spans 25 calls, with idle calls between the
	 * heavy steps.
	 */
	private void updateLoading() {
		switch (++loadingStep) {
		case 1: // 清除buff和无用数据
			// Drops the previous scene's sprite references and runs gc before and after clearing
			// ResourceCache.
			if (introSpritesLoaded) {

				if (introImages != null) {
					for (int i = 0; i < introImages.length; ++i) {
						if (introImages[i] != null) {
							introImages[i] = null;
						}
					}
					introImages = null;
				}
				System.gc();
				playerBoat = null;
				boat1 = null;
				heroSprite = null;
				missileSprite = null;
				burstEffect = null;
				trailEffect = null;
				if (introEffects != null) {
					for (int i = 0; i < this.introEffects.length; i++) {
						if (introEffects[i] != null)
							introEffects[i] = null;
					}
					introEffects = null;
				}
				ResourceCache.clear();
				System.gc();
				introSpritesLoaded = false;
			}

			if (missionSelected) {
				unloadImages();
			}

			if (panelImages != null) {
				for (int i = 0; i < panelImages.length; ++i) {
					if (panelImages[i] != null) {
						panelImages[i] = null;
					}
				}
				panelImages = null;
			}

			System.gc();

			break;

		case 3: // 载入UI图片
			// Nine HUD images, named ui0 to ui8.
			hudImages = new Image[9];
			for (int i = 0; i < this.hudImages.length; ++i)
				hudImages[i] = imageLoader.loadImage("/Ui/ui" + i + ".3pg", 0);
			grenadeHudX = screenWidth - 60;
			weaponHudX = 5;
			// loadLevel takes a 1-based map number, so index 0 loads map 1; when missionSelected,
			// selectedMission picks the map instead.
			if (!missionSelected)
				loadLevel(this.currentLevel + 1);
			else
				loadLevel(this.selectedMission + 1);
			break;

		case 5:
			screenView = new Bounds(0, 0, screenWidth, screenHeight);
			break;

		case 7:
			if (!missionSelected)
				loadActorSprites(currentLevel);
			else
				loadActorSprites(selectedMission);
			break;
		case 11:
			loadActorShots();
			break;

		case 13:
			loadEnemyShots();
			break;

		case 15:
			loadEffects();
			break;

		case 17: // 加载道具
			loadItems();
			break;

		case 19: // 加载地图数据
			loadStage();
			break;

		case 21: // 初始化英雄对象
			// The hero comes from template 0 and spawns at the first spawn record's columns 1 and
			// 2, shifted by half its width and its full height; x=100 with width 24 gives 112.
			actors[0] = new Creature(enemyTemplates[0]);
			actors[0].invincible = true;
			actors[0].setOffset(
					levelData.sprites[0][1] + (actors[0].getHitWidth(0) >> 1),
					levelData.sprites[0][2] + actors[0].getHitHeight(0));
			// The first stage starts the hero with frame 18 and mode 6, and every other stage uses
			// frame 9 and mode 2.
			if (!missionSelected) {
				if (currentLevel == 0) {
					actors[0].setAnimation(18);
					actors[0].setMode((byte) 6);
				} else {
					actors[0].setAnimation(9);
					actors[0].setMode((byte) 2);
				}
			} else {
				if (selectedMission == 0) {
					actors[0].setAnimation(18);
					actors[0].setMode((byte) 6);
				} else {
					actors[0].setAnimation(9);
					actors[0].setMode((byte) 2);
				}
			}
			// Carries the saved heroLife into the hero; updateLevelComplete copies it back before
			// saving.
			actors[0].health = heroLife;
			weaponSlot = 0;
			invulnerable = false;
			break;

		case 22: // 初始化LevelScene对象
			// The scene holds these arrays by reference, so it sees later writes to actors,
			// effects and the other arrays.
			levelScene = new LevelScene();

			levelScene.level = levelData;

			levelScene.actors = actors;

			levelScene.playerShots = actorShots;

			levelScene.bomb = bombShot;
			levelScene.enemyShots = enemyShots;

			levelScene.effects = effects;

			levelScene.items = itemPool;

			levelScene.viewport = screenView;
			// Centres the viewport on the hero, truncated to short.
			levelScene.viewport.posX = (short) (levelScene.actors[0]
					.getOffsetX() - levelScene.viewport.width / 2);
			levelScene.viewport.posY = (short) (levelScene.actors[0]
					.getOffsetY() - levelScene.viewport.height / 2);

			System.out.println("  "
					+ (short) (levelScene.actors[0].getOffsetX() - levelScene.viewport.width / 2));
			System.out.println("  "
					+ (short) (levelScene.actors[0].getOffsetY() - levelScene.viewport.height / 2));

			levelScene.gatesOpened = 0;
			levelScene.exitReached = false;
			levelScene.pendingTrigger = false;

			levelScene.initDrawOrder(levelData.topTileCount, actorCount,
					40, 1, 20, 20);

			break;

		case 25: // 开始执行程序
			// musicSetting is set from the settings menu; 0 starts the game music, any other value
			// leaves the music off.
			if (musicSetting == 0) {
				releaseMusic();
				loadMusic("/Sound/game.mid", "audio/midi");
				playMusic();
			} else {
				pauseMusic();
				releaseMusic();
			}
			this.phase = 10;
			break;
		}
	}

	/**
	 * Needs a loaded level: levelData and the template arrays are used before any null check, and
	 * levelData is cleared here, so a second call without a new load would throw.
	 */
	private void unloadResources() {

		if (hudImages != null) {
			for (int i = 0; i < hudImages.length; i++) {
				hudImages[i] = null;
			}
			hudImages = null;
		}

		if (backBuffer != null) {

			backBuffer = null;
		}

		// The local keeps the map reachable while its image and tile references are cleared.
		LevelLoader map = levelData;
		for (int i = 0; i < map.frameImages.length; i++) {
			if (map.frameImages[i] != null) {
				map.frameImages[i] = null;
			}
		}
		for (int i = 0; i < map.shadowImages.length; i++) {
			if (map.shadowImages[i] != null) {
				map.shadowImages[i] = null;
			}
		}
		if (map.groundTiles != null)
			map.groundTiles = null;
		if (map.topTiles != null)
			map.topTiles = null;
		if (map.skyTiles != null)
			map.skyTiles = null;
		if (map.blockers != null)
			map.blockers = null;
		if (map.sprites != null)
			map.sprites = null;
		if (map.shadows != null)
			map.shadows = null;
		if (levelData != null)
			levelData = null;

		if (screenView != null)
			screenView = null;

		// Only the elements are nulled; the arrays themselves stay allocated.
		for (int i = 0; i < enemyTemplates.length; i++) {
			if (enemyTemplates[i] != null)
				enemyTemplates[i] = null;
		}
		for (int i = 0; i < actorShotTemplates.length; i++) {
			if (actorShotTemplates[i] != null) {
				actorShotTemplates[i] = null;
			}
		}
		for (int i = 0; i < actorShots.length; i++) {
			if (actorShots[i] != null) {
				actorShots[i] = null;
			}
		}
		if (bombShot != null) {
			bombShot = null;
		}
		for (int i = 0; i < enemyShotTemplates.length; i++) {
			if (enemyShotTemplates[i] != null)
				enemyShotTemplates[i] = null;
		}
		for (int i = 0; i < enemyShots.length; i++) {
			if (enemyShots[i] != null)
				enemyShots[i] = null;
		}
		for (int i = 0; i < effectTemplates.length; i++) {
			if (effectTemplates[i] != null) {
				effectTemplates[i] = null;
			}
		}
		for (int i = 0; i < effects.length; i++) {
			if (effects[i] != null) {
				effects[i] = null;
			}
		}
		for (int i = 0; i < itemTemplates.length; i++) {
			if (itemTemplates[i] != null) {
				itemTemplates[i] = null;
			}
		}
		for (int i = 0; i < itemPool.length; i++) {
			if (itemPool[i] != null) {
				itemPool[i] = null;
			}
		}
		for (int i = 0; i < actors.length; i++) {
			if (actors[i] != null) {
				actors[i] = null;
			}
		}
		if (levelScene != null)
			levelScene = null;

		ResourceCache.clear();
		System.gc();

	}

	private void updateMenu() {

		switch (menuState) {
		case 0:
			if (wasPressed(8192) || wasPressed(256)) {

				// Wraps around: moving down from cursor 5 returns to 1, and moving up from 1 goes
				// to 5.
				menuCursor = (menuCursor < PAUSE_ITEMS.length) ? (byte) (menuCursor + 1)
						: (byte) 1;
			}

			if (wasPressed(4096) || wasPressed(4)) {

				menuCursor = (menuCursor > 1) ? (byte) (menuCursor - 1)
						: (byte) PAUSE_ITEMS.length;
			}

			if (wasPressed(262144) || wasPressed(65536) || wasPressed(32)) {
				menuState = menuCursor;

				// The settings screen edits a copy in musicCursor, so leaving it without confirming
				// keeps musicSetting.
				if (menuState == 4) {
					musicCursor = musicSetting;
				}
				// Opens the score dialog with a callback and returns at once, leaving menuState at
				// 2.
				if (menuState == 2) {
					dialogOpen = true;
					state.showDialog((byte) 1, totalScore,
							new ButtonHandler(this));

					return;
				}

			}
			break;

		// Restarts or stops the music to match musicSetting, then leaves the menu.
		case 1:
			if (musicSetting == 0) {
				releaseMusic();
				loadMusic("/Sound/game.mid", "audio/midi");
				playMusic();
			} else {
				pauseMusic();
				releaseMusic();
			}
			pauseMenuOpen = false;
			active = true;

			break;

		case 3:

			if (wasPressed(-1)) {
				menuState = 0;
			}
			break;

		case 4:

			// The settings box grows to full screen less a 10-pixel margin; confirming writes
			// musicCursor to musicSetting and restores the 70,100,100,120 box.
			dialogX = 10;
			dialogY = 10;
			dialogWidth = screenWidth - 20;
			dialogHeight = screenHeight - 20;

			if (wasPressed(32768) || wasPressed(64) || wasPressed(16384) || wasPressed(16)) {
				// Any of the four keys toggles musicCursor between 0 and 1.
				musicCursor = musicCursor > 0 ? (byte) 0 : (byte) 1;

			}

			if (wasPressed(65536) || wasPressed(262144) || wasPressed(32)) {
				musicSetting = musicCursor;

				dialogX = 70;
				dialogY = 100;
				dialogWidth = 100;
				dialogHeight = 120;

				menuState = 0;
				return;

			}
			break;
		case 5:

			// One key confirms leaving for phase 3 with a fresh loadingStep, and another goes back
			// to the list.
			if (wasPressed(65536)) {
				active = true;
				pauseMenuOpen = false;
				unloadPending = true;

				loadingStep = 0;
				failureOptionsShown = false;
				phase = 3;
			}

			if (wasPressed(131072)) {
				menuState = 0;
			}
			break;

		}

	}

	/**
	 * First slides the panel in, then counts shotScore, killScore, bossScore and totalScore up one
	 * per update in turn; a shotScore of 50 takes 50 updates. A confirm key skips the current count.
	 */
	private void updateLevelComplete() {

		if (!tallyShown) {
			if (topBarHeight < screenHeight / 2)
				topBarHeight += 10;
			else {
				topBarHeight = screenHeight / 2;
				tallyValue = 0;
				tallyShown = true;
			}

			return;
		}

		switch (this.tallyStep) {
		case 0: // 过关奖励

			if (tallyValue < shotScore) {
				tallyValue++;

			} else {
				tallyValue = 0;
				tallyStep = 1;
			}

			if (wasPressed(65536) || wasPressed(262144) || wasPressed(32)) {
				tallyValue = 0;
				tallyStep = 1;
				return;
			}

			break;
		case 1:

			if (tallyValue < killScore) {
				tallyValue++;

			} else {
				tallyValue = 0;
				tallyStep = 2;
			}

			if (wasPressed(65536) || wasPressed(262144) || wasPressed(32)) {
				tallyValue = 0;
				tallyStep = 2;
				return;
			}
			break;
		case 2:

			if (tallyValue < bossScore) {
				tallyValue++;

			} else {
				tallyValue = 0;
				tallyStep = 3;
			}

			if (wasPressed(65536) || wasPressed(262144) || wasPressed(32)) {
				tallyValue = 0;
				tallyStep = 3;
				return;
			}
			break;
		case 3:

			if (tallyValue < totalScore) {
				tallyValue++;

			} else {
				tallyValue = 0;
				tallyStep = 4;
			}

			if (wasPressed(65536) || wasPressed(262144) || wasPressed(32)) {
				tallyValue = 0;
				tallyStep = 4;
				return;
			}
			break;

		case 4: // 切换下一关
			if (wasPressed(65536) || wasPressed(262144) || wasPressed(32)) {
				loadingStep = 0;
				// Adds 10, capped at 30.
				grenadeCount += 10;
				if (grenadeCount > 30)
					grenadeCount = 30;
				if (!missionSelected) {
					// After the last level a total that reaches any entry takes the last (lowest)
					// place and the sort moves it up: {500,300,200,100,0} with 250 becomes
					// {500,300,250,200,100}.
					if (currentLevel == 4) {
						allTasksDone = true;
						for (int i = 0; i < highScores.length; i++) {
							if (totalScore >= highScores[i]) {
								highScores[highScores.length - 1] = totalScore;
								break;
							}
						}
						TrigTable.sortDescending(highScores, 0xffffffff);
						currentLevel = 0;

						SaveManager.saveGameData();
						loadingStep = 0;
						phase = 14;

						return;
					}
					// Otherwise it advances the level, saves the hero's level in heroLife and the game, and
					// shows the score dialog before phase 11.
					currentLevel++;
					heroLife = (short) actors[0].health;

					SaveManager.saveGameData();
					loadingStep = 0;
					phase = 11;
					dialogOpen = true;
					state.showDialog((byte) 1, totalScore,
							new ConnectionCheck(this));

					return;
				}
				// When missionSelected, it enters phase 11 without advancing the level or saving.
				loadingStep = 0;
				phase = 11;
			}
			break;
		}

	}

	/**
	 * Uses the same stepping as updateLoading: unload at step 1, load the images at 5, place them
	 * at 15 and 18, and hand over to the mission-complete sequence at 25.
	 */
	private void loadMissionComplete() {
		switch (++loadingStep) {
		case 1: // 清除数据

			unloadResources();
			break;

		case 5:
			endImages = new Image[3];
			for (int i = 0; i < this.endImages.length; ++i)
				endImages[i] = imageLoader.loadImage("/End/end" + i + ".3pg", 0);
			break;

		case 15: // 设置坐标
			// Centres an image drawn at twice its width; for width 200 on a 240-wide screen,
			// -((400-240)>>1) gives -80.
			bgX = (short) -(endImages[0].getWidth() * 2 - screenWidth >> 1);
			bgY = (short) (screenHeight - endImages[0].getHeight() >> 1);
			break;

		case 18: // 设置牌匾初始坐标
			endOverlayX = (short) ((screenWidth >> 1) + 20);
			endOverlayY = 280;
			break;

		case 20:
			break;

		case 22:
			break;

		case 25:
			letterboxHeight = (short) (screenHeight >> 1);
			missionCompleteTicks = 0;
			missionCompletePhase = 0;
			this.phase = 15;
			break;

		}

	}

	/**
	 * missionCompleteTicks counts every update; each phase moves one value per update and then moves on.
	 */
	private void updateMissionComplete() {
		missionCompleteTicks++;
		switch (missionCompletePhase) {
		case 0:
			if (letterboxHeight > 80)
				letterboxHeight -= 10;
			else {
				letterboxHeight = 80;
				missionCompletePhase = 1;
			}
			break;

		case 1:

			// From 280 in steps of 4 this takes 70 updates and lands exactly on 0.
			if (endOverlayY > 0) {
				endOverlayY -= 4;
				endOverlayX -= 2;
			} else {
				endOverlayY = 0;
				missionCompleteTicks = 0;
				captionCount = 0;
				missionCompletePhase = 2;
			}
			break;

		case 2: // 通关
			// Shows one more caption character every 10 updates; missionCompleteTicks restarts at 0 here,
			// so phase 3 begins at its 100th update.
			if (captionCount < caption.length()) {
				if (missionCompleteTicks % 10 == 0) {
					captionCount++;
				}
			}
			if (missionCompleteTicks == 100) {
				missionCompletePhase = 3;
			}

			break;

		case 3:
			// From 0 in steps of 4 it reaches -172, then clamps to -170.
			if (endOverlayY > -170) {
				endOverlayY -= 4;
				endOverlayX -= 2;
			} else {
				endOverlayY = -170;
				missionCompleteTicks = 0;
				captionCount = 0;
				missionCompletePhase = 4;
			}
			break;
		case 4:
			// Rises back by 10 per update to half the screen width, then returns to phase 3 with a
			// fresh loadingStep.
			if (letterboxHeight < screenWidth >> 1) {
				letterboxHeight += 10;
			} else {
				letterboxHeight = (short) (screenWidth >> 1);

				loadingStep = 0;
				phase = 3;
			}

			break;
		}

	}

	/**
	 * Steps like the loaders: unload at step 5, reset the music and keys at 20, and choose the
	 * next phase at 25.
	 */
	private void updateEnding() {
		switch (++loadingStep) {
		case 1:

			break;

		case 5: // 清除数据

			unloadResources();
			break;

		case 15:
			break;

		case 18:
			break;

		case 20:
			unloadMusicAndResetKeys();
			break;

		case 22:
			break;

		case 25:
			// A run that is not missionSelected goes to phase 7; a missionSelected run resets loadingStep and
			// returns to phase 3.
			if (!missionSelected) {

				phase = 7;
				return;
			}
			loadingStep = 0;
			phase = 3;

			break;
		}
	}

	/**
	 * Map files follow the /Map/<n>/no<n>_ pattern, and levels 1 to 5 are valid; any other value
	 * would index levelFrameCounts out of range.
	 */
	private void loadLevel(int level) {

		levelData = new LevelLoader((byte) 2, 149, 118);
		levelData.loadTiles("/Map/" + level + "/no" + level + "_map.dat");
		levelData.loadBlocks("/Map/" + level + "/no" + level + "_rect.dat");
		levelData.loadSprites("/Map/" + level + "/no" + level + "_enemy.dat");
		if (level == 5) {
			// level 5 reuses the frames of level 4
			levelData.loadFrames("/Map/", level - 1, levelFrameCounts[level - 2]);

		} else {
			// Frame count comes from levelFrameCounts[level-1], so level 2 loads 7 frames.
			levelData.loadFrames("/Map/", level, levelFrameCounts[level - 1]);

		}
	}

    /*
     * Builds the sprite templates and the reusable pools the game draws from: enemy creatures,
     * ActorShot shots plus a single bomb, EnemyShot shots, effects and items. Each template is loaded
     * from a .sprite file plus an image fetched through imageLoader, and every pool slot is made with
     * a copy constructor, so it starts as a copy of one template. loadActorSprites must run before
     * loadStage, because loadStage copies enemyTemplates by the type id stored in each stage entry and
     * reads default values from enemyDefaults through moveY. loadStage also writes a shadow table back
     * into levelData for boss enemies.
     */
    private static int sharedLevel = 0;
    private static int sharedLevel2 = 0;
    public static boolean gameOver = false;
    private int cloudX1;
    private int cloudScrollX;
    private int cloudX2;
    private int cloudY1;
    private int cloudY2;

    /**
     * 加载敌人精灵定义与图像资源
     * 该方法根据 stageEnemyTypes 中指定的类型索引，加载不同敌人实例，
     * 并为每个敌人设置对应的行为、血量、移动模式等属性。
     *
     * @param spriteIndex 敌人精灵模板的索引，用于选择加载哪一组敌人数据
     */
    private void loadActorSprites(int spriteIndex) {
                // 实例化敌人数组（共22个位置）
        enemyTemplates = new Creature[22];

                // 遍历当前索引对应的敌人类型数组
        for (int i = 0; i < stageEnemyTypes[spriteIndex].length; i++) {

                        // 根据敌人类型 ID 加载对应的敌人数据
            switch (stageEnemyTypes[spriteIndex][i]) {
                // Each case fills the slot whose index equals its type id, so array position and
                // id always match. An id outside 0 to 21 matches no case and is skipped, and a
                // repeated id loads the same slot again, replacing the earlier Creature. Every
                // case also sets moveY to that same id, which loadStage uses as the enemyDefaults row
                // for default cooldown, lives, stance and combo.
                case 0:
                    enemyTemplates[0] = new Creature("/Sprite/s0.sprite", imageLoader.loadImage("/Sprite/s0.3pg", 0));
                    enemyTemplates[0].dirY = 0;
                    enemyTemplates[0].moveY = 0;        // 索引为 0
                    enemyTemplates[0].dirX = 0;
                    // speed is written only for types 0, 5, 6 and 13 to 21; the other types
                    // keep whatever value the Creature constructor leaves.
                    enemyTemplates[0].speed = 6;    // 移动速度
                    enemyTemplates[0].health = 500;
                    break;

                case 1:
                    enemyTemplates[1] = new Creature("/Sprite/s1.sprite", imageLoader.loadImage("/Sprite/s1.3pg", 0));
                    enemyTemplates[1].dirY = 1;
                    enemyTemplates[1].moveX = 2;
                    enemyTemplates[1].moveY = 1;        // 索引为 1
                    enemyTemplates[1].dirX = 0;
                    enemyTemplates[1].health = 1000;
                    break;

                case 2:
                    enemyTemplates[2] = new Creature("/Sprite/s2.sprite", imageLoader.loadImage("/Sprite/s2.3pg", 0));
                    enemyTemplates[2].dirY = 1;
                    enemyTemplates[2].moveX = 3;
                    enemyTemplates[2].moveY = 2;        // 索引为 2
                    enemyTemplates[2].dirX = 0;
                    enemyTemplates[2].health = 50;
                    break;

                case 3:
                    enemyTemplates[3] = new Creature("/Sprite/s3.sprite", imageLoader.loadImage("/Sprite/s3.3pg", 0));
                    enemyTemplates[3].dirY = 1;
                    enemyTemplates[3].moveX = 1;
                    enemyTemplates[3].moveY = 3;        // 索引为 3
                    enemyTemplates[3].dirX = 0;
                    enemyTemplates[3].health = 50;
                    break;

                case 4:
                    enemyTemplates[4] = new Creature("/Sprite/s4.sprite", imageLoader.loadImage("/Sprite/s4.3pg", 0));
                    enemyTemplates[4].dirY = 1;
                    enemyTemplates[4].moveX = 0;
                    enemyTemplates[4].moveY = 4;        // 索引为 4
                    enemyTemplates[4].dirX = 0;
                    enemyTemplates[4].health = 500;
                    // This is the only case that sets boss. loadStage gives a shadow entry to any
                    // enemy whose copied template has boss set.
                    enemyTemplates[4].boss = true;
                    break;

                case 5:
                    enemyTemplates[5] = new Creature("/Sprite/s5.sprite", imageLoader.loadImage("/Sprite/s5.3pg", 0));
                    enemyTemplates[5].dirY = 2;
                    enemyTemplates[5].moveX = 0;
                    enemyTemplates[5].moveY = 5;        // 索引为 5
                    enemyTemplates[5].dirX = 0;
                    enemyTemplates[5].speed = 8;    // 移动速度
                    enemyTemplates[5].health = 100;
                    break;

                case 6:
                    enemyTemplates[6] = new Creature("/Sprite/s6.sprite", imageLoader.loadImage("/Sprite/s6.3pg", 0));
                    enemyTemplates[6].dirY = 2;
                    enemyTemplates[6].moveX = 1;
                    enemyTemplates[6].moveY = 6;        // 索引为 6
                    enemyTemplates[6].dirX = 0;
                    enemyTemplates[6].speed = 4;    // 移动速度
                    enemyTemplates[6].health = 100;
                    break;

                case 7:
                    enemyTemplates[7] = new Creature("/Sprite/s7.sprite", imageLoader.loadImage("/Sprite/s7.3pg", 0));
                    enemyTemplates[7].dirY = 1;
                    enemyTemplates[7].moveX = 2;
                    enemyTemplates[7].moveY = 7;        // 索引为 7
                    enemyTemplates[7].dirX = 0;
                    enemyTemplates[7].health = 2000;
                    break;

                case 8:
                    enemyTemplates[8] = new Creature("/Sprite/s8.sprite", imageLoader.loadImage("/Sprite/s8.3pg", 0));
                    enemyTemplates[8].dirY = 1;
                    enemyTemplates[8].moveX = 4;
                    enemyTemplates[8].moveY = 8;        // 索引为 8
                    enemyTemplates[8].dirX = 0;
                    enemyTemplates[8].health = 50;
                    break;

                case 9:
                    enemyTemplates[9] = new Creature("/Sprite/s9.sprite", imageLoader.loadImage("/Sprite/s9.3pg", 0));
                    enemyTemplates[9].dirY = 1;
                    enemyTemplates[9].moveX = 5;
                    enemyTemplates[9].moveY = 9;        // 索引为 9
                    enemyTemplates[9].dirX = 0;
                    enemyTemplates[9].health = 3000;
                    break;

                case 10:
                    enemyTemplates[10] = new Creature("/Sprite/s10.sprite", imageLoader.loadImage("/Sprite/s10.3pg", 0));
                    enemyTemplates[10].dirY = 1;
                    enemyTemplates[10].moveX = 2;
                    enemyTemplates[10].moveY = 10;        // 索引为 10
                    enemyTemplates[10].dirX = 0;
                    enemyTemplates[10].health = 5000;
                    break;

                case 11:
                    enemyTemplates[11] = new Creature("/Sprite/s11.sprite", imageLoader.loadImage("/Sprite/s11.3pg", 0));
                    enemyTemplates[11].dirY = 1;
                    enemyTemplates[11].moveX = 2;
                    enemyTemplates[11].moveY = 11;        // 索引为 11
                    enemyTemplates[11].dirX = 0;
                    enemyTemplates[11].health = 5000;
                    break;

                case 12:
                    enemyTemplates[12] = new Creature("/Sprite/s12.sprite", imageLoader.loadImage("/Sprite/s12.3pg", 0));
                    enemyTemplates[12].dirY = 1;
                    enemyTemplates[12].moveX = 2;
                    enemyTemplates[12].moveY = 12;        // 索引为 12
                    enemyTemplates[12].dirX = 0;
                    enemyTemplates[12].health = 1000;
                    break;

                case 13:
                    enemyTemplates[13] = new Creature("/Sprite/s13.sprite", imageLoader.loadImage("/Sprite/s13.3pg", 0));
                    enemyTemplates[13].dirY = 3;
                    enemyTemplates[13].moveX = 0;
                    enemyTemplates[13].moveY = 13;        // 索引为 13
                    enemyTemplates[13].dirX = 0;
                    enemyTemplates[13].speed = 2;    // 移动速度
                    enemyTemplates[13].health = 1100;
                    break;

                case 14:
                    enemyTemplates[14] = new Creature("/Sprite/s14.sprite", imageLoader.loadImage("/Sprite/s14.3pg", 0));
                    enemyTemplates[14].dirY = 3;
                    enemyTemplates[14].moveX = 1;
                    enemyTemplates[14].moveY = 14;        // 索引为 14
                    enemyTemplates[14].dirX = 0;
                    enemyTemplates[14].speed = 2;    // 移动速度
                    enemyTemplates[14].health = 1100;
                    break;

                case 15:
                    enemyTemplates[15] = new Creature("/Sprite/s15.sprite", imageLoader.loadImage("/Sprite/s15.3pg", 0));
                    enemyTemplates[15].dirY = 4;
                    enemyTemplates[15].moveX = 0;
                    enemyTemplates[15].moveY = 15;        // 索引为 15
                    enemyTemplates[15].dirX = 0;
                    enemyTemplates[15].speed = 2;    // 移动速度
                    enemyTemplates[15].health = 20000;
                    break;

                case 16:
                    enemyTemplates[16] = new Creature("/Sprite/s16.sprite", imageLoader.loadImage("/Sprite/s16.3pg", 0));
                    enemyTemplates[16].dirY = 3;
                    enemyTemplates[16].moveX = 2;
                    enemyTemplates[16].moveY = 16;        // 索引为 16
                    enemyTemplates[16].dirX = 0;
                    enemyTemplates[16].speed = 2;    // 移动速度
                    enemyTemplates[16].health = 1500;
                    break;

                case 17:
                    enemyTemplates[17] = new Creature("/Sprite/s17.sprite", imageLoader.loadImage("/Sprite/s17.3pg", 0));
                    enemyTemplates[17].dirY = 3;
                    enemyTemplates[17].moveX = 3;
                    enemyTemplates[17].moveY = 17;        // 索引为 17
                    enemyTemplates[17].dirX = 0;
                    enemyTemplates[17].speed = 2;    // 移动速度
                    enemyTemplates[17].health = 1500;
                    break;

                case 18:
                    enemyTemplates[18] = new Creature("/Sprite/s18.sprite", imageLoader.loadImage("/Sprite/s18.3pg", 0));
                    enemyTemplates[18].dirY = 4;
                    enemyTemplates[18].moveX = 1;
                    enemyTemplates[18].moveY = 18;        // 索引为 18
                    enemyTemplates[18].dirX = 0;
                    enemyTemplates[18].speed = 8;    // 移动速度
                    enemyTemplates[18].health = 30000;
                    break;

                case 19:
                    enemyTemplates[19] = new Creature("/Sprite/s19.sprite", imageLoader.loadImage("/Sprite/s19.3pg", 0));
                    enemyTemplates[19].dirY = 4;
                    enemyTemplates[19].moveX = 2;
                    enemyTemplates[19].moveY = 19;        // 索引为 19
                    enemyTemplates[19].dirX = 0;
                    enemyTemplates[19].speed = 2;    // 移动速度
                    enemyTemplates[19].health = 50000;
                    break;

                case 20:
                    enemyTemplates[20] = new Creature("/Sprite/s20.sprite", imageLoader.loadImage("/Sprite/s20.3pg", 0));
                    enemyTemplates[20].dirY = 4;
                    enemyTemplates[20].moveX = 3;
                    enemyTemplates[20].moveY = 20;        // 索引为 20
                    enemyTemplates[20].dirX = 0;
                    enemyTemplates[20].speed = 8;    // 移动速度
                    enemyTemplates[20].health = 50000;
                    break;

                case 21:
                    enemyTemplates[21] = new Creature("/Sprite/s21.sprite", imageLoader.loadImage("/Sprite/s21.3pg", 0));
                    enemyTemplates[21].dirY = 4;
                    enemyTemplates[21].moveX = 4;
                    enemyTemplates[21].moveY = 21;        // 索引为 21
                    enemyTemplates[21].dirX = 0;
                    enemyTemplates[21].speed = 2;    // 移动速度
                    enemyTemplates[21].health = 50000;
                    break;
            }
        }
    }

    /**
     * 设置当前关卡的敌人配置
     * 该方法会遍历当前地图的敌人配置数据，创建对应的 Creature 实例，
     * 并为每个敌人设置坐标、冷却时间、生命值等属性。
     */
    private void loadStage() {
        // loadStage reads levelData.sprites row by row. Every type id used there needs a template
        // already filled by loadActorSprites and a matching enemyDefaults row, because moveY carries
        // the id. loadShadowImages runs before the loop because the boss shadow math reads
        // shadowImages[0]. The loop starts at 1, so actors[0] stays null and row 0 of shadows
        // stays all zero. For sprites columns 3 to 6, a value of -1 selects the enemyDefaults value.
        // A combo override is scaled as value*10+10, so 0 gives 10 and 3 gives 40, while the
        // column 4 default is used unscaled.
        new StringBuffer().append("精灵数量：").append(levelData.spriteCount).toString();

        // 获取当前关卡的敌人数量
        actorCount = levelData.spriteCount;

        // 加载敌人阴影资源
        levelData.loadShadowImages("/Shadow/sd");

        // 每个敌人一行四列：列 0 为阴影标记，列 1、2 为阴影坐标
        levelData.shadows = new short[actorCount][4];

        // 初始化敌人数组
        actors = new Creature[actorCount];

        // 遍历并初始化每个敌人
        for (int i = 1; i < actors.length; i++) {
            // 根据模板复制敌人实例
            actors[i] = new Creature(enemyTemplates[levelData.sprites[i][0]]);

            // 设置敌人的位置偏移量，并调整为底部中心对齐
            actors[i].setOffset(
                    levelData.sprites[i][1] + (actors[i].getHitWidth(0) >> 1), // X轴居中
                    levelData.sprites[i][2] + actors[i].getHitHeight(0) // Y轴底部对齐
            );

            // 设置敌人的冷却时间，如果自定义则使用自定义值，否则使用默认值
            if (levelData.sprites[i][3] != -1)
                actors[i].cooldown = levelData.sprites[i][3];
            else
                actors[i].cooldown = enemyDefaults[actors[i].moveY][1];

            // 设置敌人的生命值，如果自定义则使用自定义值，否则使用默认值
            if (levelData.sprites[i][4] != -1)
                actors[i].lives = levelData.sprites[i][4];
            else
                actors[i].lives = enemyDefaults[actors[i].moveY][2];

            // 设置敌人的状态，如果自定义则使用自定义值，否则使用默认值
            if (levelData.sprites[i][5] != -1)
                actors[i].stance = (byte) levelData.sprites[i][5];
            else
                actors[i].stance = (byte) enemyDefaults[actors[i].moveY][3];

            // 设置敌人的连击效果，如果自定义则使用自定义值，否则使用默认值
            if (levelData.sprites[i][6] != -1)
                actors[i].combo = levelData.sprites[i][6] * 10 + 10;
            else
                actors[i].combo = enemyDefaults[actors[i].moveY][4];

            // 如果敌人是Boss类型，则记录其阴影位置
            if (actors[i].boss) {
                // A 1 in column 0 marks a shadow to draw. Columns 1 and 2 centre the shadow image
                // on the enemy's bottom-centre anchor, shifted 10 to the left. Example: sprites x
                // 100 and y 50, a 30 by 40 first frame and a 20 by 12 shadow give setOffset (115,
                // 90), shadow x 100+15-10-10 = 95 and shadow y 50+40-6 = 84. The results are cast
                // to short, so sums outside the short range wrap around. Column 3 of the row is
                // never written here.
                levelData.shadows[i][0] = 1;
                // X轴偏移量计算
                // 总X轴偏移 = 层偏移 + X轴居中 - 阴影宽度一半 - 10
                levelData.shadows[i][1] = (short) (levelData.sprites[i][1] + (actors[i].getHitWidth(0) >> 1) - (levelData.shadowImages[0].getWidth() >> 1) - 10);
                // Y轴偏移量计算
                // 总Y轴偏移 = 层偏移 + 精灵高度 - 阴影高度一半
                levelData.shadows[i][2] = (short) (levelData.sprites[i][2] + actors[i].getHitHeight(0) - (levelData.shadowImages[0].getHeight() >> 1));
            } else {
                // 非Boss类型，不显示阴影
                levelData.shadows[i][0] = 0;
            }
        }
    }

    /**
     * 加载角色射击模板和对象池
     * 该方法会创建角色射击所需的模板和实例池。
     */
    private void loadActorShots() {
                // 加载射击
        actorShotTemplates = new Player2[7];
        // Templates 0 to 4 each set type to their own index and differ only in speed and
        // damage; template 5 is set up differently below. Slot 6 of the seven-entry array is not
        // filled in this method. The pool is built from copies, so all templates must exist before
        // the pool loop runs.
        actorShotTemplates[0] = new Player2("/ActorShot/as0.sprite", imageLoader.loadImage("/ActorShot/as0.3pg", 0));
        actorShotTemplates[0].type = 0;
        actorShotTemplates[0].state = 0;
        actorShotTemplates[0].visible = false;
        actorShotTemplates[0].speed = 20;
        actorShotTemplates[0].damage = 40;

        actorShotTemplates[1] = new Player2("/ActorShot/as1.sprite", imageLoader.loadImage("/ActorShot/as1.3pg", 0));
        actorShotTemplates[1].type = 1;
        actorShotTemplates[1].state = 0;
        actorShotTemplates[1].visible = false;
        actorShotTemplates[1].speed = 0;
        actorShotTemplates[1].damage = 100;

        actorShotTemplates[2] = new Player2("/ActorShot/as2.sprite", imageLoader.loadImage("/ActorShot/as2.3pg", 0));
        actorShotTemplates[2].type = 2;
        actorShotTemplates[2].state = 0;
        actorShotTemplates[2].visible = false;
        actorShotTemplates[2].speed = 0;
        actorShotTemplates[2].damage = 70;

        actorShotTemplates[3] = new Player2("/ActorShot/as3.sprite", imageLoader.loadImage("/ActorShot/as3.3pg", 0));
        actorShotTemplates[3].type = 3;
        actorShotTemplates[3].state = 0;
        actorShotTemplates[3].visible = false;
        actorShotTemplates[3].speed = 25;
        actorShotTemplates[3].damage = 50;

        actorShotTemplates[4] = new Player2("/ActorShot/as4.sprite", imageLoader.loadImage("/ActorShot/as4.3pg", 0));
        actorShotTemplates[4].type = 4;
        actorShotTemplates[4].state = 0;
        actorShotTemplates[4].visible = false;
        actorShotTemplates[4].speed = 25;
        actorShotTemplates[4].damage = 20;

        actorShotTemplates[5] = new Player2("/ActorShot/as5.sprite", imageLoader.loadImage("/ActorShot/as5.3pg", 0));
        // Template 5 sets type to -1 and visible to true and leaves state and damage as the
        // Player2 constructor gives them. It is copied only into pool slot 0.
        actorShotTemplates[5].type = -1;
        actorShotTemplates[5].visible = true;
        actorShotTemplates[5].speed = 0;

        // 创建射击对象池，共40个实例，第一个来自模板5，其余来自模板0
        actorShots = new Player2[40];
        // Slot 0 is the only pool entry built from template 5; slots 1 to 39 all start as copies
        // of template 0, so code that wants another shot type must change a slot after it picks
        // one.
        actorShots[0] = new Player2(actorShotTemplates[5]);
        for (int i = 1; i < actorShots.length; i++)
            actorShots[i] = new Player2(actorShotTemplates[0]);

        // 加载 as6 射击
        bombShot = new Actor("/ActorShot/as6.sprite", imageLoader.loadImage("/ActorShot/as6.3pg", 0));
        // The bomb is set up once at load time: state 0, not visible, speed 16, and
        // jump(-30) is called before any frame runs.
        bombShot.state = 0;
        bombShot.visible = false;
        bombShot.speed = 16;
        bombShot.jump(-30);
    }

    /**
     * 加载敌人射击模板和对象池
     * 该方法负责初始化敌人射击所需的各种模板和实例池。
     */
    private void loadEnemyShots() {
                // 加载敌方射击
        enemyShotTemplates = new Player2[6];
        // Follows the same pattern as loadActorShots with EnemyShot assets: type matches the
        // template index, and damage is nonzero only for template 0 (10); templates 1 to 3 differ
        // among themselves only in speed.
        enemyShotTemplates[0] = new Player2("/EnemyShot/es0.sprite", imageLoader.loadImage("/EnemyShot/es0.3pg", 0));
        enemyShotTemplates[0].type = 0;
        enemyShotTemplates[0].state = 0;
        enemyShotTemplates[0].visible = false;
        enemyShotTemplates[0].speed = 6;
        enemyShotTemplates[0].damage = 10;

        enemyShotTemplates[1] = new Player2("/EnemyShot/es1.sprite", imageLoader.loadImage("/EnemyShot/es1.3pg", 0));
        enemyShotTemplates[1].type = 1;
        enemyShotTemplates[1].state = 0;
        enemyShotTemplates[1].visible = false;
        enemyShotTemplates[1].speed = 6;
        enemyShotTemplates[1].damage = 0;

        enemyShotTemplates[2] = new Player2("/EnemyShot/es2.sprite", imageLoader.loadImage("/EnemyShot/es2.3pg", 0));
        enemyShotTemplates[2].type = 2;
        enemyShotTemplates[2].state = 0;
        enemyShotTemplates[2].visible = false;
        enemyShotTemplates[2].speed = 10;
        enemyShotTemplates[2].damage = 0;

        enemyShotTemplates[3] = new Player2("/EnemyShot/es3.sprite", imageLoader.loadImage("/EnemyShot/es3.3pg", 0));
        enemyShotTemplates[3].type = 3;
        enemyShotTemplates[3].state = 0;
        enemyShotTemplates[3].visible = false;
        enemyShotTemplates[3].speed = 10;
        enemyShotTemplates[3].damage = 0;

        // Templates 4 and 5 are copies of template 1 rather than new file loads, so template 1
        // must be built first. Template 4 changes type and sets speed to 4. Template 5 changes
        // only type, since its speed of 6 equals template 1's.
        enemyShotTemplates[4] = new Player2(enemyShotTemplates[1]);
        enemyShotTemplates[4].type = 4;
        enemyShotTemplates[4].state = 0;
        enemyShotTemplates[4].visible = false;
        enemyShotTemplates[4].speed = 4;
        enemyShotTemplates[4].damage = 0;

        enemyShotTemplates[5] = new Player2(enemyShotTemplates[1]);
        enemyShotTemplates[5].type = 5;
        enemyShotTemplates[5].state = 0;
        enemyShotTemplates[5].visible = false;
        enemyShotTemplates[5].speed = 6;
        enemyShotTemplates[5].damage = 0;

        // 创建敌人射击对象池，共20个射击实例
        enemyShots = new Player2[20];
        // All twenty pool entries start as copies of template 0, so every slot begins as the same
        // shot type.
        for (int i = 0; i < enemyShots.length; i++)
            enemyShots[i] = new Player2(enemyShotTemplates[0]);
    }

        /**
     * 加载特效素材和对象池
     * 该方法用于加载特效素材并创建特效实例池。
     */
    private void loadEffects() {
                // 加载特效素材
        effectTemplates = new Pickup[6];
        // Each effect template keeps type equal to its index; damage is nonzero only for
        // template 0 (40) and template 2 (30).
        effectTemplates[0] = new Pickup("/Effect/ef0.sprite", imageLoader.loadImage("/Effect/ef0.3pg", 0));
        effectTemplates[0].type = 0;
        effectTemplates[0].state = 0;
        effectTemplates[0].visible = false;
        effectTemplates[0].damage = 40;

        // Template 1 is a copy of template 0 with damage 0, so it must be created after template
        // 0. Because of this extra template, template n for n from 2 to 5 is loaded from file
        // ef(n-1).
        effectTemplates[1] = new Pickup(effectTemplates[0]);
        effectTemplates[1].type = 1;
        effectTemplates[1].state = 0;
        effectTemplates[1].visible = false;
        effectTemplates[1].damage = 0;

        effectTemplates[2] = new Pickup("/Effect/ef1.sprite", imageLoader.loadImage("/Effect/ef1.3pg", 0));
        effectTemplates[2].type = 2;
        effectTemplates[2].state = 0;
        effectTemplates[2].visible = false;
        effectTemplates[2].damage = 30;

        effectTemplates[3] = new Pickup("/Effect/ef2.sprite", imageLoader.loadImage("/Effect/ef2.3pg", 0));
        effectTemplates[3].type = 3;
        effectTemplates[3].state = 0;
        effectTemplates[3].visible = false;
        effectTemplates[3].damage = 0;

        effectTemplates[4] = new Pickup("/Effect/ef3.sprite", imageLoader.loadImage("/Effect/ef3.3pg", 0));
        effectTemplates[4].type = 4;
        effectTemplates[4].state = 0;
        effectTemplates[4].visible = false;
        effectTemplates[4].damage = 0;

        effectTemplates[5] = new Pickup("/Effect/ef4.sprite", imageLoader.loadImage("/Effect/ef4.3pg", 0));
        effectTemplates[5].type = 5;
        effectTemplates[5].state = 0;
        effectTemplates[5].visible = false;
        effectTemplates[5].damage = 0;

        // 创建特效对象池，共20个实例
        effects = new Pickup[20];
        // Every effect pool slot starts as a copy of template 0, whichever effect is later played
        // in it.
        for (int i = 0; i < effects.length; i++)
            effects[i] = new Pickup(effectTemplates[0]);
    }

    /**
     * 加载物品模板和对象池
     * 该方法负责初始化游戏中物品的各种模板，并创建可重用的 Enemy 实体池，用于游戏中物品的动态创建和管理。
     */
    private void loadItems() {
                // 加载物品
        itemTemplates = new Enemy[2];
        // Two item templates, loaded from i0 and i1, which differ from each other only in type.
        itemTemplates[0] = new Enemy("/Item/i0.sprite", imageLoader.loadImage("/Item/i0.3pg", 0));
        itemTemplates[0].type = 0;
        itemTemplates[0].phase = 0;
        itemTemplates[0].visible = false;

        itemTemplates[1] = new Enemy("/Item/i1.sprite", imageLoader.loadImage("/Item/i1.3pg", 0));
        itemTemplates[1].type = 1;
        itemTemplates[1].phase = 0;
        itemTemplates[1].visible = false;

        // Five item entries, all copies of itemTemplates[0]; itemTemplates[1] is never copied
        // into this pool here.
        itemPool = new Enemy[5];
        for (int i = 0; i < itemPool.length; i++)
            itemPool[i] = new Enemy(itemTemplates[0]);
    }

   /*
    * Runs one frame of the player-controlled actor, actors[0], as a state machine keyed on its dirX
    * field: two stances, a bomb throw, a timed move, a hit stagger and death. Each state picks
    * animation frames from blocks of nine per facing. The facing is mode, one of 1-4 and 6-9, and the
    * player's stepX and stepY fields act as its per-frame x and y step. Firing reads the selected
    * weapon slot weaponSlot and its ammo in the static weaponAmmo, and the static frameCounter sets the
    * firing rate. After the state work the method cycles weapons, runs the post-stagger countdown,
    * drains previousHealth toward health, animates, makes levelScene follow the player, and resolves contact
    * with the other actors, which can push the player, cost health and start the stagger or death
    * state.
    */
   private int deathTimer;

   /**
    * Frames come in blocks of nine, one block per facing mode: 8 starts at 0, 2 at 9, 6 at 18, 4
    * at 27, 9 at 36, 3 at 45, 7 at 54 and 1 at 63. Within a block, offsets 0 and 1 are the stances
    * for dirX 0 and 1, offset 2 is the throw frame reached from 0 or 1, offset 5 the throw frame
    * reached from 3 or 4, and offset 6 is the frame the dirX 3 branch acts on.
    */
   private void updateHero() {
      // dirX 0 and 1 are the stances, 2 the bomb throw, 3 the timed move on offset-6 frames, 4 the
      // stagger and 5 death. Each case ends in break, so exactly one state runs before the shared
      // code after the switch.
      switch (this.actors[0].dirX) {
         case 0:

            this.actorShots[0].visible = false;
            // Stance 0 hands the offset-0 frame of every block to the two held-input helpers and
            // the offset-3 frames to moveInHeldDirections; stance 1 passes offsets 1 and 4 instead.
            this.setStanceOnPress((byte) 0, (byte) 9, (byte) 18, (byte) 27, (byte) 36, (byte) 45, (byte) 54, (byte) 63);
            this.setStanceOnRelease((byte) 0, (byte) 9, (byte) 18, (byte) 27, (byte) 36, (byte) 45, (byte) 54, (byte) 63);
            this.moveInHeldDirections((byte) 3, (byte) 12, (byte) 21, (byte) 30, (byte) 39, (byte) 48, (byte) 57, (byte) 66);
            // Either of two key codes moves to stance 1, the firing stance: visible is set and the
            // frame steps from offset 0 to offset 1 of the same block, so 27 becomes 28. A frame
            // not in the list, such as an offset-3 frame, is left as it is.
            if (this.wasPressed(262144) || this.wasPressed(32)) {
               this.actors[0].visible = true;
               this.actors[0].dirX = 1;
               switch (this.actors[0].getAnimation()) {
                  case 0:
                     this.actors[0].setAnimation(1);
                     break;
                  case 9:
                     this.actors[0].setAnimation(10);
                     break;
                  case 18:
                     this.actors[0].setAnimation(19);
                     break;
                  case 27:
                     this.actors[0].setAnimation(28);
                     break;
                  case 36:
                     this.actors[0].setAnimation(37);
                     break;
                  case 45:
                     this.actors[0].setAnimation(46);
                     break;
                  case 54:
                     this.actors[0].setAnimation(55);
                     break;
                  case 63:
                     this.actors[0].setAnimation(64);
            }
            }


            // A throw starts only while bombShot.state is 0. Offset 0 goes to offset 2 and
            // offset 3 to offset 5, so frame 12 becomes 14. Because this runs after the stance
            // check, pressing both on one frame ends in dirX 2 with visible already set, and the
            // throw later returns to stance 1.
            if (this.wasPressed(1) && this.bombShot.state == 0) {
               this.actors[0].dirX = 2;
               switch (this.actors[0].getAnimation()) {
                  case 0:
                     this.actors[0].setAnimation(2);
                     break;
                  case 3:
                     this.actors[0].setAnimation(5);
                     break;
                  case 9:
                     this.actors[0].setAnimation(11);
                     break;
                  case 12:
                     this.actors[0].setAnimation(14);
                     break;
                  case 18:
                     this.actors[0].setAnimation(20);
                     break;
                  case 21:
                     this.actors[0].setAnimation(23);
                     break;
                  case 27:
                     this.actors[0].setAnimation(29);
                     break;
                  case 30:
                     this.actors[0].setAnimation(32);
                     break;
                  case 36:
                     this.actors[0].setAnimation(38);
                     break;
                  case 39:
                     this.actors[0].setAnimation(41);
                     break;
                  case 45:
                     this.actors[0].setAnimation(47);
                     break;
                  case 48:
                     this.actors[0].setAnimation(50);
                     break;
                  case 54:
                     this.actors[0].setAnimation(56);
                     break;
                  case 57:
                     this.actors[0].setAnimation(59);
                     break;
                  case 63:
                     this.actors[0].setAnimation(65);
                     break;
                  case 66:
                     this.actors[0].setAnimation(68);
               }
            }
            // Cooldowns advance only in the two stances and during the stagger shake, never in the
            // throw, the timed move or death.
            this.checkDoubleTaps();
            break;
         case 1:
            this.setStanceOnPress((byte) 1, (byte) 10, (byte) 19, (byte) 28, (byte) 37, (byte) 46, (byte) 55, (byte) 64);
            this.setStanceOnRelease((byte) 1, (byte) 10, (byte) 19, (byte) 28, (byte) 37, (byte) 46, (byte) 55, (byte) 64);
            this.moveInHeldDirections((byte) 4, (byte) 13, (byte) 22, (byte) 31, (byte) 40, (byte) 49, (byte) 58, (byte) 67);
            // The same key check leads back to stance 0, clearing visible and stepping offset 1
            // back to offset 0. There is no break after it, so the weapon code below still fires
            // once on the frame the player leaves this stance.
            if (this.wasPressed(262144) || this.wasPressed(32)) {
               this.actors[0].visible = false;
               this.actorShots[0].visible = false;
               this.actors[0].dirX = 0;
               switch (this.actors[0].getAnimation()) {
                  case 1:
                     this.actors[0].setAnimation(0);
                     break;
                  case 10:
                     this.actors[0].setAnimation(9);
                     break;
                  case 19:
                     this.actors[0].setAnimation(18);
                     break;
                  case 28:
                     this.actors[0].setAnimation(27);
                     break;
                  case 37:
                     this.actors[0].setAnimation(36);
                     break;
                  case 46:
                     this.actors[0].setAnimation(45);
                     break;
                  case 55:
                     this.actors[0].setAnimation(54);
                     break;
                  case 64:
                     this.actors[0].setAnimation(63);
            }
            }


            // Fires the weapon in slot weaponSlot along the facing in mode. Mode 2 fires with
            // negative vy, 8 with positive vy, 4 and 6 with negative and positive vx, and the
            // diagonals combine both signs. Diagonal components are speed times TrigTable.cos(45)
            // or sin(45) shifted right by 8, so table results act as fractions of 256. Unary minus
            // applies before the shift, so -(3620) >> 8 is -15 while 3620 >> 8 is 14.
            int px;
            int py;
            switch (this.weaponSlot) {
               case 0:
                  // px and py are read once, before nextFrame and the contact pushes, so every spawn
                  // point and flash position this frame is measured from where the player stood
                  // when the weapon code began.
                  px = this.actors[0].getOffsetX();
                  py = this.actors[0].getOffsetY();
                  byte speed;
                  // Slot 0 fires one speed-20 bullet on every even frame and never touches
                  // weaponAmmo, so it can fire without limit.
                  if (frameCounter % 2 == 0) {
                     switch (this.actors[0].getMode()) {
                        case 1:
                           this.setPlayerBullet((byte) 0, (byte) 7, px - 16, py - 9, -(20 * TrigTable.cos(45)) >> 8, -(20 * TrigTable.sin(45)) >> 8);
                           this.startMuzzleFlash((byte) 7, px - 21, py - 11);
                           break;
                        case 2:
                           speed = (byte) 20;
                           this.setPlayerBullet((byte) 0, (byte) 1, px + 5, py - 5, 0, -speed);
                           this.startMuzzleFlash((byte) 1, px + 6, py - 21);
                           break;
                        case 3:
                           this.setPlayerBullet((byte) 0, (byte) 5, px + 18, py - 9, 20 * TrigTable.cos(45) >> 8, -(20 * TrigTable.sin(45)) >> 8);
                           this.startMuzzleFlash((byte) 5, px + 21, py - 11);
                           break;
                        case 4:
                           speed = (byte) 20;
                           this.setPlayerBullet((byte) 0, (byte) 3, px - 10, py + 5, -speed, 0);
                           this.startMuzzleFlash((byte) 3, px - 30, py + 7);
                           break;
                        case 6:
                           speed = (byte) 20;
                           this.setPlayerBullet((byte) 0, (byte) 2, px + 10, py + 5, speed, 0);
                           this.startMuzzleFlash((byte) 2, px + 30, py + 7);
                           break;
                        case 7:
                           this.setPlayerBullet((byte) 0, (byte) 6, px - 8, py + 17, -(20 * TrigTable.cos(45)) >> 8, 20 * TrigTable.sin(45) >> 8);
                           this.startMuzzleFlash((byte) 6, px - 13, py + 26);
                           break;
                        case 8:
                           speed = (byte) 20;
                           this.setPlayerBullet((byte) 0, (byte) 0, px - 5, py + 5, 0, speed);
                           this.startMuzzleFlash((byte) 0, px - 4, py + 29);
                           break;
                        case 9:
                           this.setPlayerBullet((byte) 0, (byte) 4, px + 10, py + 17, 20 * TrigTable.cos(45) >> 8, 20 * TrigTable.sin(45) >> 8);
                           this.startMuzzleFlash((byte) 4, px + 13, py + 26);
                     }
                  } else if (this.actorShots[0].getFrameIndex() == this.actorShots[0].getFrameCount() - 1) {
                     this.actorShots[0].visible = false;
                  } else {
                     switch (this.actors[0].getMode()) {
                        case 1:
                           this.setPlayerBulletPos(px - 21, py - 11);
                           break;
                        case 2:
                           this.setPlayerBulletPos(px + 6, py - 21);
                           break;
                        case 3:
                           this.setPlayerBulletPos(px + 21, py - 11);
                           break;
                        case 4:
                           this.setPlayerBulletPos(px - 30, py + 7);
                           break;
                        case 6:
                           this.setPlayerBulletPos(px + 30, py + 7);
                           break;
                        case 7:
                           this.setPlayerBulletPos(px - 13, py + 26);
                           break;
                        case 8:
                           this.setPlayerBulletPos(px - 4, py + 29);
                           break;
                        case 9:
                           this.setPlayerBulletPos(px + 13, py + 26);
                     }
                  }
                  break;
               // Slot 1 fires only when frameCounter is a multiple of 9, placing one bullet with
               // zero velocity well out from the player, between about 45 and 100 units depending
               // on facing. For mode 4 the x offset -53 - 20 - 10 + 4 sums to -79.
               case 1:
                  px = this.actors[0].getOffsetX();
                  py = this.actors[0].getOffsetY();
                  if (frameCounter % 9 == 0) {
                     switch (this.actors[0].getMode()) {
                        case 1:
                           this.setPlayerBullet((byte) 1, (byte) 7, px - 62, py - 37, 0, 0);
                           this.startMuzzleFlash((byte) 7, px - 21, py - 11);
                           break;
                        case 2:
                           this.setPlayerBullet((byte) 1, (byte) 1, px + 4 + 2, py - 41 - 5, 0, 0);
                           this.startMuzzleFlash((byte) 1, px + 6, py - 21);
                           break;
                        case 3:
                           this.setPlayerBullet((byte) 1, (byte) 5, px + 62, py - 37, 0, 0);
                           this.startMuzzleFlash((byte) 5, px + 21, py - 11);
                           break;
                        case 4:
                           this.setPlayerBullet((byte) 1, (byte) 3, px - 53 - 20 - 10 + 4, py + 53 - 31, 0, 0);
                           this.startMuzzleFlash((byte) 3, px - 30, py + 7);
                           break;
                        case 6:
                           this.setPlayerBullet((byte) 1, (byte) 2, px + 53 + 20 + 10 - 4, py + 53 - 31, 0, 0);
                           this.startMuzzleFlash((byte) 2, px + 30, py + 7);
                           break;
                        case 7:
                           this.setPlayerBullet((byte) 1, (byte) 6, px - 54 - 3, py + 81, 0, 0);
                           this.startMuzzleFlash((byte) 6, px - 13, py + 26);
                           break;
                        case 8:
                           this.setPlayerBullet((byte) 1, (byte) 0, px - 6 + 2, py - 14 + 96 + 5, 0, 0);
                           this.startMuzzleFlash((byte) 0, px - 4, py + 29);
                           break;
                        case 9:
                           this.setPlayerBullet((byte) 1, (byte) 4, px + 54 + 3, py + 81, 0, 0);
                           this.startMuzzleFlash((byte) 4, px + 13, py + 26);
                     }
                     // Each shot spends one unit. The slot is only given up on a firing frame that
                     // finds the count already at 0, so a count of 3 gives four shots: three that
                     // take it to 2, 1 and 0, and a fourth that finds 0, stores 0 and sets
                     // weaponSlot back to 0.
                     if (this.weaponAmmo[this.weaponSlot] > 0) {
                        --this.weaponAmmo[this.weaponSlot];
                     } else {
                        this.weaponAmmo[this.weaponSlot] = 0;
                        this.weaponSlot = 0;
                     }
                  } else if (this.actorShots[0].getFrameIndex() == this.actorShots[0].getFrameCount() - 1) {
                     this.actorShots[0].visible = false;
                  } else {
                     switch (this.actors[0].getMode()) {
                        case 1:
                           this.setPlayerBulletPos(px - 21, py - 11);
                           break;
                        case 2:
                           this.setPlayerBulletPos(px + 6, py - 21);
                           break;
                        case 3:
                           this.setPlayerBulletPos(px + 21, py - 11);
                           break;
                        case 4:
                           this.setPlayerBulletPos(px - 30, py + 7);
                           break;
                        case 6:
                           this.setPlayerBulletPos(px + 30, py + 7);
                           break;
                        case 7:
                           this.setPlayerBulletPos(px - 13, py + 26);
                           break;
                        case 8:
                           this.setPlayerBulletPos(px - 4, py + 29);
                           break;
                        case 9:
                           this.setPlayerBulletPos(px + 13, py + 26);
                     }
                  }
                  break;
               // Slot 2 fires slow speed-8 bullets on every even frame, spawned farther out than
               // slot 0's: 44 units to the side for modes 4 and 6 instead of 10, and py - 14 + 48
               // = py + 34 below for mode 8.
               case 2:
                  px = this.actors[0].getOffsetX();
                  py = this.actors[0].getOffsetY();
                  if (frameCounter % 2 == 0) {
                     switch (this.actors[0].getMode()) {
                        case 1:
                           speed = (byte) 8;
                           this.setPlayerBullet((byte) 2, (byte) 7, px - 38, py - 37, -(speed * TrigTable.cos(45)) >> 8, -(speed * TrigTable.sin(45)) >> 8);
                           this.startMuzzleFlash((byte) 7, px - 21, py - 11);
                           break;
                        case 2:
                           speed = (byte) 8;
                           this.setPlayerBullet((byte) 2, (byte) 1, px + 4, py - 41, 0, -speed);
                           this.startMuzzleFlash((byte) 1, px + 6, py - 21);
                           break;
                        case 3:
                           speed = (byte) 8;
                           this.setPlayerBullet((byte) 2, (byte) 5, px + 38, py - 37, speed * TrigTable.cos(45) >> 8, -(speed * TrigTable.sin(45)) >> 8);
                           this.startMuzzleFlash((byte) 5, px + 21, py - 11);
                           break;
                        case 4:
                           speed = (byte) 8;
                           this.setPlayerBullet((byte) 2, (byte) 3, px - 24 - 20, py + 1, -speed, 0);
                           this.startMuzzleFlash((byte) 3, px - 30, py + 7);
                           break;
                        case 6:
                           speed = (byte) 8;
                           this.setPlayerBullet((byte) 2, (byte) 2, px + 24 + 20, py + 1, speed, 0);
                           this.startMuzzleFlash((byte) 2, px + 30, py + 7);
                           break;
                        case 7:
                           speed = (byte) 8;
                           this.setPlayerBullet((byte) 2, (byte) 6, px - 30, py + 33, -(speed * TrigTable.cos(45)) >> 8, speed * TrigTable.sin(45) >> 8);
                           this.startMuzzleFlash((byte) 6, px - 13, py + 26);
                           break;
                        case 8:
                           speed = (byte) 8;
                           this.setPlayerBullet((byte) 2, (byte) 0, px - 6, py - 14 + 48, 0, speed);
                           this.startMuzzleFlash((byte) 0, px - 4, py + 29);
                           break;
                        case 9:
                           speed = (byte) 8;
                           this.setPlayerBullet((byte) 2, (byte) 4, px + 30, py + 33, speed * TrigTable.cos(45) >> 8, speed * TrigTable.sin(45) >> 8);
                           this.startMuzzleFlash((byte) 4, px + 13, py + 26);
                     }
                     if (this.weaponAmmo[this.weaponSlot] > 0) {
                        --this.weaponAmmo[this.weaponSlot];
                     } else {
                        this.weaponAmmo[this.weaponSlot] = 0;
                        this.weaponSlot = 0;
                     }
                  } else if (this.actorShots[0].getFrameIndex() == this.actorShots[0].getFrameCount() - 1) {
                     this.actorShots[0].visible = false;
                  } else {
                     switch (this.actors[0].getMode()) {
                        case 1:
                           this.setPlayerBulletPos(px - 21, py - 11);
                           break;
                        case 2:
                           this.setPlayerBulletPos(px + 6, py - 21);
                           break;
                        case 3:
                           this.setPlayerBulletPos(px + 21, py - 11);
                           break;
                        case 4:
                           this.setPlayerBulletPos(px - 30, py + 7);
                           break;
                        case 6:
                           this.setPlayerBulletPos(px + 30, py + 7);
                           break;
                        case 7:
                           this.setPlayerBulletPos(px - 13, py + 26);
                           break;
                        case 8:
                           this.setPlayerBulletPos(px - 4, py + 29);
                           break;
                        case 9:
                           this.setPlayerBulletPos(px + 13, py + 26);
                     }
                  }
                  break;
               // Slot 3 fires speed-25 bullets on every frame. Even frames spend ammo and start
               // the flash; odd frames fire from a second spawn point 6 units away from the first
               // on each moved axis and leave the flash and the ammo untouched.
               case 3:
                  px = this.actors[0].getOffsetX();
                  py = this.actors[0].getOffsetY();
                  int offset;
                  if (frameCounter % 2 == 0) {
                     // offset pulls the diagonal spawn points back toward the player: for mode 1
                     // the even-frame spawn is px - 28 + 3 + 17 = px - 8 and py - 17 - 3 + 17 = py
                     // - 3, and the odd-frame spawn is px - 14, py + 3.
                     offset = 17;
                     switch (this.actors[0].getMode()) {
                        case 1:
                           speed = (byte) 25;
                           this.setPlayerBullet((byte) 3, (byte) 7, px - 28 + 3 + offset, py - 17 - 3 + offset, -(speed * TrigTable.cos(45)) >> 8, -(speed * TrigTable.sin(45)) >> 8);
                           this.startMuzzleFlash((byte) 7, px - 21, py - 11);
                           break;
                        case 2:
                           speed = (byte) 25;
                           this.setPlayerBullet((byte) 3, (byte) 1, px + 10, py - 5, 0, -speed);
                           this.startMuzzleFlash((byte) 1, px + 6, py - 21);
                           break;
                        case 3:
                           speed = (byte) 25;
                           this.setPlayerBullet((byte) 3, (byte) 5, px + 28 - 3 - offset, py - 17 - 3 + offset, speed * TrigTable.cos(45) >> 8, -(speed * TrigTable.sin(45)) >> 8);
                           this.startMuzzleFlash((byte) 5, px + 21, py - 11);
                           break;
                        case 4:
                           speed = (byte) 25;
                           this.setPlayerBullet((byte) 3, (byte) 3, px - 10, py + 3, -speed, 0);
                           this.startMuzzleFlash((byte) 3, px - 30, py + 7);
                           break;
                        case 6:
                           speed = (byte) 25;
                           this.setPlayerBullet((byte) 3, (byte) 2, px + 10, py + 3, speed, 0);
                           this.startMuzzleFlash((byte) 2, px + 30, py + 7);
                           break;
                        case 7:
                           speed = (byte) 25;
                           this.setPlayerBullet((byte) 3, (byte) 6, px - 18 - 3 + offset, py + 29 - 3 - offset, -(speed * TrigTable.cos(45)) >> 8, speed * TrigTable.sin(45) >> 8);
                           this.startMuzzleFlash((byte) 6, px - 13, py + 26);
                           break;
                        case 8:
                           speed = (byte) 25;
                           this.setPlayerBullet((byte) 3, (byte) 0, px - 7, py + 5, 0, speed);
                           this.startMuzzleFlash((byte) 0, px - 4, py + 29);
                           break;
                        case 9:
                           speed = (byte) 25;
                           this.setPlayerBullet((byte) 3, (byte) 4, px + 18 + 3 - offset, py + 29 - 3 - offset, speed * TrigTable.cos(45) >> 8, speed * TrigTable.sin(45) >> 8);
                           this.startMuzzleFlash((byte) 4, px + 13, py + 26);
                     }
                     // Only the even frame of each pair decrements, and every frame fires, so a
                     // count of n yields about 2(n + 1) bullets before weaponSlot returns to 0.
                     if (this.weaponAmmo[this.weaponSlot] > 0) {
                        --this.weaponAmmo[this.weaponSlot];
                     } else {
                        this.weaponAmmo[this.weaponSlot] = 0;
                        this.weaponSlot = 0;
                     }
                  } else {
                     offset = 17;
                     switch (this.actors[0].getMode()) {
                        case 1:
                           speed = (byte) 25;
                           this.setPlayerBullet((byte) 3, (byte) 7, px - 28 - 3 + offset, py - 17 + 3 + offset, -(speed * TrigTable.cos(45)) >> 8, -(speed * TrigTable.sin(45)) >> 8);
                           break;
                        case 2:
                           speed = (byte) 25;
                           this.setPlayerBullet((byte) 3, (byte) 1, px + 4, py - 5, 0, -speed);
                           break;
                        case 3:
                           speed = (byte) 25;
                           this.setPlayerBullet((byte) 3, (byte) 5, px + 28 + 3 - offset, py - 17 + 3 + offset, speed * TrigTable.cos(45) >> 8, -(speed * TrigTable.sin(45)) >> 8);
                           break;
                        case 4:
                           speed = (byte) 25;
                           this.setPlayerBullet((byte) 3, (byte) 3, px - 10, py + 9, -speed, 0);
                           break;
                        case 6:
                           speed = (byte) 25;
                           this.setPlayerBullet((byte) 3, (byte) 2, px + 10, py + 9, speed, 0);
                           break;
                        case 7:
                           speed = (byte) 25;
                           this.setPlayerBullet((byte) 3, (byte) 6, px - 18 + 3 + offset, py + 29 + 3 - offset, -(speed * TrigTable.cos(45)) >> 8, speed * TrigTable.sin(45) >> 8);
                           break;
                        case 8:
                           speed = (byte) 25;
                           this.setPlayerBullet((byte) 3, (byte) 0, px - 1, py + 5, 0, speed);
                           break;
                        case 9:
                           speed = (byte) 25;
                           this.setPlayerBullet((byte) 3, (byte) 4, px + 18 - 3 - offset, py + 29 + 3 - offset, speed * TrigTable.cos(45) >> 8, speed * TrigTable.sin(45) >> 8);
                     }
                  }
                  break;
               // Slot 4 fires a fan of four speed-25 bullets on each even frame at base + 60, +
               // 40, + 20 and + 0, a 60-wide spread centred on the facing. For mode 6 the angles
               // are 30, 10, -10 and -30 around 0; for mode 2 they run from 300 down to 240 around
               // 270.
               case 4:
                  px = this.actors[0].getOffsetX();
                  py = this.actors[0].getOffsetY();
                  if (frameCounter % 2 == 0) {
                     switch (this.actors[0].getMode()) {
                        case 1:
                           byte spreadUpLeft = 25;

                           for (int i = 3; i >= 0; --i) {
                              // The angle's cos and sin are multiplied by 25 and shifted right by
                              // 8, the same fixed-point scaling as the single shots, and all four
                              // bullets start from one spawn point.
                              this.setPlayerBullet((byte) 4, (byte) 7, px - 10, py, TrigTable.cos(195 + i * 20) * spreadUpLeft >> 8, TrigTable.sin(195 + i * 20) * spreadUpLeft >> 8);
                           }

                           this.startMuzzleFlash((byte) 7, px - 21, py - 11);
                           break;
                        case 2:
                           byte spreadUp = 25;

                           for (int i = 3; i >= 0; --i) {
                              this.setPlayerBullet((byte) 4, (byte) 1, px + 6, py - 5, TrigTable.cos(240 + i * 20) * spreadUp >> 8, TrigTable.sin(240 + i * 20) * spreadUp >> 8);
                           }

                           this.startMuzzleFlash((byte) 1, px + 6, py - 21);
                           break;
                        case 3:
                           byte spreadUpRight = 25;

                           for (int i = 3; i >= 0; --i) {
                              this.setPlayerBullet((byte) 4, (byte) 5, px + 10, py, TrigTable.cos(285 + i * 20) * spreadUpRight >> 8, TrigTable.sin(285 + i * 20) * spreadUpRight >> 8);
                           }

                           this.startMuzzleFlash((byte) 5, px + 21, py - 11);
                           break;
                        case 4:
                           byte spreadLeft = 25;

                           for (int i = 3; i >= 0; --i) {
                              this.setPlayerBullet((byte) 4, (byte) 3, px - 10, py + 5, TrigTable.cos(150 + i * 20) * spreadLeft >> 8, TrigTable.sin(150 + i * 20) * spreadLeft >> 8);
                           }

                           this.startMuzzleFlash((byte) 3, px - 30, py + 7);
                           break;
                        case 6:
                           byte spreadRight = 25;

                           for (int i = 3; i >= 0; --i) {
                              this.setPlayerBullet((byte) 4, (byte) 2, px + 10, py + 5, TrigTable.cos(-30 + i * 20) * spreadRight >> 8, TrigTable.sin(-30 + i * 20) * spreadRight >> 8);
                           }

                           this.startMuzzleFlash((byte) 2, px + 30, py + 7);
                           break;
                        case 7:
                           byte spreadDownLeft = 25;

                           for (int i = 3; i >= 0; --i) {
                              this.setPlayerBullet((byte) 4, (byte) 6, px, py + 10, TrigTable.cos(105 + i * 20) * spreadDownLeft >> 8, TrigTable.sin(105 + i * 20) * spreadDownLeft >> 8);
                           }

                           this.startMuzzleFlash((byte) 6, px - 13, py + 26);
                           break;
                        case 8:
                           byte spreadDown = 25;

                           for (int i = 3; i >= 0; --i) {
                              this.setPlayerBullet((byte) 4, (byte) 0, px - 4, py + 5, TrigTable.cos(60 + i * 20) * spreadDown >> 8, TrigTable.sin(60 + i * 20) * spreadDown >> 8);
                           }

                           this.startMuzzleFlash((byte) 0, px - 4, py + 29);
                           break;
                        case 9:
                           byte spreadDownRight = 25;

                           for (int i = 3; i >= 0; --i) {
                              this.setPlayerBullet((byte) 4, (byte) 4, px, py + 10, TrigTable.cos(15 + i * 20) * spreadDownRight >> 8, TrigTable.sin(15 + i * 20) * spreadDownRight >> 8);
                           }

                           this.startMuzzleFlash((byte) 4, px + 13, py + 26);
                     }

                     // A volley costs 4, one per bullet, but any positive count pays for it, so a
                     // count of 2 fires a full volley and leaves -2. The next volley finds a count
                     // that is not positive, stores 0 and returns weaponSlot to 0.
                     if (this.weaponAmmo[this.weaponSlot] > 0) {
                        this.weaponAmmo[this.weaponSlot] -= 4;
                     } else {
                        this.weaponAmmo[this.weaponSlot] = 0;
                        this.weaponSlot = 0;
                     }
                  } else if (this.actorShots[0].getFrameIndex() == this.actorShots[0].getFrameCount() - 1) {
                     this.actorShots[0].visible = false;
                  } else {
                     switch (this.actors[0].getMode()) {
                        case 1:
                           this.setPlayerBulletPos(px - 21, py - 11);
                           break;
                        case 2:
                           this.setPlayerBulletPos(px + 6, py - 21);
                           break;
                        case 3:
                           this.setPlayerBulletPos(px + 21, py - 11);
                           break;
                        case 4:
                           this.setPlayerBulletPos(px - 30, py + 7);
                           break;
                        case 6:
                           this.setPlayerBulletPos(px + 30, py + 7);
                           break;
                        case 7:
                           this.setPlayerBulletPos(px - 13, py + 26);
                           break;
                        case 8:
                           this.setPlayerBulletPos(px - 4, py + 29);
                           break;
                        case 9:
                           this.setPlayerBulletPos(px + 13, py + 26);
                     }
                  }
            }

            // Same throw entry as in stance 0, from the stance-1 offsets: 1 goes to 2 and 4 goes
            // to 5, so frame 40 becomes 41.
            if (this.wasPressed(1) && this.bombShot.state == 0) {
               this.actors[0].dirX = 2;
               switch (this.actors[0].getAnimation()) {
                  case 1:
                     this.actors[0].setAnimation(2);
                     break;
                  case 4:
                     this.actors[0].setAnimation(5);
                     break;
                  case 10:
                     this.actors[0].setAnimation(11);
                     break;
                  case 13:
                     this.actors[0].setAnimation(14);
                     break;
                  case 19:
                     this.actors[0].setAnimation(20);
                     break;
                  case 22:
                     this.actors[0].setAnimation(23);
                     break;
                  case 28:
                     this.actors[0].setAnimation(29);
                     break;
                  case 31:
                     this.actors[0].setAnimation(32);
                     break;
                  case 37:
                     this.actors[0].setAnimation(38);
                     break;
                  case 40:
                     this.actors[0].setAnimation(41);
                     break;
                  case 46:
                     this.actors[0].setAnimation(47);
                     break;
                  case 49:
                     this.actors[0].setAnimation(50);
                     break;
                  case 55:
                     this.actors[0].setAnimation(56);
                     break;
                  case 58:
                     this.actors[0].setAnimation(59);
                     break;
                  case 64:
                     this.actors[0].setAnimation(65);
                     break;
                  case 67:
                     this.actors[0].setAnimation(68);
               }
            }
            this.checkDoubleTaps();
            break;
         // The throw keeps the current frame index in i so that a direction change below can swap
         // to another block's throw frame at the same point of the animation.
         case 2:
            this.actorShots[0].visible = false;
            int i;
            // The bomb leaves on the third-from-last frame of the throw: the player returns to the
            // stance it came from, offset 1 if visible is set and offset 0 otherwise, in the block
            // for its current facing, and spawnBomb gets bombShot.speed as speed along that
            // facing.
            if ((i = this.actors[0].getFrameIndex()) == this.actors[0].getFrameCount() - 3) {
               switch (this.actors[0].getMode()) {
                  case 1:
                     if (this.actors[0].visible) {
                        this.actors[0].dirX = 1;
                        this.actors[0].setAnimation(64);
                     } else {
                        this.actors[0].dirX = 0;
                        this.actors[0].setAnimation(63);
                     }

                     // Spawn points are offset from the player by facing: 12 units to the side for
                     // modes 4 and 6, 8 for modes 7 and 9, 5 for the others, and always 5 units
                     // up.
                     this.spawnBomb(this.actors[0].getOffsetX() + 5, this.actors[0].getOffsetY() - 5, -(this.bombShot.speed * TrigTable.cos(45)) >> 8, -(this.bombShot.speed * TrigTable.sin(45)) >> 8);
                     break;
                  case 2:
                     if (this.actors[0].visible) {
                        this.actors[0].dirX = 1;
                        this.actors[0].setAnimation(10);
                     } else {
                        this.actors[0].dirX = 0;
                        this.actors[0].setAnimation(9);
                     }

                     this.spawnBomb(this.actors[0].getOffsetX() - 5, this.actors[0].getOffsetY() - 5, 0, -this.bombShot.speed);
                     break;
                  case 3:
                     if (this.actors[0].visible) {
                        this.actors[0].dirX = 1;
                        this.actors[0].setAnimation(46);
                     } else {
                        this.actors[0].dirX = 0;
                        this.actors[0].setAnimation(45);
                     }

                     this.spawnBomb(this.actors[0].getOffsetX() - 5, this.actors[0].getOffsetY() - 5, this.bombShot.speed * TrigTable.cos(45) >> 8, -(this.bombShot.speed * TrigTable.sin(45)) >> 8);
                     break;
                  case 4:
                     if (this.actors[0].visible) {
                        this.actors[0].dirX = 1;
                        this.actors[0].setAnimation(28);
                     } else {
                        this.actors[0].dirX = 0;
                        this.actors[0].setAnimation(27);
                     }

                     this.spawnBomb(this.actors[0].getOffsetX() - 12, this.actors[0].getOffsetY() - 5, -this.bombShot.speed, 0);
                     break;
                  case 6:
                     if (this.actors[0].visible) {
                        this.actors[0].dirX = 1;
                        this.actors[0].setAnimation(19);
                     } else {
                        this.actors[0].dirX = 0;
                        this.actors[0].setAnimation(18);
                     }

                     this.spawnBomb(this.actors[0].getOffsetX() + 12, this.actors[0].getOffsetY() - 5, this.bombShot.speed, 0);
                     break;
                  case 7:
                     if (this.actors[0].visible) {
                        this.actors[0].dirX = 1;
                        this.actors[0].setAnimation(55);
                     } else {
                        this.actors[0].dirX = 0;
                        this.actors[0].setAnimation(54);
                     }

                     this.spawnBomb(this.actors[0].getOffsetX() - 8, this.actors[0].getOffsetY() - 5, -(this.bombShot.speed * TrigTable.cos(45)) >> 8, this.bombShot.speed * TrigTable.sin(45) >> 8);
                     break;
                  case 8:
                     if (this.actors[0].visible) {
                        this.actors[0].dirX = 1;
                        this.actors[0].setAnimation(1);
                     } else {
                        this.actors[0].dirX = 0;
                        this.actors[0].setAnimation(0);
                     }

                     this.spawnBomb(this.actors[0].getOffsetX() + 5, this.actors[0].getOffsetY() - 5, 0, this.bombShot.speed);
                     break;
                  case 9:
                     if (this.actors[0].visible) {
                        this.actors[0].dirX = 1;
                        this.actors[0].setAnimation(37);
                     } else {
                        this.actors[0].dirX = 0;
                        this.actors[0].setAnimation(36);
                     }

                     this.spawnBomb(this.actors[0].getOffsetX() + 8, this.actors[0].getOffsetY() - 5, this.bombShot.speed * TrigTable.cos(45) >> 8, this.bombShot.speed * TrigTable.sin(45) >> 8);
               }
            } else {
               // Before release, a tap turns the player to a new facing while the throw continues.
               // The step is speed along one axis, or speed * sin(45) >> 8 on both axes
               // for a diagonal. clampTargetInLevel limits it, the offset-5 throw frame of the new
               // block is set, index i is restored, and that direction's collision check runs.
               // tickKeysDown keeps the code of the tap.
               if (this.isDown(8192) || this.isDown(256)) {
                  tickKeysDown = 8192;
                  this.actors[0].setMode((byte) 8);
                  this.actors[0].stepY = this.actors[0].speed;
                  this.levelScene.clampTargetInLevel(0, 0, this.actors[0].stepY, 0);
                  this.actors[0].setAnimation(5);
                  this.actors[0].setFrameIndex(i);
                  this.levelScene.resolveSolidX(0, (byte) 0, (byte) 1);
               }

               // Vertical taps set only stepY and horizontal taps only stepX, so a vertical tap
               // keeps any horizontal step set earlier and the other way round.
               if (this.isDown(4096) || this.isDown(4)) {
                  tickKeysDown = 4096;
                  this.actors[0].setMode((byte) 2);
                  this.actors[0].stepY = -this.actors[0].speed;
                  this.levelScene.clampTargetInLevel(0, 0, this.actors[0].stepY, 0);
                  this.actors[0].setAnimation(14);
                  this.actors[0].setFrameIndex(i);
                  this.levelScene.resolveSolidY(0, 0, 1);
               }

               if (this.isDown(32768) || this.isDown(64)) {
                  tickKeysDown = 32768;
                  this.actors[0].setMode((byte) 6);
                  this.actors[0].stepX = this.actors[0].speed;
                  this.levelScene.clampTargetInLevel(0, this.actors[0].stepX, 0, 0);
                  this.actors[0].setAnimation(23);
                  this.actors[0].setFrameIndex(i);
                  this.levelScene.resolveSolidXLeft(0, 0, 1);
               }

               if (this.isDown(16384) || this.isDown(16)) {
                  tickKeysDown = 16384;
                  this.actors[0].setMode((byte) 4);
                  this.actors[0].stepX = -this.actors[0].speed;
                  this.levelScene.clampTargetInLevel(0, this.actors[0].stepX, 0, 0);
                  this.actors[0].setAnimation(32);
                  this.actors[0].setFrameIndex(i);
                  this.levelScene.resolveSolidYUp(0, 0, 1);
               }

               // Taps are tested in a fixed order and are not exclusive: if several arrive on one
               // frame, the last matching block decides mode and frame, while stepX and stepY each
               // keep the last value written to them.
               if (this.isDown(512)) {
                  tickKeysDown = 512;
                  this.actors[0].setMode((byte) 9);
                  // Mode 9 is positive on both axes; the other diagonals differ only in which axis
                  // is negated.
                  this.actors[0].stepX = this.actors[0].speed * TrigTable.sin(45) >> 8;
                  this.actors[0].stepY = this.actors[0].speed * TrigTable.sin(45) >> 8;
                  this.levelScene.clampTargetInLevel(0, this.actors[0].stepX, this.actors[0].stepY, 0);
                  this.actors[0].setAnimation(41);
                  this.actors[0].setFrameIndex(i);
                  this.levelScene.alignToSolidTop(0, 1);
               }

               if (this.isDown(8)) {
                  tickKeysDown = 8;
                  this.actors[0].setMode((byte) 3);
                  this.actors[0].stepX = this.actors[0].speed * TrigTable.sin(45) >> 8;
                  // The negative axis is computed as -(h * s) >> 8, which rounds toward negative
                  // infinity, so it can be one larger in magnitude than the positive axis of the
                  // same diagonal.
                  this.actors[0].stepY = -(this.actors[0].speed * TrigTable.sin(45)) >> 8;
                  this.levelScene.clampTargetInLevel(0, this.actors[0].stepX, this.actors[0].stepY, 0);
                  this.actors[0].setAnimation(50);
                  this.actors[0].setFrameIndex(i);
                  this.levelScene.alignToSolidLeft(0, 1);
               }

               if (this.isDown(128)) {
                  tickKeysDown = 128;
                  this.actors[0].setMode((byte) 7);
                  this.actors[0].stepX = -(this.actors[0].speed * TrigTable.sin(45)) >> 8;
                  this.actors[0].stepY = this.actors[0].speed * TrigTable.sin(45) >> 8;
                  this.levelScene.clampTargetInLevel(0, this.actors[0].stepX, this.actors[0].stepY, 0);
                  this.actors[0].setAnimation(59);
                  this.actors[0].setFrameIndex(i);
                  this.levelScene.alignToSolidBottom(0, 1);
               }

               if (this.isDown(2)) {
                  tickKeysDown = 2;
                  this.actors[0].setMode((byte) 1);
                  this.actors[0].stepX = -(this.actors[0].speed * TrigTable.sin(45)) >> 8;
                  this.actors[0].stepY = -(this.actors[0].speed * TrigTable.sin(45)) >> 8;
                  this.levelScene.clampTargetInLevel(0, this.actors[0].stepX, this.actors[0].stepY, 0);
                  this.actors[0].setAnimation(68);
                  this.actors[0].setFrameIndex(i);
                  this.levelScene.alignToSolidRight(0, 1);
               }

               // Releasing a key zeroes the step on that key's axis, both axes for a diagonal, and
               // shows the offset-2 throw frame of that key's block, again restoring index i. The
               // block follows the released key, not the current facing.
               if (this.wasReleased(8192) || this.wasReleased(256)) {
                  this.actors[0].stepY = 0;
                  this.actors[0].setAnimation(2);
                  this.actors[0].setFrameIndex(i);
               }

               if (this.wasReleased(4096) || this.wasReleased(4)) {
                  this.actors[0].stepY = 0;
                  this.actors[0].setAnimation(11);
                  this.actors[0].setFrameIndex(i);
               }

               if (this.wasReleased(32768) || this.wasReleased(64)) {
                  this.actors[0].stepX = 0;
                  this.actors[0].setAnimation(20);
                  this.actors[0].setFrameIndex(i);
               }

               if (this.wasReleased(16384) || this.wasReleased(16)) {
                  this.actors[0].stepX = 0;
                  this.actors[0].setAnimation(29);
                  this.actors[0].setFrameIndex(i);
               }

               if (this.wasReleased(512)) {
                  this.actors[0].stepX = 0;
                  this.actors[0].stepY = 0;
                  this.actors[0].setAnimation(38);
                  this.actors[0].setFrameIndex(i);
               }

               if (this.wasReleased(8)) {
                  this.actors[0].stepX = 0;
                  this.actors[0].stepY = 0;
                  this.actors[0].setAnimation(47);
                  this.actors[0].setFrameIndex(i);
               }

               if (this.wasReleased(128)) {
                  this.actors[0].stepX = 0;
                  this.actors[0].stepY = 0;
                  this.actors[0].setAnimation(56);
                  this.actors[0].setFrameIndex(i);
               }

               if (this.wasReleased(2)) {
                  this.actors[0].stepX = 0;
                  this.actors[0].stepY = 0;
                  this.actors[0].setAnimation(65);
                  this.actors[0].setFrameIndex(i);
               }
            }
            break;
         // Timed move on the offset-6 frames. Each frame the player steps twice speed along
         // the facing, with diagonals using >> 7 to double the >> 8 scaling, and the same clamp
         // and collision check as in the throw. Only on the animation's last frame does dirX
         // change, back to stance offset 1 or 0 chosen by visible. Any frame other than the eight
         // listed does nothing here.
         case 3:
            this.actorShots[0].visible = false;
            switch (this.actors[0].getAnimation()) {
               case 6:
                  this.actors[0].setMode((byte) 8);
                  // speed << 1 doubles the step; speed 4 gives a y step of 8.
                  this.actors[0].stepY = this.actors[0].speed << 1;
                  this.levelScene.clampTargetInLevel(0, 0, this.actors[0].stepY, 0);
                  this.levelScene.resolveSolidX(0, (byte) 0, (byte) 1);
                  if (this.actors[0].visible) {
                     if (this.actors[0].getFrameIndex() == this.actors[0].getFrameCount() - 1) {
                        this.actors[0].dirX = 1;
                        this.actors[0].setAnimation(1);
                     }
                  } else if (this.actors[0].getFrameIndex() == this.actors[0].getFrameCount() - 1) {
                     this.actors[0].dirX = 0;
                     this.actors[0].setAnimation(0);
                  }
                  break;
               case 15:
                  this.actors[0].setMode((byte) 2);
                  this.actors[0].stepY = -(this.actors[0].speed << 1);
                  this.levelScene.clampTargetInLevel(0, 0, this.actors[0].stepY, 0);
                  this.levelScene.resolveSolidY(0, 0, 1);
                  if (this.actors[0].visible) {
                     if (this.actors[0].getFrameIndex() == this.actors[0].getFrameCount() - 1) {
                        this.actors[0].dirX = 1;
                        this.actors[0].setAnimation(10);
                     }
                  } else if (this.actors[0].getFrameIndex() == this.actors[0].getFrameCount() - 1) {
                     this.actors[0].dirX = 0;
                     this.actors[0].setAnimation(9);
                  }
                  break;
               case 24:
                  this.actors[0].setMode((byte) 6);
                  this.actors[0].stepX = this.actors[0].speed << 1;
                  this.levelScene.clampTargetInLevel(0, this.actors[0].stepX, 0, 0);
                  this.levelScene.resolveSolidXLeft(0, 0, 1);
                  if (this.actors[0].visible) {
                     if (this.actors[0].getFrameIndex() == this.actors[0].getFrameCount() - 1) {
                        this.actors[0].dirX = 1;
                        this.actors[0].setAnimation(19);
                     }
                  } else if (this.actors[0].getFrameIndex() == this.actors[0].getFrameCount() - 1) {
                     this.actors[0].dirX = 0;
                     this.actors[0].setAnimation(18);
                  }
                  break;
               case 33:
                  this.actors[0].setMode((byte) 4);
                  this.actors[0].stepX = -(this.actors[0].speed << 1);
                  this.levelScene.clampTargetInLevel(0, this.actors[0].stepX, 0, 0);
                  this.levelScene.resolveSolidYUp(0, 0, 1);
                  if (this.actors[0].visible) {
                     if (this.actors[0].getFrameIndex() == this.actors[0].getFrameCount() - 1) {
                        this.actors[0].dirX = 1;
                        this.actors[0].setAnimation(28);
                     }
                  } else if (this.actors[0].getFrameIndex() == this.actors[0].getFrameCount() - 1) {
                     this.actors[0].dirX = 0;
                     this.actors[0].setAnimation(27);
                  }
                  break;
               case 42:
                  this.actors[0].setMode((byte) 9);
                  this.actors[0].stepX = this.actors[0].speed * TrigTable.sin(45) >> 7;
                  this.actors[0].stepY = this.actors[0].speed * TrigTable.sin(45) >> 7;
                  this.levelScene.clampTargetInLevel(0, this.actors[0].stepX, this.actors[0].stepY, 0);
                  this.levelScene.alignToSolidTop(0, 1);
                  if (this.actors[0].visible) {
                     if (this.actors[0].getFrameIndex() == this.actors[0].getFrameCount() - 1) {
                        this.actors[0].dirX = 1;
                        this.actors[0].setAnimation(37);
                     }
                  } else if (this.actors[0].getFrameIndex() == this.actors[0].getFrameCount() - 1) {
                     this.actors[0].dirX = 0;
                     this.actors[0].setAnimation(36);
                  }
                  break;
               case 51:
                  this.actors[0].setMode((byte) 3);
                  this.actors[0].stepX = this.actors[0].speed * TrigTable.sin(45) >> 7;
                  this.actors[0].stepY = -(this.actors[0].speed * TrigTable.sin(45)) >> 7;
                  this.levelScene.clampTargetInLevel(0, this.actors[0].stepX, this.actors[0].stepY, 0);
                  this.levelScene.alignToSolidLeft(0, 1);
                  if (this.actors[0].visible) {
                     if (this.actors[0].getFrameIndex() == this.actors[0].getFrameCount() - 1) {
                        this.actors[0].dirX = 1;
                        this.actors[0].setAnimation(46);
                     }
                  } else if (this.actors[0].getFrameIndex() == this.actors[0].getFrameCount() - 1) {
                     this.actors[0].dirX = 0;
                     this.actors[0].setAnimation(45);
                  }
                  break;
               case 60:
                  this.actors[0].setMode((byte) 7);
                  this.actors[0].stepX = -(this.actors[0].speed * TrigTable.sin(45)) >> 7;
                  this.actors[0].stepY = this.actors[0].speed * TrigTable.sin(45) >> 7;
                  this.levelScene.clampTargetInLevel(0, this.actors[0].stepX, this.actors[0].stepY, 0);
                  this.levelScene.alignToSolidBottom(0, 1);
                  if (this.actors[0].visible) {
                     if (this.actors[0].getFrameIndex() == this.actors[0].getFrameCount() - 1) {
                        this.actors[0].dirX = 1;
                        this.actors[0].setAnimation(55);
                     }
                  } else if (this.actors[0].getFrameIndex() == this.actors[0].getFrameCount() - 1) {
                     this.actors[0].dirX = 0;
                     this.actors[0].setAnimation(54);
                  }
                  break;
               case 69:
                  this.actors[0].setMode((byte) 1);
                  this.actors[0].stepX = -(this.actors[0].speed * TrigTable.sin(45)) >> 7;
                  this.actors[0].stepY = -(this.actors[0].speed * TrigTable.sin(45)) >> 7;
                  this.levelScene.clampTargetInLevel(0, this.actors[0].stepX, this.actors[0].stepY, 0);
                  this.levelScene.alignToSolidRight(0, 1);
                  if (this.actors[0].visible) {
                     if (this.actors[0].getFrameIndex() == this.actors[0].getFrameCount() - 1) {
                        this.actors[0].dirX = 1;
                        this.actors[0].setAnimation(64);
                     }
                  } else if (this.actors[0].getFrameIndex() == this.actors[0].getFrameCount() - 1) {
                     this.actors[0].dirX = 0;
                     this.actors[0].setAnimation(63);
                  }
            }
            break;
         // Hit stagger. While armor is positive it drops by one per frame and the player shifts
         // one unit left on even frames and right on odd ones, a shake that cancels over each pair
         // of frames.
         case 4:
            this.actorShots[0].visible = false;
            if (this.actors[0].armor > 0) {
               --this.actors[0].armor;
               if (frameCounter % 2 == 0) {
                  this.actors[0].setOffset(this.actors[0].getOffsetX() - 1, this.actors[0].getOffsetY());
               } else {
                  this.actors[0].setOffset(this.actors[0].getOffsetX() + 1, this.actors[0].getOffsetY());
               }

               this.checkDoubleTaps();
            } else {
               // When armor reaches 0, the state startHeroStagger saved in rage picks the stance to
               // restore: 1 gives the offset-1 frames and dirX 1, any other value the offset-0
               // frames and dirX 0.
               if (this.actors[0].rage == 1) {
                  this.restoreStanceFrames((byte) 1, (byte) 10, (byte) 19, (byte) 28, (byte) 37, (byte) 46, (byte) 55, (byte) 64);
                  this.actors[0].dirX = 1;
               } else {
                  this.restoreStanceFrames((byte) 0, (byte) 9, (byte) 18, (byte) 27, (byte) 36, (byte) 45, (byte) 54, (byte) 63);
                  this.actors[0].dirX = 0;
               }

               // The invulnerable block after the switch runs on this same frame and takes armor
               // straight to 5, so six decrements happen before invulnerable clears on the seventh
               // pass.
               this.actors[0].armor = 6;
               this.invulnerable = true;
            }
            break;
         // Death. The player stays in this state until its animation reaches the last frame; then
         // rebuildBackBuffer runs and the static phase becomes 12.
         case 5:
            this.actorShots[0].visible = false;
            if (this.actors[0].getFrameIndex() == this.actors[0].getFrameCount() - 1) {
               this.rebuildBackBuffer();
               phase = 12;
            }
      }

      // Cycle to the next weapon slot that still has ammo, falling back to slot 0.
      if (this.wasPressed(2048)) {
         // This runs on any frame the key reads as held, in every state. Example from slot 1 with
         // weaponAmmo {any, 0, 0, 5, 0}: weaponSlot becomes 2, slot 2 is empty so weaponSlot is zeroed
         // and the scan moves on, slot 3 has ammo so weaponSlot ends at 3. If slots 2 to 4 were all
         // empty it would end at 0, and from slot 4 the else branch goes straight to 0.
         if (this.weaponSlot < 4) {
            ++this.weaponSlot;
            int slot = this.weaponSlot;

            while (true) {
               if (slot > 4) {
                  break;
               }

               // Any non-zero count selects the slot, including a negative one left by a slot-4
               // volley.
               if (this.weaponAmmo[slot] != 0) {
                  this.weaponSlot = (byte) slot;
                  break;
               }

               this.weaponSlot = 0;
               ++slot;
            }
         } else {
            this.weaponSlot = 0;
         }
      }

      // Shares actors[0].armor with the stagger: started by the dirX 4 branch, it counts armor
      // down once per frame, shows the hero (invincible) on even frames only, so it blinks, and
      // shows it again and clears invulnerable when armor is found at 0.
      if (this.invulnerable) {
         if (this.actors[0].armor > 0) {
            --this.actors[0].armor;
            if (frameCounter % 2 == 0) {
               this.actors[0].invincible = true;
            } else {
               this.actors[0].invincible = false;
            }
         } else {
            this.invulnerable = false;
            this.actors[0].invincible = true;
         }
      }

      // previousHealth holds the health from before the last hit, set in the contact loop below, and
      // drains 10 per frame toward health: after a front hit from 300 it reads 290, 280 and so on,
      // reaching 250 in five frames, and a side hit takes ten.
      if (this.actors[0].previousHealth > this.actors[0].health) {
         this.actors[0].previousHealth -= 10;
      }

      // nextFrame runs after every state branch, so their frame-index tests above compared the index
      // as it stood before this frame's nextFrame call.
      this.actors[0].nextFrame();
      if (!this.missionSelected) {
          levelScene.followTarget(0, (byte) 0, (byte) 2, currentLevel);
      } else {
          levelScene.followTarget(0, (byte) 0, (byte) 2, selectedMission);
      }

      // Contact with every other actor, chosen by its dirY type, tests the player's current offset
      // against that actor's hit box 1. Type 1 only blocks: when its dirX is 1 the player's last
      // step (stepX, stepY) is undone. Types 3 and 4 also undo the step first, and a hit counts
      // only if the player still overlaps afterwards. Overlaps with several actors are each
      // handled, so damage can stack in one call.
      for (int idx = 1; idx < this.actorCount; ++idx) {
         switch (this.actors[idx].dirY) {
            case 1:
               if (this.actors[idx].dirX == 1 && this.actors[0].overlaps(this.actors[0].getOffsetX(), this.actors[0].getOffsetY(), this.actors[idx].getBoundX(this.actors[idx].getOffsetX(), 1), this.actors[idx].getBoundY(this.actors[idx].getOffsetY(), 1), this.actors[idx].getHitWidth(1), this.actors[idx].getHitHeight(1), 1, 1)) {
                  this.actors[0].move(-this.actors[0].stepX, -this.actors[0].stepY);
               }
               break;
            case 3:
               if (this.actors[idx].dirX < 10 && this.actors[0].overlaps(this.actors[0].getOffsetX(), this.actors[0].getOffsetY(), this.actors[idx].getBoundX(this.actors[idx].getOffsetX(), 1), this.actors[idx].getBoundY(this.actors[idx].getOffsetY(), 1), this.actors[idx].getHitWidth(1), this.actors[idx].getHitHeight(1), 1, 1)) {
                  this.actors[0].move(-this.actors[0].stepX, -this.actors[0].stepY);
                  if (this.actors[0].overlaps(this.actors[0].getOffsetX(), this.actors[0].getOffsetY(), this.actors[idx].getBoundX(this.actors[idx].getOffsetX(), 1), this.actors[idx].getBoundY(this.actors[idx].getOffsetY(), 1), this.actors[idx].getHitWidth(1), this.actors[idx].getHitHeight(1), 1, 1)) {
                     // The player is pushed by the other actor's own step plus one on each axis,
                     // previousHealth keeps the old health for the drain above, heavyContactDamage is subtracted
                     // and the stagger starts. At health 0 or below, setHeroDeathFrame runs and death
                     // starts instead: from 100, one hit leaves 50 and dirX 4, and a second leaves
                     // 0 and dirX 5.
                     this.actors[0].move(this.actors[idx].stepX + 1, this.actors[idx].stepY + 1);
                     this.actors[0].previousHealth = this.actors[0].health;
                     this.actors[0].health -= this.heavyContactDamage;
                     this.startHeroStagger();
                     this.actors[0].dirX = 4;
                     if (this.actors[0].health <= 0) {
                        this.setHeroDeathFrame();
                        this.actors[0].dirX = 5;
                     }
                  }
               }
               break;
            case 4:
               // Type 4 counts only when its moveX is 0, 2 or 4 and its dirX is below 10. The push
               // adds one on y only and bossContactDamage is subtracted, so from 150 one hit leaves 50
               // and a second ends in the death state.
               if ((this.actors[idx].moveX == 0 || this.actors[idx].moveX == 2 || this.actors[idx].moveX == 4) && this.actors[idx].dirX < 10 && this.actors[0].overlaps(this.actors[0].getOffsetX(), this.actors[0].getOffsetY(), this.actors[idx].getBoundX(this.actors[idx].getOffsetX(), 1), this.actors[idx].getBoundY(this.actors[idx].getOffsetY(), 1), this.actors[idx].getHitWidth(1), this.actors[idx].getHitHeight(1), 1, 1)) {
                  this.actors[0].move(-this.actors[0].stepX, -this.actors[0].stepY);
                  if (this.actors[0].overlaps(this.actors[0].getOffsetX(), this.actors[0].getOffsetY(), this.actors[idx].getBoundX(this.actors[idx].getOffsetX(), 1), this.actors[idx].getBoundY(this.actors[idx].getOffsetY(), 1), this.actors[idx].getHitWidth(1), this.actors[idx].getHitHeight(1), 1, 1)) {
                     this.actors[0].move(this.actors[idx].stepX, this.actors[idx].stepY + 1);
                     this.actors[0].previousHealth = this.actors[0].health;
                     this.actors[0].health -= this.bossContactDamage;
                     this.startHeroStagger();
                     this.actors[0].dirX = 4;
                     if (this.actors[0].health <= 0) {
                        this.setHeroDeathFrame();
                        this.actors[0].dirX = 5;
                     }
                  }
               }
         }
      }

   }

    /*
     * Runs the player's side of combat on a game canvas. Key input picks animation frames and
     * velocities for the player actor in actors[0], and passes the motion to the collision map. A
     * second press of the same direction within a short window starts a special move. Shots sit in the
     * actorShots pool: slot 0 holds one shot that is placed directly, and slots 1 onward are spawned
     * from templates, moved, tested against the other actors and freed when they are spent or leave
     * the view. A single bomb follows a fixed arc and bursts into five effects taken from the effects
     * pool. Hits add to the static shotScore and lower actor hit points.
     */
    /*
     * The static fields such as shotScore and grenadeCount are shared by every instance, while the pools and
     * the input timers belong to each canvas.
     */
    private int splashTimer;
    private int winTimer;
    private int idleIndex;
    /**
     * Per-step values passed to advance while the bomb flies, indexed by bombShot.arcStep from 0 to 8. Hit
     * tests start at index 5, and reaching index 8 ends the arc.
     * Nine signed step values. Negative and positive entries let the same table move something in
     * both directions.
     */
    private static final byte[] jumpSpeeds = {
        -10, -5, 0, 10, 15, 20, -5, 0, 5
    };

    /**
     * Saves the actor's current state and frame in its rage and action and sets its armor to
     * 4, so the pose can later be restored. It then picks the first frame of a nine-frame band
     * chosen by kind: kind 8 gives 7, kind 2 gives 16, and so on in steps of 9 up to kind 1, which
     * gives 70. Kind 5 and any unlisted kind leave the frame as it is.
     */
    private void startHeroStagger()
    {
        actors[0].rage = actors[0].dirX;
        actors[0].action = (byte) actors[0].getAnimation();
        actors[0].armor = 4;
        switch (actors[0].getMode())
        {
            case 1:
                actors[0].setAnimation(70);
                break;

            case 2:
                actors[0].setAnimation(16);
                return;

            case 3:
                actors[0].setAnimation(52);
                return;

            case 4:
                actors[0].setAnimation(34);
                return;

            case 6:
                actors[0].setAnimation(25);
                return;

            case 7:
                actors[0].setAnimation(61);
                return;

            case 8:
                actors[0].setAnimation(7);
                return;

            case 9:
                actors[0].setAnimation(43);
                return;
        }
    }

    /**
     * Applies the same kind-to-slot order as startHeroStagger, but takes the frames as arguments:
     * kind 8 uses frame1, 2 uses frame2, 6 uses frame3, 4 uses frame4, 9 uses frame5, 3 uses
     * frame6, 7 uses frame7 and 1 uses frame8. Unlisted kinds change nothing.
     */
    private void restoreStanceFrames(byte frame1, byte frame2, byte frame3, byte frame4, byte frame5, byte frame6, byte frame7, byte frame8)
    {
        switch (actors[0].getMode())
        {
            case 1:
                actors[0].setAnimation(frame8);
                break;

            case 2:
                actors[0].setAnimation(frame2);
                return;

            case 3:
                actors[0].setAnimation(frame6);
                return;

            case 4:
                actors[0].setAnimation(frame4);
                return;

            case 6:
                actors[0].setAnimation(frame3);
                return;

            case 7:
                actors[0].setAnimation(frame7);
                return;

            case 8:
                actors[0].setAnimation(frame1);
                return;

            case 9:
                actors[0].setAnimation(frame5);
                return;
        }
    }

    /**
     * Picks the frame just after the band start used by startHeroStagger (8, 17, … 71) for the same
     * kinds. Unlike startHeroStagger, it does not save the previous state or set armor.
     */
    private void setHeroDeathFrame()
    {
        switch (actors[0].getMode())
        {
            case 1:
                actors[0].setAnimation(71);
                break;

            case 2:
                actors[0].setAnimation(17);
                return;

            case 3:
                actors[0].setAnimation(53);
                return;

            case 4:
                actors[0].setAnimation(35);
                return;

            case 6:
                actors[0].setAnimation(26);
                return;

            case 7:
                actors[0].setAnimation(62);
                return;

            case 8:
                actors[0].setAnimation(8);
                return;

            case 9:
                actors[0].setAnimation(44);
                return;
        }
    }

    /**
     * Renders the map into a fresh screen-sized image and stores the converted result in
     * backBuffer. It then clears failureOptionsShown and sets topBarHeight to -50, so the letterbox bars
     * stay out of sight for five ticks before they close in.
     */
    private void rebuildBackBuffer()
    {
        backBuffer = Image.createImage(screenWidth, screenHeight);
        // The graphics context is taken before the conversion, so backGraphics refers to the image
        // created on the line above.
        backGraphics = backBuffer.getGraphics();
        drawMap(backGraphics);
        backBuffer = ImageLoader.toGrayscale(backBuffer);
        failureOptionsShown = false;
        topBarHeight = -50;
    }

    /**
     * Sets a standing pose for each newly pressed direction group without starting motion. The
     * eight groups are checked in a fixed order, and a later match overwrites the frame and anim of
     * an earlier one, so with several keys pressed the last matching group wins. The anim codes 8, 2, 6, 4, 9,
     * 3, 7, 1 follow the same order as the kinds that restoreStanceFrames matches to frame1 through
     * frame8.
     */
    private void setStanceOnPress(byte frame1, byte frame2, byte frame3, byte frame4, byte frame5, byte frame6, byte frame7, byte frame8)
    {
        if (wasPressed(8192) || wasPressed(256))
        {
            // Groups with two masks clear only one velocity axis, while the single-mask groups
            // below clear both.
            actors[0].stepY = 0;
            actors[0].setAnimation(frame1);
            actors[0].setMode((byte)8);
        }

        if (wasPressed(4096) || wasPressed(4))
        {
            actors[0].stepY = 0;
            actors[0].setAnimation(frame2);
            actors[0].setMode((byte)2);
        }

        if (wasPressed(32768) || wasPressed(64))
        {
            actors[0].stepX = 0;
            actors[0].setAnimation(frame3);
            actors[0].setMode((byte)6);
        }

        if (wasPressed(16384) || wasPressed(16))
        {
            actors[0].stepX = 0;
            actors[0].setAnimation(frame4);
            actors[0].setMode((byte)4);
        }

        if (wasPressed(512))
        {
            actors[0].stepX = 0;
            actors[0].stepY = 0;
            actors[0].setAnimation(frame5);
            actors[0].setMode((byte)9);
        }

        if (wasPressed(8))
        {
            actors[0].stepX = 0;
            actors[0].stepY = 0;
            actors[0].setAnimation(frame6);
            actors[0].setMode((byte)3);
        }

        if (wasPressed(128))
        {
            actors[0].stepX = 0;
            actors[0].stepY = 0;
            actors[0].setAnimation(frame7);
            actors[0].setMode((byte)7);
        }

        if (wasPressed(2))
        {
            actors[0].stepX = 0;
            actors[0].stepY = 0;
            actors[0].setAnimation(frame8);
            actors[0].setMode((byte)1);
        }
    }

    /**
     * Does the same as setStanceOnPress, but tests each mask with wasReleased instead of
     * wasPressed, with the same order, overwrite rule and velocity clearing.
     */
    private void setStanceOnRelease(byte frame1, byte frame2, byte frame3, byte frame4, byte frame5, byte frame6, byte frame7, byte frame8)
    {
        if (wasReleased(8192) || wasReleased(256))
        {
            actors[0].stepY = 0;
            actors[0].setAnimation(frame1);
            actors[0].setMode((byte)8);
        }

        if (wasReleased(4096) || wasReleased(4))
        {
            actors[0].stepY = 0;
            actors[0].setAnimation(frame2);
            actors[0].setMode((byte)2);
        }

        if (wasReleased(32768) || wasReleased(64))
        {
            actors[0].stepX = 0;
            actors[0].setAnimation(frame3);
            actors[0].setMode((byte)6);
        }

        if (wasReleased(16384) || wasReleased(16))
        {
            actors[0].stepX = 0;
            actors[0].setAnimation(frame4);
            actors[0].setMode((byte)4);
        }

        if (wasReleased(512))
        {
            actors[0].stepX = 0;
            actors[0].stepY = 0;
            actors[0].setAnimation(frame5);
            actors[0].setMode((byte)9);
        }

        if (wasReleased(8))
        {
            actors[0].stepX = 0;
            actors[0].stepY = 0;
            actors[0].setAnimation(frame6);
            actors[0].setMode((byte)3);
        }

        if (wasReleased(128))
        {
            actors[0].stepX = 0;
            actors[0].stepY = 0;
            actors[0].setAnimation(frame7);
            actors[0].setMode((byte)7);
        }

        if (wasReleased(2))
        {
            actors[0].stepX = 0;
            actors[0].stepY = 0;
            actors[0].setAnimation(frame8);
            actors[0].setMode((byte)1);
        }
    }

    /**
     * Starts motion for each direction group whose key is down. It sets the actor's anim, velocity
     * and frame, passes the velocity to levelScene for actor 0, and then makes the group's own
     * levelScene call. As in setStanceOnPress, a later group overwrites the velocity, frame and
     * remembered key of an earlier one.
     */
    private void moveInHeldDirections(byte frame1, byte frame2, byte frame3, byte frame4, byte frame5, byte frame6, byte frame7, byte frame8)
    {
        // tickKeysDown remembers the key that started the move
        if (isDown(8192) || isDown(256))
        {
            tickKeysDown = 8192;
            actors[0].setMode((byte)8);
            // Straight moves use the full speed on one axis only, and the other axis keeps
            // whatever velocity it had.
            actors[0].stepY = actors[0].speed;
            levelScene.clampTargetInLevel(0, 0, actors[0].stepY, 0);
            actors[0].setAnimation(frame1);
            levelScene.resolveSolidX(0, (byte)0, (byte)1);
        }

        if (isDown(4096) || isDown(4))
        {
            tickKeysDown = 4096;
            actors[0].setMode((byte)2);
            actors[0].stepY = -actors[0].speed;
            levelScene.clampTargetInLevel(0, 0, actors[0].stepY, 0);
            actors[0].setAnimation(frame2);
            levelScene.resolveSolidY(0, 0, 1);
        }

        if (isDown(32768) || isDown(64))
        {
            tickKeysDown = 32768;
            actors[0].setMode((byte)6);
            actors[0].stepX = actors[0].speed;
            levelScene.clampTargetInLevel(0, actors[0].stepX, 0, 0);
            actors[0].setAnimation(frame3);
            levelScene.resolveSolidXLeft(0, 0, 1);
        }

        if (isDown(16384) || isDown(16))
        {
            tickKeysDown = 16384;
            actors[0].setMode((byte)4);
            actors[0].stepX = -actors[0].speed;
            levelScene.clampTargetInLevel(0, actors[0].stepX, 0, 0);
            actors[0].setAnimation(frame4);
            levelScene.resolveSolidYUp(0, 0, 1);
        }

        if (isDown(512))
        {
            tickKeysDown = 512;
            actors[0].setMode((byte)9);
            // Diagonal moves scale speed by TrigTable.cos(45) and shift right by 8, so the lookup
            // acts as a fraction of 256; a lookup of 128 would halve the speed on each axis.
            actors[0].stepX = actors[0].speed * TrigTable.cos(45) >> 8;
            actors[0].stepY = actors[0].speed * TrigTable.cos(45) >> 8;
            levelScene.clampTargetInLevel(0, actors[0].stepX, actors[0].stepY, 0);
            actors[0].setAnimation(frame5);
            levelScene.alignToSolidTop(0, 1);
        }

        if (isDown(8))
        {
            tickKeysDown = 8;
            actors[0].setMode((byte)3);
            actors[0].stepX = actors[0].speed * TrigTable.cos(45) >> 8;
            // Unary minus binds tighter than >>, so the negative product is shifted, which rounds
            // toward negative infinity: -300 >> 8 is -2, while 300 >> 8 is 1. A negative diagonal
            // component can therefore be one larger in size than the positive one.
            actors[0].stepY = -(actors[0].speed * TrigTable.cos(45)) >> 8;
            levelScene.clampTargetInLevel(0, actors[0].stepX, actors[0].stepY, 0);
            actors[0].setAnimation(frame6);
            levelScene.alignToSolidLeft(0, 1);
        }

        if (isDown(128))
        {
            tickKeysDown = 128;
            actors[0].setMode((byte)7);
            actors[0].stepX = -(actors[0].speed * TrigTable.cos(45)) >> 8;
            actors[0].stepY = actors[0].speed * TrigTable.cos(45) >> 8;
            levelScene.clampTargetInLevel(0, actors[0].stepX, actors[0].stepY, 0);
            actors[0].setAnimation(frame7);
            levelScene.alignToSolidBottom(0, 1);
        }

        if (isDown(2))
        {
            tickKeysDown = 2;
            actors[0].setMode((byte)1);
            actors[0].stepX = -(actors[0].speed * TrigTable.cos(45)) >> 8;
            actors[0].stepY = -(actors[0].speed * TrigTable.cos(45)) >> 8;
            levelScene.clampTargetInLevel(0, actors[0].stepX, actors[0].stepY, 0);
            actors[0].setAnimation(frame8);
            levelScene.alignToSolidRight(0, 1);
        }
    }

    /**
     * Each of the eight direction groups has a flag and a countdown. A press that finds the
     * countdown at 0 sets the flag and a countdown of 5. The countdowns are lowered at the end of
     * the same call, so 5 becomes 4 at once. A press in any of the next four calls still sees a
     * nonzero countdown and starts the special move; from the fifth call on, the countdown is 0
     * and a press starts a new window. The press is read with wasPressed, so only a new press
     * counts; a key that stays down does not repeat.
     */
    private void checkDoubleTaps()
    {
        // A repeat press while the key's timer still runs triggers the move; otherwise the timer starts
        if (wasPressed(8192) || wasPressed(256))
        {
            if (downTapped && downTapTimer != 0)
            {
                // Special move: the frame is one before the band start used by startHeroStagger (6,
                // 15, 24 … 69), the phase resets, and state 3 marks the move. The flag and
                // countdown are cleared so that a third press starts a new window.
                actors[0].setAnimation(6);
                actors[0].setFrameIndex(0);
                actors[0].dirX = 3;
                // Only the four two-mask groups also hide the shot in slot 0.
                actorShots[0].visible = false;
                downTapped = false;
                downTapTimer = 0;
            }
            else
            {
                downTapped = true;
                downTapTimer = 5;
            }
        }

        if (wasPressed(4096) || wasPressed(4))
        {
            if (upTapped && upTapTimer != 0)
            {
                actors[0].setAnimation(15);
                actors[0].setFrameIndex(0);
                actors[0].dirX = 3;
                actorShots[0].visible = false;
                upTapped = false;
                upTapTimer = 0;
            }
            else
            {
                upTapped = true;
                upTapTimer = 5;
            }
        }

        if (wasPressed(32768) || wasPressed(64))
        {
            if (rightTapped && rightTapTimer != 0)
            {
                actors[0].setAnimation(24);
                actors[0].setFrameIndex(0);
                actors[0].dirX = 3;
                actorShots[0].visible = false;
                rightTapped = false;
                rightTapTimer = 0;
            }
            else
            {
                rightTapped = true;
                rightTapTimer = 5;
            }
        }

        if (wasPressed(16384) || wasPressed(16))
        {
            if (leftTapped && leftTapTimer != 0)
            {
                actors[0].setAnimation(33);
                actors[0].setFrameIndex(0);
                actors[0].dirX = 3;
                actorShots[0].visible = false;
                leftTapped = false;
                leftTapTimer = 0;
            }
            else
            {
                leftTapped = true;
                leftTapTimer = 5;
            }
        }

        if (wasPressed(512))
        {
            if (downRightTapped && downRightTapTimer != 0)
            {
                actors[0].setAnimation(42);
                actors[0].setFrameIndex(0);
                actors[0].dirX = 3;
                downRightTapped = false;
                downRightTapTimer = 0;
            }
            else
            {
                downRightTapped = true;
                downRightTapTimer = 5;
            }
        }

        if (wasPressed(8))
        {
            if (upRightTapped && upRightTapTimer != 0)
            {
                actors[0].setAnimation(51);
                actors[0].setFrameIndex(0);
                actors[0].dirX = 3;
                upRightTapped = false;
                upRightTapTimer = 0;
            }
            else
            {
                upRightTapped = true;
                upRightTapTimer = 5;
            }
        }

        if (wasPressed(128))
        {
            if (downLeftTapped && downLeftTapTimer != 0)
            {
                actors[0].setAnimation(60);
                actors[0].setFrameIndex(0);
                actors[0].dirX = 3;
                downLeftTapped = false;
                downLeftTapTimer = 0;
            }
            else
            {
                downLeftTapped = true;
                downLeftTapTimer = 5;
            }
        }

        if (wasPressed(2))
        {
            if (upLeftTapped && upLeftTapTimer != 0)
            {
                actors[0].setAnimation(69);
                actors[0].setFrameIndex(0);
                actors[0].dirX = 3;
                upLeftTapped = false;
                upLeftTapTimer = 0;
            }
            else
            {
                upLeftTapped = true;
                upLeftTapTimer = 5;
            }
        }

        // The countdowns are lowered after all the presses are handled, so a window opened in this
        // call already counts one tick. They stop at 0 and never go negative.
        if (downTapTimer > 0)
        {
            downTapTimer--;
        }

        if (upTapTimer > 0)
        {
            upTapTimer--;
        }

        if (rightTapTimer > 0)
        {
            rightTapTimer--;
        }

        if (leftTapTimer > 0)
        {
            leftTapTimer--;
        }

        if (downRightTapTimer > 0)
        {
            downRightTapTimer--;
        }

        if (upRightTapTimer > 0)
        {
            upRightTapTimer--;
        }

        if (downLeftTapTimer > 0)
        {
            downLeftTapTimer--;
        }

        if (upLeftTapTimer > 0)
        {
            upLeftTapTimer--;
        }
    }

    /**
     * Fills the highest free slot from the end of the pool down to 1, and never slot 0, with a new
     * Bullet built from actorShotTemplates[type]. The new shot starts in flight (state 1), is
     * visible, and has its countdown at 0. If no slot is free, the shot is silently dropped.
     */
    private void setPlayerBullet(byte type, byte mode, int x, int y, int dx, int dy)
    {
        for (int index = actorShots.length - 1; index > 0; index--)
        {
            if (actorShots[index].state == 0)
            {
                actorShots[index] = new Player2(actorShotTemplates[type]);
                actorShots[index].setAnimation(mode);
                actorShots[index].state = 1;
                actorShots[index].visible = true;
                actorShots[index].setOffset(x, y);
                actorShots[index].stepX = dx;
                actorShots[index].stepY = dy;
                actorShots[index].countdown = 0;
                return;
            }
        }
    }

    /**
     * Shows the single shot in slot 0 at the given position with the given kind. Slot 0 is never
     * moved or hit-tested by updatePlayerBullets; it only advances its animation there while
     * visible.
     */
    private void startMuzzleFlash(byte mode, int x, int y)
    {
        actorShots[0].setAnimation(mode);
        actorShots[0].setOffset(x, y);
        actorShots[0].visible = true;
    }

    /**
     * Hides the slot-0 shot but still moves it, so it reappears at this position when
     * startMuzzleFlash is next called.
     */
    private void setPlayerBulletPos(int x, int y)
    {
        actorShots[0].visible = false;
        actorShots[0].setOffset(x, y);
    }

    /**
     * Runs one tick for pool slots 1 onward, from the end down. A shot outside the view plus a
     * 50-pixel margin is freed first. A flying shot (state 1) moves and is tested against every
     * other actor. A shot in impact (state 2) plays kind 8 until its last step and is then freed.
     * Slot 0 is handled separately at the end.
     */
    private void updatePlayerBullets()
    {
        for (int index = actorShots.length - 1; index > 0; index--)
        {
            // The view test comes before the state switch, so even a shot in the middle of an
            // impact is freed once it drifts out of view.
            if (!levelScene.isInsideView(actorShots[index].getOffsetX(), actorShots[index].getOffsetY(), actorShots[index].getWidth(), actorShots[index].getHeight(), 50))
            {
                actorShots[index].state = 0;
                actorShots[index].visible = false;
            }
            else
            {
                switch (actorShots[index].state)
                {
                    case 0:
                        actorShots[index].visible = false;
                        break;

                    case 1:
                        // Every type moves by dx and dy each tick. Types 1 and 2 also animate and
                        // are freed when they reach their last step. Types 3 and 4 animate without
                        // ending, and type 0 does not animate.
                        switch (actorShots[index].type)
                        {
                            case 0:
                                actorShots[index].move(actorShots[index].stepX, actorShots[index].stepY);
                                break;

                            case 1:
                                actorShots[index].move(actorShots[index].stepX, actorShots[index].stepY);
                                actorShots[index].nextFrame();

                                if (actorShots[index].getFrameIndex() == actorShots[index].getFrameCount() - 1)
                                {
                                    actorShots[index].state = 0;
                                    actorShots[index].visible = false;
                                }

                                break;

                            case 2:
                                actorShots[index].move(actorShots[index].stepX, actorShots[index].stepY);
                                actorShots[index].nextFrame();

                                if (actorShots[index].getFrameIndex() == actorShots[index].getFrameCount() - 1)
                                {
                                    actorShots[index].state = 0;
                                    actorShots[index].visible = false;
                                }

                                break;

                            case 3:
                                actorShots[index].move(actorShots[index].stepX, actorShots[index].stepY);
                                actorShots[index].nextFrame();
                                break;

                            case 4:
                                actorShots[index].move(actorShots[index].stepX, actorShots[index].stepY);
                                actorShots[index].nextFrame();
                        }

                        for (int index2 = 1; index2 < actors.length; ++index2)
                        {
                            // Only live, hittable actors that overlap the shot take damage
                            if ((actors[index2].dirY != 1 || actors[index2].dirX != 1) && (actors[index2].dirY != 2 || actors[index2].dirX >= 10)
                                    && (actors[index2].dirY != 3 || actors[index2].dirX >= 9) && (actors[index2].dirY != 4 || actors[index2].dirX >= 9)
                                    || !actorShots[index].overlaps(actorShots[index].getOffsetX(), actorShots[index].getOffsetY(),
                                    actors[index2].getBoundX(actors[index2].getOffsetX(), 2), actors[index2].getBoundY(actors[index2].getOffsetY(), 2),
                                    actors[index2].getHitWidth(2), actors[index2].getHitHeight(2), 2, 1))
                            {
                                continue;
                            }

                            // The loop does not stop after a hit, so one shot can damage several
                            // overlapping actors in the same tick, each against its jittered
                            // position. Types 0, 3 and 4 jitter by up to 5 pixels and switch to
                            // impact. Types 1 and 2 stay in flight.
                            switch (actorShots[index].type)
                            {
                                case 0:
                                    actorShots[index].move(randomRange(-5, 5), randomRange(-5, 5));
                                    actorShots[index].state = 2;
                                    shotScore += 2;
                                    break;

                                case 1:
                                    // A type-1 shot also spawns effect 5 within 20 pixels of the
                                    // target, but only while its animation is on step 1, 2 or 3.
                                    if (actorShots[index].getFrameIndex() == 1)
                                    {
                                        spawnEffect((byte)5, (byte)0, actors[index2].getOffsetX() + randomRange(-20, 20),
                                                         actors[index2].getOffsetY() + randomRange(-20, 20), 0, 0);
                                    }
                                    else if (actorShots[index].getFrameIndex() == 2)
                                    {
                                        spawnEffect((byte)5, (byte)0, actors[index2].getOffsetX() + randomRange(-20, 20),
                                                         actors[index2].getOffsetY() + randomRange(-20, 20), 0, 0);
                                    }
                                    else if (actorShots[index].getFrameIndex() == 3)
                                    {
                                        spawnEffect((byte)5, (byte)0, actors[index2].getOffsetX() + randomRange(-20, 20),
                                                         actors[index2].getOffsetY() + randomRange(-20, 20), 0, 0);
                                    }

                                    shotScore += 10;
                                    break;

                                case 2:
                                    shotScore += 10;
                                    break;

                                case 3:
                                    actorShots[index].move(randomRange(-5, 5), randomRange(-5, 5));
                                    actorShots[index].state = 2;
                                    shotScore += 6;
                                    break;

                                case 4:
                                    actorShots[index].move(randomRange(-5, 5), randomRange(-5, 5));
                                    actorShots[index].state = 2;
                                    shotScore += 4;
                            }

                            // Any hit stops the shot where it is; a type-1 or type-2 shot then
                            // stays in place until its animation ends.
                            actorShots[index].stepX = 0;
                            actorShots[index].stepY = 0;

                            switch (actors[index2].dirY)
                            {
                                case 1:
                                    // Type-1 actors lose the shot's damage on every hit, and
                                    // subtypes 2 to 4 also spawn effect 3 at the shot. Reaching 0
                                    // or less sets state 3, which takes the actor out of the
                                    // hittable set (state 1 only).
                                    actors[index2].health -= actorShots[index].damage;

                                    switch (actors[index2].moveX)
                                    {
                                        case 0:
                                            if (actors[index2].health <= 0)
                                            {
                                                actors[index2].dirX = 3;
                                            }

                                            break;

                                        case 1:
                                            if (actors[index2].health <= 0)
                                            {
                                                actors[index2].dirX = 3;
                                            }

                                            break;

                                        case 2:
                                            spawnEffect((byte)3, (byte)0, actorShots[index].getOffsetX(), actorShots[index].getOffsetY(), 0, 0);

                                            if (actors[index2].health <= 0)
                                            {
                                                actors[index2].dirX = 3;
                                            }

                                            break;

                                        case 3:
                                            spawnEffect((byte)3, (byte)0, actorShots[index].getOffsetX(), actorShots[index].getOffsetY(), 0, 0);

                                            if (actors[index2].health <= 0)
                                            {
                                                actors[index2].dirX = 3;
                                            }

                                            break;

                                        case 4:
                                            spawnEffect((byte)3, (byte)0, actorShots[index].getOffsetX(), actorShots[index].getOffsetY(), 0, 0);

                                            if (actors[index2].health <= 0)
                                            {
                                                actors[index2].dirX = 3;
                                            }
                                    }

                                    break;

                                case 2:
                                    switch (actors[index2].moveX)
                                    {
                                        case 0:
                                        case 1:
                                            // Subtypes 0 and 1 take damage only when they enter
                                            // state 9, and they stop moving then. Further hits
                                            // while in state 9 do nothing, so one hit is counted
                                            // until something moves the actor out of state 9.
                                            // Other subtypes of type 2 take no damage here.
                                            if (actors[index2].dirX != 9)
                                            {
                                                actors[index2].dirX = 9;
                                                actors[index2].stepX = 0;
                                                actors[index2].stepY = 0;
                                                actors[index2].health -= actorShots[index].damage;
                                            }

                                            break;
                                    }

                                    // State 10 removes the actor from the hittable set. The check
                                    // against 10 keeps an actor already in state 10 from being set
                                    // again.
                                    if (actors[index2].health <= 0 && actors[index2].dirX != 10)
                                    {
                                        actors[index2].dirX = 10;
                                    }

                                    break;

                                case 3:
                                    actors[index2].health -= actorShots[index].damage;

                                    if (actors[index2].health <= 0 && actors[index2].dirX != 10)
                                    {
                                        actors[index2].dirX = 10;
                                    }

                                    break;

                                case 4:
                                    // Type-4 actors only lose hit points here; no state change is
                                    // made for them in this method.
                                    actors[index2].health -= actorShots[index].damage;
                                    break;
                            }
                        }

                        break;

                    // Impact for types 0, 3 and 4: the kind is forced to 8. The end check runs
                    // before step, so the last step is shown for one tick before the slot is
                    // freed. Types 1 and 2 never reach state 2.
                    case 2:
                        switch (actorShots[index].type)
                        {
                            case 0:
                            case 3:
                            case 4:
                                actorShots[index].setAnimation(8);

                                if (actorShots[index].getAnimation() == 8 && actorShots[index].getFrameIndex() == actorShots[index].getFrameCount() - 1)
                                {
                                    actorShots[index].state = 0;
                                    actorShots[index].visible = false;
                                }

                                actorShots[index].nextFrame();
                        }
                }
            }
        }

        // Slot 0 is neither moved nor hit-tested here; it only advances its animation while shown.
        if (actorShots[0].visible)
        {
            actorShots[0].nextFrame();
        }
    }

    /**
     * Throws the bomb only if one is left. It starts the arc in state 2 at the given point with a
     * drawing offset of -30 and arcStep 0, and uses up one bomb. A throw while the bomb is already
     * flying restarts it from the new point.
     */
    private void spawnBomb(int x, int y, int dx, int dy)
    {
        if (grenadeCount > 0)
        {
            bombShot.state = 2;
            bombShot.setAnimation(0);
            bombShot.state = 2;
            bombShot.visible = true;
            bombShot.setPosition(x, y);
            bombShot.stepX = dx;
            bombShot.stepY = dy;
            bombShot.jump(-30);
            bombShot.arcStep = 0;
            --grenadeCount;
        }
    }

    /**
     * Runs one arc step while the bomb is active. From arcStep 5 onward it tests the hittable
     * actors, using the same filter as shots except that type 2 must be below state 8. It then
     * advances along jumpSpeeds[arcStep] and moves to the next index. Example: the first advance
     * uses -10, the sixth uses 20, and contact is possible from the sixth call onward. The last
     * index bursts the bomb whether or not anything is in reach; it bursts once.
     */
    private void updateBombShot()
    {
        switch (bombShot.state)
        {
            case 2:
                if (bombShot.arcStep >= 5)
                {
                    for (int idx = 1; idx < actors.length; idx++)
                    {
                        if (bombShot.arcStep != jumpSpeeds.length - 1 && (actors[idx].dirY != 1 || actors[idx].dirX != 1) && (actors[idx].dirY != 2 || actors[idx].dirX >= 8)
                                && (actors[idx].dirY != 3 || actors[idx].dirX >= 9) && (actors[idx].dirY != 4 || actors[idx].dirX >= 9))
                        {
                            continue;
                        }

                        // Explode on contact or when the arc ends
                        if (bombShot.overlaps(bombShot.getPosX(), bombShot.getPosY(), actors[idx].getBoundX(actors[idx].getOffsetX(), 2),
                                       actors[idx].getBoundY(actors[idx].getOffsetY(), 2), actors[idx].getHitWidth(2),
                                       actors[idx].getHitHeight(2), 2, 1) || bombShot.arcStep == jumpSpeeds.length - 1 && bombShot.state != 0)
                        {
                            bombShot.visible = false;
                            bombShot.state = 0;
                            // The burst is centred half the bomb's height above its position,
                            // corrected by its drawing offset. It places one effect there and four
                            // more 32 pixels to the left, right, above and below.
                            spawnEffect((byte)0, (byte)0, bombShot.getPosX(), bombShot.getPosY() - (bombShot.getHeight() >> 1) - bombShot.getDrawOffset(), 0, 0);
                            spawnEffect((byte)0, (byte)0, bombShot.getPosX() + 32, bombShot.getPosY() - (bombShot.getHeight() >> 1) - bombShot.getDrawOffset(), 0, 0);
                            spawnEffect((byte)0, (byte)0, bombShot.getPosX() - 32, bombShot.getPosY() - (bombShot.getHeight() >> 1) - bombShot.getDrawOffset(), 0, 0);
                            spawnEffect((byte)0, (byte)0, bombShot.getPosX(), bombShot.getPosY() - (bombShot.getHeight() >> 1) - bombShot.getDrawOffset() + 32, 0, 0);
                            spawnEffect((byte)0, (byte)0, bombShot.getPosX(), bombShot.getPosY() - (bombShot.getHeight() >> 1) - bombShot.getDrawOffset() - 32, 0, 0);
                            // Starts a six-tick screen shake on the HUD.
                            screenView.shaking = true;
                            screenView.shakeFrames = 6;
                            break;
                        }
                    }
                }

                // advance runs even in the call where the bomb burst, after its state has been set
                // to 0.
                bombShot.move(bombShot.stepX, bombShot.stepY, jumpSpeeds[bombShot.arcStep]);
                ++bombShot.arcStep;
                bombShot.nextFrame();
        }
    }

    /**
     * Takes the free effect slot nearest the end of the pool, including slot 0, and replaces it
     * with a new Pickup built from effectTemplates[type]. The new effect is visible, in
     * state 1, with its timer at 0 and zero motion. If every slot is busy, nothing is spawned.
     */
    private void spawnEffect(byte type, byte mode, int x, int y, int dx, int dy)
    {
        for (int index = effects.length - 1; index >= 0; index--)
        {
            if (effects[index].state == 0)
            {
                effects[index] = new Pickup(effectTemplates[type]);
                effects[index].setAnimation(mode);
                effects[index].state = 1;
                effects[index].visible = true;
                // The x and y given to this method are passed to setPosition.
                effects[index].setPosition(x, y);
                effects[index].speedX = 0;
                effects[index].speedY = 0;
                effects[index].frameIndex = 0;
                return;
            }
        }
    }

    /*
     * Runs two per-update passes over fixed pools for a Canvas game loop. updateEffects animates active
     * Pickup effects and, for two effect types, deals damage to every eligible Creature whose box
     * overlaps the effect. spawnItem claims a free Enemy slot in itemPool, and updateItems
     * moves each claimed slot through its pickup states, testing against the player in actors[0].
     * Armor pickups restore the player's health, and cannon pickups add to the shared static
     * weaponAmmo. Each slot is claimed or freed through its phase field, so spawnItem only finds
     * room after an update has reset some phase to 0.
     */
    /**
     * Caps for weaponAmmo, indexed by cannon kind plus one, so kind 0 is capped at 200 and kind 3
     * at 600; entry 0 is never read here.
     */
    private static final short[] ammoCaps = {-1, 200, 300, 600, 600};
    /* ================= TABLES ================= */
    /**
     * These two tables are static but not final, so a change made through one canvas is seen by
     * every other instance. The first column counts up from 1 in cannonPickups and from 0 in
     * armorPickups.
     * updateSprites uses only the length, 4, as the range of the random drop index for dirY 1
     * subtype 4; that index goes to spawnItem both unchanged and doubled, for example 3 and 6.
     */
    private static int[][] cannonPickups =
            {
                    {1, 50},
                    {2, 75},
                    {3, 150},
                    {4, 150}
            };
    /**
     * Row index is the armor pickup kind, and column 1 is the health restored to the player, so
     * kind 1 restores 150.
     * Only its length, 3, is used here, bounding the drop index 0 to 2 for dirY 1 subtype 3, which
     * is passed twice unchanged to spawnItem.
     */
    private static int[][] armorPickups =
            {
                    {0, 100},
                    {1, 150},
                    {2, 250}
            };

    /**
     * The effect's type picks its behaviour and state == 1 marks it as running. A running effect
     * advances one frame per call and is stopped once it reaches its last frame.
     */
    private void updateEffects()
    {
        for (int i = effects.length - 1; i >= 0; i--)
        {
            switch (effects[i].type)
            {
                case 1:
                case 3:
                case 4:
                case 5:
                    if (effects[i].state == 1)
                    {
                        // The stop is tested before nextFrame, so the last frame is still drawn
                        // and, for damaging types, still deals damage in this call.
                        if (effects[i].getFrameIndex() == effects[i].getFrameCount() - 1)
                        {
                            effects[i].state = 0;
                            effects[i].visible = false;
                        }
                        effects[i].nextFrame();
                    }
                    break;

                case 0:
                case 2:
                    if (effects[i].state == 1)
                    {
                        if (effects[i].getFrameIndex() == effects[i].getFrameCount() - 1)
                        {
                            effects[i].state = 0;
                            effects[i].visible = false;
                        }

                        // Damage is applied on every call in which the effect overlaps a target,
                        // not once per effect. Targets only leave the eligible set below when
                        // their dirX changes.
                        for (int j = 0; j < actors.length; j++)
                        {
                            // Eligibility depends on the actor's dirY type and its dirX state. A
                            // player (type 0) is skipped in cheat mode and once its dirX reaches 3
                            // or more, so it is hit at most once before its state changes.
                            if ((actors[j].dirY == 0 && actors[j].dirX < 3 && !invulnerable)
                                    || (actors[j].dirY == 1 && actors[j].dirX == 1)
                                    || (actors[j].dirY == 2 && actors[j].dirX < 10)
                                    || (actors[j].dirY == 3 && actors[j].dirX < 9)
                                    || (actors[j].dirY == 4 && actors[j].dirX < 9))
                            {
                                // The effect's getPosX and getPosY values are passed as
                                // its position and tested against the actor's box number 2.
                                if (effects[i].overlaps(effects[i].getPosX(), effects[i].getPosY(),
                                        actors[j].getBoundX(actors[j].getOffsetX(), 2), actors[j].getBoundY(actors[j].getOffsetY(), 2),
                                        actors[j].getHitWidth(2), actors[j].getHitHeight(2), 2, 1))
                                {
                                    switch (actors[j].dirY)
                                    {
                                        case 0: /* PLAYER */
                                            // The health before the hit is saved in previousHealth before
                                            // damage is subtracted.
                                            actors[j].previousHealth = actors[j].health;
                                            actors[j].health -= effects[i].damage;
                                            startHeroStagger();
                                            // Setting dirX to 4 (or to 5 when health falls to 0)
                                            // removes the player from the dirX < 3 eligibility
                                            // test, so later frames of the same effect do not hit
                                            // it again.
                                            actors[j].dirX = 4;
                                            if (actors[j].health <= 0)
                                            {
                                                setHeroDeathFrame();
                                                actors[j].dirX = 5;
                                            }
                                            break;

                                        case 1:
                                            actors[j].health -= effects[i].damage;
                                            // Type 1 is only eligible while dirX is 1, so it keeps
                                            // taking damage each frame until its health drops to 0
                                            // or below and dirX becomes 3.
                                            if (actors[j].health <= 0)
                                                actors[j].dirX = 3;
                                            break;

                                        case 2:
                                            // Only moveX 0 or 1 takes damage, and only on entry to
                                            // state 9, which also resets stepX and stepY. While
                                            // dirX stays 9, further overlaps do nothing.
                                            switch (actors[j].moveX)
                                            {
                                                case 0:
                                                case 1:
                                                    if (actors[j].dirX != 9)
                                                    {
                                                        actors[j].dirX = 9;
                                                        actors[j].stepX = 0;
                                                        actors[j].stepY = 0;
                                                        actors[j].health -= effects[i].damage;
                                                    }
                                                    break;
                                            }
                                            // This runs for any moveX, so a type-2 actor already
                                            // at health 0 or below is moved to state 10 even if it
                                            // took no damage here.
                                            if (actors[j].health <= 0 && actors[j].dirX != 10)
                                                actors[j].dirX = 10;
                                            break;

                                        case 3:
                                            actors[j].health -= effects[i].damage;
                                            if (actors[j].health <= 0 && actors[j].dirX != 10)
                                                actors[j].dirX = 10;
                                            break;

                                        case 4:
                                            // Type 4 loses health but no state is changed here, so
                                            // it stays eligible while dirX is below 9 and can
                                            // reach negative levels.
                                            actors[j].health -= effects[i].damage;
                                            break;
                                    }
                                }
                            }
                        }
                        effects[i].nextFrame();
                    }
                    break;
            }
        }
    }

    // dx and dy are not used
    private void spawnItem(byte templateIndex, byte type, byte direction,
                             int x, int y, int dx, int dy)
    {
        // The pool is scanned from its end and the first free slot (phase == 0) is used. When
        // every slot is busy, nothing is spawned and no error is raised.
        for (int i = itemPool.length - 1; i >= 0; i--)
        {
            if (itemPool[i].phase == 0)
            {
                // The slot gets a new Enemy built from the chosen template, so the state left
                // behind by the slot's previous use is dropped.
                itemPool[i] = new Enemy(itemTemplates[templateIndex]);
                itemPool[i].kind = type;
                itemPool[i].setAnimation(direction);
                itemPool[i].phase = 1;
                itemPool[i].visible = true;
                itemPool[i].setOffset(x, y);
                // stepX and stepY serve as the per-update movement step in cannon state 3,
                // so they start at zero.
                itemPool[i].stepX = 0;
                itemPool[i].stepY = 0;
                itemPool[i].state = 0;
                return;
            }
        }
    }

    /**
     * type picks the pickup category and phase is its state: 1 is waiting for the player, 2 is
     * collected, 3 is floating away (cannons only), and 0 is free. Each call handles one state
     * step per slot, so collection takes effect on the update after contact.
     */
    private void updateItems()
    {
        for (int i = itemPool.length - 1; i >= 0; i--)
        {
            if (itemPool[i].phase != 0)
            {
                switch (itemPool[i].type)
                {
                    case 0: /* ARMOR */
                        switch (itemPool[i].phase)
                        {
                            case 1:
                                itemPool[i].nextFrame();
                                // The pickup's offset is tested against the player's box number 1;
                                // only actors[0] can collect pickups.
                                if (itemPool[i].overlaps(itemPool[i].getOffsetX(),
                                        itemPool[i].getOffsetY(),
                                        actors[0].getBoundX(actors[0].getOffsetX(), 1),
                                        actors[0].getBoundY(actors[0].getOffsetY(), 1),
                                        actors[0].getHitWidth(1),
                                        actors[0].getHitHeight(1), 0, 1))
                                {
                                    itemPool[i].phase = 2;
                                    itemPool[i].visible = false;
                                }
                                break;

                            case 2:
                                // The kind indexes armorPickups, so it must be 0 to 2. The
                                // template's health is the ceiling: with a ceiling of 100, a player
                                // at 40 collecting kind 1 gets 190 clamped to 100.
                                actors[0].health += armorPickups[itemPool[i].kind][1];
                                if (actors[0].health > enemyTemplates[0].health)
                                    actors[0].health = enemyTemplates[0].health;
                                // Armor is freed at once, with no floating animation.
                                itemPool[i].phase = 0;
                                itemPool[i].visible = false;
                                break;
                        }
                        break;

                    case 1: /* CANNONS */
                        switch (itemPool[i].phase)
                        {
                            case 1:
                                itemPool[i].nextFrame();
                                if (itemPool[i].overlaps(itemPool[i].getOffsetX(),
                                        itemPool[i].getOffsetY(),
                                        actors[0].getBoundX(actors[0].getOffsetX(), 1),
                                        actors[0].getBoundY(actors[0].getOffsetY(), 1),
                                        actors[0].getHitWidth(1),
                                        actors[0].getHitHeight(1), 0, 1))
                                {
                                    // visible stays true here, unlike armor, so the cannon pickup
                                    // keeps it through states 2 and 3.
                                    itemPool[i].phase = 2;
                                }
                                break;

                            case 2:
                                // The kind must be 0 to 3 so that kind + 1 stays inside
                                // weaponAmmo. For example, kind 0 with weaponAmmo[1] at 180 adds
                                // 50 to reach 230, which is clamped to 200.
                                weaponAmmo[itemPool[i].kind + 1] += cannonPickups[itemPool[i].kind][1];
                                if (weaponAmmo[itemPool[i].kind + 1] > ammoCaps[itemPool[i].kind + 1])
                                    weaponAmmo[itemPool[i].kind + 1] = ammoCaps[itemPool[i].kind + 1];
                                // The next animation index is used for the floating display,
                                // placed just above the player by subtracting the player's height
                                // from its y offset.
                                itemPool[i].setAnimation(itemPool[i].getAnimation() + 1);
                                itemPool[i].setOffset(actors[0].getOffsetX(),
                                        actors[0].getOffsetY() - actors[0].getHeight());
                                itemPool[i].stepX = 0;
                                // Step of (0, -2) moves the pickup 2 pixels up on each state-3
                                // update.
                                itemPool[i].stepY = -2;
                                itemPool[i].phase = 3;
                                break;

                            case 3:
                                itemPool[i].move(itemPool[i].stepX, itemPool[i].stepY);
                                itemPool[i].nextFrame();
                                // The slot is freed on reaching the last frame, so the float lasts
                                // one animation cycle of the new animation.
                                if (itemPool[i].getFrameIndex() == itemPool[i].getFrameCount() - 1)
                                {
                                    itemPool[i].phase = 0;
                                    itemPool[i].visible = false;
                                }
                                break;
                        }
                        break;
                }
            } else
            {
                // Free slots always have visible cleared, which matches the false value set when a
                // pickup is collected or finishes.
                itemPool[i].visible = false;
            }
        }
    }

    /*
     * Steps every actor except the one in slot 0 by one tick. Slot 0 serves only as the target whose
     * position gives each actor its dx, dy, heading and strike overlap. updateSprites first decides
     * whether each actor runs this tick, from a view test plus a few cases that keep running out of
     * view. It then dispatches on dirY for the family, moveX for the subtype, stance for the phase,
     * weapon for the tactic and dirX for the state. Fields such as armor, stepX and stepY serve as
     * tick countdowns and per-tick steps, so their meaning depends on the state that wrote them.
     */
    /*
     * A MIDP Canvas that is also a Runnable. The fields below hold the actor arrays, the map objects
     * and the counters that updateSprites reads and rewrites, and the static ones are shared by every
     * instance.
     */
    /* Runtime flags and random source */
    /* Level map, actors, and bullet definitions */
    /**
     * Advances every actor after slot 0 by one tick. Each actor either sits out with invincible
     * cleared, or is activated and handled; nearly every handler ends in continue, so one state
     * handler runs per actor per tick. Actors are handled in slot order, so a change one actor
     * makes to slot 0, such as a strike, is already visible to the actors after it in the same
     * tick.
     */
    private void updateSprites() {
        int tmpX = 0;
        int tmpY = 0;
        int[] dir = {0, 0};
        Object obj = null;
        int pick = 0;
        // Starts at 1 so that slot 0, the target, is never stepped here.
        for (int i = 1; i < this.actorCount; i++) {
            // An actor sits out only when isInsideView rejects it and it is in none of these
            // cases: dirY 2 subtype 0 or 1 in stance 2, dirY 3 in stance 1, or dirY 4 with
            // grounded set. Actors in those cases keep running out of view, so a boss, once
            // grounded is set, is stepped every tick.
            if (!this.levelScene.isInsideView(this.actors[i].getOffsetX(), this.actors[i].getOffsetY(), this.actors[i].getDefaultWidth(), this.actors[i].getDefaultHeight(), this.actors[i].getDefaultHeight())
                    && (this.actors[i].dirY != 2 || this.actors[i].moveX != 0 || this.actors[i].stance != 2)
                    && (this.actors[i].dirY != 2 || this.actors[i].moveX != 1 || this.actors[i].stance != 2)
                    && (this.actors[i].dirY != 3 || this.actors[i].stance != 1)
                    && (this.actors[i].dirY != 4 || !this.actors[i].grounded)) {
                // Cleared for an actor that sits out. The else branch sets it true on every tick
                // the actor runs, which is why finished states clear it again on each tick.
                this.actors[i].invincible = false;
            } else {
                this.actors[i].invincible = true;
                // One-time activation: dirX 0 marks an actor never stepped, and every family moves
                // it to state 1 on its first processed tick. This switch runs every tick, but the
                // dirX == 0 tests keep the extra set-up to that first tick.
                switch (this.actors[i].dirY) {
                    case 1:
                        if (this.actors[i].dirX == 0) {
                            this.actors[i].dirX = 1;
                        }
                        break;
                    case 2:
                        if (this.actors[i].dirX == 0) {
                            this.actors[i].dirX = 1;
                            switch (this.actors[i].moveX) {
                                case 0:
                                    // A subtype-0 enemy that starts in stance 1 starts with weapon
                                    // 0, the tactic that checks range before picking weapon 1 or
                                    // 2.
                                    if (this.actors[i].stance == 1) {
                                        this.actors[i].weapon = 0;
                                    }
                                    break;
                                case 1:
                                    {
                                        int stance = this.actors[i].stance;
                                        break;
                                    }
                                default:
                                    break;
                            }
                        }
                        break;
                    case 3:
                        if (this.actors[i].dirX == 0) {
                            this.actors[i].dirX = 1;
                        }
                        break;
                    case 4:
                        if (this.actors[i].dirX == 0) {
                            this.actors[i].dirX = 1;
                            // Setting grounded is what keeps a boss in the update set after it
                            // leaves view, and stance 0 makes it begin in its first phase whatever
                            // stance it held before.
                            this.actors[i].grounded = true;
                            this.actors[i].stance = 0;
                        }
                        break;
                    default:
                        break;
                }
                // Behaviour switch. Each family calls nextFrame before its handler, so the
                // last-frame tests below, getFrameIndex() == getFrameCount() - 1, see the frame
                // reached this tick.
                switch (this.actors[i].dirY) {
                    // dirY 1 subtypes 0 to 4 act only in state 3, which this method does not set
                    // for them; until dirX is 3 they only advance their frames. In state 3 they
                    // show animation 1 and, once variant 1 reaches its last frame, switch to
                    // animation 2 and state 4, which no case here handles, so each sequence plays
                    // once.
                    case 1:
                        this.actors[i].nextFrame();
                        switch (this.actors[i].moveX) {
                            case 0:
                                if (this.actors[i].dirX == 3) {
                                    this.actors[i].setAnimation(1);
                                    if (this.actors[i].getAnimation() == 1 && this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                        this.actors[i].setAnimation(2);
                                        this.actors[i].dirX = 4;
                                        // With moveY 4 the map's shadows row for this actor's
                                        // slot gets 2 in column 0, so shadows needs a row for
                                        // every slot up to actorCount - 1.
                                        if (this.actors[i].moveY == 4) {
                                            this.levelData.shadows[i][0] = 2;
                                        }
                                    }
                                }
                                continue;
                            case 1:
                                if (this.actors[i].dirX == 3) {
                                    this.actors[i].setAnimation(1);
                                    // This spawn sits outside the last-frame test, so a type 2
                                    // enemy bullet appears 60 units above the actor on every
                                    // state-3 tick until the animation ends, not just once.
                                    this.spawnEffect((byte) 2, (byte) 1, this.actors[i].getOffsetX(), this.actors[i].getOffsetY() - 60, 0, 0);
                                    if (this.actors[i].getAnimation() == 1 && this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                        this.actors[i].setAnimation(2);
                                        this.actors[i].dirX = 4;
                                        this.actors[i].invincible = false;
                                    }
                                }
                                continue;
                            case 2:
                                if (this.actors[i].dirX == 3) {
                                    this.actors[i].setAnimation(1);
                                    // Every third tick of the sequence, three type 3 bullets
                                    // appear: 30 units left, 30 units right and 5 below the actor.
                                    if (frameCounter % 3 == 0) {
                                        this.spawnEffect((byte) 3, (byte) 0, this.actors[i].getOffsetX() - 30, this.actors[i].getOffsetY(), 0, 0);
                                        this.spawnEffect((byte) 3, (byte) 0, this.actors[i].getOffsetX() + 30, this.actors[i].getOffsetY(), 0, 0);
                                        this.spawnEffect((byte) 3, (byte) 0, this.actors[i].getOffsetX(), this.actors[i].getOffsetY() + 5, 0, 0);
                                    }
                                    if (this.actors[i].getAnimation() == 1 && this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                        this.actors[i].dirX = 4;
                                        this.actors[i].setAnimation(2);
                                        this.actors[i].invincible = false;
                                    }
                                }
                                continue;
                            case 3:
                                if (this.actors[i].dirX == 3) {
                                    this.actors[i].setAnimation(1);
                                    if (this.actors[i].getAnimation() == 1 && this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                        this.actors[i].dirX = 4;
                                        this.actors[i].invincible = false;
                                        // nextInt() >>> 1 is never negative, so % 3 gives 0, 1 or
                                        // 2; for example 1000001 % 3 = 2. The drop is spawned
                                        // once, on the final frame, at the actor's position.
                                        byte drop = (byte) ((this.random.nextInt() >>> 1) % armorPickups.length);
                                        this.spawnItem((byte) 0, drop, drop, this.actors[i].getOffsetX(), this.actors[i].getOffsetY(), 0, 0);
                                    }
                                }
                                continue;
                            case 4:
                                if (this.actors[i].dirX == 3) {
                                    this.actors[i].setAnimation(1);
                                    if (this.actors[i].getAnimation() == 1 && this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                        this.actors[i].dirX = 4;
                                        this.actors[i].invincible = false;
                                        byte drop = (byte) ((this.random.nextInt() >>> 1) % cannonPickups.length);
                                        // The same draw over the four entries of cannonPickups gives 0 to
                                        // 3; spawnItem receives that index unchanged and shifted
                                        // left once, so 2 arrives as 2 and 4.
                                        this.spawnItem((byte) 1, drop, (byte) (drop << 1), this.actors[i].getOffsetX(), this.actors[i].getOffsetY(), 0, 0);
                                    }
                                }
                                continue;
                            // Subtype 5 runs its own cycle: state 1 waits armor ticks, state 2
                            // plays animation 1 and launches a drone on its last frame before
                            // reloading a 200-tick wait. A health of 0 or less sends it to state 3,
                            // where it sprays bullets until its animation ends.
                            case 5:
                                switch (this.actors[i].dirX) {
                                    case 1:
                                        // armor is the number of ticks left before the next launch
                                        // animation; once it is 0 on entry, animation 1 starts and
                                        // the actor moves to state 2.
                                        if (this.actors[i].armor > 0) {
                                            this.actors[i].armor--;
                                        } else {
                                            this.actors[i].setAnimation(1);
                                            this.actors[i].dirX = 2;
                                        }
                                        // Checked after the countdown step, so a health of 0 or
                                        // less wins over a launch that would start on the same
                                        // tick.
                                        if (this.actors[i].health <= 0) {
                                            this.actors[i].dirX = 3;
                                            this.actors[i].setAnimation(2);
                                        }
                                        continue;
                                    case 2:
                                        if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                            // spawnDrone runs only on the last frame, 45 units
                                            // left of and 13 below this actor; armor then reloads
                                            // to 200 and animation 0 returns for the next wait.
                                            this.spawnDrone((byte) 5, (byte) 4, (byte) 7, (byte) 2, (byte) 26, this.actors[i].getOffsetX() - 45, this.actors[i].getOffsetY() + 13, 5, 10);
                                            this.actors[i].armor = 200;
                                            this.actors[i].dirX = 1;
                                            this.actors[i].setAnimation(0);
                                        }
                                        // A kill part way through the launch animation also
                                        // switches to state 3 with animation 2, and the launch
                                        // never happens.
                                        if (this.actors[i].health <= 0) {
                                            this.actors[i].dirX = 3;
                                            this.actors[i].setAnimation(2);
                                        }
                                        continue;
                                    case 3:
                                        // Every other tick a type 1 bullet appears at a random
                                        // point around the actor. nextInt() % (width >> 1) keeps
                                        // its sign, so with a width of 40 the x offset runs from
                                        // -19 to 19, and the y offset is drawn the same way from
                                        // the height.
                                        if (frameCounter % 2 == 0) {
                                            this.spawnEffect((byte) 1, (byte) 0, this.actors[i].getOffsetX() + this.random.nextInt() % (this.actors[i].getDefaultWidth() >> 1), this.actors[i].getOffsetY() + this.random.nextInt() % (this.actors[i].getDefaultHeight() >> 1), 0, 0);
                                        }
                                        // When the animation ends the actor is set to state 4 with
                                        // animation 3; subtype 5 has no case for state 4, so
                                        // nothing further happens to it here.
                                        if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                            this.actors[i].dirX = 4;
                                            this.actors[i].setAnimation(3);
                                            this.actors[i].invincible = false;
                                        }
                                        continue;
                                    default:
                                        continue;
                                }
                            default:
                                continue;
                        }
                    // dirY 2 enemies share one scheme: state 3 waits armor ticks while turning to
                    // face slot 0, state 6 plays an action that ends in a placement call, state 9
                    // is a hit reaction, state 10 the death and state 11 finished. This method
                    // only ever leaves states 9 and 10; it never enters them.
                    case 2:
                        this.actors[i].nextFrame();
                        switch (this.actors[i].moveX) {
                            case 0:
                                // Stance 0 never chooses a tactic; it only alternates the facing
                                // wait of state 3 with the state-6 action.
                                switch (this.actors[i].stance) {
                                    case 0:
                                        {
                                            // Gap from this actor to slot 0, taken before any move
                                            // this tick; a positive dx means slot 0 has the larger
                                            // x.
                                            int dx = this.actors[0].getOffsetX() - this.actors[i].getOffsetX();
                                            int dy = this.actors[0].getOffsetY() - this.actors[i].getOffsetY();
                                            switch (this.actors[i].dirX) {
                                                case 1:
                                                    this.actors[i].dirX = 3;
                                                    // randomActionDelay(i) gives the number of ticks to
                                                    // wait before the next action.
                                                    this.actors[i].armor = this.randomActionDelay(i);
                                                    continue;
                                                case 3:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        // The eight values are the frames for eight facing
                                                        // sectors, 4 apart, from which setFrameBySector
                                                        // picks one using dx and dy. The same stride puts
                                                        // action frames at +1, idle at +2 and attack at +3,
                                                        // with hit frames at 32 + 2k and death frames at 33
                                                        // + 2k.
                                                        this.setFrameBySector(i, dx, dy, (byte) 0, (byte) 4, (byte) 8, (byte) 12, (byte) 16, (byte) 20, (byte) 24, (byte) 28);
                                                        continue;
                                                    }
                                                    // Wait spent: the action starts without a new wait
                                                    // being drawn, and state 6 supplies one when the
                                                    // action ends.
                                                    this.actors[i].dirX = 6;
                                                    continue;
                                                case 6:
                                                    this.setFrameByState(i, (byte) 1, (byte) 5, (byte) 9, (byte) 13, (byte) 17, (byte) 21, (byte) 25, (byte) 29);
                                                    if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                        // fireAimedPlainShot runs once per action, on its last
                                                        // frame, just before the wait restarts.
                                                        this.fireAimedPlainShot(i);
                                                        this.actors[i].dirX = 3;
                                                        this.actors[i].armor = this.randomActionDelay(i);
                                                    }
                                                    continue;
                                                case 9:
                                                    // Hit reaction on frames 32 to 46 by sector, shaking
                                                    // one unit left on even ticks and right on odd ones,
                                                    // so every two ticks leave the position where it
                                                    // was.
                                                    this.setHitFrame(i, (byte) 32, (byte) 34, (byte) 36, (byte) 38, (byte) 40, (byte) 42, (byte) 44, (byte) 46);
                                                    if (frameCounter % 2 == 0) {
                                                        this.actors[i].move(-1, 0);
                                                    } else {
                                                        this.actors[i].move(1, 0);
                                                    }
                                                    if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                        this.actors[i].dirX = 3;
                                                        // A hit in stance 0 is always followed by a fixed
                                                        // 50-tick wait rather than a random one.
                                                        this.actors[i].armor = 50;
                                                    }
                                                    continue;
                                                case 10:
                                                    // Death animation on the odd frames 33 to 47; the
                                                    // reward waits for the last frame.
                                                    this.setDeathFrame(i, (byte) 33, (byte) 35, (byte) 37, (byte) 39, (byte) 41, (byte) 43, (byte) 45, (byte) 47);
                                                    if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                        this.actors[i].dirX = 11;
                                                        this.actors[i].invincible = false;
                                                        // 50 points per kill; moving to state 11 on the same
                                                        // tick means the reward is added only once.
                                                        killScore += 50;
                                                    }
                                                    continue;
                                                case 11:
                                                    // Finished actors clear the flag again on each tick,
                                                    // since the top of the loop sets it true for every
                                                    // actor that runs.
                                                    this.actors[i].invincible = false;
                                                    continue;
                                                default:
                                                    continue;
                                            }
                                        }
                                    case 1:
                                        {
                                            int dx = this.actors[0].getOffsetX() - this.actors[i].getOffsetX();
                                            int dy = this.actors[0].getOffsetY() - this.actors[i].getOffsetY();
                                            // Stance 1 keeps a tactic in weapon: 0 waits and walks
                                            // toward slot 0, 1 plays the state-6 action, and 2
                                            // runs in, strikes and backs off.
                                            switch (this.actors[i].weapon) {
                                                case 0:
                                                    switch (this.actors[i].dirX) {
                                                        case 1:
                                                            this.actors[i].dirX = 3;
                                                            this.actors[i].armor = this.randomActionDelay(i);
                                                            continue;
                                                        case 3:
                                                            {
                                                                if (this.actors[i].armor > 0) {
                                                                    this.actors[i].armor--;
                                                                    this.setFrameBySector(i, dx, dy, (byte) 0, (byte) 4, (byte) 8, (byte) 12, (byte) 16, (byte) 20, (byte) 24, (byte) 28);
                                                                    continue;
                                                                }
                                                                // In range when |dx| <= cooldown and |dy| <= lives,
                                                                // for example cooldown 40 and lives 20 with dx -30
                                                                // and dy 10. Then weapon becomes 1 or 2 at random,
                                                                // dirX stays 3 and armor is still 0, so the chosen
                                                                // tactic starts on the very next tick.
                                                                if (Math.abs(dx) <= this.actors[i].cooldown && Math.abs(dy) <= this.actors[i].lives) {
                                                                    this.actors[i].weapon = (byte) ((this.random.nextInt() >>> 1) % 2 + 1);
                                                                    this.actors[i].dirX = 3;
                                                                    continue;
                                                                }
                                                                // Out of range: show the idle frame for the sector
                                                                // and walk toward slot 0 in state 4.
                                                                this.setIdleFrame(i, (byte) 2, (byte) 6, (byte) 10, (byte) 14, (byte) 18, (byte) 22, (byte) 26, (byte) 30);
                                                                this.actors[i].dirX = 4;
                                                                // computeDirection gives a heading from this actor
                                                                // to slot 0; multiplying by speed and shifting
                                                                // right by 8 turns it into the per-tick step held in
                                                                // stepX and stepY, so a component of 256 with
                                                                // speed 3 gives 3. The shift rounds negatives
                                                                // down, so -100 >> 8 is -1.
                                                                int[] heading = this.computeDirection(this.actors[i].getOffsetX(), this.actors[i].getOffsetY(), this.actors[0].getOffsetX(), this.actors[0].getOffsetY());
                                                                this.actors[i].stepX = heading[0] * this.actors[i].speed >> 8;
                                                                this.actors[i].stepY = heading[1] * this.actors[i].speed >> 8;
                                                                if (Math.abs(dx) >= Math.abs(dy)) {
                                                                    // Walk length in ticks along the larger gap, plus
                                                                    // one so that the walk ends inside the range: dx
                                                                    // 100, cooldown 40 and stepX 3 give 60 / 3 + 1 = 21.
                                                                    // |stepX| is the divisor here, so it must not be 0.
                                                                    this.actors[i].armor = (Math.abs(dx) - this.actors[i].cooldown) / Math.abs(this.actors[i].stepX) + 1;
                                                                    continue;
                                                                }
                                                                // The same along y with lives as the limit: dy 80,
                                                                // lives 20 and stepY 4 give 60 / 4 + 1 = 16 ticks.
                                                                this.actors[i].armor = (Math.abs(dy) - this.actors[i].lives) / Math.abs(this.actors[i].stepY) + 1;
                                                                continue;
                                                            }
                                                        case 4:
                                                            if (this.actors[i].armor > 0) {
                                                                this.actors[i].armor--;
                                                                // stepX and stepY are the x and y step for each tick
                                                                // of the walk.
                                                                this.actors[i].move(this.actors[i].stepX, this.actors[i].stepY);
                                                                continue;
                                                            }
                                                            // Walk over: there is no range test here, because
                                                            // the new wait ends in state 3, where the range test
                                                            // runs again.
                                                            this.actors[i].dirX = 3;
                                                            this.actors[i].armor = this.randomActionDelay(i);
                                                            continue;
                                                        case 9:
                                                            this.setHitFrame(i, (byte) 32, (byte) 34, (byte) 36, (byte) 38, (byte) 40, (byte) 42, (byte) 44, (byte) 46);
                                                            if (frameCounter % 2 == 0) {
                                                                this.actors[i].move(-1, 0);
                                                            } else {
                                                                this.actors[i].move(1, 0);
                                                            }
                                                            if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                                this.actors[i].dirX = 3;
                                                                // After a hit, weapon 0 waits combo plus 0 to 9
                                                                // ticks before acting again.
                                                                this.actors[i].armor = this.actors[i].combo + (this.random.nextInt() >>> 1) % 10;
                                                            }
                                                            continue;
                                                        case 10:
                                                            this.setDeathFrame(i, (byte) 33, (byte) 35, (byte) 37, (byte) 39, (byte) 41, (byte) 43, (byte) 45, (byte) 47);
                                                            if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                                this.actors[i].dirX = 11;
                                                                this.actors[i].invincible = false;
                                                                killScore += 50;
                                                            }
                                                            continue;
                                                        case 11:
                                                            this.actors[i].invincible = false;
                                                            continue;
                                                        default:
                                                            continue;
                                                    }
                                                // Weapon 1 is the in-range action: wait, play the
                                                // action frames and place the unit, then hand back
                                                // to weapon 0.
                                                case 1:
                                                    switch (this.actors[i].dirX) {
                                                        case 1:
                                                            this.actors[i].dirX = 3;
                                                            this.actors[i].armor = this.randomActionDelay(i);
                                                            continue;
                                                        case 3:
                                                            if (this.actors[i].armor > 0) {
                                                                this.actors[i].armor--;
                                                                this.setFrameBySector(i, dx, dy, (byte) 0, (byte) 4, (byte) 8, (byte) 12, (byte) 16, (byte) 20, (byte) 24, (byte) 28);
                                                                continue;
                                                            }
                                                            this.actors[i].dirX = 6;
                                                            continue;
                                                        case 6:
                                                            // The action frames sit 1 above the facing bases.
                                                            this.setFrameByState(i, (byte) 1, (byte) 5, (byte) 9, (byte) 13, (byte) 17, (byte) 21, (byte) 25, (byte) 29);
                                                            if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                                this.fireAimedPlainShot(i);
                                                                // Back to weapon 0 in state 3 with armor still 0, so
                                                                // the next tick repeats the range test at once
                                                                // instead of waiting.
                                                                this.actors[i].weapon = 0;
                                                                this.actors[i].dirX = 3;
                                                            }
                                                            continue;
                                                        case 9:
                                                            this.setHitFrame(i, (byte) 32, (byte) 34, (byte) 36, (byte) 38, (byte) 40, (byte) 42, (byte) 44, (byte) 46);
                                                            if (frameCounter % 2 == 0) {
                                                                this.actors[i].move(-1, 0);
                                                            } else {
                                                                this.actors[i].move(1, 0);
                                                            }
                                                            if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                                this.actors[i].dirX = 3;
                                                                this.actors[i].armor = this.randomActionDelay(i);
                                                            }
                                                            continue;
                                                        case 10:
                                                            this.setDeathFrame(i, (byte) 33, (byte) 35, (byte) 37, (byte) 39, (byte) 41, (byte) 43, (byte) 45, (byte) 47);
                                                            if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                                this.actors[i].dirX = 11;
                                                                this.actors[i].invincible = false;
                                                                killScore += 50;
                                                            }
                                                            continue;
                                                        case 11:
                                                            this.actors[i].invincible = false;
                                                            continue;
                                                        default:
                                                            continue;
                                                    }
                                                // Weapon 2 is the charge: walk in, strike in state
                                                // 7, then retrace the path at double speed in state
                                                // 5.
                                                case 2:
                                                    switch (this.actors[i].dirX) {
                                                        case 1:
                                                            this.actors[i].dirX = 2;
                                                            this.actors[i].armor = this.randomActionDelay(i);
                                                            continue;
                                                        case 3:
                                                            {
                                                                if (this.actors[i].armor > 0) {
                                                                    this.actors[i].armor--;
                                                                    this.setFrameBySector(i, dx, dy, (byte) 0, (byte) 4, (byte) 8, (byte) 12, (byte) 16, (byte) 20, (byte) 24, (byte) 28);
                                                                    continue;
                                                                }
                                                                // Charge set-up: the same heading and step as the
                                                                // walk, but the tick count aims to stop 5 units
                                                                // short and adds no 1. dx 65 and stepX 3 give 60 / 3
                                                                // = 20 ticks, covering 60 units.
                                                                this.setIdleFrame(i, (byte) 2, (byte) 6, (byte) 10, (byte) 14, (byte) 18, (byte) 22, (byte) 26, (byte) 30);
                                                                this.actors[i].dirX = 4;
                                                                int[] heading = this.computeDirection(this.actors[i].getOffsetX(), this.actors[i].getOffsetY(), this.actors[0].getOffsetX(), this.actors[0].getOffsetY());
                                                                this.actors[i].stepX = heading[0] * this.actors[i].speed >> 8;
                                                                this.actors[i].stepY = heading[1] * this.actors[i].speed >> 8;
                                                                if (Math.abs(dx) >= Math.abs(dy)) {
                                                                    this.actors[i].armor = (Math.abs(dx) - 5) / Math.abs(this.actors[i].stepX);
                                                                } else {
                                                                    this.actors[i].armor = (Math.abs(dy) - 5) / Math.abs(this.actors[i].stepY);
                                                                }
                                                                // remember the way back for after the strike
                                                                this.actors[i].ammo = this.actors[i].getAnimation();
                                                                // The return leg runs at twice the step for half the
                                                                // ticks: 20 ticks at 3 go out 60 units, and 10 ticks
                                                                // at -6 come back 60. With an odd count such as 21,
                                                                // the halving drops a tick and the actor comes back
                                                                // 3 units short of where it started.
                                                                this.actors[i].jumpCount = -this.actors[i].stepX << 1;
                                                                this.actors[i].fallSpeed = -this.actors[i].stepY << 1;
                                                                this.actors[i].energy = this.actors[i].armor >> 1;
                                                                continue;
                                                            }
                                                        case 4:
                                                            if (this.actors[i].armor > 0) {
                                                                this.actors[i].armor--;
                                                                this.actors[i].move(this.actors[i].stepX, this.actors[i].stepY);
                                                                continue;
                                                            }
                                                            // On arrival the actor turns to the attack frame for
                                                            // its sector and stops. stepX and stepY are zeroed,
                                                            // and the saved return step is loaded only when the
                                                            // attack animation ends.
                                                            this.setAttackFrameBySector(i, dx, dy, (byte) 3, (byte) 7, (byte) 11, (byte) 15, (byte) 19, (byte) 23, (byte) 27, (byte) 31);
                                                            this.actors[i].dirX = 7;
                                                            this.actors[i].stepX = 0;
                                                            this.actors[i].stepY = 0;
                                                            continue;
                                                        case 5:
                                                            if (this.actors[i].armor > 0) {
                                                                this.actors[i].armor--;
                                                                this.actors[i].move(this.actors[i].stepX, this.actors[i].stepY);
                                                                continue;
                                                            }
                                                            // Back from the strike: the tactic returns to weapon
                                                            // 0 with a fresh wait.
                                                            this.actors[i].weapon = 0;
                                                            this.actors[i].dirX = 3;
                                                            this.actors[i].armor = this.randomActionDelay(i);
                                                            continue;
                                                        case 7:
                                                            // A strike lands only from frame 4 on, while slot
                                                            // 0's dirX is below 3, invulnerable is off and the
                                                            // overlap test passes against slot 0's box. Setting
                                                            // slot 0's dirX to 4 or 5 makes the dirX test fail
                                                            // on later frames, so one attack animation hits at
                                                            // most once.
                                                            if (this.actors[i].getFrameIndex() >= 4 && this.actors[0].dirX < 3 && !this.invulnerable && this.actors[i]
                                                                    .overlaps(this.actors[i].getOffsetX(), this.actors[i].getOffsetY(),
                                                                    this.actors[0].getBoundX(this.actors[0].getOffsetX(), 2),
                                                                    this.actors[0].getBoundY(this.actors[0].getOffsetY(), 2), this.actors[0].getHitWidth(2),
                                                                    this.actors[0].getHitHeight(2), 0, 1)) {
                                                                // previousHealth keeps slot 0's health from before the hit,
                                                                // and health then drops by strikeDamage, for example
                                                                // from 100 to 70; startHeroStagger runs on every
                                                                // landed hit.
                                                                this.actors[0].previousHealth = this.actors[0].health;
                                                                this.actors[0].health -= this.strikeDamage;
                                                                this.startHeroStagger();
                                                                this.actors[0].dirX = 4;
                                                                // If that leaves health at 0 or less, setHeroDeathFrame
                                                                // also runs and dirX becomes 5 instead of 4.
                                                                if (this.actors[0].health <= 0) {
                                                                    this.setHeroDeathFrame();
                                                                    this.actors[0].dirX = 5;
                                                                }
                                                            }
                                                            // When the attack animation ends, the saved return
                                                            // step, tick count and animation are restored and
                                                            // the actor backs off in state 5.
                                                            if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                                this.actors[i].dirX = 5;
                                                                this.actors[i].stepX = this.actors[i].jumpCount;
                                                                this.actors[i].stepY = this.actors[i].fallSpeed;
                                                                this.actors[i].armor = this.actors[i].energy;
                                                                this.actors[i].setAnimation(this.actors[i].ammo);
                                                            }
                                                            continue;
                                                        case 9:
                                                            this.setHitFrame(i, (byte) 32, (byte) 34, (byte) 36, (byte) 38, (byte) 40, (byte) 42, (byte) 44, (byte) 46);
                                                            if (frameCounter % 2 == 0) {
                                                                this.actors[i].move(-1, 0);
                                                            } else {
                                                                this.actors[i].move(1, 0);
                                                            }
                                                            if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                                this.actors[i].dirX = 3;
                                                                this.actors[i].armor = this.randomActionDelay(i);
                                                            }
                                                            continue;
                                                        case 10:
                                                            this.setDeathFrame(i, (byte) 33, (byte) 35, (byte) 37, (byte) 39, (byte) 41, (byte) 43, (byte) 45, (byte) 47);
                                                            if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                                this.actors[i].dirX = 11;
                                                                this.actors[i].invincible = false;
                                                                killScore += 50;
                                                            }
                                                            continue;
                                                        case 11:
                                                            this.actors[i].invincible = false;
                                                            continue;
                                                        default:
                                                            continue;
                                                    }
                                                default:
                                                    continue;
                                            }
                                        }
                                    case 2:
                                        // Stance 2 handles only the move state 4 plus hit and
                                        // death. Nothing in this method puts an actor into stance
                                        // 2, and the test at the loop top keeps these actors
                                        // running out of view.
                                        switch (this.actors[i].dirX) {
                                            case 4:
                                                if (this.actors[i].armor > 0) {
                                                    this.actors[i].armor--;
                                                    this.actors[i].move(this.actors[i].stepX, this.actors[i].stepY);
                                                    continue;
                                                }
                                                this.actors[i].dirX = 3;
                                                // When the move runs out, stance becomes 0 or 1 at
                                                // random and a new wait starts.
                                                this.actors[i].stance = (byte) ((this.random.nextInt() >>> 1) % 2);
                                                this.actors[i].armor = this.randomActionDelay(i);
                                                continue;
                                            case 9:
                                                this.setHitFrame(i, (byte) 32, (byte) 34, (byte) 36, (byte) 38, (byte) 40, (byte) 42, (byte) 44, (byte) 46);
                                                if (frameCounter % 2 == 0) {
                                                    this.actors[i].move(-1, 0);
                                                } else {
                                                    this.actors[i].move(1, 0);
                                                }
                                                if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                    this.actors[i].dirX = 3;
                                                    // A hit ends stance 2: the actor returns to stance 1
                                                    // with weapon 0 and a fresh wait.
                                                    this.actors[i].stance = 1;
                                                    this.actors[i].weapon = 0;
                                                    this.actors[i].armor = this.randomActionDelay(i);
                                                }
                                                continue;
                                            case 10:
                                                this.setDeathFrame(i, (byte) 33, (byte) 35, (byte) 37, (byte) 39, (byte) 41, (byte) 43, (byte) 45, (byte) 47);
                                                if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                    this.actors[i].dirX = 11;
                                                    this.actors[i].invincible = false;
                                                    killScore += 50;
                                                }
                                                continue;
                                            case 11:
                                                this.actors[i].invincible = false;
                                                continue;
                                            default:
                                                continue;
                                        }
                                    default:
                                        continue;
                                }
                            // Subtype 1 follows subtype 0 but spaces the sectors 5 apart, 0 to 35,
                            // which gives five frames per sector: facing, action at +1, idle at
                            // +2, hit at +3 and death at +4. Its action ends in fireAimedFacingShot,
                            // and a kill scores 80.
                            case 1:
                                {
                                    int dx = this.actors[0].getOffsetX() - this.actors[i].getOffsetX();
                                    int dy = this.actors[0].getOffsetY() - this.actors[i].getOffsetY();
                                    switch (this.actors[i].stance) {
                                        case 0:
                                            switch (this.actors[i].dirX) {
                                                case 1:
                                                    this.actors[i].dirX = 3;
                                                    this.actors[i].armor = this.randomActionDelay(i);
                                                    continue;
                                                case 3:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        this.setFrameBySector(i, dx, dy, (byte) 0, (byte) 5, (byte) 10, (byte) 15, (byte) 20, (byte) 25, (byte) 30, (byte) 35);
                                                        continue;
                                                    }
                                                    // Unlike subtype 0, the next wait is drawn here
                                                    // before the action, so state 6 can return to state
                                                    // 3 without drawing one.
                                                    this.actors[i].dirX = 6;
                                                    this.actors[i].armor = this.randomActionDelay(i);
                                                    continue;
                                                case 6:
                                                    this.setFrameByState(i, (byte) 1, (byte) 6, (byte) 11, (byte) 16, (byte) 21, (byte) 26, (byte) 31, (byte) 36);
                                                    if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                        // fireAimedFacingShot runs once, on the action's last
                                                        // frame.
                                                        this.fireAimedFacingShot(i);
                                                        this.actors[i].dirX = 3;
                                                    }
                                                    continue;
                                                case 9:
                                                    // The hit frames sit 3 above the facing bases, 3 to
                                                    // 38, with the same one-unit shake.
                                                    this.setHitFrame(i, (byte) 3, (byte) 8, (byte) 13, (byte) 18, (byte) 23, (byte) 28, (byte) 33, (byte) 38);
                                                    if (frameCounter % 2 == 0) {
                                                        this.actors[i].move(-1, 0);
                                                    } else {
                                                        this.actors[i].move(1, 0);
                                                    }
                                                    if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                        this.actors[i].dirX = 3;
                                                        this.actors[i].armor = this.randomActionDelay(i);
                                                    }
                                                    continue;
                                                case 10:
                                                    this.setDeathFrame(i, (byte) 4, (byte) 9, (byte) 14, (byte) 19, (byte) 24, (byte) 29, (byte) 34, (byte) 39);
                                                    if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                        this.actors[i].dirX = 11;
                                                        this.actors[i].invincible = false;
                                                        // 80 points per kill of this subtype, added once as
                                                        // the state moves to 11.
                                                        killScore += 80;
                                                    }
                                                    continue;
                                                case 11:
                                                    this.actors[i].invincible = false;
                                                    continue;
                                                default:
                                                    continue;
                                            }
                                        // Stance 1 of subtype 1 has only weapons 0 and 1; there is
                                        // no charge.
                                        case 1:
                                            switch (this.actors[i].weapon) {
                                                case 0:
                                                    switch (this.actors[i].dirX) {
                                                        case 1:
                                                            this.actors[i].dirX = 3;
                                                            this.actors[i].armor = this.randomActionDelay(i);
                                                            continue;
                                                        case 3:
                                                            {
                                                                if (this.actors[i].armor > 0) {
                                                                    this.actors[i].armor--;
                                                                    this.setFrameBySector(i, dx, dy, (byte) 0, (byte) 5, (byte) 10, (byte) 15, (byte) 20, (byte) 25, (byte) 30, (byte) 35);
                                                                    continue;
                                                                }
                                                                // In range, this subtype always takes weapon 1 and
                                                                // state 1, which draws a wait before the action,
                                                                // rather than choosing a tactic at random.
                                                                if (Math.abs(dx) <= this.actors[i].cooldown && Math.abs(dy) <= this.actors[i].lives) {
                                                                    this.actors[i].weapon = 1;
                                                                    this.actors[i].dirX = 1;
                                                                    continue;
                                                                }
                                                                // Idle frames at +2 in the stride-5 layout, followed
                                                                // by the same walk set-up as subtype 0.
                                                                this.setIdleFrame(i, (byte) 2, (byte) 7, (byte) 12, (byte) 17, (byte) 22, (byte) 27, (byte) 32, (byte) 37);
                                                                this.actors[i].dirX = 4;
                                                                int[] heading = this.computeDirection(this.actors[i].getOffsetX(), this.actors[i].getOffsetY(), this.actors[0].getOffsetX(), this.actors[0].getOffsetY());
                                                                this.actors[i].stepX = heading[0] * this.actors[i].speed >> 8;
                                                                this.actors[i].stepY = heading[1] * this.actors[i].speed >> 8;
                                                                if (Math.abs(dx) >= Math.abs(dy)) {
                                                                    // For example dx -90, cooldown 30 and stepX -2 give
                                                                    // (90 - 30) / 2 + 1 = 31 ticks of walking.
                                                                    this.actors[i].armor = (Math.abs(dx) - this.actors[i].cooldown) / Math.abs(this.actors[i].stepX) + 1;
                                                                    continue;
                                                                }
                                                                this.actors[i].armor = (Math.abs(dy) - this.actors[i].lives) / Math.abs(this.actors[i].stepY) + 1;
                                                                continue;
                                                            }
                                                        case 4:
                                                            if (this.actors[i].armor > 0) {
                                                                this.actors[i].armor--;
                                                                this.actors[i].move(this.actors[i].stepX, this.actors[i].stepY);
                                                                continue;
                                                            }
                                                            this.actors[i].weapon = 0;
                                                            this.actors[i].dirX = 3;
                                                            this.actors[i].armor = this.randomActionDelay(i);
                                                            continue;
                                                        case 9:
                                                            this.setHitFrame(i, (byte) 3, (byte) 8, (byte) 13, (byte) 18, (byte) 23, (byte) 28, (byte) 33, (byte) 38);
                                                            if (frameCounter % 2 == 0) {
                                                                this.actors[i].move(-1, 0);
                                                            } else {
                                                                this.actors[i].move(1, 0);
                                                            }
                                                            if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                                this.actors[i].dirX = 3;
                                                                this.actors[i].armor = this.randomActionDelay(i);
                                                            }
                                                            continue;
                                                        case 10:
                                                            this.setDeathFrame(i, (byte) 4, (byte) 9, (byte) 14, (byte) 19, (byte) 24, (byte) 29, (byte) 34, (byte) 39);
                                                            if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                                this.actors[i].dirX = 11;
                                                                this.actors[i].invincible = false;
                                                                killScore += 80;
                                                            }
                                                            continue;
                                                        case 11:
                                                            this.actors[i].invincible = false;
                                                            continue;
                                                        default:
                                                            continue;
                                                    }
                                                case 1:
                                                    switch (this.actors[i].dirX) {
                                                        case 1:
                                                            this.actors[i].dirX = 3;
                                                            this.actors[i].armor = this.randomActionDelay(i);
                                                            continue;
                                                        case 3:
                                                            if (this.actors[i].armor > 0) {
                                                                this.actors[i].armor--;
                                                                this.setFrameBySector(i, dx, dy, (byte) 0, (byte) 5, (byte) 10, (byte) 15, (byte) 20, (byte) 25, (byte) 30, (byte) 35);
                                                                continue;
                                                            }
                                                            // Nothing in the weapon-1 branch sets weapon back,
                                                            // so once chosen this tactic keeps looping states 3
                                                            // and 6, each pass ending in fireAimedFacingShot, until
                                                            // weapon or stance changes.
                                                            this.actors[i].dirX = 6;
                                                            this.actors[i].armor = this.randomActionDelay(i);
                                                            continue;
                                                        case 6:
                                                            this.setFrameByState(i, (byte) 1, (byte) 6, (byte) 11, (byte) 16, (byte) 21, (byte) 26, (byte) 31, (byte) 36);
                                                            if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                                this.fireAimedFacingShot(i);
                                                                this.actors[i].dirX = 3;
                                                                this.actors[i].armor = this.randomActionDelay(i);
                                                            }
                                                            continue;
                                                        case 9:
                                                            this.setHitFrame(i, (byte) 3, (byte) 8, (byte) 13, (byte) 18, (byte) 23, (byte) 28, (byte) 33, (byte) 38);
                                                            if (frameCounter % 2 == 0) {
                                                                this.actors[i].move(-1, 0);
                                                            } else {
                                                                this.actors[i].move(1, 0);
                                                            }
                                                            if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                                this.actors[i].dirX = 3;
                                                                this.actors[i].armor = this.randomActionDelay(i);
                                                            }
                                                            continue;
                                                        case 10:
                                                            this.setDeathFrame(i, (byte) 4, (byte) 9, (byte) 14, (byte) 19, (byte) 24, (byte) 29, (byte) 34, (byte) 39);
                                                            if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                                this.actors[i].dirX = 11;
                                                                this.actors[i].invincible = false;
                                                                killScore += 80;
                                                            }
                                                            continue;
                                                        case 11:
                                                            this.actors[i].invincible = false;
                                                            continue;
                                                        default:
                                                            continue;
                                                    }
                                                default:
                                                    continue;
                                            }
                                        case 2:
                                            switch (this.actors[i].dirX) {
                                                case 4:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        this.actors[i].move(this.actors[i].stepX, this.actors[i].stepY);
                                                        continue;
                                                    }
                                                    // When the stance-2 move runs out, stance is drawn
                                                    // again as 0 or 1 and a new wait starts.
                                                    this.actors[i].stance = (byte) ((this.random.nextInt() >>> 1) % 2);
                                                    this.actors[i].dirX = 3;
                                                    this.actors[i].armor = this.randomActionDelay(i);
                                                    continue;
                                                case 9:
                                                    this.setHitFrame(i, (byte) 3, (byte) 8, (byte) 13, (byte) 18, (byte) 23, (byte) 28, (byte) 33, (byte) 38);
                                                    if (frameCounter % 2 == 0) {
                                                        this.actors[i].move(-1, 0);
                                                    } else {
                                                        this.actors[i].move(1, 0);
                                                    }
                                                    if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                        this.actors[i].dirX = 3;
                                                        // As with subtype 0, a hit in stance 2 returns the
                                                        // actor to stance 1 and weapon 0.
                                                        this.actors[i].stance = 1;
                                                        this.actors[i].weapon = 0;
                                                        this.actors[i].armor = this.randomActionDelay(i);
                                                    }
                                                    continue;
                                                case 10:
                                                    this.setDeathFrame(i, (byte) 4, (byte) 9, (byte) 14, (byte) 19, (byte) 24, (byte) 29, (byte) 34, (byte) 39);
                                                    if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                        this.actors[i].dirX = 11;
                                                        this.actors[i].invincible = false;
                                                        killScore += 80;
                                                    }
                                                    continue;
                                                case 11:
                                                    this.actors[i].invincible = false;
                                                    continue;
                                                default:
                                                    continue;
                                            }
                                        default:
                                            continue;
                                    }
                                }
                            default:
                                continue;
                        }
                    // dirY 3 subtypes 0 to 3 share one handler, with sector frames 3 apart
                    // starting at 2; the subtypes differ only in the placement call that ends the
                    // state-6 action. Subtypes above 3 do nothing here.
                    case 3:
                        this.actors[i].nextFrame();
                        switch (this.actors[i].moveX) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                switch (this.actors[i].stance) {
                                    case 0:
                                        {
                                            int dx = this.actors[0].getOffsetX() - this.actors[i].getOffsetX();
                                            int dy = this.actors[0].getOffsetY() - this.actors[i].getOffsetY();
                                            switch (this.actors[i].dirX) {
                                                case 1:
                                                    this.actors[i].dirX = 3;
                                                    this.actors[i].armor = this.randomActionDelay(i);
                                                    continue;
                                                case 3:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        // Facing frames 2, 5, ..., 23; action frames follow
                                                        // at +1 and death frames at +2.
                                                        this.setFrameBySector(i, dx, dy, (byte) 2, (byte) 5, (byte) 8, (byte) 11, (byte) 14, (byte) 17, (byte) 20, (byte) 23);
                                                        continue;
                                                    }
                                                    this.actors[i].dirX = 6;
                                                    // The next wait is drawn before the action, so the
                                                    // end of the action returns straight to state 3.
                                                    this.actors[i].armor = this.randomActionDelay(i);
                                                    continue;
                                                case 6:
                                                    this.setFrameByState(i, (byte) 3, (byte) 6, (byte) 9, (byte) 12, (byte) 15, (byte) 18, (byte) 21, (byte) 24);
                                                    if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                        // Subtypes 0 and 1 end the action with
                                                        // fireShotAlongFacing, 2 and 3 with firePairAlongFacing;
                                                        // both tests run, but the two pairs do not overlap,
                                                        // so exactly one call happens.
                                                        if (this.actors[i].moveX == 0 || this.actors[i].moveX == 1) {
                                                            this.fireShotAlongFacing(i);
                                                        }
                                                        if (this.actors[i].moveX == 2 || this.actors[i].moveX == 3) {
                                                            this.firePairAlongFacing(i);
                                                        }
                                                        this.actors[i].dirX = 3;
                                                    }
                                                    continue;
                                                case 10:
                                                    this.setDeathFrame(i, (byte) 4, (byte) 7, (byte) 10, (byte) 13, (byte) 16, (byte) 19, (byte) 22, (byte) 25);
                                                    // While dying, a type 1 bullet appears every third
                                                    // tick at a random point within half the actor's
                                                    // size in each direction.
                                                    if (frameCounter % 3 == 0) {
                                                        this.spawnEffect((byte) 1, (byte) 0,
                                                                this.actors[i].getOffsetX() + this.random.nextInt() % (this.actors[i].getDefaultWidth() >> 1),
                                                                this.actors[i].getOffsetY() + this.random.nextInt() % (this.actors[i].getDefaultHeight() >> 1), 0,
                                                                0);
                                                    }
                                                    if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                        this.actors[i].dirX = 11;
                                                        this.actors[i].invincible = false;
                                                        // 120 points per kill, added once as the state moves
                                                        // to 11.
                                                        killScore += 120;
                                                    }
                                                    continue;
                                                case 11:
                                                    this.actors[i].invincible = false;
                                                    continue;
                                                default:
                                                    continue;
                                            }
                                        }
                                    case 1:
                                        {
                                            int dx = this.actors[0].getOffsetX() - this.actors[i].getOffsetX();
                                            int dy = this.actors[0].getOffsetY() - this.actors[i].getOffsetY();
                                            switch (this.actors[i].dirX) {
                                                case 1:
                                                    this.actors[i].dirX = 3;
                                                    this.actors[i].armor = this.randomActionDelay(i);
                                                    continue;
                                                case 3:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        this.setFrameBySector(i, dx, dy, (byte) 2, (byte) 5, (byte) 8, (byte) 11, (byte) 14, (byte) 17, (byte) 20, (byte) 23);
                                                        continue;
                                                    }
                                                    // Stance 1 starts the action without drawing a wait;
                                                    // state 6 draws one when the action ends.
                                                    this.actors[i].dirX = 6;
                                                    continue;
                                                // State 4 moves by the stepX and stepY the actor
                                                // already holds, switching to animation 1 when
                                                // getMode() is 2 and to animation 0 when it is 8;
                                                // other headings keep the current animation. Since
                                                // stance 1 keeps running out of view, this move can
                                                // continue off screen.
                                                case 4:
                                                    if (this.actors[i].getMode() == 2) {
                                                        this.actors[i].setAnimation(1);
                                                    } else if (this.actors[i].getMode() == 8) {
                                                        this.actors[i].setAnimation(0);
                                                    }
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        this.actors[i].move(this.actors[i].stepX, this.actors[i].stepY);
                                                        continue;
                                                    }
                                                    this.actors[i].weapon = 0;
                                                    this.actors[i].dirX = 3;
                                                    this.actors[i].armor = this.randomActionDelay(i);
                                                    continue;
                                                case 6:
                                                    this.setFrameByState(i, (byte) 3, (byte) 6, (byte) 9, (byte) 12, (byte) 15, (byte) 18, (byte) 21, (byte) 24);
                                                    if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                        if (this.actors[i].moveX == 0 || this.actors[i].moveX == 1) {
                                                            this.fireShotAlongFacing(i);
                                                        }
                                                        if (this.actors[i].moveX == 2 || this.actors[i].moveX == 3) {
                                                            this.firePairAlongFacing(i);
                                                        }
                                                        this.actors[i].dirX = 3;
                                                        this.actors[i].armor = this.randomActionDelay(i);
                                                    }
                                                    continue;
                                                case 10:
                                                    this.setDeathFrame(i, (byte) 4, (byte) 7, (byte) 10, (byte) 13, (byte) 16, (byte) 19, (byte) 22, (byte) 25);
                                                    if (frameCounter % 3 == 0) {
                                                        this.spawnEffect((byte) 1, (byte) 0,
                                                                this.actors[i].getOffsetX() + this.random.nextInt() % (this.actors[i].getDefaultWidth() >> 1),
                                                                this.actors[i].getOffsetY() + this.random.nextInt() % (this.actors[i].getDefaultHeight() >> 1), 0,
                                                                0);
                                                    }
                                                    if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                        this.actors[i].dirX = 11;
                                                        this.actors[i].invincible = false;
                                                        killScore += 120;
                                                    }
                                                    continue;
                                                case 11:
                                                    this.actors[i].invincible = false;
                                                    continue;
                                                default:
                                                    continue;
                                            }
                                        }
                                    default:
                                        continue;
                                }
                            default:
                                continue;
                        }
                    // dirY 4 bosses: each subtype has a stance-0 phase and a stance-1 phase
                    // entered at a quarter of a template health. Stance 1 goes to death state 10
                    // once health reaches 0 and pays a bossScore reward after a 50-tick countdown.
                    case 4:
                        {
                            this.actors[i].nextFrame();
                            // dx and dy are taken once per tick, before any movement, and reused
                            // by every aim, re-aim test and pose choice below.
                            int dx = this.actors[0].getOffsetX() - this.actors[i].getOffsetX();
                            int dy = this.actors[0].getOffsetY() - this.actors[i].getOffsetY();
                            switch (this.actors[i].moveX) {
                                case 0:
                                    switch (this.actors[i].stance) {
                                        case 0:
                                            // The label lets the coin flip in state 2 leave the
                                            // whole state switch; a plain break would only leave
                                            // the inner switch and fall through into case 3.
                                            moveState: switch (this.actors[i].dirX) {
                                                case 1:
                                                    this.actors[i].armor = this.randomActionDelay(i);
                                                    this.actors[i].dirX = 2;
                                                    break;
                                                case 2:
                                                    {
                                                        if (this.actors[i].armor > 0) {
                                                            this.actors[i].armor--;
                                                            break;
                                                        }
                                                        // The new wait is drawn before the coin flip, so it
                                                        // serves both as the pause in state 3 and as the
                                                        // tick budget for a sweep in state 4.
                                                        this.actors[i].armor = this.randomActionDelay(i);
                                                        int choice;
                                                        // (nextInt() >>> 1) % 2 is 0 or 1: 0 shows a pose
                                                        // and pauses in state 3, while 1 shows the alternate
                                                        // pose and sweeps down at speed units per tick
                                                        // in state 4.
                                                        switch (choice = (this.random.nextInt() >>> 1) % 2) {
                                                            case 0:
                                                                this.setUnitFrameByType(i, dx, dy, (byte) 0, (byte) 5, (byte) 10, (byte) 15, (byte) 20);
                                                                this.actors[i].dirX = 3;
                                                                break moveState;
                                                            case 1:
                                                                this.setUnitFrameByTypeAlt(i, dx, dy, (byte) 1, (byte) 6, (byte) 11, (byte) 16, (byte) 21);
                                                                this.actors[i].stepX = 0;
                                                                this.actors[i].stepY = this.actors[i].speed;
                                                                this.actors[i].dirX = 4;
                                                                break moveState;
                                                            default:
                                                                break moveState;
                                                        }
                                                    }
                                                case 3:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        break;
                                                    }
                                                    this.actors[i].dirX = 1;
                                                    break;
                                                case 4:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        this.actors[i].move(this.actors[i].stepX, this.actors[i].stepY);
                                                        // The sweep turns at y 200: the step flips to
                                                        // -speed and state 5 carries the boss up with a
                                                        // fresh budget. Running out of budget turns it the
                                                        // same way.
                                                        if (this.actors[i].getOffsetY() >= 200) {
                                                            this.setUnitFrameByTypeAlt(i, dx, dy, (byte) 1, (byte) 6, (byte) 11, (byte) 16, (byte) 21);
                                                            this.actors[i].stepX = 0;
                                                            this.actors[i].stepY = -this.actors[i].speed;
                                                            this.actors[i].armor = this.randomActionDelay(i);
                                                            this.actors[i].dirX = 5;
                                                        }
                                                        break;
                                                    }
                                                    this.setUnitFrameByTypeAlt(i, dx, dy, (byte) 1, (byte) 6, (byte) 11, (byte) 16, (byte) 21);
                                                    this.actors[i].stepX = 0;
                                                    this.actors[i].stepY = -this.actors[i].speed;
                                                    this.actors[i].armor = this.randomActionDelay(i);
                                                    this.actors[i].dirX = 5;
                                                    break;
                                                case 5:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        this.actors[i].move(this.actors[i].stepX, this.actors[i].stepY);
                                                        // The upward leg turns down again at y 0 or less; if
                                                        // its budget runs out first, state 1 restarts the
                                                        // pause cycle.
                                                        if (this.actors[i].getOffsetY() <= 0) {
                                                            this.setUnitFrameByTypeAlt(i, dx, dy, (byte) 1, (byte) 6, (byte) 11, (byte) 16, (byte) 21);
                                                            this.actors[i].stepX = 0;
                                                            this.actors[i].stepY = this.actors[i].speed;
                                                            this.actors[i].armor = this.randomActionDelay(i);
                                                            this.actors[i].dirX = 4;
                                                        }
                                                        break;
                                                    }
                                                    this.actors[i].armor = this.randomActionDelay(i);
                                                    this.actors[i].dirX = 1;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            // Three timers follow and run every tick whatever the
                                            // state. The first arms animIndex with 1 to 3 shots
                                            // every firstTimerPeriod(i) ticks; mode counts ticks and
                                            // every tenth one calls fireCannonShot, so 2 shots go
                                            // out on the 10th and 20th ticks after arming.
                                            if (frameCounter % this.firstTimerPeriod(i) == 0) {
                                                this.actors[i].mode = 0;
                                                this.actors[i].visible = true;
                                                this.actors[i].animIndex = (byte) (1 + (this.random.nextInt() >>> 1) % 3);
                                            }
                                            if (this.actors[i].visible) {
                                                this.actors[i].mode++;
                                                if (this.actors[i].mode % 10 == 0) {
                                                    this.fireCannonShot(i, (byte) 3);
                                                    this.actors[i].animIndex--;
                                                }
                                                if (this.actors[i].animIndex == 0) {
                                                    this.actors[i].visible = false;
                                                }
                                            }
                                            // The second starts every secondTimerPeriod(i) ticks. team
                                            // counts ticks and facing, 1 to 3, sets how many parts
                                            // fireAimedFromMuzzle places: at tick 10 with a
                                            // randomRange(30, 50) offset each way, at tick 30 with
                                            // no offset and at tick 50 on the negative side, after
                                            // which the sequence stops. facing 2 gives the first
                                            // two.
                                            if (frameCounter % this.secondTimerPeriod(i) == 0) {
                                                this.actors[i].team = 0;
                                                this.actors[i].attacking = true;
                                                this.actors[i].facing = (byte) (1 + (this.random.nextInt() >>> 1) % 3);
                                            }
                                            if (this.actors[i].attacking) {
                                                this.actors[i].team++;
                                                if (this.actors[i].team == 10) {
                                                    // facing is at least 1, so this first part always
                                                    // appears.
                                                    if (this.actors[i].facing > 0) {
                                                        this.fireAimedFromMuzzle(i, (byte) 0, this.randomRange(30, 50), this.randomRange(30, 50));
                                                    }
                                                } else if (this.actors[i].team == 30) {
                                                    if (this.actors[i].facing >= 2) {
                                                        this.fireAimedFromMuzzle(i, (byte) 0, 0, 0);
                                                    }
                                                } else if (this.actors[i].team == 50) {
                                                    if (this.actors[i].facing >= 3) {
                                                        this.fireAimedFromMuzzle(i, (byte) 0, -this.randomRange(30, 50), -this.randomRange(30, 50));
                                                    }
                                                    this.actors[i].attacking = false;
                                                }
                                            }
                                            // The third timer repeats the second with exp, dead
                                            // and rank, passing 1 to fireAimedFromMuzzle instead of 0, on
                                            // a thirdTimerPeriod(i) period.
                                            if (frameCounter % this.thirdTimerPeriod(i) == 0) {
                                                this.actors[i].exp = 0;
                                                this.actors[i].dead = true;
                                                this.actors[i].rank = (byte) (1 + (this.random.nextInt() >>> 1) % 3);
                                            }
                                            if (this.actors[i].dead) {
                                                this.actors[i].exp++;
                                                if (this.actors[i].exp == 10) {
                                                    if (this.actors[i].rank > 0) {
                                                        this.fireAimedFromMuzzle(i, (byte) 1, this.randomRange(30, 50), this.randomRange(30, 50));
                                                    }
                                                } else if (this.actors[i].exp == 30) {
                                                    if (this.actors[i].rank >= 2) {
                                                        this.fireAimedFromMuzzle(i, (byte) 1, 0, 0);
                                                    }
                                                } else if (this.actors[i].exp == 50) {
                                                    if (this.actors[i].rank >= 3) {
                                                        this.fireAimedFromMuzzle(i, (byte) 1, -this.randomRange(30, 50), -this.randomRange(30, 50));
                                                    }
                                                    this.actors[i].dead = false;
                                                }
                                            }
                                            // Phase change once health is at most a quarter of
                                            // template 15's health, for example 100 for a template
                                            // health of 400. It is checked after the attacks, and
                                            // stance 1 starts in state 1.
                                            if (this.actors[i].health <= this.enemyTemplates[15].health >> 2) {
                                                this.actors[i].stance = 1;
                                                this.actors[i].dirX = 1;
                                            }
                                            continue;
                                        case 1:
                                            // Stance 1 drops the sweep and only alternates waits
                                            // with a pose from bases 3, 8, 13, 18 and 23, while
                                            // its attacks grow.
                                            switch (this.actors[i].dirX) {
                                                case 1:
                                                    this.actors[i].armor = this.randomActionDelay(i);
                                                    this.actors[i].dirX = 2;
                                                    break;
                                                case 2:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        break;
                                                    }
                                                    this.actors[i].armor = this.randomActionDelay(i);
                                                    this.setUnitFrameByType(i, dx, dy, (byte) 3, (byte) 8, (byte) 13, (byte) 18, (byte) 23);
                                                    this.actors[i].dirX = 3;
                                                    break;
                                                case 3:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        break;
                                                    }
                                                    this.actors[i].dirX = 1;
                                                    break;
                                                // Death: once health is 0 or less, armor is 50, and
                                                // for those 50 ticks the boss shakes one unit and on
                                                // even ticks drops a bullet within half its size.
                                                // Then 1500 goes to bossScore, tallyStep is
                                                // cleared and phase is set to 13.
                                                case 10:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        if (frameCounter % 2 == 0) {
                                                            this.actors[i].move(-1, 0);
                                                            this.spawnEffect((byte) 1, (byte) 0,
                                                                    this.actors[i].getOffsetX() + this.random.nextInt() % (this.actors[i].getDefaultWidth() >> 1),
                                                                    this.actors[i].getOffsetY() + this.random.nextInt() % (this.actors[i].getDefaultHeight() >> 1),
                                                                    0, 0);
                                                            break;
                                                        }
                                                        this.actors[i].move(1, 0);
                                                        break;
                                                    }
                                                    bossScore += 1500;
                                                    this.tallyStep = 0;
                                                    phase = 13;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            // In state 10 the attacks and the death test are
                                            // skipped, so the dying boss fires nothing and its
                                            // countdown is not set back to 50.
                                            if (this.actors[i].dirX != 10) {
                                                if (frameCounter % this.firstTimerPeriod(i) == 0) {
                                                    this.actors[i].mode = 0;
                                                    this.actors[i].visible = true;
                                                    // Stance 1 arms 3 to 5 shots instead of 1 to 3.
                                                    this.actors[i].animIndex = (byte) (3 + (this.random.nextInt() >>> 1) % 3);
                                                }
                                                if (this.actors[i].visible) {
                                                    this.actors[i].mode++;
                                                    if (this.actors[i].mode % 10 == 0) {
                                                        this.fireCannonShot(i, (byte) 3);
                                                        this.actors[i].animIndex--;
                                                    }
                                                    if (this.actors[i].animIndex == 0) {
                                                        this.actors[i].visible = false;
                                                    }
                                                }
                                                // Periods are 20 ticks shorter in stance 1, so
                                                // secondTimerPeriod(i) must be above 20 to keep the
                                                // divisor positive. facing 3 to 6 allows up to six
                                                // parts at ticks 5 to 30; facing 4 gives those at 5,
                                                // 10, 15 and 20, and the first three always appear.
                                                if (frameCounter % (this.secondTimerPeriod(i) - 20) == 0) {
                                                    this.actors[i].team = 0;
                                                    this.actors[i].attacking = true;
                                                    this.actors[i].facing = (byte) (3 + (this.random.nextInt() >>> 1) % 4);
                                                }
                                                if (this.actors[i].attacking) {
                                                    this.actors[i].team++;
                                                    if (this.actors[i].team == 5) {
                                                        if (this.actors[i].facing > 0) {
                                                            this.fireAimedFromMuzzle(i, (byte) 0, this.randomRange(50, 80), this.randomRange(50, 80));
                                                        }
                                                    } else if (this.actors[i].team == 10) {
                                                        if (this.actors[i].facing >= 2) {
                                                            this.fireAimedFromMuzzle(i, (byte) 0, this.randomRange(30, 50), this.randomRange(30, 50));
                                                        }
                                                    } else if (this.actors[i].team == 15) {
                                                        if (this.actors[i].facing >= 3) {
                                                            this.fireAimedFromMuzzle(i, (byte) 0, 0, 0);
                                                        }
                                                    } else if (this.actors[i].team == 20) {
                                                        if (this.actors[i].facing >= 4) {
                                                            this.fireAimedFromMuzzle(i, (byte) 0, -this.randomRange(30, 50), -this.randomRange(30, 50));
                                                        }
                                                    } else if (this.actors[i].team == 25) {
                                                        if (this.actors[i].facing >= 5) {
                                                            this.fireAimedFromMuzzle(i, (byte) 0, -this.randomRange(50, 80), this.randomRange(50, 80));
                                                        }
                                                    } else if (this.actors[i].team == 30) {
                                                        if (this.actors[i].facing >= 6) {
                                                            this.fireAimedFromMuzzle(i, (byte) 0, 0, 0);
                                                        }
                                                        this.actors[i].attacking = false;
                                                    }
                                                }
                                                // The same for the fireAimedFromMuzzle(i, 1, ...) sequence:
                                                // rank 3 to 6 on a thirdTimerPeriod(i) - 20 period.
                                                if (frameCounter % (this.thirdTimerPeriod(i) - 20) == 0) {
                                                    this.actors[i].exp = 0;
                                                    this.actors[i].dead = true;
                                                    this.actors[i].rank = (byte) (3 + (this.random.nextInt() >>> 1) % 4);
                                                }
                                                if (this.actors[i].dead) {
                                                    this.actors[i].exp++;
                                                    if (this.actors[i].exp == 5) {
                                                        if (this.actors[i].rank > 0) {
                                                            this.fireAimedFromMuzzle(i, (byte) 1, this.randomRange(50, 80), this.randomRange(50, 80));
                                                        }
                                                    } else if (this.actors[i].exp == 10) {
                                                        if (this.actors[i].rank >= 2) {
                                                            this.fireAimedFromMuzzle(i, (byte) 1, this.randomRange(30, 50), this.randomRange(30, 50));
                                                        }
                                                    } else if (this.actors[i].exp == 15) {
                                                        if (this.actors[i].rank >= 3) {
                                                            this.fireAimedFromMuzzle(i, (byte) 1, 0, 0);
                                                        }
                                                    } else if (this.actors[i].exp == 20) {
                                                        if (this.actors[i].rank >= 4) {
                                                            this.fireAimedFromMuzzle(i, (byte) 1, -this.randomRange(30, 50), -this.randomRange(30, 50));
                                                        }
                                                    } else if (this.actors[i].exp == 25) {
                                                        if (this.actors[i].rank >= 5) {
                                                            this.fireAimedFromMuzzle(i, (byte) 1, -this.randomRange(50, 80), this.randomRange(50, 80));
                                                        }
                                                    } else if (this.actors[i].exp == 30) {
                                                        if (this.actors[i].rank >= 6) {
                                                            this.fireAimedFromMuzzle(i, (byte) 1, 0, 0);
                                                        }
                                                        this.actors[i].dead = false;
                                                    }
                                                }
                                                // Death entry: since this block is skipped once dirX
                                                // is 10, armor is set to 50 only on entry.
                                                if (this.actors[i].health <= 0) {
                                                    this.actors[i].dirX = 10;
                                                    this.actors[i].armor = 50;
                                                }
                                            }
                                            continue;
                                        default:
                                            continue;
                                    }
                                // Subtype 1 flies: state 1 aims at a point above slot 0, state 2
                                // flies there, the end of state 2 starts circling in state 4, and
                                // the end of state 4 aims again.
                                case 1:
                                    switch (this.actors[i].stance) {
                                        case 0:
                                            switch (this.actors[i].dirX) {
                                                case 1:
                                                    {
                                                        // rise, from randomRange(100, 150), is subtracted
                                                        // from slot 0's y, so the target sits that far above
                                                        // slot 0 in canvas coordinates, where y grows
                                                        // downward.
                                                        int rise = this.randomRange(100, 150);
                                                        int[] heading = this.computeDirection(this.actors[i].getOffsetX(), this.actors[i].getOffsetY(), this.actors[0].getOffsetX(),
                                                                this.actors[0].getOffsetY() - rise);
                                                        this.actors[i].stepX = heading[0] * this.actors[i].speed >> 8;
                                                        this.actors[i].stepY = heading[1] * this.actors[i].speed >> 8;
                                                        // Flight ticks come from the horizontal gap as |dx|
                                                        // / (|stepX| + 1); the + 1 keeps a zero step from
                                                        // dividing by zero, and dx 120 with stepX 3 gives 30
                                                        // ticks.
                                                        this.actors[i].armor = Math.abs(dx) / (Math.abs(this.actors[i].stepX) + 1);
                                                        this.actors[i].dirX = 2;
                                                        break;
                                                    }
                                                case 2:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        this.actors[i].move(this.actors[i].stepX, this.actors[i].stepY);
                                                        break;
                                                    }
                                                    // Circle set-up: circleDuration(i) gives the
                                                    // ticks, circleStep the step and angularVelocity the turn
                                                    // per tick, -9 to 9 degrees.
                                                    this.actors[i].armor = this.circleDuration(i);
                                                    this.circleStep = this.randomRange(3, 5);
                                                    this.angularVelocity = this.random.nextInt() % 10;
                                                    this.actors[i].dirX = 4;
                                                    break;
                                                case 4:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        // angle is taken mod 360 before the turn is added,
                                                        // so it stays within a turn plus one step: 355 with
                                                        // a turn of 9 becomes 364, then 4 + 9 = 13.
                                                        this.angle = this.angle % 360 + this.angularVelocity;
                                                        // The step is circleStep times TrigTable's cosine and sine
                                                        // of angle, shifted right by 8; turning a little on
                                                        // each tick bends the path into a loop.
                                                        this.actors[i].move(this.circleStep * TrigTable.cos(this.angle) >> 8, this.circleStep * TrigTable.sin(this.angle) >> 8);
                                                        break;
                                                    }
                                                    this.actors[i].dirX = 1;
                                                    break;
                                                case 5:
                                                    {
                                                        int remaining = this.actors[i].armor;
                                                        break;
                                                    }
                                                default:
                                                    break;
                                            }
                                            // Every 50 ticks, re-aim if dx >= cooldown or dy >=
                                            // lives. The tests are signed, so they fire only when
                                            // slot 0 is that far toward larger x or y, and they
                                            // override whatever state is current.
                                            if (frameCounter % 50 == 0 && (dx >= this.actors[i].cooldown || dy >= this.actors[i].lives)) {
                                                this.actors[i].dirX = 1;
                                            }
                                            if (frameCounter % this.firstTimerPeriod(i) == 0) {
                                                this.actors[i].mode = 0;
                                                this.actors[i].visible = true;
                                                this.actors[i].animIndex = (byte) (1 + (this.random.nextInt() >>> 1) % 3);
                                            }
                                            if (this.actors[i].visible) {
                                                this.actors[i].mode++;
                                                if (this.actors[i].mode % 10 == 0) {
                                                    // Shots here go through fireRocket with this
                                                    // tick's dx and dy; stance 0 passes false and stance
                                                    // 1 passes true.
                                                    this.fireRocket(i, dx, dy, false);
                                                    this.actors[i].animIndex--;
                                                }
                                                if (this.actors[i].animIndex == 0) {
                                                    this.actors[i].visible = false;
                                                }
                                            }
                                            // The second timer holds team at 20 and counts it
                                            // down, calling faceAndFireAtPlayer every fourth tick;
                                            // when team reaches 0, animation 0 returns. This
                                            // subtype has no third timer.
                                            if (frameCounter % this.secondTimerPeriod(i) == 0) {
                                                this.actors[i].team = 20;
                                                this.actors[i].attacking = true;
                                            }
                                            if (this.actors[i].attacking) {
                                                if (this.actors[i].team > 0) {
                                                    this.actors[i].team--;
                                                    if (frameCounter % 4 == 0) {
                                                        this.faceAndFireAtPlayer(i, 0, 0, false);
                                                    }
                                                } else {
                                                    this.actors[i].setAnimation(0);
                                                    this.actors[i].attacking = false;
                                                }
                                            }
                                            // Phase change at a quarter of template 18's health.
                                            if (this.actors[i].health <= this.enemyTemplates[18].health >> 2) {
                                                this.actors[i].stance = 1;
                                                this.actors[i].dirX = 1;
                                            }
                                            continue;
                                        case 1:
                                            switch (this.actors[i].dirX) {
                                                case 1:
                                                    {
                                                        int rise = this.randomRange(100, 150);
                                                        int[] heading = this.computeDirection(this.actors[i].getOffsetX(), this.actors[i].getOffsetY(), this.actors[0].getOffsetX(),
                                                                this.actors[0].getOffsetY() - rise);
                                                        this.actors[i].stepX = heading[0] * this.actors[i].speed >> 8;
                                                        this.actors[i].stepY = heading[1] * this.actors[i].speed >> 8;
                                                        this.actors[i].armor = Math.abs(dx) / (Math.abs(this.actors[i].stepX) + 1);
                                                        this.actors[i].dirX = 2;
                                                        break;
                                                    }
                                                case 2:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        this.actors[i].move(this.actors[i].stepX, this.actors[i].stepY);
                                                        break;
                                                    }
                                                    this.actors[i].armor = this.circleDuration(i);
                                                    this.circleStep = this.randomRange(3, 5);
                                                    this.angularVelocity = this.random.nextInt() % 10;
                                                    this.actors[i].dirX = 4;
                                                    break;
                                                case 4:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        this.angle = this.angle % 360 + this.angularVelocity;
                                                        this.actors[i].move(this.circleStep * TrigTable.cos(this.angle) >> 8, this.circleStep * TrigTable.sin(this.angle) >> 8);
                                                        break;
                                                    }
                                                    this.actors[i].dirX = 1;
                                                    break;
                                                case 5:
                                                    if (this.actors[i].armor > 0) {}
                                                    break;
                                                case 10:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        if (frameCounter % 2 == 0) {
                                                            this.actors[i].move(-1, 0);
                                                            this.spawnEffect((byte) 1, (byte) 0,
                                                                    this.actors[i].getOffsetX() + this.random.nextInt() % (this.actors[i].getDefaultWidth() >> 1),
                                                                    this.actors[i].getOffsetY() + this.random.nextInt() % (this.actors[i].getDefaultHeight() >> 1),
                                                                    0, 0);
                                                            break;
                                                        }
                                                        this.actors[i].move(1, 0);
                                                        break;
                                                    }
                                                    // The death reward for this subtype is 2000, paid
                                                    // after the same 50-tick shake as subtype 0.
                                                    bossScore += 2000;
                                                    this.tallyStep = 0;
                                                    phase = 13;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            if (this.actors[i].dirX != 10) {
                                                // Stance 1 re-aims every 30 ticks instead of 50.
                                                if (frameCounter % 30 == 0 && (dx >= this.actors[i].cooldown || dy >= this.actors[i].lives)) {
                                                    this.actors[i].dirX = 1;
                                                }
                                                if (frameCounter % this.firstTimerPeriod(i) == 0) {
                                                    this.actors[i].mode = 0;
                                                    this.actors[i].visible = true;
                                                    this.actors[i].animIndex = (byte) (1 + (this.random.nextInt() >>> 1) % 3);
                                                }
                                                if (this.actors[i].visible) {
                                                    this.actors[i].mode++;
                                                    if (this.actors[i].mode % 10 == 0) {
                                                        this.fireRocket(i, dx, dy, true);
                                                        this.actors[i].animIndex--;
                                                    }
                                                    if (this.actors[i].animIndex == 0) {
                                                        this.actors[i].visible = false;
                                                    }
                                                }
                                                // Turning in stance 1 lasts 30 ticks on a
                                                // stanceOnePeriod(i) period, acting on every third
                                                // tick, and ends on animation 8.
                                                if (frameCounter % this.stanceOnePeriod(i) == 0) {
                                                    this.actors[i].team = 30;
                                                    this.actors[i].attacking = true;
                                                }
                                                if (this.actors[i].attacking) {
                                                    if (this.actors[i].team > 0) {
                                                        this.actors[i].team--;
                                                        if (frameCounter % 3 == 0) {
                                                            this.faceAndFireAtPlayer(i, 0, 0, true);
                                                        }
                                                    } else {
                                                        this.actors[i].setAnimation(8);
                                                        this.actors[i].attacking = false;
                                                    }
                                                }
                                                if (this.actors[i].health <= 0) {
                                                    this.actors[i].dirX = 10;
                                                    this.actors[i].armor = 50;
                                                }
                                            }
                                            continue;
                                        default:
                                            continue;
                                    }
                                // Subtype 2 walks sideways: state 1 sets a step of speed
                                // toward slot 0's side, state 4 walks, state 2 pauses 10 ticks,
                                // state 6 fires a burst, and then state 1 starts again.
                                case 2:
                                    switch (this.actors[i].stance) {
                                        case 0:
                                            switch (this.actors[i].dirX) {
                                                case 1:
                                                    // armor = (dx + 14) / stepX. dx -100 with speed
                                                    // 2 gives stepX -2 and 43 ticks, and dx 100 gives
                                                    // 57, so the walk ends 14 units to the larger-x side
                                                    // of slot 0 either way. stepY is not set here, so
                                                    // the vertical step is whatever stepY already holds.
                                                    if (dx <= 0) {
                                                        this.actors[i].stepX = -this.actors[i].speed;
                                                        this.actors[i].armor = (dx + 14) / this.actors[i].stepX;
                                                    } else {
                                                        this.actors[i].stepX = this.actors[i].speed;
                                                        this.actors[i].armor = (dx + 14) / this.actors[i].stepX;
                                                    }
                                                    this.actors[i].setAnimation(1);
                                                    this.actors[i].dirX = 4;
                                                    break;
                                                case 2:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        break;
                                                    }
                                                    this.actors[i].setAnimation(3);
                                                    // The burst size, randomRange(2, 3) shots, is kept
                                                    // in the shared burstCount and fired in state 6, one
                                                    // shot every 20 ticks.
                                                    this.burstCount = (byte) this.randomRange(2, 3);
                                                    this.actors[i].dirX = 6;
                                                    break;
                                                case 4:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        this.actors[i].move(this.actors[i].stepX, this.actors[i].stepY);
                                                        break;
                                                    }
                                                    this.actors[i].setAnimation(0);
                                                    this.actors[i].armor = 10;
                                                    this.actors[i].dirX = 2;
                                                    break;
                                                case 6:
                                                    if (this.burstCount > 0) {
                                                        if (frameCounter % 20 == 0) {
                                                            this.burstCount--;
                                                            // Each shot is a type 3 spawnParticle 15 units left
                                                            // and 44 below, given enemyShotTemplates[3].speed
                                                            // as its last argument.
                                                            this.spawnParticle((byte) 3, (byte) 0, this.actors[i].getOffsetX() - 15,
                                                                    this.actors[i].getOffsetY() + 44, 0, this.enemyShotTemplates[3].speed);
                                                        }
                                                        break;
                                                    }
                                                    this.actors[i].setAnimation(0);
                                                    this.actors[i].dirX = 1;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            // Spread attack every secondTimerPeriod(i) ticks: facing, 1
                                            // to 4, sets how many of four triples fire at ticks
                                            // 10, 20, 30 and 50. Each triple has x steps of -256,
                                            // 0 and 256 with a y step of 256, and the triples
                                            // launch from points moving from 67 units left to 35
                                            // right.
                                            if (frameCounter % this.secondTimerPeriod(i) == 0) {
                                                this.actors[i].team = 0;
                                                this.actors[i].attacking = true;
                                                this.actors[i].facing = (byte) (1 + (this.random.nextInt() >>> 1) % 4);
                                            }
                                            if (this.actors[i].attacking) {
                                                this.actors[i].team++;
                                                if (this.actors[i].team == 10) {
                                                    if (this.actors[i].facing > 0) {
                                                        this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() - 67, this.actors[i].getOffsetY(), -256, 256, 0);
                                                        this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() - 62, this.actors[i].getOffsetY(), 0, 256, 0);
                                                        this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() - 57, this.actors[i].getOffsetY(), 256, 256, 0);
                                                    }
                                                } else if (this.actors[i].team == 20) {
                                                    if (this.actors[i].facing >= 2) {
                                                        this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() - 47, this.actors[i].getOffsetY(), -256, 256, 0);
                                                        this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() - 42, this.actors[i].getOffsetY(), 0, 256, 0);
                                                        this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() - 37, this.actors[i].getOffsetY(), 256, 256, 0);
                                                    }
                                                } else if (this.actors[i].team == 30) {
                                                    if (this.actors[i].facing >= 3) {
                                                        this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() + 5, this.actors[i].getOffsetY(), -256, 256, 0);
                                                        this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() + 10, this.actors[i].getOffsetY(), 0, 256, 0);
                                                        this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() + 15, this.actors[i].getOffsetY(), 256, 256, 0);
                                                    }
                                                } else if (this.actors[i].team == 50) {
                                                    if (this.actors[i].facing >= 4) {
                                                        this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() + 25, this.actors[i].getOffsetY(), -256, 256, 0);
                                                        this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() + 30, this.actors[i].getOffsetY(), 0, 256, 0);
                                                        this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() + 35, this.actors[i].getOffsetY(), 256, 256, 0);
                                                    }
                                                    this.actors[i].attacking = false;
                                                }
                                            }
                                            // Second phase at a quarter of template 19's health:
                                            // state 3 plays animation 2 to its end, and speed
                                            // + 2 speeds up every later walk.
                                            if (this.actors[i].health <= this.enemyTemplates[19].health >> 2) {
                                                this.actors[i].stance = 1;
                                                this.actors[i].dirX = 3;
                                                this.actors[i].setAnimation(2);
                                                this.actors[i].speed += 2;
                                            }
                                            continue;
                                        case 1:
                                            switch (this.actors[i].dirX) {
                                                case 1:
                                                    if (dx <= 0) {
                                                        this.actors[i].stepX = -this.actors[i].speed;
                                                        this.actors[i].armor = (dx + 14) / this.actors[i].stepX;
                                                    } else {
                                                        this.actors[i].stepX = this.actors[i].speed;
                                                        this.actors[i].armor = (dx + 14) / this.actors[i].stepX;
                                                    }
                                                    this.actors[i].dirX = 4;
                                                    this.actors[i].setAnimation(5);
                                                    break;
                                                case 2:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        break;
                                                    }
                                                    this.actors[i].setAnimation(7);
                                                    // Stance 1 bursts use randomRange(3, 5) shots, fired
                                                    // every 10 ticks.
                                                    this.burstCount = (byte) this.randomRange(3, 5);
                                                    this.actors[i].dirX = 6;
                                                    break;
                                                case 3:
                                                    // State 3 waits for the last frame, then
                                                    // starts the walk cycle.
                                                    if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                        this.actors[i].dirX = 1;
                                                    }
                                                    break;
                                                case 4:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        this.actors[i].move(this.actors[i].stepX, this.actors[i].stepY);
                                                        break;
                                                    }
                                                    this.actors[i].setAnimation(4);
                                                    this.actors[i].armor = 10;
                                                    this.actors[i].dirX = 2;
                                                    break;
                                                case 6:
                                                    if (this.burstCount > 0) {
                                                        if (frameCounter % 10 == 0) {
                                                            this.burstCount--;
                                                            this.spawnParticle((byte) 3, (byte) 0, this.actors[i].getOffsetX() - 15,
                                                                    this.actors[i].getOffsetY() + 44, 0, this.enemyShotTemplates[3].speed);
                                                        }
                                                        break;
                                                    }
                                                    this.actors[i].setAnimation(4);
                                                    this.actors[i].dirX = 1;
                                                    break;
                                                case 10:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        if (frameCounter % 2 == 0) {
                                                            this.actors[i].move(-1, 0);
                                                            this.spawnEffect((byte) 1, (byte) 0,
                                                                    this.actors[i].getOffsetX() + this.random.nextInt() % (this.actors[i].getDefaultWidth() >> 1),
                                                                    this.actors[i].getOffsetY() + this.random.nextInt() % (this.actors[i].getDefaultHeight() >> 1),
                                                                    0, 0);
                                                            break;
                                                        }
                                                        this.actors[i].move(1, 0);
                                                        break;
                                                    }
                                                    // The death reward for this subtype is 3500.
                                                    bossScore += 3500;
                                                    this.tallyStep = 0;
                                                    phase = 13;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            if (this.actors[i].dirX != 10) {
                                                // Stance 1 spreads come every stanceOnePeriod(i) - 20
                                                // ticks with facing fixed at 4, so all four triples
                                                // fire, closer together at ticks 10, 15, 20 and 30.
                                                if (frameCounter % (this.stanceOnePeriod(i) - 20) == 0) {
                                                    this.actors[i].team = 0;
                                                    this.actors[i].attacking = true;
                                                    this.actors[i].facing = 4;
                                                }
                                                if (this.actors[i].attacking) {
                                                    this.actors[i].team++;
                                                    if (this.actors[i].team == 10) {
                                                        if (this.actors[i].facing > 0) {
                                                            this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() - 67, this.actors[i].getOffsetY(),
                                                                    -256, 256, 0);
                                                            this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() - 62, this.actors[i].getOffsetY(),
                                                                    0, 256, 0);
                                                            this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() - 57, this.actors[i].getOffsetY(),
                                                                    256, 256, 0);
                                                        }
                                                    } else if (this.actors[i].team == 15) {
                                                        if (this.actors[i].facing >= 2) {
                                                            this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() - 47, this.actors[i].getOffsetY(),
                                                                    -256, 256, 0);
                                                            this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() - 42, this.actors[i].getOffsetY(),
                                                                    0, 256, 0);
                                                            this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() - 37, this.actors[i].getOffsetY(),
                                                                    256, 256, 0);
                                                        }
                                                    } else if (this.actors[i].team == 20) {
                                                        if (this.actors[i].facing >= 3) {
                                                            this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() + 5, this.actors[i].getOffsetY(),
                                                                    -256, 256, 0);
                                                            this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() + 10, this.actors[i].getOffsetY(),
                                                                    0, 256, 0);
                                                            this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() + 15, this.actors[i].getOffsetY(),
                                                                    256, 256, 0);
                                                        }
                                                    } else if (this.actors[i].team == 30) {
                                                        if (this.actors[i].facing >= 4) {
                                                            this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() + 25, this.actors[i].getOffsetY(),
                                                                    -256, 256, 0);
                                                            this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() + 30, this.actors[i].getOffsetY(),
                                                                    0, 256, 0);
                                                            this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() + 35, this.actors[i].getOffsetY(),
                                                                    256, 256, 0);
                                                        }
                                                        this.actors[i].attacking = false;
                                                    }
                                                }
                                                if (this.actors[i].health <= 0) {
                                                    this.actors[i].dirX = 10;
                                                    this.actors[i].armor = 50;
                                                }
                                            }
                                            continue;
                                        default:
                                            continue;
                                    }
                                // Subtype 3 reuses the subtype-1 flight and circle with a larger
                                // step, randomRange(5, 7), and a turn of nextInt() % 10 + 5, that
                                // is -4 to 14 degrees, so it mostly turns one way.
                                case 3:
                                    switch (this.actors[i].stance) {
                                        case 0:
                                            switch (this.actors[i].dirX) {
                                                case 1:
                                                    {
                                                        int rise = this.randomRange(100, 150);
                                                        int[] heading = this.computeDirection(this.actors[i].getOffsetX(), this.actors[i].getOffsetY(), this.actors[0].getOffsetX(),
                                                                this.actors[0].getOffsetY() - rise);
                                                        this.actors[i].stepX = heading[0] * this.actors[i].speed >> 8;
                                                        this.actors[i].stepY = heading[1] * this.actors[i].speed >> 8;
                                                        // Flight ticks use whichever step is non-zero: |dx|
                                                        // / |stepX|, else |dy| / |stepY|, else 0, in which
                                                        // case the next tick goes straight to circling.
                                                        if (this.actors[i].stepX != 0) {
                                                            this.actors[i].armor = Math.abs(dx) / Math.abs(this.actors[i].stepX);
                                                        } else if (this.actors[i].stepY != 0) {
                                                            this.actors[i].armor = Math.abs(dy) / Math.abs(this.actors[i].stepY);
                                                        } else {
                                                            this.actors[i].armor = 0;
                                                        }
                                                        this.actors[i].dirX = 2;
                                                        break;
                                                    }
                                                case 2:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        this.actors[i].move(this.actors[i].stepX, this.actors[i].stepY);
                                                        break;
                                                    }
                                                    this.actors[i].armor = this.circleDuration(i);
                                                    this.circleStep = this.randomRange(5, 7);
                                                    this.angularVelocity = this.random.nextInt() % 10 + 5;
                                                    this.actors[i].dirX = 4;
                                                    break;
                                                case 4:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        this.angle = this.angle % 360 + this.angularVelocity;
                                                        this.actors[i].move(this.circleStep * TrigTable.cos(this.angle) >> 8, this.circleStep * TrigTable.sin(this.angle) >> 8);
                                                        break;
                                                    }
                                                    this.actors[i].dirX = 1;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            if (frameCounter % 50 == 0 && (dx >= this.actors[i].cooldown || dy >= this.actors[i].lives)) {
                                                this.actors[i].dirX = 1;
                                            }
                                            // Cannon shot every firstTimerPeriod(i) + 50 ticks:
                                            // animation 2 starts, and when it shows its last
                                            // frame, two type 4 projectiles go straight down from
                                            // 40 units either side and 24 below, and animation 0
                                            // returns. Clearing visible prevents a repeat on later
                                            // last frames.
                                            if (frameCounter % (this.firstTimerPeriod(i) + 50) == 0) {
                                                this.actors[i].mode = 0;
                                                this.actors[i].visible = true;
                                                this.actors[i].setAnimation(2);
                                            }
                                            if (this.actors[i].visible && this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                this.spawnProjectile((byte) 4, (byte) 0, this.actors[i].getOffsetX() - 40, this.actors[i].getOffsetY() + 24, 0, 256,
                                                        20);
                                                this.spawnProjectile((byte) 4, (byte) 0, this.actors[i].getOffsetX() + 40, this.actors[i].getOffsetY() + 24, 0, 256,
                                                        20);
                                                this.actors[i].setAnimation(0);
                                                this.actors[i].visible = false;
                                            }
                                            // Volley every volleyPeriod(i) ticks on animation 1:
                                            // animIndex gets 5 to 14 pairs, and burstCount, 0 or
                                            // 1, picks the pattern.
                                            if (frameCounter % this.volleyPeriod(i) == 0) {
                                                this.actors[i].team = 0;
                                                this.actors[i].attacking = true;
                                                this.actors[i].animIndex = (byte) (5 + (this.random.nextInt() >>> 1) % 10);
                                                this.burstCount = (byte) ((this.random.nextInt() >>> 1) % 2);
                                                this.actors[i].setAnimation(1);
                                            }
                                            if (this.actors[i].attacking) {
                                                this.actors[i].team++;
                                                // burstCount 0: every fifth tick one pair goes
                                                // straight down with a y step of 512 from 28 units
                                                // either side; 12 pairs fire at ticks 5 to 60, and
                                                // the volley stops at tick 65.
                                                if (this.burstCount == 0) {
                                                    if (this.actors[i].team % 5 == 0) {
                                                        if (this.actors[i].animIndex > 0) {
                                                            this.actors[i].animIndex--;
                                                            this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() - 28,
                                                                    this.actors[i].getOffsetY() + 27, 0, 512, 0);
                                                            this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() + 28,
                                                                    this.actors[i].getOffsetY() + 27, 0, 512, 0);
                                                        } else {
                                                            this.actors[i].attacking = false;
                                                        }
                                                    }
                                                } else if (this.actors[i].team % 10 == 0) {
                                                    if (--this.actors[i].animIndex <= 0) {
                                                        this.actors[i].attacking = false;
                                                    }
                                                    // burstCount 1: every tenth tick a five-shot fan
                                                    // from each gun at 60, 75, 90, 105 and 120 degrees,
                                                    // with the TrigTable values doubled by the shift;
                                                    // the volley ends with its animIndex-th fan.
                                                    for (int k = 0; k < 5; k++) {
                                                        this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() - 28, this.actors[i].getOffsetY() + 27,
                                                                TrigTable.cos(60 + k * 15) << 1, TrigTable.sin(60 + k * 15) << 1, 0);
                                                        this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() + 28, this.actors[i].getOffsetY() + 27,
                                                                TrigTable.cos(60 + k * 15) << 1, TrigTable.sin(60 + k * 15) << 1, 0);
                                                    }
                                                }
                                            }
                                            // Phase change at a quarter of template 20's health,
                                            // switching to animation 3.
                                            if (this.actors[i].health <= this.enemyTemplates[20].health >> 2) {
                                                this.actors[i].stance = 1;
                                                this.actors[i].dirX = 1;
                                                this.actors[i].setAnimation(3);
                                            }
                                            continue;
                                        case 1:
                                            switch (this.actors[i].dirX) {
                                                case 1:
                                                    {
                                                        int rise = this.randomRange(100, 150);
                                                        int[] heading = this.computeDirection(this.actors[i].getOffsetX(), this.actors[i].getOffsetY(), this.actors[0].getOffsetX(),
                                                                this.actors[0].getOffsetY() - rise);
                                                        this.actors[i].stepX = heading[0] * this.actors[i].speed >> 8;
                                                        this.actors[i].stepY = heading[1] * this.actors[i].speed >> 8;
                                                        if (this.actors[i].stepX != 0) {
                                                            this.actors[i].armor = Math.abs(dx) / Math.abs(this.actors[i].stepX);
                                                        } else if (this.actors[i].stepY != 0) {
                                                            this.actors[i].armor = Math.abs(dy) / Math.abs(this.actors[i].stepY);
                                                        } else {
                                                            this.actors[i].armor = 0;
                                                        }
                                                        this.actors[i].dirX = 2;
                                                        break;
                                                    }
                                                case 2:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        this.actors[i].move(this.actors[i].stepX, this.actors[i].stepY);
                                                        break;
                                                    }
                                                    this.actors[i].armor = this.circleDuration(i);
                                                    this.circleStep = this.randomRange(5, 7);
                                                    this.angularVelocity = this.random.nextInt() % 10 + 5;
                                                    this.actors[i].dirX = 4;
                                                    break;
                                                case 4:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        this.angle = this.angle % 360 + this.angularVelocity;
                                                        this.actors[i].move(this.circleStep * TrigTable.cos(this.angle) >> 8, this.circleStep * TrigTable.sin(this.angle) >> 8);
                                                        break;
                                                    }
                                                    this.actors[i].dirX = 1;
                                                    break;
                                                case 10:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        if (frameCounter % 2 == 0) {
                                                            this.actors[i].move(-1, 0);
                                                            this.spawnEffect((byte) 1, (byte) 0,
                                                                    this.actors[i].getOffsetX() + this.random.nextInt() % (this.actors[i].getDefaultWidth() >> 1),
                                                                    this.actors[i].getOffsetY() + this.random.nextInt() % (this.actors[i].getDefaultHeight() >> 1),
                                                                    0, 0);
                                                            break;
                                                        }
                                                        this.actors[i].move(1, 0);
                                                        break;
                                                    }
                                                    // The death reward for this subtype is 4200.
                                                    bossScore += 4200;
                                                    this.tallyStep = 0;
                                                    phase = 13;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            if (this.actors[i].dirX != 10) {
                                                // Stance 1 keeps the same movement, cannon and
                                                // volley, using animations 5, 3 and 4 in place of 2,
                                                // 0 and 1.
                                                if (frameCounter % 50 == 0 && (dx >= this.actors[i].cooldown || dy >= this.actors[i].lives)) {
                                                    this.actors[i].dirX = 1;
                                                }
                                                if (frameCounter % (this.firstTimerPeriod(i) + 50) == 0) {
                                                    this.actors[i].mode = 0;
                                                    this.actors[i].visible = true;
                                                    this.actors[i].setAnimation(5);
                                                }
                                                if (this.actors[i].visible && this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                    this.spawnProjectile((byte) 4, (byte) 0, this.actors[i].getOffsetX() - 40, this.actors[i].getOffsetY() + 24, 0,
                                                            256, 20);
                                                    this.spawnProjectile((byte) 4, (byte) 0, this.actors[i].getOffsetX() + 40, this.actors[i].getOffsetY() + 24, 0,
                                                            256, 20);
                                                    this.actors[i].setAnimation(3);
                                                    this.actors[i].visible = false;
                                                }
                                                if (frameCounter % this.volleyPeriod(i) == 0) {
                                                    this.actors[i].team = 0;
                                                    this.actors[i].attacking = true;
                                                    this.actors[i].animIndex = (byte) (5 + (this.random.nextInt() >>> 1) % 10);
                                                    this.burstCount = (byte) ((this.random.nextInt() >>> 1) % 2);
                                                    this.actors[i].setAnimation(4);
                                                }
                                                if (this.actors[i].attacking) {
                                                    this.actors[i].team++;
                                                    if (this.burstCount == 0) {
                                                        if (this.actors[i].team % 5 == 0) {
                                                            if (this.actors[i].animIndex > 0) {
                                                                this.actors[i].animIndex--;
                                                                this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() - 28,
                                                                        this.actors[i].getOffsetY() + 27, 0, 512, 0);
                                                                this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() + 28,
                                                                        this.actors[i].getOffsetY() + 27, 0, 512, 0);
                                                            } else {
                                                                this.actors[i].attacking = false;
                                                            }
                                                        }
                                                    } else if (this.actors[i].team % 10 == 0) {
                                                        if (--this.actors[i].animIndex <= 0) {
                                                            this.actors[i].attacking = false;
                                                        }
                                                        for (int k = 0; k < 5; k++) {
                                                            this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() - 28,
                                                                    this.actors[i].getOffsetY() + 27, TrigTable.cos(60 + k * 15) << 1,
                                                                    TrigTable.sin(60 + k * 15) << 1, 0);
                                                            this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() + 28,
                                                                    this.actors[i].getOffsetY() + 27, TrigTable.cos(60 + k * 15) << 1,
                                                                    TrigTable.sin(60 + k * 15) << 1, 0);
                                                        }
                                                    }
                                                }
                                                if (this.actors[i].health <= 0) {
                                                    this.actors[i].dirX = 10;
                                                    this.actors[i].armor = 50;
                                                }
                                            }
                                            continue;
                                        default:
                                            continue;
                                    }
                                // Subtype 4 walks like subtype 2 but with + 4, so it ends 4 units
                                // to the larger-x side of slot 0, then picks a pose from dx that
                                // sets the direction of every shot.
                                case 4:
                                    switch (this.actors[i].stance) {
                                        case 0:
                                            switch (this.actors[i].dirX) {
                                                case 1:
                                                    if (dx <= 0) {
                                                        this.actors[i].stepX = -this.actors[i].speed;
                                                        // For example dx -50 with speed 2 gives stepX -2
                                                        // and armor (-46) / (-2) = 23 ticks, covering 46
                                                        // units.
                                                        this.actors[i].armor = (dx + 4) / this.actors[i].stepX;
                                                    } else {
                                                        this.actors[i].stepX = this.actors[i].speed;
                                                        this.actors[i].armor = (dx + 4) / this.actors[i].stepX;
                                                    }
                                                    this.actors[i].setAnimation(0);
                                                    this.actors[i].dirX = 4;
                                                    break;
                                                case 2:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        break;
                                                    }
                                                    // More than 50 units to the right gives animation 2,
                                                    // more than 50 to the left gives animation 3, and
                                                    // anything else gives animation 1.
                                                    if (dx > 50) {
                                                        this.actors[i].setAnimation(2);
                                                    } else if (dx < -50) {
                                                        this.actors[i].setAnimation(3);
                                                    } else {
                                                        this.actors[i].setAnimation(1);
                                                    }
                                                    this.burstCount = (byte) this.randomRange(2, 3);
                                                    this.actors[i].dirX = 6;
                                                    break;
                                                case 4:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        this.actors[i].move(this.actors[i].stepX, this.actors[i].stepY);
                                                        break;
                                                    }
                                                    this.actors[i].setAnimation(1);
                                                    this.actors[i].armor = 10;
                                                    this.actors[i].dirX = 2;
                                                    break;
                                                case 6:
                                                    if (this.burstCount > 0) {
                                                        if (frameCounter % 20 == 0) {
                                                            this.burstCount--;
                                                            // getAnimation is compared with the pose numbers set
                                                            // in state 2: 1 fires type 5 straight down, 2 fires
                                                            // down and to the right with steps (256, 256), and 3
                                                            // fires down and to the left, each with a
                                                            // randomRange(10, 20) last argument.
                                                            switch (this.actors[i].getAnimation()) {
                                                                case 1:
                                                                    this.spawnProjectile((byte) 5, (byte) 0, this.actors[i].getOffsetX() + 4,
                                                                            this.actors[i].getOffsetY() + 13, 0, 256, this.randomRange(10, 20));
                                                                    break;
                                                                case 2:
                                                                    this.spawnProjectile((byte) 5, (byte) 4, this.actors[i].getOffsetX() + 60,
                                                                            this.actors[i].getOffsetY(), 256, 256, this.randomRange(10, 20));
                                                                    break;
                                                                case 3:
                                                                    this.spawnProjectile((byte) 5, (byte) 6, this.actors[i].getOffsetX() - 50,
                                                                            this.actors[i].getOffsetY(), -256, 256, this.randomRange(10, 20));
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                        break;
                                                    }
                                                    this.actors[i].setAnimation(1);
                                                    this.actors[i].dirX = 1;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            // Volley every volleyPeriod(i) ticks, with the same
                                            // 0-or-1 pattern choice as subtype 3 but without an
                                            // animation change.
                                            if (frameCounter % this.volleyPeriod(i) == 0) {
                                                this.actors[i].team = 0;
                                                this.actors[i].attacking = true;
                                                this.actors[i].animIndex = (byte) (5 + (this.random.nextInt() >>> 1) % 10);
                                                this.burstCount = (byte) ((this.random.nextInt() >>> 1) % 2);
                                            }
                                            if (this.actors[i].attacking) {
                                                this.actors[i].team++;
                                                if (this.burstCount == 0) {
                                                    if (this.actors[i].team % 5 == 0) {
                                                        if (this.actors[i].animIndex > 0) {
                                                            this.actors[i].animIndex--;
                                                            // Pairs follow the pose: 1 goes straight down at 512
                                                            // from 15 units either side, 2 at (435, 256) from
                                                            // two points to the right, and 3 at (-435, 256) from
                                                            // two points to the left.
                                                            switch (this.actors[i].getAnimation()) {
                                                                case 1:
                                                                    this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() - 15,
                                                                            this.actors[i].getOffsetY(), 0, 512, 0);
                                                                    this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() + 15,
                                                                            this.actors[i].getOffsetY(), 0, 512, 0);
                                                                    break;
                                                                case 2:
                                                                    this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() + 30,
                                                                            this.actors[i].getOffsetY(), 435, 256, 0);
                                                                    this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() + 56,
                                                                            this.actors[i].getOffsetY() - 21, 435, 256, 0);
                                                                    break;
                                                                case 3:
                                                                    this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() - 50,
                                                                            this.actors[i].getOffsetY() - 21, -435, 256, 0);
                                                                    this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() - 22,
                                                                            this.actors[i].getOffsetY(), -435, 256, 0);
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                        } else {
                                                            this.actors[i].attacking = false;
                                                        }
                                                    }
                                                } else if (this.actors[i].team % 10 == 0) {
                                                    if (--this.actors[i].animIndex <= 0) {
                                                        this.actors[i].attacking = false;
                                                    }
                                                    // Fans follow the pose too: 60 to 120 degrees for 1,
                                                    // 0 to 60 for 2 and 120 to 180 for 3, in 15-degree
                                                    // steps.
                                                    switch (this.actors[i].getAnimation()) {
                                                        case 1:
                                                            for (int k = 0; k < 5; k++) {
                                                                this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() - 15,
                                                                        this.actors[i].getOffsetY(), TrigTable.cos(60 + k * 15) << 1,
                                                                        TrigTable.sin(60 + k * 15) << 1, 0);
                                                                this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() + 15,
                                                                        this.actors[i].getOffsetY(), TrigTable.cos(60 + k * 15) << 1,
                                                                        TrigTable.sin(60 + k * 15) << 1, 0);
                                                            }
                                                            break;
                                                        case 2:
                                                            for (int k = 0; k < 5; k++) {
                                                                this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() + 30,
                                                                        this.actors[i].getOffsetY(), TrigTable.cos(k * 15) << 1,
                                                                        TrigTable.sin(k * 15) << 1, 0);
                                                                this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() + 56,
                                                                        this.actors[i].getOffsetY() - 21, TrigTable.cos(k * 15) << 1,
                                                                        TrigTable.sin(k * 15) << 1, 0);
                                                            }
                                                            break;
                                                        case 3:
                                                            for (int k = 0; k < 5; k++) {
                                                                this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() - 50,
                                                                        this.actors[i].getOffsetY() - 21, TrigTable.cos(120 + k * 15) << 1,
                                                                        TrigTable.sin(120 + k * 15) << 1, 0);
                                                                this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() - 22,
                                                                        this.actors[i].getOffsetY(), TrigTable.cos(120 + k * 15) << 1,
                                                                        TrigTable.sin(120 + k * 15) << 1, 0);
                                                            }
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                }
                                            }
                                            // Phase change at a quarter of template 21's health:
                                            // animation 5, and speed + 2 speeds up every later
                                            // walk.
                                            if (this.actors[i].health <= this.enemyTemplates[21].health >> 2) {
                                                this.actors[i].stance = 1;
                                                this.actors[i].dirX = 1;
                                                this.actors[i].setAnimation(5);
                                                this.actors[i].speed += 2;
                                            }
                                            continue;
                                        case 1:
                                            switch (this.actors[i].dirX) {
                                                case 1:
                                                    if (dx <= 0) {
                                                        this.actors[i].stepX = -this.actors[i].speed;
                                                        this.actors[i].armor = (dx + 4) / this.actors[i].stepX;
                                                    } else {
                                                        this.actors[i].stepX = this.actors[i].speed;
                                                        this.actors[i].armor = (dx + 4) / this.actors[i].stepX;
                                                    }
                                                    this.actors[i].setAnimation(4);
                                                    this.actors[i].dirX = 4;
                                                    break;
                                                case 2:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        break;
                                                    }
                                                    // The stance-1 poses are 6, 7 and 5 in place of 2, 3
                                                    // and 1.
                                                    if (dx > 50) {
                                                        this.actors[i].setAnimation(6);
                                                    } else if (dx < -50) {
                                                        this.actors[i].setAnimation(7);
                                                    } else {
                                                        this.actors[i].setAnimation(5);
                                                    }
                                                    this.burstCount = (byte) this.randomRange(2, 3);
                                                    this.actors[i].dirX = 6;
                                                    break;
                                                case 4:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        this.actors[i].move(this.actors[i].stepX, this.actors[i].stepY);
                                                        break;
                                                    }
                                                    this.actors[i].setAnimation(5);
                                                    this.actors[i].armor = 10;
                                                    this.actors[i].dirX = 2;
                                                    break;
                                                case 6:
                                                    if (this.burstCount > 0) {
                                                        if (frameCounter % 20 == 0) {
                                                            this.burstCount--;
                                                            // The variant tests move up by 4 to match the
                                                            // stance-1 poses 5, 6 and 7.
                                                            switch (this.actors[i].getAnimation()) {
                                                                case 5:
                                                                    this.spawnProjectile((byte) 5, (byte) 0, this.actors[i].getOffsetX() + 4,
                                                                            this.actors[i].getOffsetY() + 13, 0, 256, this.randomRange(10, 20));
                                                                    break;
                                                                case 6:
                                                                    this.spawnProjectile((byte) 5, (byte) 4, this.actors[i].getOffsetX() + 60,
                                                                            this.actors[i].getOffsetY(), 256, 256, this.randomRange(10, 20));
                                                                    break;
                                                                case 7:
                                                                    this.spawnProjectile((byte) 5, (byte) 6, this.actors[i].getOffsetX() - 50,
                                                                            this.actors[i].getOffsetY(), -256, 256, this.randomRange(10, 20));
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                        break;
                                                    }
                                                    this.actors[i].setAnimation(5);
                                                    this.actors[i].dirX = 1;
                                                    break;
                                                case 10:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        if (frameCounter % 2 == 0) {
                                                            this.actors[i].move(-1, 0);
                                                            this.spawnEffect((byte) 1, (byte) 0,
                                                                    this.actors[i].getOffsetX() + this.random.nextInt() % (this.actors[i].getDefaultWidth() >> 1),
                                                                    this.actors[i].getOffsetY() + this.random.nextInt() % (this.actors[i].getDefaultHeight() >> 1),
                                                                    0, 0);
                                                            break;
                                                        }
                                                        this.actors[i].move(1, 0);
                                                        break;
                                                    }
                                                    // The death reward for this subtype is 5000.
                                                    bossScore += 5000;
                                                    this.tallyStep = 0;
                                                    phase = 13;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            if (this.actors[i].dirX != 10) {
                                                // Stance 1 volleys on a fixed 60-tick period instead
                                                // of volleyPeriod(i).
                                                if (frameCounter % 60 == 0) {
                                                    this.actors[i].team = 0;
                                                    this.actors[i].attacking = true;
                                                    this.actors[i].animIndex = (byte) (5 + (this.random.nextInt() >>> 1) % 10);
                                                    this.burstCount = (byte) ((this.random.nextInt() >>> 1) % 2);
                                                }
                                                if (this.actors[i].attacking) {
                                                    this.actors[i].team++;
                                                    if (this.burstCount == 0) {
                                                        if (this.actors[i].team % 5 == 0) {
                                                            if (this.actors[i].animIndex > 0) {
                                                                this.actors[i].animIndex--;
                                                                switch (this.actors[i].getAnimation()) {
                                                                    case 5:
                                                                        this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() - 15,
                                                                                this.actors[i].getOffsetY(), 0, 512, 0);
                                                                        this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() + 15,
                                                                                this.actors[i].getOffsetY(), 0, 512, 0);
                                                                        break;
                                                                    case 6:
                                                                        this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() + 30,
                                                                                this.actors[i].getOffsetY(), 435, 256, 0);
                                                                        this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() + 56,
                                                                                this.actors[i].getOffsetY() - 21, 435, 256, 0);
                                                                        break;
                                                                    case 7:
                                                                        this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() - 50,
                                                                                this.actors[i].getOffsetY() - 21, -435, 256, 0);
                                                                        this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() - 22,
                                                                                this.actors[i].getOffsetY(), -435, 256, 0);
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                            } else {
                                                                this.actors[i].attacking = false;
                                                            }
                                                        }
                                                    } else if (this.actors[i].team % 10 == 0) {
                                                        if (--this.actors[i].animIndex <= 0) {
                                                            this.actors[i].attacking = false;
                                                        }
                                                        switch (this.actors[i].getAnimation()) {
                                                            case 5:
                                                                for (int k = 0; k < 5; k++) {
                                                                    this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() - 15,
                                                                            this.actors[i].getOffsetY(), TrigTable.cos(60 + k * 15) << 1,
                                                                            TrigTable.sin(60 + k * 15) << 1, 0);
                                                                    this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() + 15,
                                                                            this.actors[i].getOffsetY(), TrigTable.cos(60 + k * 15) << 1,
                                                                            TrigTable.sin(60 + k * 15) << 1, 0);
                                                                }
                                                                break;
                                                            case 6:
                                                                for (int k = 0; k < 5; k++) {
                                                                    this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() + 30,
                                                                            this.actors[i].getOffsetY(), TrigTable.cos(k * 15) << 1,
                                                                            TrigTable.sin(k * 15) << 1, 0);
                                                                    this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() + 56,
                                                                            this.actors[i].getOffsetY() - 21, TrigTable.cos(k * 15) << 1,
                                                                            TrigTable.sin(k * 15) << 1, 0);
                                                                }
                                                                break;
                                                            case 7:
                                                                for (int k = 0; k < 5; k++) {
                                                                    this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() - 50,
                                                                            this.actors[i].getOffsetY() - 21,
                                                                            TrigTable.cos(120 + k * 15) << 1,
                                                                            TrigTable.sin(120 + k * 15) << 1, 0);
                                                                    this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() - 22,
                                                                            this.actors[i].getOffsetY(), TrigTable.cos(120 + k * 15) << 1,
                                                                            TrigTable.sin(120 + k * 15) << 1, 0);
                                                                }
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                    }
                                                }
                                                // Death entry as for the other bosses: 50 ticks of
                                                // shaking come before the 5000 reward.
                                                if (this.actors[i].health <= 0) {
                                                    this.actors[i].dirX = 10;
                                                    this.actors[i].armor = 50;
                                                }
                                            }
                                            continue;
                                        default:
                                            continue;
                                    }
                                default:
                                    continue;
                            }
                        }
                    // Families other than 1 to 4 are activated and marked as running but get no
                    // behaviour.
                    default:
                        break;
                }
            }
        }
    }

  /*
   * Aims and fires enemy shots, and chooses enemy animation frames, for a Canvas game loop that also
   * runs as a Runnable. getSector turns a direction vector into a numeric-keypad sector. The
   * setUnitFrameByType and other set...Frame helpers store that sector as an actor's mode and
   * pick a frame for it.
   * The fire methods read the mode back and add a per-facing muzzle offset from the static tables to
   * the actor's position. They then call spawnProjectile or spawnParticle, usually with a motion from
   * computeDirection aimed at actors[0], so a facing must be set before firing.
   */
  private static int m_GAME_ZOOM;
  private static int tp_x;
  private static int tp_y;
  public boolean gameover;
  public byte gameMode;

  /**
   * These counters are public static, so one copy is shared by every GameCanvas and other classes
   * can read or change it.
   */
  public static byte menuCount;
  public static int bonusLeft;
  public static int currentPoints;

  //Muzzle offsets per side (first index) and facing
  /**
   * Two sets of five signed x,y byte pairs, so each value must fit in -128..127.
   */
  private static final byte[][][] sideMuzzleOffsets = 
  {
    {
      {-19,68},{49,48},{-47,26},{27,65},{-52,43}
    },
    {
      {20,68},{49,27},{-47,48},{52,43},{-25,64}
    }
  };

  /**
   * Sets a five-facing mode from the vector (dx, dy), with dx as the x part. Upward
   * sectors fold sideways: 1 and 2 become mode 4 and 3 becomes mode 6. The mode is therefore
   * always one of 4, 6, 7, 8 or 9, the facings that fireAimedFromMuzzle and fireCannonShot have offsets for.
   * The byte arguments are the frames for down, right, left, down-right and down-left.
   */
  private void setUnitFrameByType(int unit, int dx, int dy, byte down, byte right, byte left, byte downRight, byte downLeft) {
    switch (getSector(dx,dy)) {
      case 8: actors[unit].setAnimation(down); actors[unit].setMode((byte)8); break;
      case 9: actors[unit].setAnimation(downRight); actors[unit].setMode((byte)9); break;
      case 7: actors[unit].setAnimation(downLeft); actors[unit].setMode((byte)7); break;
      case 1:
      case 4: case 2: actors[unit].setAnimation(left); actors[unit].setMode((byte)4); break;
      case 6: case 3: actors[unit].setAnimation(right); actors[unit].setMode((byte)6); break;
    }
  }

  /**
   * Like setUnitFrameByType but with fixed frames: down 1, down-right 16, down-left 21, left 11
   * and right 6. Straight up (sector 2) folds to the right-facing mode 6 instead of 4.
   */
  private void setUnitFrameByTypeAlt(int type, int dx, int dy, byte down, byte right, byte left, byte downRight, byte downLeft) {
    switch (getSector(dx,dy)) {
      case 8: actors[type].setAnimation(1); actors[type].setMode((byte)8); break;
      case 9: actors[type].setAnimation(16); actors[type].setMode((byte)9); break;
      case 7: actors[type].setAnimation(21); actors[type].setMode((byte)7); break;
      case 1:
      case 4: actors[type].setAnimation(11); actors[type].setMode((byte)4); break;
     
      case 2: case 3:
      case 6: actors[type].setAnimation(6); actors[type].setMode((byte)6); break;
    }
  }

  //Fires a type 0 projectile from the muzzle of the given side, aimed at the player plus an offset
  private void fireAimedFromMuzzle(int type, byte side, int aimOffsetX, int aimOffsetY) {
    // Modes 1, 2 and 3 match no case below and keep the muzzle offset at zero.
    byte posXTemp = 0;
    byte posYTemp = 0;
    switch (actors[type].getMode()) {
      case 4: posXTemp = sideMuzzleOffsets[side][2][0]; posYTemp = sideMuzzleOffsets[side][2][1]; break;
      case 6: posXTemp = sideMuzzleOffsets[side][1][0]; posYTemp = sideMuzzleOffsets[side][1][1]; break;
      case 7: posXTemp = sideMuzzleOffsets[side][4][0]; posYTemp = sideMuzzleOffsets[side][4][1]; break;
      case 8: posXTemp = sideMuzzleOffsets[side][0][0]; posYTemp = sideMuzzleOffsets[side][0][1]; break;
      case 9: posXTemp = sideMuzzleOffsets[side][3][0]; posYTemp = sideMuzzleOffsets[side][3][1]; break;
    }
    // The target is actors[0] shifted by aimOffsetX, aimOffsetY and raised by half its default height, e.g.
    // defaultHeight 60 aims 30 above its offset y. The first two returned values become the
    // projectile's motion.
    int[] returned = computeDirection(actors[type].getOffsetX() + posXTemp, actors[type].getOffsetY() + posYTemp, actors[0].getOffsetX() + aimOffsetX, actors[0].getOffsetY() - (actors[0].getDefaultHeight() >> 1) + aimOffsetY);
    // Type 0 with direction 0 whatever the facing, so only the start point depends on the mode.
    spawnProjectile((byte)0, (byte)0, actors[type].getOffsetX() + posXTemp, actors[type].getOffsetY() + posYTemp, returned[0], returned[1], 0);
  }

  //Spawns effect 3 at the cannon mouth, moving along the facing
  private void fireCannonShot(int unit, byte kind) {
    byte posXTemp = 0;
    byte posYTemp = 0;
    int stepX = 0;
    int stepY = 0;
    int direction = 0;
    // Each facing sets a muzzle offset, a unit step per axis and the matching direction code for
    // the effect.
    switch (actors[unit].getMode()) {
      case 4: posXTemp = cannonMouthOffsets[2][0]; posYTemp = cannonMouthOffsets[2][1]; stepX = -1; stepY = 0; direction = 3; break;
      case 6: posXTemp = cannonMouthOffsets[1][0]; posYTemp = cannonMouthOffsets[1][1]; stepX = 1; stepY = 0; direction = 2; break;
      case 7: posXTemp = cannonMouthOffsets[4][0]; posYTemp = cannonMouthOffsets[4][1]; stepX = -1; stepY = 1; direction = 6; break;
      case 8: posXTemp = cannonMouthOffsets[0][0]; posYTemp = cannonMouthOffsets[0][1]; stepX = 0; stepY = 1; direction = 0; break;
      case 9: posXTemp = cannonMouthOffsets[3][0]; posYTemp = cannonMouthOffsets[3][1]; stepX = 1; stepY = 1; direction = 4; break;
    }
    // Velocity is the template speed times the step, so with speed 4 facing mode 9 the effect
    // moves (4, 4). Both axes get the full speed on diagonals.
    spawnParticle((byte)3, (byte)direction, actors[unit].getOffsetX() + posXTemp, actors[unit].getOffsetY() + posYTemp, enemyShotTemplates[3].speed * stepX, enemyShotTemplates[3].speed * stepY);
  }

  //Picks the frame by horizontal distance to the player, then fires at the player
  private void faceAndFireAtPlayer(int unit, int dx, int dy, boolean alt) {
    // A gap of 50 or more either way picks a side frame, e.g. unit x 200 and player x 120 differ
    // by 80 and give frame 3. The alt set is always the same frame plus 8.
    if (actors[unit].getOffsetX() - actors[0].getOffsetX() >= 50) {
      if (!alt) {
        actors[unit].setAnimation(3);
      } else {
        actors[unit].setAnimation(11);
      }
    } else if (actors[unit].getOffsetX() - actors[0].getOffsetX() <= -50) {
      if (!alt) {
        actors[unit].setAnimation(2);
      } else {
        actors[unit].setAnimation(10);
      }
    } else if (!alt) {
      actors[unit].setAnimation(1);
    } else {
      actors[unit].setAnimation(9);
    }
    // The muzzle is fixed at (+1, +68) from the unit whichever frame was chosen, and the aim is at
    // the player's mid-height point.
    int[] returned = computeDirection(actors[unit].getOffsetX() + 1, actors[unit].getOffsetY() + 68, actors[0].getOffsetX(), actors[0].getOffsetY() - (actors[0].getDefaultHeight() >> 1));
    spawnProjectile((byte)0, (byte)0, actors[unit].getOffsetX() + 1, actors[unit].getOffsetY() + 68, returned[0], returned[1], 0);
  }

  //Fires a rocket from one of four random launch points, aimed at the player
  private void fireRocket(int unit, int dx, int dy, boolean alt) {
    int direction = 0;
    // The unsigned shift clears the sign bit, so the remainder is 0 to 3 and never negative,
    // matching the four rocketLaunchOffsets entries.
    byte variant = (byte)((random.nextInt() >>> 1) % 4);
    // Sector to direction code: 8 gives 0, 2 gives 1, 6 gives 2, 4 gives 3, 9 gives 4, 3 gives 5,
    // 7 gives 6 and 1 gives 7. The code follows dx, dy, while the motion comes from computeDirection
    // below.
    switch (getSector(dx,dy)) {
      case 1: direction = 7; break;
      case 2: direction = 1; break;
      case 3: direction = 5; break;
      case 4: direction = 3; break;
      case 6: direction = 2; break;
      case 7: direction = 6; break;
      case 8: direction = 0; break;
      case 9: direction = 4; break;
    }
    byte[] offset = {0, 0};
    if (!alt) {
      switch (variant) {
        case 0: actors[unit].setAnimation(4); offset[0] = rocketLaunchOffsets[0][0]; offset[1] = rocketLaunchOffsets[0][1]; break;
        case 1: actors[unit].setAnimation(5); offset[0] = rocketLaunchOffsets[1][0]; offset[1] = rocketLaunchOffsets[1][1]; break;
        case 2: actors[unit].setAnimation(6); offset[0] = rocketLaunchOffsets[2][0]; offset[1] = rocketLaunchOffsets[2][1]; break;
        case 3: actors[unit].setAnimation(7); offset[0] = rocketLaunchOffsets[3][0]; offset[1] = rocketLaunchOffsets[3][1]; break;
      }
    } else {
      switch (variant) {
        case 0: actors[unit].setAnimation(12); offset[0] = rocketLaunchOffsets[0][0]; offset[1] = rocketLaunchOffsets[0][1]; break;
        case 1: actors[unit].setAnimation(13); offset[0] = rocketLaunchOffsets[1][0]; offset[1] = rocketLaunchOffsets[1][1]; break;
        case 2: actors[unit].setAnimation(14); offset[0] = rocketLaunchOffsets[2][0]; offset[1] = rocketLaunchOffsets[2][1]; break;
        case 3: actors[unit].setAnimation(15); offset[0] = rocketLaunchOffsets[3][0]; offset[1] = rocketLaunchOffsets[3][1]; break;
      }
    }
    int[] returned = computeDirection(actors[unit].getOffsetX() + offset[0], actors[unit].getOffsetY() + offset[1], actors[0].getOffsetX(), actors[0].getOffsetY() - (actors[0].getDefaultHeight() >> 1));
    // Type 1 projectile; the launch point and the start of the aim line share the same offset.
    spawnProjectile((byte)1, (byte)direction, actors[unit].getOffsetX() + offset[0], actors[unit].getOffsetY() + offset[1], returned[0], returned[1], 0);
  }

  //Thresholds built on a unit's combo value
  private int randomActionDelay(int i) {
    // Returns combo plus 0 to strikeDamage - 1, so combo 100 gives 100 to 129 with the default 30.
    return actors[i].combo + (random.nextInt() >>> 1)%strikeDamage;
  }

  /**
   * With strikeDamage at 30 the fixed periods rise from combo + 50 through +60 and +80 to +130.
   * stanceOnePeriod equals thirdTimerPeriod and circleDuration equals volleyPeriod.
   */
  private int firstTimerPeriod(int i) {
    return actors[i].combo + strikeDamage + 20;
  }

  private int secondTimerPeriod(int i) {
    return actors[i].combo + strikeDamage + 30;
  }

  private int thirdTimerPeriod(int i) {
    return actors[i].combo + strikeDamage + 50;
  }

  private int volleyPeriod(int i) {
    return actors[i].combo + strikeDamage + 100;
  }

  private int stanceOnePeriod(int i) {
    return actors[i].combo + strikeDamage + 50;
  }

  private int circleDuration(int i) { 
    return actors[i].combo + strikeDamage + 100;
  }

  //Changes the animation that is displayed
  private void setFrameBySector(int type, int dx, int dy, byte down, byte up, byte right, byte left, byte downRight, byte upRight, byte downLeft, byte upLeft) {
    // Here dx is the x part, the reverse of setUnitFrameByType. Every sector is stored
    // unchanged as the mode. The byte arguments are frames in direction-code order: down, up,
    // right, left, down-right, up-right, down-left, up-left.
    switch (getSector(dx,dy)) {
      case 2: actors[type].setAnimation(up); actors[type].setMode((byte)2); break;
      case 8: actors[type].setAnimation(down); actors[type].setMode((byte)8); break;
      case 3: actors[type].setAnimation(upRight); actors[type].setMode((byte)3); break;
      case 7: actors[type].setAnimation(downLeft); actors[type].setMode((byte)7); break;
      case 9: actors[type].setAnimation(downRight); actors[type].setMode((byte)9); return;
      case 1: actors[type].setAnimation(upLeft); actors[type].setMode((byte)1); return;
      case 4: actors[type].setAnimation(left); actors[type].setMode((byte)4); return;
      case 6: actors[type].setAnimation(right); actors[type].setMode((byte)6);
    }
  }

  /**
   * Keeps the current mode and only changes the frame. The byte arguments run in direction-code
   * order, from down to upLeft.
   */
  private void setDeathFrame(int unit, byte down, byte up, byte right, byte left, byte downRight, byte upRight, byte downLeft, byte upLeft) {
    switch (actors[unit].getMode()) {
      case 8: actors[unit].setAnimation(down); break;
      case 9: actors[unit].setAnimation(downRight); return;
      case 4: actors[unit].setAnimation(left);  return;
      case 6: actors[unit].setAnimation(right);  return;
      case 2: actors[unit].setAnimation(up);  return;
      case 3: actors[unit].setAnimation(upRight);  return;
      case 7: actors[unit].setAnimation(downLeft); return;
      case 1: actors[unit].setAnimation(upLeft);
    }
  }

  //Same as setDeathFrame, but facing down always shows frame 2
  private void setIdleFrame(int type, byte down, byte f1, byte f2, byte f3, byte f4, byte f5, byte f6, byte f7) {
    // f1 to f7 cover up through up-left in direction-code order, while a down-facing unit always
    // gets frame 2.
    switch (actors[type].getMode()) {
      case 1: actors[type].setAnimation(f7); break;
      case 2: actors[type].setAnimation(f1); return;
      case 3: actors[type].setAnimation(f5); return;
      case 4: actors[type].setAnimation(f3); return;
      case 6: actors[type].setAnimation(f2); return;
      case 7: actors[type].setAnimation(f6); return;
      case 8: actors[type].setAnimation(2); return;
      case 9: actors[type].setAnimation(f4); return;
    }
  }

  /**
   * The frame is 3 plus 4 times the direction code of getSector(f1, f2), e.g. down-right (code 4)
   * gives 19 and up-left (code 7) gives 31. The mode is left as it was.
   */
  private void setAttackFrameBySector(int type, int f1, int f2, byte f3, byte f4, byte f5, byte f6, byte f7, byte f8, byte f9, byte f10) {
    switch (getSector(f1,f2)) {
      case 1: actors[type].setAnimation(31); break;
      case 2: actors[type].setAnimation(7); return;
      case 3: actors[type].setAnimation(23); return;
      case 4: actors[type].setAnimation(15); return;
      case 6: actors[type].setAnimation(11); return;
      case 7: actors[type].setAnimation(27); return;
      case 8: actors[type].setAnimation(3); return;
      case 9: actors[type].setAnimation(19); return;
    }
  }

  /**
   * Picks the frame from the stored mode, with f1 to f8 in direction-code order from down to
   * up-left; setFrameByState below has the same mapping.
   */
  private void setHitFrame(int type, byte f1, byte f2, byte f3, byte f4, byte f5, byte f6, byte f7, byte f8) {
    switch (actors[type].getMode()) {
      case 1: actors[type].setAnimation(f8); break;
      case 2: actors[type].setAnimation(f2); return;
      case 3: actors[type].setAnimation(f6); return;
      case 4: actors[type].setAnimation(f4); return;
      case 6: actors[type].setAnimation(f3); return;
      case 7: actors[type].setAnimation(f7); return;
      case 8: actors[type].setAnimation(f1); return;
      case 9: actors[type].setAnimation(f5); return;
    }
  }

  private void setFrameByState(int type, byte f1, byte f2, byte f3, byte f4, byte f5, byte f6, byte f7, byte f8) {
    switch (actors[type].getMode()) {
      case 1: actors[type].setAnimation(f8); break;
      case 2: actors[type].setAnimation(f2); return;
      case 3: actors[type].setAnimation(f6); return;
      case 4: actors[type].setAnimation(f4); return;
      case 6: actors[type].setAnimation(f3); return;
      case 7: actors[type].setAnimation(f7); return;
      case 8: actors[type].setAnimation(f1); return;
      case 9: actors[type].setAnimation(f5); return;
    }
  }

  //Maps a direction vector to a numeric keypad sector: 8 down, 2 up, 4 left, 6 right, 1/3/7/9 diagonals
  private static byte getSector(int dx, int dy) {
    // The slope is dy/dx in units of 1/256, so the bounds 92 and 706 are ratios of about 0.36 and
    // 2.76 that split sideways, diagonal and vertical. For example dx 10, dy 10 gives 256 and
    // sector 9. dy << 8 overflows once |dy| reaches 2^23.
    if (dx != 0) {
      int slope = (dy << 8) / dx;
      if (dy > 0) {
        // Since dy > 0 here, a positive slope means dx > 0 and the right half, and a negative
        // slope means the left half.
        if (slope > 0 && slope <= 92) {
          return 6;
        }
        if (slope > 92 && slope <= 706) {
          return 9;
        }
        if (slope > 706) {
          return 8;
        }
        if (slope < -706) {
          return 8;
        }
        if (slope >= -706 && slope <= -92) {
          return 7;
        }
        if (slope > -92 && slope < 0) {
          return 4;
        }
      } else {
        // Only dy == 0 gets here, and the sign of dx picks 6 or 4.
        if (dy >= 0) {
          if (dx > 0) {
            return 6;
          }
          return 4;
        }
        // With dy < 0, a positive slope means dx < 0, e.g. dx -10, dy -10 gives 256 and sector 1.
        if (slope > 0 && slope <= 92) {
          return 4;
        }
        if (slope > 92 && slope <= 706) {
          return 1;
        }
        if (slope > 706) {
          return 2;
        }
        if (slope < -706) {
          return 2;
        }
        if (slope >= -706 && slope <= -92) {
          return 3;
        }
        if (slope > -92 && slope < 0) {
          return 6;
        }
      }
      // Reached when |dy << 8| is smaller than |dx|, so the slope rounds to 0. For example dx 300,
      // dy 1 gives 256 / 300 = 0 and returns 9 whatever the signs.
      return 9;
    }
    // A vertical vector picks 8 or 2 by the sign of dy; the zero vector (0, 0) counts as down.
    if (dy >= 0) {
      return 8;
    }
    return 2;
  }

  /**
   * Like fireAimedFacingShot but uses plainShotMuzzles, and the shot is type 0 with direction 0 for all
   * eight facings.
   */
  private void fireAimedPlainShot(int type) {
    byte posXTemp = 0;
    byte posYTemp = 0;
    switch (actors[type].getMode()) {
      case 1: posXTemp = plainShotMuzzles[7][0]; posYTemp = plainShotMuzzles[7][1]; break;
      case 2: posXTemp = plainShotMuzzles[1][0]; posYTemp = plainShotMuzzles[1][1]; break;
      case 3: posXTemp = plainShotMuzzles[5][0]; posYTemp = plainShotMuzzles[5][1]; break;
      case 4: posXTemp = plainShotMuzzles[3][0]; posYTemp = plainShotMuzzles[3][1]; break;
      case 6: posXTemp = plainShotMuzzles[2][0]; posYTemp = plainShotMuzzles[2][1]; break;
      case 7: posXTemp = plainShotMuzzles[6][0]; posYTemp = plainShotMuzzles[6][1]; break;
      case 8: posXTemp = plainShotMuzzles[0][0]; posYTemp = plainShotMuzzles[0][1]; break;
      case 9: posXTemp = plainShotMuzzles[4][0]; posYTemp = plainShotMuzzles[4][1]; break;
    }
    // Aims from the muzzle at actors[0] raised by half its default height.
    int[] returned = computeDirection(actors[type].getOffsetX() + posXTemp, actors[type].getOffsetY() + posYTemp, actors[0].getOffsetX(), actors[0].getOffsetY() - (actors[0].getDefaultHeight() >> 1));
    spawnProjectile((byte)0, (byte)0, actors[type].getOffsetX() + posXTemp, actors[type].getOffsetY() + posYTemp, returned[0], returned[1], 0);
  }

  private void fireAimedFacingShot(int type) {
    byte posXTemp = 0;
    byte posYTemp = 0;
    int direction = 0;
    // The table index always equals the direction code passed to the projectile, so sprite and
    // start point stay consistent.
    switch (actors[type].getMode()) {
      case 1: posXTemp = facingShotMuzzles[7][0]; posYTemp = facingShotMuzzles[7][1]; direction = 7; break;
      case 2: posXTemp = facingShotMuzzles[1][0]; posYTemp = facingShotMuzzles[1][1]; direction = 1; break;
      case 3: posXTemp = facingShotMuzzles[5][0]; posYTemp = facingShotMuzzles[5][1]; direction = 5; break;
      case 4: posXTemp = facingShotMuzzles[3][0]; posYTemp = facingShotMuzzles[3][1]; direction = 3; break;
      case 6: posXTemp = facingShotMuzzles[2][0]; posYTemp = facingShotMuzzles[2][1]; direction = 2; break;
      case 7: posXTemp = facingShotMuzzles[6][0]; posYTemp = facingShotMuzzles[6][1]; direction = 6; break;
      case 8: posXTemp = facingShotMuzzles[0][0]; posYTemp = facingShotMuzzles[0][1]; direction = 0; break;
      case 9: posXTemp = facingShotMuzzles[4][0]; posYTemp = facingShotMuzzles[4][1]; direction = 4; break;
    }
    // The direction code only picks the projectile's look; the motion still comes from aiming at
    // the player.
    int[] returned = computeDirection(actors[type].getOffsetX() + posXTemp, actors[type].getOffsetY() + posYTemp, actors[0].getOffsetX(), actors[0].getOffsetY() - (actors[0].getDefaultHeight() >> 1));
    spawnProjectile((byte)1, (byte)direction, actors[type].getOffsetX() + posXTemp, actors[type].getOffsetY() + posYTemp, returned[0], returned[1], 0);
  }

  //Fires a type 2 projectile straight along the facing
  private void fireShotAlongFacing(int type) {
    byte posXTemp = 0;
    byte posYTemp = 0;
    int speedX = 0;
    int speedY = 0;
    int direction = 0;
    switch (actors[type].getMode()) {
      // Each axis gets ±256 on its own, so diagonal shots cover about 1.41 times the distance of
      // straight ones per step.
      case 1: posXTemp = straightShotMuzzles[7][0]; posYTemp = straightShotMuzzles[7][1]; speedX = -256; speedY = -256; direction = 7; break;
      case 2: posXTemp = straightShotMuzzles[1][0]; posYTemp = straightShotMuzzles[1][1]; speedX = 0; speedY = -256; direction = 1; break;
      case 3: posXTemp = straightShotMuzzles[5][0]; posYTemp = straightShotMuzzles[5][1]; speedX = 256; speedY = -256; direction = 5; break;
      case 4: posXTemp = straightShotMuzzles[3][0]; posYTemp = straightShotMuzzles[3][1]; speedX = -256; speedY = 0; direction = 3; break;
      case 6: posXTemp = straightShotMuzzles[2][0]; posYTemp = straightShotMuzzles[2][1]; speedX = 256; speedY = 0; direction = 2; break;
      case 7: posXTemp = straightShotMuzzles[6][0]; posYTemp = straightShotMuzzles[6][1]; speedX = -256; speedY = 256; direction = 6; break;
      case 8: posXTemp = straightShotMuzzles[0][0]; posYTemp = straightShotMuzzles[0][1]; speedX = 0; speedY = 256; direction = 0; break;
      case 9: posXTemp = straightShotMuzzles[4][0]; posYTemp = straightShotMuzzles[4][1]; speedX = 256; speedY = 256; direction = 4; break;
    }
    // Not aimed: the motion is fixed by facing and ignores where the player is.
    spawnProjectile((byte)2, (byte)direction, actors[type].getOffsetX() + posXTemp, actors[type].getOffsetY() + posYTemp, speedX, speedY, 0);
  }

  //Fires two parallel type 1 projectiles along the facing
  private void firePairAlongFacing(int type) {
    byte posXTemp = 0;
    byte posYTemp = 0;
    byte posXTemp2 = 0;
    byte posYTemp2 = 0;
    int speedX = 0;
    int speedY = 0;
    int direction = 0;
    // Both barrels get the same speed and direction, so the two shots stay parallel at their
    // starting spacing.
    switch (actors[type].getMode()) {
      case 1:
        posXTemp = firstBarrelMuzzles[7][0]; posYTemp = firstBarrelMuzzles[7][1];
        posXTemp2 = secondBarrelMuzzles[7][0]; posYTemp2 = secondBarrelMuzzles[7][1];
        speedX = -256; speedY = -256; direction = 7; break;
      case 2:
        posXTemp = firstBarrelMuzzles[1][0]; posYTemp = firstBarrelMuzzles[1][1];
        posXTemp2 = secondBarrelMuzzles[1][0]; posYTemp2 = secondBarrelMuzzles[1][1];
        speedX = 0; speedY = -256; direction = 1; break;
      case 3:
        posXTemp = firstBarrelMuzzles[5][0]; posYTemp = firstBarrelMuzzles[5][1];
        posXTemp2 = secondBarrelMuzzles[5][0]; posYTemp2 = secondBarrelMuzzles[5][1];
        speedX = 256; speedY = -256; direction = 5; break;
      case 4:
        posXTemp = firstBarrelMuzzles[3][0]; posYTemp = firstBarrelMuzzles[3][1];
        posXTemp2 = secondBarrelMuzzles[3][0]; posYTemp2 = secondBarrelMuzzles[3][1];
        speedX = -256; speedY = 0; direction = 3; break;
      case 6:
        posXTemp = firstBarrelMuzzles[2][0]; posYTemp = firstBarrelMuzzles[2][1];
        posXTemp2 = secondBarrelMuzzles[2][0]; posYTemp2 = secondBarrelMuzzles[2][1];
        speedX = 256; speedY = 0; direction = 2; break;
      case 7:
        posXTemp = firstBarrelMuzzles[6][0]; posYTemp = firstBarrelMuzzles[6][1];
        posXTemp2 = secondBarrelMuzzles[6][0]; posYTemp2 = secondBarrelMuzzles[6][1];
        speedX = -256; speedY = 256; direction = 6; break;
      case 8:
        posXTemp = firstBarrelMuzzles[0][0]; posYTemp = firstBarrelMuzzles[0][1];
        posXTemp2 = secondBarrelMuzzles[0][0]; posYTemp2 = secondBarrelMuzzles[0][1];
        speedX = 0; speedY = 256; direction = 0; break;
      case 9:
        posXTemp = firstBarrelMuzzles[4][0]; posYTemp = firstBarrelMuzzles[4][1];
        posXTemp2 = secondBarrelMuzzles[4][0]; posYTemp2 = secondBarrelMuzzles[4][1];
        speedX = 256; speedY = 256; direction = 4; break;
    }
    // Two projectiles per call from the two barrel offsets; a mode outside the cases spawns both
    // at the unit's own position moving nowhere.
    spawnProjectile((byte)1, (byte)direction, actors[type].getOffsetX() + posXTemp, actors[type].getOffsetY() + posYTemp, speedX, speedY, 0);
    spawnProjectile((byte)1, (byte)direction, actors[type].getOffsetX() + posXTemp2, actors[type].getOffsetY() + posYTemp2, speedX, speedY, 0);
  }

	/*
	 * Runs the core of gameplay: a pool of projectiles, enemy waves read from levelConfigTable, and
	 * the drawing of the mission-complete sequence. Projectiles live in enemyShots, where a slot whose
	 * state is 0 is free; spawnProjectile and spawnParticle fill the highest free slot from a copy of
	 * an enemyShotTemplates entry, and updateProjectiles moves them, frees those leaving the view and
	 * applies hits to actors[0]. spawnWave reads one wave's settings, tracks its live enemies in
	 * waveSlots through spawnEnemy, and signals levelScene when the quota in waveEnemiesLeft is used up.
	 * computeDirection, directionDelta and randomRange are shared arithmetic helpers, and frameCounter
	 * and the screen size are static, so all instances share them.
	 */
	/*
	 * Main gameplay canvas, drawn on the device screen and driven by its own thread.
	 */

	/**
	 * Spawns a projectile whose velocity is the given direction scaled by its speed.
	 *
	 * @param type the projectile template
	 * @param sub the projectile subtype
	 * @param x the spawn x-coordinate
	 * @param y the spawn y-coordinate
	 * @param dx the x direction, 256 for full speed
	 * @param dy the y direction, 256 for full speed
	 * @param lifespan the number of frames before it bursts
	 */
	private void spawnProjectile(byte type, byte sub, int x, int y, int dx,
			int dy, int lifespan) {
		// The first free slot found scanning from the end is used; if no slot is free, nothing is
		// spawned.
		for (int i = enemyShots.length - 1; i >= 0; i--) {
			if (enemyShots[i].state == 0) {
				// The slot gets a fresh copy of the template, so nothing is left over from its
				// previous occupant.
				enemyShots[i] = new Player2(enemyShotTemplates[type]);
				enemyShots[i].setAnimation(sub);
				// state 1 marks the slot active and is the only value updateProjectiles moves;
				// visible is set with it and cleared whenever the slot is freed.
				enemyShots[i].state = 1;
				enemyShots[i].visible = true;
				enemyShots[i].setOffset(x, y);
				// speed scales the direction: direction parts in units of 256 are scaled by it and
				// shifted down 8 bits. Example: dx 256, dy 128 and speed 6 give stepX 6 and
				// stepY 3, the per-frame x and y steps.
				enemyShots[i].stepX = (dx * enemyShots[i].speed) >> 8;
				enemyShots[i].stepY = (dy * enemyShots[i].speed) >> 8;
				// countdown holds the frames left; only the type 4 and 5 branches count it
				// down and burst at zero.
				enemyShots[i].countdown = lifespan;
				break;
			}
		}
	}

	/**
	 * Spawns a projectile with the given velocity.
	 *
	 * @param type the projectile template
	 * @param sub the projectile subtype
	 * @param x the spawn x-coordinate
	 * @param y the spawn y-coordinate
	 * @param dx the velocity in the x direction
	 * @param dy the velocity in the y direction
	 */
	private void spawnParticle(byte type, byte sub, int x, int y, int dx,
			int dy) {
		// Same slot search as spawnProjectile, but the velocity is stored as given, without
		// scaling by speed.
		for (int i = enemyShots.length - 1; i >= 0; i--) {
			if (enemyShots[i].state == 0) {
				enemyShots[i] = new Player2(enemyShotTemplates[type]);
				enemyShots[i].setAnimation(sub);
				enemyShots[i].state = 1;
				enemyShots[i].visible = true;
				enemyShots[i].setOffset(x, y);
				enemyShots[i].stepX = dx;
				enemyShots[i].stepY = dy;
				enemyShots[i].countdown = 0;
				break;
			}
		}
	}

	/**
	 * Moves the projectiles, removes those out of view and checks hits on the player.
	 */
	private void updateProjectiles() {
		// Every slot is visited, free ones included; a free slot only reaches the switch and finds
		// no case, because the switch handles state 1 alone.
		for (int i = enemyShots.length - 1; i >= 0; i--) {
			// The view test comes before movement, so culling uses the position from the previous
			// frame; a slot leaving the view is freed without any hit check.
			if (!levelScene.isInsideView(enemyShots[i].getOffsetX(),
					enemyShots[i].getOffsetY(),
					enemyShots[i].getDefaultWidth(), enemyShots[i]
							.getDefaultHeight(), enemyShots[i].getDefaultHeight() << 1)) {
				enemyShots[i].state = 0;
				enemyShots[i].visible = false;
				continue;
			}
			switch (enemyShots[i].state) {
				case 1: {
					switch (enemyShots[i].type) {
						case 0:
							// stepX and stepY hold the per-frame x and y steps set at spawn.
							enemyShots[i].move(enemyShots[i].stepX,
									enemyShots[i].stepY);
							enemyShots[i].nextFrame();
							// Hits count only while the player's dirX is below 3; a hit sets dirX
							// to 4, or 5, so later projectiles pass through while it stays there.
							if (actors[0].dirX < 3
									&& enemyShots[i].overlaps(
											enemyShots[i].getOffsetX(),
											enemyShots[i].getOffsetY(),
											actors[0].getBoundX(
													actors[0].getOffsetX(), 2),
											actors[0].getBoundY(
													actors[0].getOffsetY(), 2),
											actors[0].getHitWidth(2),
											actors[0].getHitHeight(2), 2, 1)) {
								enemyShots[i].state = 0;
								enemyShots[i].visible = false;
								// previousHealth keeps health from before the hit, then health loses the
								// projectile's damage; health 10 and damage 3 leave previousHealth 10 and
								// health 7.
								actors[0].previousHealth = actors[0].health;
								actors[0].health -= enemyShots[i].damage;
								// startHeroStagger runs on every hit; setHeroDeathFrame follows only
								// when health falls to 0 or below, and dirX 5 then replaces 4.
								startHeroStagger();
								actors[0].dirX = 4;
								if (actors[0].health <= 0) {
									setHeroDeathFrame();
									actors[0].dirX = 5;
								}
							}
							break;
						case 1: {
							enemyShots[i].move(enemyShots[i].stepX,
									enemyShots[i].stepY);
							enemyShots[i].nextFrame();
							// Every third frame spawnEffect is called with type 4 and zero
							// velocity at this projectile's position.
							if (frameCounter % 3 == 0) {
								spawnEffect((byte) 4, (byte) 0,
										enemyShots[i].getOffsetX(),
										enemyShots[i].getOffsetY(), 0, 0);
							}
							if (actors[0].dirX < 3
									&& enemyShots[i].overlaps(
											enemyShots[i].getOffsetX(),
											enemyShots[i].getOffsetY(),
											actors[0].getBoundX(
													actors[0].getOffsetX(), 2),
											actors[0].getBoundY(
													actors[0].getOffsetY(), 2),
											actors[0].getHitWidth(2),
											actors[0].getHitHeight(2), 2, 1)) {
								// This kind leaves health untouched on contact: it calls
								// spawnEffect with type 0 at its position and frees its slot.
								spawnEffect((byte) 0, (byte) 0,
										enemyShots[i].getOffsetX(),
										enemyShots[i].getOffsetY(), 0, 0);
								enemyShots[i].state = 0;
								enemyShots[i].visible = false;
							}
							break;
						}
						case 2:
						case 3: {
							enemyShots[i].move(enemyShots[i].stepX,
									enemyShots[i].stepY);
							enemyShots[i].nextFrame();
							if (actors[0].dirX < 3
									&& enemyShots[i].overlaps(
											enemyShots[i].getOffsetX(),
											enemyShots[i].getOffsetY(),
											actors[0].getBoundX(
													actors[0].getOffsetX(), 2),
											actors[0].getBoundY(
													actors[0].getOffsetY(), 2),
											actors[0].getHitWidth(2),
											actors[0].getHitHeight(2), 2, 1)) {
								// Kinds 2 and 3 share this branch and act on contact like kind 1,
								// without the type-4 calls every third frame.
								spawnEffect((byte) 0, (byte) 0,
										enemyShots[i].getOffsetX(),
										enemyShots[i].getOffsetY(), 0, 0);
								enemyShots[i].state = 0;
								enemyShots[i].visible = false;
							}
							break;
						}
						case 4: {
							enemyShots[i].move(enemyShots[i].stepX,
									enemyShots[i].stepY);
							enemyShots[i].nextFrame();
							// The counter starts at the lifespan given to spawnProjectile;
							// starting at 0 it goes negative and misses the == 0 test, so such a
							// projectile ends only by leaving the view.
							enemyShots[i].countdown--;
							if (frameCounter % 3 == 0) {
								spawnEffect((byte) 4, (byte) 0,
										enemyShots[i].getOffsetX(),
										enemyShots[i].getOffsetY(), 0, 0);
							}
							// Burst into eight projectiles when the timer runs out
							if (enemyShots[i].countdown == 0) {
								enemyShots[i].state = 0;
								enemyShots[i].visible = false;
								// Eight pieces from template 2 with subtypes 0 to 7, all using
								// template 3's speed: four along the axes at full speed and four
								// diagonals at 7/10 of it, about 1/√2. With speed 10 the axis
								// steps are 10 and the diagonal steps 7.
								spawnParticle((byte) 2, (byte) 0,
										enemyShots[i].getOffsetX(),
										enemyShots[i].getOffsetY(), 0,
										enemyShotTemplates[3].speed);
								spawnParticle((byte) 2, (byte) 1,
										enemyShots[i].getOffsetX(),
										enemyShots[i].getOffsetY(), 0,
										-enemyShotTemplates[3].speed);
								spawnParticle((byte) 2, (byte) 2,
										enemyShots[i].getOffsetX(),
										enemyShots[i].getOffsetY(),
										enemyShotTemplates[3].speed, 0);
								spawnParticle((byte) 2, (byte) 3,
										enemyShots[i].getOffsetX(),
										enemyShots[i].getOffsetY(),
										-enemyShotTemplates[3].speed, 0);
								spawnParticle((byte) 2, (byte) 4,
										enemyShots[i].getOffsetX(),
										enemyShots[i].getOffsetY(),
										(enemyShotTemplates[3].speed * 7) / 10,
										(enemyShotTemplates[3].speed * 7) / 10);
								spawnParticle((byte) 2, (byte) 5,
										enemyShots[i].getOffsetX(),
										enemyShots[i].getOffsetY(),
										(enemyShotTemplates[3].speed * 7) / 10,
										-(enemyShotTemplates[3].speed * 7) / 10);
								spawnParticle((byte) 2, (byte) 6,
										enemyShots[i].getOffsetX(),
										enemyShots[i].getOffsetY(),
										-(enemyShotTemplates[3].speed * 7) / 10,
										(enemyShotTemplates[3].speed * 7) / 10);
								spawnParticle((byte) 2, (byte) 7,
										enemyShots[i].getOffsetX(),
										enemyShots[i].getOffsetY(),
										-(enemyShotTemplates[3].speed * 7) / 10,
										-(enemyShotTemplates[3].speed * 7) / 10);
							}
							break;
						}
						case 5: {
							enemyShots[i].move(enemyShots[i].stepX,
									enemyShots[i].stepY);
							enemyShots[i].nextFrame();
							enemyShots[i].countdown--;
							if (frameCounter % 3 == 0) {
								spawnEffect((byte) 4, (byte) 0,
										enemyShots[i].getOffsetX(),
										enemyShots[i].getOffsetY(), 0, 0);
							}
							if (enemyShots[i].countdown == 0) {
								enemyShots[i].state = 0;
								enemyShots[i].visible = false;
								// Same eight-way burst as kind 4, but the pieces are copied from
								// template 3, still at template 3's speed.
								spawnParticle((byte) 3, (byte) 0,
										enemyShots[i].getOffsetX(),
										enemyShots[i].getOffsetY(), 0,
										enemyShotTemplates[3].speed);
								spawnParticle((byte) 3, (byte) 1,
										enemyShots[i].getOffsetX(),
										enemyShots[i].getOffsetY(), 0,
										-enemyShotTemplates[3].speed);
								spawnParticle((byte) 3, (byte) 2,
										enemyShots[i].getOffsetX(),
										enemyShots[i].getOffsetY(),
										enemyShotTemplates[3].speed, 0);
								spawnParticle((byte) 3, (byte) 3,
										enemyShots[i].getOffsetX(),
										enemyShots[i].getOffsetY(),
										-enemyShotTemplates[3].speed, 0);
								spawnParticle((byte) 3, (byte) 4,
										enemyShots[i].getOffsetX(),
										enemyShots[i].getOffsetY(),
										(enemyShotTemplates[3].speed * 7) / 10,
										(enemyShotTemplates[3].speed * 7) / 10);
								spawnParticle((byte) 3, (byte) 5,
										enemyShots[i].getOffsetX(),
										enemyShots[i].getOffsetY(),
										(enemyShotTemplates[3].speed * 7) / 10,
										-(enemyShotTemplates[3].speed * 7) / 10);
								spawnParticle((byte) 3, (byte) 6,
										enemyShots[i].getOffsetX(),
										enemyShots[i].getOffsetY(),
										-(enemyShotTemplates[3].speed * 7) / 10,
										(enemyShotTemplates[3].speed * 7) / 10);
								spawnParticle((byte) 3, (byte) 7,
										enemyShots[i].getOffsetX(),
										enemyShots[i].getOffsetY(),
										-(enemyShotTemplates[3].speed * 7) / 10,
										-(enemyShotTemplates[3].speed * 7) / 10);
							}
							break;
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * Compute the direction from one position to another, scaled so that
	 * its longer axis is 256.
	 *
	 * @param actorOffsetX X position of the origin
	 * @param actorOffsetY Y position of the origin
	 * @param targetOffsetX X position of the target
	 * @param targetOffsetY Y position of the target
	 * @return the direction as a two-element array: [x, y]
	 */
	private static int[] computeDirection(int actorOffsetX, int actorOffsetY, int targetOffsetX, int targetOffsetY) {
	    // The larger distance becomes 256 and the other is scaled by 256 over the larger one,
	    // giving the fixed-point direction spawnProjectile expects. Example: from (0,0) to (30,10)
	    // gives [256, 85], since 2560 / 30 = 85.
	    int deltaX = Math.abs(actorOffsetX - targetOffsetX);
	    int deltaY = Math.abs(actorOffsetY - targetOffsetY);
	    int[] direction;

	    if (deltaX > deltaY) {
	        // Each sign points from origin toward target; the target parameters are reused to hold
	        // the result.
	        targetOffsetX = (actorOffsetX > targetOffsetX) ? -0x100 : 0x100;
	        targetOffsetY = (actorOffsetY > targetOffsetY) ? -((deltaY << 8) / deltaX) : (deltaY << 8) / deltaX;
	    } else if (deltaX < deltaY) {
	        targetOffsetX = (actorOffsetX > targetOffsetX) ? -((deltaX << 8) / deltaY) : (deltaX << 8) / deltaY;
	        targetOffsetY = (actorOffsetY > targetOffsetY) ? -0x100 : 0x100;
	    } else {
	        // Equal distances give ±256 on both axes; the same point has both distances 0 and
	        // yields [256, 256] with no division.
	        targetOffsetX = (actorOffsetX > targetOffsetX) ? -0x100 : 0x100;
	        targetOffsetY = (actorOffsetY > targetOffsetY) ? -0x100 : 0x100;
	    }

	    direction = new int[2];
	    direction[0] = targetOffsetX;
	    direction[1] = targetOffsetY;
	    return direction;
	}

	/**
	 * Runs the enemy wave of the given stage: frees slots of dead enemies,
	 * spawns new ones and ends the wave when its quota is used up.
	 *
	 * @param stageId the stage index into the level configuration
	 */
	private void spawnWave(byte stageId) {
		int enemyIndex = 0;

		// No wave runs until levelScene.exitReached is set; ending a wave clears it again.
		if (!levelScene.exitReached) {
			return;
		}

		// Settings are read only on the first call of a wave and waveSettingsPending is reset when the
		// wave ends. Config columns: 0 quota, 1 spawn period in frames, 2 attempts per period, 3
		// slot count, 4 to 6 the values for lightRowCount, heavyRowCount and entriesPerRow.
		if (waveSettingsPending) {
			waveSettingsPending = false;
			waveEnemiesLeft = (byte) levelConfigTable[stageId][levelScene.gatesOpened][0];
			lightRowCount = (byte) levelConfigTable[stageId][levelScene.gatesOpened][4];
			heavyRowCount = (byte) levelConfigTable[stageId][levelScene.gatesOpened][5];
			entriesPerRow = (byte) levelConfigTable[stageId][levelScene.gatesOpened][6];
			maxActive = (byte) levelConfigTable[stageId][levelScene.gatesOpened][3];
			// One slot per allowed live enemy; the loop below only clears the in-use flag, which a
			// new array already holds at 0.
			waveSlots = new byte[maxActive][4];
			for (byte i = 0; i < waveSlots.length; i++) {
				waveSlots[i][0] = 0;
			}
			activeCount = 0;
			activeHeavy = 0;
		}

		// Free the slots of enemies that have died
		for (byte i = 0; i < waveSlots.length; i++) {
			if (waveSlots[i][0] == 1) {
				// A slot is freed only when its actor's dirX reaches 11, the value spawnEnemy
				// treats as unused, and only for a current dirY of 2 or 3; each freed slot counts
				// once toward the quota, and dirY 3 also lowers activeHeavy.
				switch (actors[waveSlots[i][1]].dirY) {
					case 2:
						if (actors[waveSlots[i][1]].dirX == 11) {
							activeCount--;
							waveSlots[i][0] = 0;
							waveEnemiesLeft--;
						}
						break;
					case 3:
						if (actors[waveSlots[i][1]].dirX == 11) {
							activeCount--;
							waveSlots[i][0] = 0;
							waveEnemiesLeft--;
							activeHeavy--;
						}
						break;
				}
			}
		}

		// Spawn new enemies according to config
		if (frameCounter % levelConfigTable[stageId][levelScene.gatesOpened][1] == 0) {
			for (int j = 0; j < levelConfigTable[stageId][levelScene.gatesOpened][2]; j++) {
				// A spawn is tried only while fewer than maxActive slots are in use; spawnEnemy
				// may still find no free actor and then changes nothing.
				if (activeCount < maxActive) {
					if (activeHeavy == 0) {
						// The unsigned shift keeps the random value non-negative so % yields 0 to
						// n - 1; a heavyRowCount or entriesPerRow of 0 throws ArithmeticException.
						byte heavyRow = (byte) (((random.nextInt() >>> 1) % heavyRowCount) + lightRowCount);
						byte baseRow = (byte) ((random.nextInt() >>> 1) % entriesPerRow);
						// Enemy entries start at index 7, 11 values each
						enemyIndex = 7 + heavyRow * (entriesPerRow * 11) + baseRow * 11;

						// Entry fields in order: actor type, facing, mode, stance, centerY, then
						// min and max pairs for x, y and armor; the column index becomes the
						// slot's waitTime.
						spawnEnemy(
								(byte) levelConfigTable[stageId][levelScene.gatesOpened][enemyIndex],
								(byte) levelConfigTable[stageId][levelScene.gatesOpened][enemyIndex + 1],
								(byte) levelConfigTable[stageId][levelScene.gatesOpened][enemyIndex + 2],
								(byte) levelConfigTable[stageId][levelScene.gatesOpened][enemyIndex + 3],
								(byte) levelConfigTable[stageId][levelScene.gatesOpened][enemyIndex + 4],
								randomRange(
										levelConfigTable[stageId][levelScene.gatesOpened][enemyIndex + 5],
										levelConfigTable[stageId][levelScene.gatesOpened][enemyIndex + 6]
								) - levelData.leftMargin,
								randomRange(
										levelConfigTable[stageId][levelScene.gatesOpened][enemyIndex + 7],
										levelConfigTable[stageId][levelScene.gatesOpened][enemyIndex + 8]
								) - levelData.topMargin,
								randomRange(
										levelConfigTable[stageId][levelScene.gatesOpened][enemyIndex + 9],
										levelConfigTable[stageId][levelScene.gatesOpened][enemyIndex + 10]
								),
								baseRow
						);
					} else {
						// With a dirY 3 enemy alive, rows come only from 0 to lightRowCount - 1, so
						// lightRowCount must be above 0 here.
						byte lightRow = (byte) ((random.nextInt() >>> 1) % lightRowCount);
						byte baseRow = (byte) ((random.nextInt() >>> 1) % entriesPerRow);
						enemyIndex = 7 + lightRow * (entriesPerRow * 11) + baseRow * 11;

						spawnEnemy(
								(byte) levelConfigTable[stageId][levelScene.gatesOpened][enemyIndex],
								(byte) levelConfigTable[stageId][levelScene.gatesOpened][enemyIndex + 1],
								(byte) levelConfigTable[stageId][levelScene.gatesOpened][enemyIndex + 2],
								(byte) levelConfigTable[stageId][levelScene.gatesOpened][enemyIndex + 3],
								(byte) levelConfigTable[stageId][levelScene.gatesOpened][enemyIndex + 4],
								randomRange(
										levelConfigTable[stageId][levelScene.gatesOpened][enemyIndex + 5],
										levelConfigTable[stageId][levelScene.gatesOpened][enemyIndex + 6]
								) - levelData.leftMargin,
								randomRange(
										levelConfigTable[stageId][levelScene.gatesOpened][enemyIndex + 7],
										levelConfigTable[stageId][levelScene.gatesOpened][enemyIndex + 8]
								) - levelData.topMargin,
								randomRange(
										levelConfigTable[stageId][levelScene.gatesOpened][enemyIndex + 9],
										levelConfigTable[stageId][levelScene.gatesOpened][enemyIndex + 10]
								),
								baseRow
						);
					}
				}
			}

			// End the wave once its quota of enemies is defeated
			if (waveEnemiesLeft <= 0) {
				// This check lies inside the spawn-frame block, so a wave can end only on a spawn
				// frame; ending it lowers exitReached, raises pendingTrigger and arms the settings
				// read for the next wave.
				levelScene.exitReached = false;
				levelScene.pendingTrigger = true;
				waveSettingsPending = true;
			}
		}
	}

	private void spawnEnemy(byte actorType, byte facing, byte mode, byte stance, byte centerY, int x, int y, int armor, byte waitTime) {
		// Takes the highest-index actor whose dirX is 11 and never index 0, the player; if none is
		// free, nothing spawns and the counters stay as they were.
		for (int i = actors.length - 1; i > 0; i--) {
			if (actors[i].dirX != 11) continue;
			// Found inactive actor
			actors[i] = new Creature(enemyTemplates[actorType]);
			actors[i].invincible = true;
			actors[i].dirX = facing;
			actors[i].setMode(mode);
			actors[i].stance = stance;
			actors[i].setAnimation(centerY);
			actors[i].setOffset(x, y);

			// stepX and stepY get speed times the unit step of the mode code; mode 3 with
			// speed 4 gives stepX 4 and stepY -4.
			byte[] field = directionDelta(mode);
			actors[i].stepX = actors[i].speed * field[0];
			actors[i].stepY = actors[i].speed * field[1];
			actors[i].armor = armor;
			actors[i].cooldown = randomRange(80, 100);
			actors[i].lives = randomRange(80, 100);
			// dirY comes from the template copy; dirY 6 gets 20 to 29, any other 5 to 9, as
			// randomRange excludes its upper bound.
			actors[i].combo = (actors[i].dirY == 6) ?
					randomRange(20, 30) : randomRange(5, 10);

			// Save to waveSlots
			for (byte j = 0; j < waveSlots.length; j++) {
				if (waveSlots[j][0] == 0) {
					waveSlots[j][0] = 1;
					waveSlots[j][1] = (byte) i;
					waveSlots[j][2] = actors[i].dirY;
					if (waveSlots[j][2] == 3) {
						activeHeavy++;
					}
					waveSlots[j][3] = waitTime;
					break;
				}
			}

			activeCount++;
			return;
		}
	}

	private void spawnDrone(byte actorType, byte facing, byte mode, byte stance, byte centerY, int x, int y, int speed, int sub) {
		byte[] field;
		// Uses only x and y: the other parameters are ignored and the drone is always template 5
		// with dirX 4, mode 7, stance 2 and centerY 26. It is not put in waveSlots, so it never
		// counts toward a wave quota.
		for (int i = actors.length - 1; i > 0; i--) {
			if (actors[i].dirX != 11) continue;
			actors[i] = new Creature(enemyTemplates[5]);
			actors[i].invincible = true;
			actors[i].dirX = 4;
			actors[i].setMode((byte) 7);
			actors[i].stance = 2;
			actors[i].setAnimation(26);
			actors[i].setOffset(x, y);
			// Mode 7 gives [-1, 1], so stepX becomes -speed and stepY speed.
			field = directionDelta((byte) 7);
			actors[i].stepX = actors[i].speed * field[0];
			actors[i].stepY = actors[i].speed * field[1];
			actors[i].armor = randomRange(5, 10);
			actors[i].cooldown = randomRange(50, 150);
			actors[i].lives = randomRange(50, 150);
			actors[i].combo = randomRange(5, 10);
			return;
		}
	}

	/**
	 * Computes direction deltas based on a directional input code.
	 *
	 * @param dir the directional input index (1-9, where 5 is no movement)
	 * @return a 2-element byte array representing [dx, dy] direction
	 */
	private static byte[] directionDelta(byte dir) {
	    int dx = 0;
	    int dy = 0;
	    byte[] deltas;

	    // Codes follow a phone keypad: 1 to 3 are the upper row with dy -1, 7 to 9 the lower row
	    // with dy 1, 4 and 6 are sideways; 5 and any other value give [0, 0].
	    switch (dir) {
	        case 1:
	            dx = -1;
	            dy = -1;
	            break;
	        case 2:
	            dx = 0;
	            dy = -1;
	            break;
	        case 3:
	            dx = 1;
	            dy = -1;
	            break;
	        case 4:
	            dx = -1;
	            dy = 0;
	            break;
	        case 6:
	            dx = 1;
	            dy = 0;
	            break;
	        case 7:
	            dx = -1;
	            dy = 1;
	            break;
	        case 8:
	            dx = 0;
	            dy = 1;
	            break;
	        case 9:
	            dx = 1;
	            dy = 1;
	            break;
	    }

	    deltas = new byte[2];
	    deltas[0] = (byte) dx;
	    deltas[1] = (byte) dy;
	    return deltas;
	}

	/**
     * Returns a random value from min (inclusive) to max (exclusive).
     *
     * @param min the lowest value
     * @param max the bound above the highest value
     * @return the random value
     */
	private int randomRange(int min, int max) {
		int value;
		// The unsigned shift clears the sign bit so % yields 0 to max - min - 1; randomRange(80,
		// 100) gives 80 to 99, and max equal to min divides by zero.
		value = ((random.nextInt() >>> 1) % (max - min) + min);

		return value;
	}

	/**
	* Draws the mission-complete sequence for the current phase.
	*/
	private void drawMissionComplete(Graphics graphics) {
		// Every phase draws endImages[0] twice, the second copy one image width right of (bgX,
		// bgY), then the letterbox at letterboxHeight; phases 1 to 3 add the two overlays and redraw the
		// letterbox over them, and phase values outside 0 to 4 draw nothing. Anchor 20 is
		// Graphics.TOP | Graphics.LEFT.
		switch (missionCompletePhase) {
			case 0: {
				graphics.drawImage(endImages[0], 0 + bgX, 0 + bgY, 20);
				graphics.drawImage(endImages[0], 0 + bgX
						+ endImages[0].getWidth(), 0 + bgY, 20);
				drawLetterbox(graphics, letterboxHeight);
				break;
			}
			case 1: {
				graphics.drawImage(endImages[0], 0 + bgX, 0 + bgY, 20);
				graphics.drawImage(endImages[0], 0 + bgX
						+ endImages[0].getWidth(), 0 + bgY, 20);
				drawLetterbox(graphics, letterboxHeight);
				graphics.drawImage(endImages[1], 0 + endOverlayX + 97,
						0 + endOverlayY + 153, 20);
				graphics.drawImage(endImages[2], 0 + endOverlayX, 0
						+ endOverlayY, 20);
				// Draw the banner
				graphics.setClip(0, 0 + screenHeight - 80, screenWidth, 80);
				drawLetterbox(graphics, letterboxHeight);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				break;
			}
			case 2: {
				graphics.drawImage(endImages[0], 0 + bgX, 0 + bgY, 20);
				graphics.drawImage(endImages[0], 0 + bgX
						+ endImages[0].getWidth(), 0 + bgY, 20);
				drawLetterbox(graphics, letterboxHeight);
				graphics.drawImage(endImages[1], 0 + endOverlayX + 97,
						0 + endOverlayY + 153, 20);
				graphics.drawImage(endImages[2], 0 + endOverlayX, 0
						+ endOverlayY, 20);
				// Draw the banner
				graphics.setClip(0, 0 + screenHeight - 80, screenWidth, 80);
				drawLetterbox(graphics, letterboxHeight);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				// Draw the caption one character at a time
				for (int i = 0; i < captionCount; i++) {
					TextUtil.drawOutlinedText(graphics,
							0xeedd66, 0xaa7722, caption.substring(i, i + 1),
							56 + (screenWidth >> 3) * i, 0 + screenHeight
									- 60, 20);
				}
				break;
			}
			case 3: {
				graphics.drawImage(endImages[0], 0 + bgX, 0 + bgY, 20);
				graphics.drawImage(endImages[0], 0 + bgX
						+ endImages[0].getWidth(), 0 + bgY, 20);
				drawLetterbox(graphics, letterboxHeight);
				graphics.drawImage(endImages[1], 0 + endOverlayX + 97,
						0 + endOverlayY + 153, 20);
				graphics.drawImage(endImages[2], 0 + endOverlayX, 0
						+ endOverlayY, 20);
				// Draw the banner
				graphics.setClip(0, 0 + screenHeight - 80, screenWidth, 80);
				drawLetterbox(graphics, letterboxHeight);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				break;
			}
			case 4: {
				graphics.drawImage(endImages[0], 0 + bgX, 0 + bgY, 20);
				graphics.drawImage(endImages[0], 0 + bgX
						+ endImages[0].getWidth(), 0 + bgY, 20);
				drawLetterbox(graphics, letterboxHeight);
				break;
			}
			default:
		}
	}

	/*
	 * Draws the game's non-play screens on a MIDP Canvas: a loading bar, a sprite-strip menu, a map
	 * briefing with typed-out text, a gated second briefing, help pages, a five-entry score table, a
	 * two-option music prompt, a two-step exit prompt and a pause dialog. drawFrontEnd picks a screen
	 * from the static frontEndScreen byte and then a sub-state such as menuStage, exitChoice, screenClosing or
	 * allTextShown. drawPauseMenu picks from menuState in the same way. Both only read state that
	 * other code must set first: 1-based selection indices, scroll offsets, typed-character counts and
	 * the loaded image arrays. Each clip narrowed here is reset to the full screen before further
	 * drawing.
	 */
	public byte soundSetting;
	private short menuTop = 110;

	/**
	 * Draws the pause overlay for the current menuState: 0 is the item list, 3 is the tutorial, 4
	 * is the music toggle and 5 is the exit prompt; 1 and any other value draw nothing.
	 */
	private void drawPauseMenu(Graphics graphics) {
		switch (menuState) {
			case 0:
				drawPanel(graphics, 0 + dialogX, 0 + dialogY, dialogWidth, dialogHeight, 2441285, 4882827);
				graphics.setFont(TextUtil.font);
				graphics.setColor(4882827);
				for (int i = 0; i < PAUSE_ITEMS.length; i++) {
					// Centres each item in the dialog, because the shift binds after the
					// subtraction; with dialogWidth 100 and a 48-pixel string, x = 70 + (52 >> 1)
					// = 96, and rows are 20 pixels apart starting 10 below the dialog top.
					graphics.drawString(PAUSE_ITEMS[i],
							0 + dialogX + (dialogWidth - TextUtil.font.stringWidth(PAUSE_ITEMS[i]) >> 1),
							0 + dialogY + 10 + i * 20, 20);
				}
				// highlight the selected entry
				graphics.setColor(16777215);
				// Repaints the chosen item over its dimmer copy; menuCursor must be between 1 and
				// PAUSE_ITEMS.length, or the index falls outside the array.
				graphics.drawString(PAUSE_ITEMS[menuCursor - 1],
						0 + dialogX + (dialogWidth - TextUtil.font.stringWidth(PAUSE_ITEMS[menuCursor - 1]) >> 1),
						0 + dialogY + 10 + 20 * (menuCursor - 1), 20);
				return;
			case 1:
				return;
			case 3:
				for (int i = 0; i < 4; i++) {
					// Cuts hudImages[8] into four equal horizontal strips and draws strip i
					// at icon position i; hudImages[7] is sliced the same way for the labels,
					// inset 3 by 2 pixels inside each panel.
					drawImageClip(graphics, hudImages[8], 0 + ICON_POSITIONS[i][0], 0 + ICON_POSITIONS[i][1], 0,
							i * (hudImages[8].getHeight() >> 2), hudImages[8].getWidth(),
							hudImages[8].getHeight() >> 2);
					drawPanel(graphics, 0 + LABEL_POSITIONS[i][0], 0 + LABEL_POSITIONS[i][1], labelWidth, labelHeight,
							2441285, 4882827);
					drawImageClip(graphics, hudImages[7], 0 + LABEL_POSITIONS[i][0] + 3,
							0 + LABEL_POSITIONS[i][1] + 2, 0, i * (hudImages[7].getHeight() >> 2),
							hudImages[7].getWidth(), hudImages[7].getHeight() >> 2);
					graphics.setColor(4882827);
					// Draws the same centred line twice, first in the dark colour and then one
					// pixel up and left in white, which gives a drop shadow; anchor 33 places the
					// text's bottom centre at the screen centre.
					graphics.drawString("\u65b9\u5411\u952e\u63a7\u5236\u4eba\u7269\u884c\u8d70", screenWidth >> 1,
							screenHeight >> 1, 33);
					graphics.setColor(16777215);
					graphics.drawString("\u65b9\u5411\u952e\u63a7\u5236\u4eba\u7269\u884c\u8d70", (screenWidth >> 1) - 1,
							(screenHeight >> 1) - 1, 33);
				}
				return;
			case 4:
				drawPanel(graphics, 0 + dialogX, 0 + dialogY, dialogWidth, dialogHeight, 2441285, 4882827);
				graphics.setFont(TextUtil.font);
				graphics.setColor(4882827);
				graphics.drawString("\u662f\u5426\u5f00\u542f\u97f3\u4e50\uff1f",
						0 + dialogX + (dialogWidth - TextUtil.font.stringWidth("\u662f\u5426\u5f00\u542f\u97f3\u4e50\uff1f") >> 1),
						0 + dialogY + 30, 20);
				// Places each option a quarter or three quarters of the way across the slack; with
				// a 30-pixel string, (100 - 30) >> 2 = 17, so the first option sits at x = 87 and
				// the second at 70 + 51 = 121.
				graphics.drawString("\u5f00 \u542f",
						0 + dialogX + (dialogWidth - TextUtil.font.stringWidth("\u5f00 \u542f") >> 2), 0 + dialogY + 60, 20);
				graphics.drawString("\u5173 \u95ed",
						0 + dialogX + (dialogWidth - TextUtil.font.stringWidth("\u5173 \u95ed") >> 2) * 3,
						0 + dialogY + 60, 20);
				graphics.drawString("\u786e\u5b9a", 0 + dialogX + 2, 0 + dialogY + dialogHeight - TextUtil.font.getHeight() - 2,
						20);
				graphics.setColor(16777215);
				// musicCursor 0 highlights the first option, and any other value highlights the
				// second, which is drawn again in white over the plain copy.
				if (musicCursor == 0) {
					graphics.drawString("\u5f00 \u542f",
							0 + dialogX + (dialogWidth - TextUtil.font.stringWidth("\u5f00 \u542f") >> 2),
							0 + dialogY + 60, 20);
					return;
				}
				graphics.drawString("\u5173 \u95ed",
						0 + dialogX + (dialogWidth - TextUtil.font.stringWidth("\u5173 \u95ed") >> 2) * 3,
						0 + dialogY + 60, 20);
				return;
			case 5:
				drawPanel(graphics, 0 + dialogX, 0 + dialogY, dialogWidth, dialogHeight, 2441285, 4882827);
				graphics.drawString("\u662f\u5426\u9000\u51fa\uff1f", 0 + (screenWidth >> 1), 0 + (screenHeight >> 1), 17);
				graphics.drawString("\u662f", 0 + dialogX + 2, 0 + dialogY + dialogHeight - TextUtil.font.getHeight() - 2, 20);
				graphics.drawString("\u5426", 0 + dialogX + dialogWidth - TextUtil.font.stringWidth("\u5426") - 3,
						0 + dialogY + dialogHeight - TextUtil.font.getHeight() - 2, 20);
				break;
			default:
				break;
		}
	}

	/**
	 * Draws a striped band across the middle of the screen and a progress bar 50 pixels above the
	 * bottom edge, with the percentage centred above the bar.
	 */
	private void drawProgressBar(Graphics graphics) {
		clearScreen(graphics, 0);
		graphics.setColor(2630173);
		// Draws the lines at offsets -3, -1, 1 and 3 in one colour, then the next loop draws -2, 0
		// and 2 in another, so a seven-line band alternates between two shades.
		for (int offset = -3; offset <= 3; offset += 2) {
			graphics.drawLine(0, (screenHeight >> 1) + offset, screenWidth, (screenHeight >> 1) + offset);
		}
		graphics.setColor(3878952);
		for (int offset = -2; offset <= 2; offset += 2) {
			graphics.drawLine(0, (screenHeight >> 1) + offset, screenWidth, (screenHeight >> 1) + offset);
		}
		byte progress = this.loadingStep;
		int y = screenHeight - 50;
		int width = screenWidth - 40;
		graphics.setColor(4337419);
		// Draws the frame 2 pixels outside the 3-pixel fill on every side: it starts at x = 18
		// against the fill's 20 and is width + 4 wide.
		graphics.drawRect(18, y - 2, width + 4, 6);
		graphics.setColor(9204786);
		graphics.setFont(TextUtil.font);
		// progress is stored in steps of four percent
		graphics.drawString(String.valueOf(progress << 2).concat(" % "), 20 + (width >> 1), y, 33);
		// Scales the fill to the percentage; on a 240-pixel screen the bar is 200 wide, so
		// progress 10 gives 40% and 200 * 40 / 100 = 80 pixels.
		graphics.fillRect(20, y, width * (progress << 2) / 100, 3);
	}

	private void drawFrontEnd(Graphics graphics) {
		switch (frontEndScreen) {
			case 0:
				switch (menuStage) {
					case 0:
						// Phase 0 draws every row unselected; phase 1 draws the same rows and then
						// overdraws the selected one with the highlight images 3 and 5.
						graphics.drawImage(menuImages[0], 0, 0, 20);
						for (int i = 0; i < menuOffsets.length; i++) {
							graphics.drawImage(menuImages[2], menuOffsets[i], menuTop + i * 20, 17);
							// Limits drawing to one strip's height, then shifts the label image up
							// by i strips so that only strip i shows in row i; the clip is reset
							// right after so the next row is not cut.
							graphics.setClip(menuOffsets[i] - 50, menuTop + i * 20 + 2, menuImages[2].getWidth(),
									menuImages[4].getHeight() / menuSlideSteps.length);
							graphics.drawImage(menuImages[4], menuOffsets[i],
									menuTop + i * 20 - i * (menuImages[4].getHeight() / menuSlideSteps.length) + 2, 17);
							graphics.setClip(0, 0, screenWidth, screenHeight);
						}
						return;
					case 1:
						graphics.drawImage(menuImages[0], 0, 0, 20);
						for (int i = 0; i < menuOffsets.length; i++) {
							graphics.drawImage(menuImages[2], menuOffsets[i], menuTop + i * 20, 17);
							graphics.setClip(menuOffsets[i] - 50, menuTop + i * 20 + 2, menuImages[2].getWidth(),
									menuImages[4].getHeight() / menuSlideSteps.length);
							graphics.drawImage(menuImages[4], menuOffsets[i],
									menuTop + i * 20 - i * (menuImages[4].getHeight() / menuSlideSteps.length) + 2, 17);
							graphics.setClip(0, 0, screenWidth, screenHeight);
						}
						// highlighted entry
						graphics.drawImage(menuImages[3], screenWidth >> 1, menuTop + 20 * (menuSelection - 1), 17);
						// Uses the same strip arithmetic with menuSelection - 1, so menuSelection must be
						// between 1 and the number of labels.
						graphics.setClip(menuOffsets[menuSelection - 1] - 50, menuTop + 20 * (menuSelection - 1) + 2,
								menuImages[3].getWidth(), menuImages[5].getHeight() / menuSlideSteps.length);
						graphics.drawImage(menuImages[5], menuOffsets[menuSelection - 1],
								menuTop + 20 * (menuSelection - 1)
										- (menuSelection - 1) * (menuImages[5].getHeight() / menuSlideSteps.length) + 2,
								17);
						graphics.setClip(0, 0, screenWidth, screenHeight);
						break;
					default:
						break;
				}
				return;
			case 1:
				// While the overlay flag is set, only the overlay for topBarHeight is drawn and
				// the briefing is skipped.
				if (screenClosing) {
					drawLetterbox(graphics, topBarHeight);
					return;
				}
				clearScreen(graphics, 0);
				drawSeparatorLines(graphics);
				drawFrame(graphics);
				drawPanel(graphics, 0 + briefingBoxX, 0 + panelImages[0].getHeight() + briefingBoxGap, briefingBoxWidth,
						briefingBoxHeight, 2441285, 4882827);
				graphics.drawImage(panelImages[0], mapX, mapY, 20);
				graphics.setColor(16711680);
				// markers blink every other frame
				if (frameCounter % 2 == 0) {
					for (int i = 0; i < dotPositions.length; i++) {
						graphics.fillRect(mapX + dotPositions[i][0], mapY + dotPositions[i][1], 4, 4);
					}
				}
				// Clips to the map inset by 3 pixels on each side, so the four 300-pixel arms from
				// the crosshair point stay inside the map instead of crossing the whole screen.
				graphics.setClip(mapX + 3, mapY + 3, panelImages[0].getWidth() - 6, panelImages[0].getHeight() - 6);
				graphics.setColor(6422500);
				graphics.drawLine(mapX + markerX, mapY + markerY, mapX + markerX - 300, mapY + markerY);
				graphics.drawLine(mapX + markerX, mapY + markerY, mapX + markerX + 300, mapY + markerY);
				graphics.drawLine(mapX + markerX, mapY + markerY, mapX + markerX, mapY + markerY - 300);
				graphics.drawLine(mapX + markerX, mapY + markerY, mapX + markerX, mapY + markerY + 300);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				// When the text is hidden, only the map, panel and crosshair are drawn and control
				// reaches the final break.
				if (!markerMoving) {
					if (!allTextShown) {
						graphics.setFont(TextUtil.font);
						graphics.setClip(0 + briefingBoxX, 0 + panelImages[0].getHeight() + briefingBoxGap, briefingBoxWidth,
								visibleLines * TextUtil.fontSize + 1);
						// Before the briefing is complete, drawTextLines reveals text up to
						// charIndex and lastLine; lineOffset shifts everything vertically
						// inside the clipped window.
						drawTextLines(graphics, lines, 7653880, 0 + briefingBoxX + 4,
								0 + panelImages[0].getHeight() + briefingBoxGap + 2 + lineOffset, charIndex, lastLine);
						graphics.setClip(0, 0, screenWidth, screenHeight);
						return;
					}
					graphics.setColor(7653880);
					graphics.setClip(0 + briefingBoxX, 0 + panelImages[0].getHeight() + briefingBoxGap, briefingBoxWidth,
							visibleLines * TextUtil.fontSize + 1);
					// After completion, every line from 0 to lastLine is drawn in full, so
					// lastLine must stay below lines.length.
					for (int i = 0; i <= lastLine; i++) {
						graphics.drawString(lines[i], 0 + briefingBoxX + 4,
								0 + panelImages[0].getHeight() + briefingBoxGap + lineOffset + TextUtil.fontSize * i, 20);
					}
					graphics.setClip(0, 0, screenWidth, screenHeight);
					// The arrow flags are read here, not computed; they must be kept in step with
					// lineOffset by the code that scrolls.
					if (moreTextBelow) {
						drawShadedTriangleUp(graphics, 4491400, 5609881, 0 + (screenWidth >> 1),
								0 + panelImages[0].getHeight() + briefingBoxGap + briefingBoxHeight + 8, 4);
					}
					if (moreTextAbove) {
						drawShadedTriangleDown(graphics, 4491400, 5609881, 0 + (screenWidth >> 1),
								0 + panelImages[0].getHeight() + briefingBoxGap - 6, 5);
					}
					graphics.setFont(TextUtil.font);
					graphics.setColor(6728413);
					// Draws the left soft-key label with anchor 20, top-left, just above the
					// bottom margin.
					graphics.drawString("\u8fdb\u5165", 0 + labelMargin + 2,
							screenHeight - labelMargin - TextUtil.font.getHeight(), 20);
					return;
				}
				break;
			case 2:
				return;
			case 5:
				// Until allTasksDone is set, this screen shows only a centred notice and a
				// right-aligned soft-key label.
				if (!allTasksDone) {
					clearScreen(graphics, 0);
					drawFrame(graphics);
					TextUtil.drawOutlinedText(graphics, TEXT_COLORS[0], TEXT_COLORS[1],
							"\u5b8c\u6210\u5168\u90e8\u4efb\u52a1\u624d\u53ef\u5f00\u542f\uff01",
							screenWidth - TextUtil.font.stringWidth("\u5b8c\u6210\u5168\u90e8\u4efb\u52a1\u624d\u53ef\u5f00\u542f\uff01")
									>> 1,
							0 + (screenHeight >> 1), 36);
					graphics.setColor(6728413);
					graphics.drawString("\u8fd4\u56de", screenWidth - 10 - TextUtil.font.stringWidth("\u8fd4\u56de"),
							screenHeight - 7 - TextUtil.font.getHeight(), 20);
					return;
				}
				if (screenClosing) {
					drawLetterbox(graphics, topBarHeight);
					return;
				}
				clearScreen(graphics, 0);
				drawSeparatorLines(graphics);
				drawFrame(graphics);
				// Repeats the briefing layout with literal numbers equal to the textBox fields
				// (14, 39, 208, 127). The text window sits at x 16 and y + 42 with six lines, and
				// typing uses screenTicks, so changing those fields leaves this screen
				// unchanged.
				drawPanel(graphics, 14, 0 + panelImages[0].getHeight() + 39, 208, 127, 2441285, 4882827);
				graphics.drawImage(panelImages[0], mapX, mapY, 20);
				graphics.setColor(16711680);
				// Same blinking markers as the first briefing, but no crosshair is drawn on this
				// map.
				if (frameCounter % 2 == 0) {
					for (int i = 0; i < dotPositions.length; i++) {
						graphics.fillRect(mapX + dotPositions[i][0], mapY + dotPositions[i][1], 4, 4);
					}
				}
				graphics.setClip(0, 0, screenWidth, screenHeight);
				if (!markerMoving) {
					if (!allTextShown) {
						graphics.setFont(TextUtil.font);
						graphics.setClip(16, 0 + panelImages[0].getHeight() + 42, 208, 6 * TextUtil.fontSize + 1);
						drawTextLines(graphics, lines, 7653880, 18,
								0 + panelImages[0].getHeight() + 42 + lineOffset, screenTicks, lastLine);
						graphics.setClip(0, 0, screenWidth, screenHeight);
						return;
					}
					graphics.setColor(7653880);
					graphics.setClip(16, 0 + panelImages[0].getHeight() + 42, 208, 6 * TextUtil.fontSize + 1);
					for (int i = 0; i <= lastLine; i++) {
						graphics.drawString(lines[i], 18,
								0 + panelImages[0].getHeight() + 42 + lineOffset + TextUtil.fontSize * i, 20);
					}
					graphics.setClip(0, 0, screenWidth, screenHeight);
					if (moreTextBelow) {
						drawShadedTriangleUp(graphics, 4491400, 5609881, 0 + (screenWidth >> 1), 0 + screenHeight - 20, 4);
					}
					if (moreTextAbove) {
						drawShadedTriangleDown(graphics, 4491400, 5609881, 0 + (screenWidth >> 1),
								0 + panelImages[0].getHeight() + 32, 5);
					}
					graphics.setFont(TextUtil.font);
					graphics.setColor(6728413);
					graphics.drawString("\u8fdb\u5165", 10, screenHeight - 7 - TextUtil.font.getHeight(), 20);
					return;
				}
				break;
			case 6:
				clearScreen(graphics, 0);
				drawFrame(graphics);
				graphics.setFont(TextUtil.font);
				graphics.setColor(6728413);
				// Clips the help text to the band from y 20 to 40 pixels above the bottom, so
				// lines moved by scrollOffset disappear under the arrows and soft-key labels.
				graphics.setClip(0, 20, screenWidth, screenHeight - 60);
				// helpPage must be between 0 and 3 and must point at a filled page, because
				// helpPages has four slots and the lines are read straight from the chosen one.
				for (int i = 0; i < helpPages[helpPage].length; i++) {
					graphics.drawString(helpPages[helpPage][i], 10, scrollOffset + 20 + i * 20, 20);
				}
				graphics.setClip(0, 0, screenWidth, screenHeight);
				if (helpMoreAbove) {
					drawShadedTriangleDown(graphics, 4491400, 5609881, 0 + (screenWidth >> 1), 10, 5);
				}
				if (helpMoreBelow) {
					drawShadedTriangleUp(graphics, 4491400, 5609881, 0 + (screenWidth >> 1), 0 + screenHeight - 10, 4);
				}
				graphics.setColor(6728413);
				graphics.drawString("\u7ffb\u9875", 10, screenHeight - 7 - TextUtil.font.getHeight(), 20);
				graphics.drawString("\u8fd4\u56de", screenWidth - 10 - TextUtil.font.stringWidth("\u8fd4\u56de"),
						screenHeight - 7 - TextUtil.font.getHeight(), 20);
				return;
			case 7:
				clearScreen(graphics, 0);
				drawFrame(graphics);
				graphics.setFont(TextUtil.font);
				graphics.setColor(6728413);
				graphics.drawString("\u8363\u8a89\u699c", screenWidth >> 1, 20, 17);
				// Prints the five score entries on rows 20 pixels apart, from y 60 to y 140.
				graphics.drawString(new StringBuffer().append("\u7b2c\u4e00\u540d\uff1a").append(highScores[0]).toString(),
						10, 60, 20);
				graphics.drawString(new StringBuffer().append("\u7b2c\u4e8c\u540d\uff1a").append(highScores[1]).toString(),
						10, 80, 20);
				graphics.drawString(new StringBuffer().append("\u7b2c\u4e09\u540d\uff1a").append(highScores[2]).toString(),
						10, 100, 20);
				graphics.drawString(new StringBuffer().append("\u7b2c\u56db\u540d\uff1a").append(highScores[3]).toString(),
						10, 120, 20);
				graphics.drawString(new StringBuffer().append("\u7b2c\u4e94\u540d\uff1a").append(highScores[4]).toString(),
						10, 140, 20);
				graphics.drawString("\u8fd4\u56de", screenWidth - 10 - TextUtil.font.stringWidth("\u8fd4\u56de"),
						screenHeight - 7 - TextUtil.font.getHeight(), 20);
				return;
			case 8:
				clearScreen(graphics, 0);
				drawFrame(graphics);
				graphics.setFont(TextUtil.font);
				// Centres the prompt at an eighth of the screen height; the two options sit 30
				// pixels lower at the quarter and three-quarter points of the remaining width.
				TextUtil.drawOutlinedText(graphics, TEXT_COLORS[0], TEXT_COLORS[1], "\u662f \u5426 \u5f00 \u542f \u97f3 \u4e50 \uff1f",
						screenWidth - TextUtil.font.stringWidth("\u662f \u5426 \u5f00 \u542f \u97f3 \u4e50 \uff1f") >> 1,
						0 + (screenHeight >> 3), 36);
				TextUtil.drawOutlinedText(graphics, TEXT_COLORS[0], TEXT_COLORS[1], "\u5f00 \u542f",
						screenWidth - TextUtil.font.stringWidth("\u5f00 \u542f") >> 2, 0 + (screenHeight >> 3) + 30, 36);
				TextUtil.drawOutlinedText(graphics, TEXT_COLORS[0], TEXT_COLORS[1], "\u5173 \u95ed",
						(screenWidth - TextUtil.font.stringWidth("\u5173 \u95ed") >> 2) * 3, 0 + (screenHeight >> 3) + 30,
						36);
				// Redraws the chosen option with a different second colour, so the selection
				// depends on musicCursor being 0 or not.
				if (musicCursor == 0) {
					TextUtil.drawOutlinedText(graphics, 15654246, 16711680, "\u5f00 \u542f",
							screenWidth - TextUtil.font.stringWidth("\u5f00 \u542f") >> 2, 0 + (screenHeight >> 3) + 30,
							36);
				} else {
					TextUtil.drawOutlinedText(graphics, 15654246, 16711680, "\u5173 \u95ed",
							(screenWidth - TextUtil.font.stringWidth("\u5173 \u95ed") >> 2) * 3,
							0 + (screenHeight >> 3) + 30, 36);
				}
				graphics.setColor(6728413);
				graphics.drawString("\u786e\u5b9a", 10, screenHeight - 7 - TextUtil.font.getHeight(), 20);
				graphics.drawString("\u8fd4\u56de", 0 + screenWidth - 10 - TextUtil.font.stringWidth("\u8fd4\u56de"),
						screenHeight - 7 - TextUtil.font.getHeight(), 20);
				return;
			case 10:
				// exitChoice 0 asks the question and exitChoice 1 shows backgroundImages[0]; any other step
				// draws nothing.
				switch (exitChoice) {
					case 0:
						clearScreen(graphics, 0);
						TextUtil.drawOutlinedText(graphics, TEXT_COLORS[0], TEXT_COLORS[1], "\u662f\u5426\u9000\u51fa\uff1f",
								0 + (screenWidth - TextUtil.font.stringWidth("\u662f\u5426\u9000\u51fa\uff1f") >> 1),
								0 + (screenHeight >> 1), 20);
						TextUtil.drawOutlinedText(graphics, TEXT_COLORS[0], TEXT_COLORS[1], "\u662f", 5,
								0 + screenHeight - 5, 36);
						// Anchor 40, bottom-right, at x = screenWidth right-aligns this label
						// against the screen edge, and anchor 36 places the left label's
						// bottom-left corner at x 5.
						TextUtil.drawOutlinedText(graphics, TEXT_COLORS[0], TEXT_COLORS[1], "\u5426", 0 + screenWidth,
								0 + screenHeight - 5, 40);
						return;
					case 1:
						clearScreen(graphics, 0);
						graphics.drawImage(backgroundImages[0], 0 + (screenWidth >> 1), 0 + (screenHeight >> 3), 17);
						TextUtil.drawOutlinedText(graphics, TEXT_COLORS[0], TEXT_COLORS[1], "\u786e\u8ba4", 5,
								0 + screenHeight - 5, 36);
						TextUtil.drawOutlinedText(graphics, TEXT_COLORS[0], TEXT_COLORS[1], "\u9000\u51fa", 0 + screenWidth,
								0 + screenHeight - 5, 40);
						return;
					default:
						return;
				}
			default:
				break;
		}
	}

    /*
     * Draws the game's screens onto an MIDP canvas: a letterboxed intro playfield with two background
     * strips, sprites and a dialogue box, a depth-sorted level view, a vertical gauge, a falling HUD
     * sprite and a failure screen. The paint methods read state kept in fields, such as the bar
     * heights topBarHeight and bottomBarHeight, the dialogue rows and typing position, the background offsets,
     * introStep and the static screen size, so that state must be set before they run. Small static
     * helpers for bars, boxes, frames and typed text are shared by the larger paint methods. drawMap
     * rebuilds and sorts the scene's draw-order table on every call before calling the scene's layer
     * drawers.
     */

    /**
     * Paint order is a black clear, the background, the bars, then the sprites for introStep.
     * Because the bars come after the background they cover it, and sprites drawn later appear on
     * top of the bars.
     */
    private void paintPlayfield(Graphics graphics) {
        clearScreen(graphics, 0);

        // The first strip is drawn twice, at upperStripX and at upperStripCopyX, with its top 36 px down.
        graphics.drawImage(introImages[0], 0 + upperStripX, 36, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(introImages[0], 0 + upperStripCopyX, 36, Graphics.LEFT | Graphics.TOP);

        // The second strip's top is 36 plus the first strip's height; the height is read again
        // before the second copy, and both reads give the same y.
        int row1 = introImages[0].getHeight();
        graphics.drawImage(introImages[1], 0 + lowerStripX, row1 + 36, Graphics.LEFT | Graphics.TOP);
        row1 = introImages[0].getHeight();
        graphics.drawImage(introImages[1], 0 + lowerStripCopyX, row1 + 36, Graphics.LEFT | Graphics.TOP);

        // letterbox bars: the top bar is topBarHeight high, the bottom bar bottomBarHeight high
        int top = topBarHeight;
        int bottom = this.bottomBarHeight;
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, top);
        graphics.fillRect(0, screenHeight - bottom, screenWidth, bottom);
        graphics.setColor(2630173);
        // Recolors three rows at the inner edge of each bar: the outer and inner of the three
        // share one color and the middle row gets another. The first row of the bottom bar stays
        // black.
        graphics.drawLine(0, top - 3, screenWidth, top - 3);
        graphics.drawLine(0, top - 1, screenWidth, top - 1);
        graphics.drawLine(0, screenHeight - bottom + 3, screenWidth, screenHeight - bottom + 3);
        graphics.drawLine(0, screenHeight - bottom + 1, screenWidth, screenHeight - bottom + 1);
        graphics.setColor(3878952);
        graphics.drawLine(0, top - 2, screenWidth, top - 2);
        graphics.drawLine(0, screenHeight - bottom + 2, screenWidth, screenHeight - bottom + 2);

        switch (introStep) {
            case 0:
                break;
            case 1:
                playerBoat.draw(graphics, playerBoat.getOffsetX(), playerBoat.getOffsetY());
                heroSprite.draw(graphics, heroSprite.getOffsetX(), heroSprite.getOffsetY());
                boat1.draw(graphics, boat1.getOffsetX(), boat1.getOffsetY());
                break;
            case 2:
                playerBoat.draw(graphics, playerBoat.getOffsetX(), playerBoat.getOffsetY());
                heroSprite.draw(graphics, heroSprite.getOffsetX(), heroSprite.getOffsetY());
                boat1.draw(graphics, boat1.getOffsetX(), boat1.getOffsetY());

                // The box top is dialogueBoxGap below the bottom bar's top edge. For example,
                // screenHeight 320 and bottomBarHeight 60 give y 270, with x 14 and a size of 208 by 48.
                drawPanel(graphics, 0 + dialogueBoxX, screenHeight - this.bottomBarHeight + dialogueBoxGap, dialogueBoxWidth, dialogueBoxHeight, 2441285, 4882827);

                if (allTextShown == false) {
                    graphics.setFont(TextUtil.font);
                    // Clips to two text rows plus one pixel, so only two rows show while
                    // lineOffset moves them; the full-screen clip is restored right after.
                    graphics.setClip(0 + dialogueBoxX, screenHeight - this.bottomBarHeight + dialogueBoxGap + 1, dialogueBoxWidth, 2 * TextUtil.fontSize + 1);
                    // Typewriter mode draws the rows before lastLine in full, then charIndex
                    // characters of lastLine followed by a caret.
                    drawTextLines(graphics, lines, 7653880, 0 + dialogueBoxX + 4, screenHeight - this.bottomBarHeight + dialogueBoxGap + 2 + lineOffset, charIndex, lastLine);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                } else {
                    graphics.setColor(7653880);
                    graphics.setClip(0 + dialogueBoxX, screenHeight - this.bottomBarHeight + dialogueBoxGap + 1, dialogueBoxWidth, 2 * TextUtil.fontSize + 1);

                    // Every row up to lastLine is drawn, and rows that lineOffset pushes outside
                    // the clip are cut off.
                    for (int i = 0; i <= lastLine; ++i) {
                        graphics.drawString(lines[i], 0 + dialogueBoxX + 4, screenHeight - this.bottomBarHeight + dialogueBoxGap + 2 + lineOffset + TextUtil.fontSize * i, Graphics.LEFT | Graphics.TOP);
                    }

                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    // Both hint triangles are centred horizontally: the one from
                    // drawShadedTriangleUp sits 7 px below the box's bottom edge, and the one from
                    // drawShadedTriangleDown 6 px above its top edge.
                    if (moreTextBelow) {
                        drawShadedTriangleUp(graphics, 4491400, 5609881,
                                0 + (screenWidth >> 1), screenHeight - this.bottomBarHeight + dialogueBoxGap + dialogueBoxHeight + 7, 4);
                    }

                    if (moreTextAbove) {
                        drawShadedTriangleDown(graphics, 4491400, 5609881,
                                0 + (screenWidth >> 1), screenHeight - this.bottomBarHeight + dialogueBoxGap - 6, 5);
                    }

                    graphics.setFont(TextUtil.font);
                    graphics.setColor(6728413);
                    // Fixed prompt in the bottom-left corner, top-anchored one font height above
                    // the screen bottom.
                    graphics.drawString("\u7ee7\u7eed", 2, screenHeight - TextUtil.font.getHeight(), Graphics.LEFT | Graphics.TOP);
                }
                break;
            // Draws exactly what case 2 draws.
            case 3:
                playerBoat.draw(graphics, playerBoat.getOffsetX(), playerBoat.getOffsetY());
                heroSprite.draw(graphics, heroSprite.getOffsetX(), heroSprite.getOffsetY());
                boat1.draw(graphics, boat1.getOffsetX(), boat1.getOffsetY());

                drawPanel(graphics, 0 + dialogueBoxX, screenHeight - this.bottomBarHeight + dialogueBoxGap, dialogueBoxWidth, dialogueBoxHeight, 2441285, 4882827);
                if (allTextShown == false) {
                    graphics.setFont(TextUtil.font);
                    graphics.setClip(0 + dialogueBoxX, screenHeight - this.bottomBarHeight + dialogueBoxGap + 1, dialogueBoxWidth, 2 * TextUtil.fontSize + 1);
                    drawTextLines(graphics, lines, 7653880, 0 + dialogueBoxX + 4, screenHeight - this.bottomBarHeight + dialogueBoxGap + 2 + lineOffset, charIndex, lastLine);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                } else {
                    graphics.setColor(7653880);
                    graphics.setClip(0 + dialogueBoxX, screenHeight - this.bottomBarHeight + dialogueBoxGap + 1, dialogueBoxWidth, 2 * TextUtil.fontSize + 1);

                    for (int i = 0; i <= lastLine; ++i) {
                        graphics.drawString(lines[i], 0 + dialogueBoxX + 4, screenHeight - this.bottomBarHeight + dialogueBoxGap + 2 + lineOffset + TextUtil.fontSize * i, Graphics.LEFT | Graphics.TOP);
                    }

                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    if (this.moreTextBelow) {
                        drawShadedTriangleUp(graphics, 4491400, 5609881,
                                0 + (screenWidth >> 1), screenHeight - this.bottomBarHeight + dialogueBoxGap + dialogueBoxHeight + 7, 4);
                    }

                    if (this.moreTextAbove) {
                        drawShadedTriangleDown(graphics, 4491400, 5609881,
                                0 + (screenWidth >> 1), screenHeight - this.bottomBarHeight + dialogueBoxGap - 6, 5);
                    }

                    graphics.setFont(TextUtil.font);
                    graphics.setColor(6728413);
                    graphics.drawString("\u7ee7\u7eed", 2, screenHeight - TextUtil.font.getHeight(), Graphics.LEFT | Graphics.TOP);
                }
                break;
            // The boss and enemies replace the dialogue here, and boat1 appears only while its
            // invincible flag is set.
            case 4:
                playerBoat.draw(graphics, playerBoat.getOffsetX(), playerBoat.getOffsetY());
                heroSprite.draw(graphics, heroSprite.getOffsetX(), heroSprite.getOffsetY());
                missileSprite.draw(graphics, missileSprite.getOffsetX(), missileSprite.getOffsetY());

                if (boat1.invincible) {
                    boat1.draw(graphics, boat1.getOffsetX(), boat1.getOffsetY());
                }

                // Sets every enemy's invincible flag on each paint before drawing the visible ones, so
                // painting this step changes enemy state.
                for (int i = 0; i < introEffects.length; ++i) {
                    introEffects[i].invincible = true;
                    if (introEffects[i].visible) {
                        introEffects[i].draw(graphics, introEffects[i].getOffsetX(), introEffects[i].getOffsetY());
                    }
                }
                break;
        }
    }

    /**
     * Draws the same bars and bevel rows as paintPlayfield's inline code, but with one height for
     * both the top and bottom bars.
     */
    private static void drawLetterbox(Graphics graphics, int height) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, height);
        graphics.fillRect(0, screenHeight - height, screenWidth, height);
        graphics.setColor(2630173);
        graphics.drawLine(0, height - 3, screenWidth, height - 3);
        graphics.drawLine(0, height - 1, screenWidth, height - 1);
        graphics.drawLine(0, screenHeight - height + 3, screenWidth, screenHeight - height + 3);
        graphics.drawLine(0, screenHeight - height + 1, screenWidth, screenHeight - height + 1);
        graphics.setColor(3878952);
        graphics.drawLine(0, height - 2, screenWidth, height - 2);
        graphics.drawLine(0, screenHeight - height + 2, screenWidth, screenHeight - height + 2);
    }

    /**
     * Rows 0 to typingRow-1 are drawn in full. Then the first typedChars characters of row typingRow are
     * drawn one at a time on a fixed cjkCharWidth grid, so a partly typed row never reflows. If
     * typedChars exceeds lines[typingRow].length(), substring throws StringIndexOutOfBoundsException.
     */
    private static void drawTextLines(Graphics graphics, String[] lines, int color, int x, int y, int typedChars, int typingRow) {
        graphics.setColor(7653880);

        for (int i = 0; i < typingRow; ++i) {
            graphics.drawString(lines[i], x, y + TextUtil.fontSize * i, Graphics.LEFT | Graphics.TOP);
        }

        for (int i = 0; i < typedChars; ++i) {
            graphics.drawString(lines[typingRow].substring(i, i + 1), i * TextUtil.cjkCharWidth + x, y + typingRow * TextUtil.fontSize, Graphics.LEFT | Graphics.TOP);
        }

        // The caret is a bar 3 px wide, 4 px after the last typed character and inset 2 px at top
        // and bottom. For example, typedChars 3 with a character width of 12 puts it at x + 40.
        graphics.fillRect(typedChars * TextUtil.cjkCharWidth + x + 4, y + typingRow * TextUtil.fontSize + 2, 3, TextUtil.fontSize - 4);
    }

    /**
     * Draws eight one-pixel rows at panelImages[0]'s height plus 24 through 31, forming a band
     * across the screen. Each row has its own shade except the two lowest, which share one.
     */
    private void drawSeparatorLines(Graphics graphics) {
        graphics.setColor(1064510);
        graphics.drawLine(0, 0 + panelImages[0].getHeight() + 31, screenWidth, 0 + panelImages[0].getHeight() + 31);
        graphics.setColor(6134426);
        graphics.drawLine(0, 0 + panelImages[0].getHeight() + 30, screenWidth, 0 + panelImages[0].getHeight() + 30);
        graphics.setColor(4950666);
        graphics.drawLine(0, 0 + panelImages[0].getHeight() + 29, screenWidth, 0 + panelImages[0].getHeight() + 29);
        graphics.setColor(14150378);
        graphics.drawLine(0, 0 + panelImages[0].getHeight() + 28, screenWidth, 0 + panelImages[0].getHeight() + 28);
        graphics.setColor(7974831);
        graphics.drawLine(0, 0 + panelImages[0].getHeight() + 27, screenWidth, 0 + panelImages[0].getHeight() + 27);
        graphics.setColor(2054232);
        graphics.drawLine(0, 0 + panelImages[0].getHeight() + 26, screenWidth, 0 + panelImages[0].getHeight() + 26);
        graphics.setColor(5410960);
        graphics.drawLine(0, 0 + panelImages[0].getHeight() + 25, screenWidth, 0 + panelImages[0].getHeight() + 25);
        graphics.setColor(5410960);
        graphics.drawLine(0, 0 + panelImages[0].getHeight() + 24, screenWidth, 0 + panelImages[0].getHeight() + 24);
    }

    /**
     * The outline is first drawn one pixel right and down; the fill then covers most of it,
     * leaving a one-pixel edge on the right and bottom. drawRect covers width+1 by height+1
     * pixels, so the final outline extends one pixel past the fill.
     */
    private static void drawPanel(Graphics graphics, int x, int y, int width, int height, int fillColor, int borderColor) {
        graphics.setColor(4882827);
        graphics.drawRect(x + 1, y + 1, width, height);
        graphics.setColor(2441285);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(4882827);
        graphics.drawRect(x, y, width, height);
    }

    /**
     * Seven nested one-pixel rectangles, each inset one pixel from the last. drawRect(i, i,
     * W-1-2i, H-1-2i) spans exactly from pixel i to W-1-i, so the outermost one touches the screen
     * edges.
     */
    private static void drawFrame(Graphics graphics) {
        graphics.setColor(1064510);
        graphics.drawRect(0, 0, screenWidth - 1, screenHeight - 1);
        graphics.setColor(6134426);
        graphics.drawRect(1, 1, screenWidth - 3, screenHeight - 3);
        graphics.setColor(4950666);
        graphics.drawRect(2, 2, screenWidth - 5, screenHeight - 5);
        graphics.setColor(14150378);
        graphics.drawRect(3, 3, screenWidth - 7, screenHeight - 7);
        graphics.setColor(7974831);
        graphics.drawRect(4, 4, screenWidth - 9, screenHeight - 9);
        graphics.setColor(2054232);
        graphics.drawRect(5, 5, screenWidth - 11, screenHeight - 11);
        graphics.setColor(5410960);
        graphics.drawRect(6, 6, screenWidth - 13, screenHeight - 13);
    }

    /**
     * Draws the level view: a pale viewport fill, decorations culled to the view, markers and
     * visible items. It then builds and sorts a draw order by y for the scene's layer
     * drawers, and ends with a black outline around the viewport.
     */
    private void drawMap(Graphics graphics) {
        clearScreen(graphics, 0xFFFFFF);

        LevelScene scene = this.levelScene;
        graphics.setColor(0xFF, 0xFF, 0xCE);
        graphics.fillRect(scene.viewport.offsetX, scene.viewport.offsetY, scene.viewport.width, scene.viewport.height);

        for (int i = 0; i < scene.level.groundTiles.length; i++) {
            // Decoration rows are {image index, x, y, transform}. A row is drawn when its world
            // position lies inside the viewport, with the range extended up and left by
            // level.viewHeight and level.viewWidth, so a decoration starting just off the top or left
            // still shows.
            if (scene.level.groundTiles[i][2] >= scene.viewport.posY - scene.level.viewHeight && scene.level.groundTiles[i][2] <= scene.viewport.posY + scene.viewport.height
                    && scene.level.groundTiles[i][1] >= scene.viewport.posX - scene.level.viewWidth && scene.level.groundTiles[i][1] <= scene.viewport.posX + scene.viewport.width) {
                // Transforms use the MIDP Sprite constants: 1 draws with TRANS_MIRROR, 2 with
                // TRANS_MIRROR_ROT180, which is a vertical flip, and 3 with TRANS_ROT180; any
                // other value skips the row.
                switch (scene.level.groundTiles[i][3]) {
                    case 0:
                        graphics.drawImage(scene.level.frameImages[scene.level.groundTiles[i][0]], scene.level.groundTiles[i][1] - scene.viewport.posX,
                                scene.level.groundTiles[i][2] - scene.viewport.posY, 0);
                        break;
                    case 1:
                        graphics.drawRegion(scene.level.frameImages[scene.level.groundTiles[i][0]], 0, 0,
                                scene.level.frameImages[scene.level.groundTiles[i][0]].getWidth(),
                                scene.level.frameImages[scene.level.groundTiles[i][0]].getHeight(),
                                2, scene.level.groundTiles[i][1] - scene.viewport.posX, scene.level.groundTiles[i][2] - scene.viewport.posY, 0);
                        break;
                    case 2:
                        graphics.drawRegion(scene.level.frameImages[scene.level.groundTiles[i][0]], 0, 0,
                                scene.level.frameImages[scene.level.groundTiles[i][0]].getWidth(),
                                scene.level.frameImages[scene.level.groundTiles[i][0]].getHeight(),
                                1, scene.level.groundTiles[i][1] - scene.viewport.posX, scene.level.groundTiles[i][2] - scene.viewport.posY, 0);
                        break;
                    case 3:
                        graphics.drawRegion(scene.level.frameImages[scene.level.groundTiles[i][0]], 0, 0,
                                scene.level.frameImages[scene.level.groundTiles[i][0]].getWidth(),
                                scene.level.frameImages[scene.level.groundTiles[i][0]].getHeight(),
                                3, scene.level.groundTiles[i][1] - scene.viewport.posX, scene.level.groundTiles[i][2] - scene.viewport.posY, 0);
                        break;
                    default:
                        break;
                }
            }
        }

        // Marker rows are {kind, x, y}. Kind 1 draws shadowImages[0] at its point, and kind 2
        // draws shadowImages[1] shifted 30 px right and 22 px down; other kinds draw nothing.
        // Markers are not culled.
        for (int i = 0; i < scene.level.shadows.length; i++) {
            switch (scene.level.shadows[i][0]) {
                case 1:
                    graphics.drawImage(scene.level.shadowImages[0], scene.level.shadows[i][1] - scene.viewport.posX,
                            scene.level.shadows[i][2] - scene.viewport.posY, Graphics.LEFT | Graphics.TOP);
                    break;
                case 2:
                    graphics.drawImage(scene.level.shadowImages[1], scene.level.shadows[i][1] + 30 - scene.viewport.posX,
                            scene.level.shadows[i][2] + 22 - scene.viewport.posY, Graphics.LEFT | Graphics.TOP);
                    break;
                default:
                    break;
            }
        }

        for (int i = 0; i < scene.items.length; i++) {
            // Only items whose visible flag is set are drawn.
            if (scene.items[i].visible) {
                scene.items[i].draw(graphics, scene.items[i].getOffsetX() - scene.viewport.posX, scene.items[i].getOffsetY() - scene.viewport.posY);
            }
        }

        // draw order rows: {kind, index, sort key (y)}
        for (int i = 0; i < scene.level.topTiles.length; i++) {
            scene.drawOrder[i][0] = 0;
            scene.drawOrder[i][1] = i;
            // A level sprite's key is its y plus its image height, which is its bottom edge.
            scene.drawOrder[i][2] = scene.level.topTiles[i][2] + scene.level.frameImages[scene.level.topTiles[i][0]].getHeight();
        }

        int actor = 0;
        // Actor rows follow the level sprite rows, so slot minus the sprite count is the actor
        // index.
        for (int slot = scene.level.topTiles.length; slot < scene.level.topTiles.length + scene.actors.length; slot++) {
            scene.drawOrder[slot][0] = 1;
            scene.drawOrder[slot][1] = actor;
            // Actors with dirY 4 and moveX 1 or 3 get y plus the viewport height, which moves them
            // later in the order than their neighbours. Actors with dirY 1, dirX 4 and moveX 0 or
            // 2 keep whatever key their row already holds. All other actors use their y.
            if (scene.actors[actor].dirY == 4 && scene.actors[actor].moveX == 1 || scene.actors[actor].dirY == 4 && scene.actors[actor].moveX == 3) {
                scene.drawOrder[slot][2] = scene.actors[actor].getOffsetY() + scene.viewport.height;
            } else if (scene.actors[actor].dirY != 1 || scene.actors[actor].dirX != 4 || scene.actors[actor].moveX != 0 && scene.actors[actor].moveX != 2) {
                scene.drawOrder[slot][2] = scene.actors[actor].getOffsetY();
            }
            actor++;
        }

        int enemy = 0;
        for (int slot = scene.level.topTiles.length + scene.actors.length; slot < scene.level.topTiles.length + scene.actors.length + scene.playerShots.length; slot++) {
            scene.drawOrder[slot][0] = 2;
            scene.drawOrder[slot][1] = enemy;
            scene.drawOrder[slot][2] = scene.playerShots[enemy].getOffsetY();
            enemy++;
        }

        // One row of kind 3 is always reserved for the bomb, so scene.bomb must be non-null.
        scene.drawOrder[scene.level.topTiles.length + scene.actors.length + scene.playerShots.length][0] = 3;
        scene.drawOrder[scene.level.topTiles.length + scene.actors.length + scene.playerShots.length][1] = 0;
        scene.drawOrder[scene.level.topTiles.length + scene.actors.length + scene.playerShots.length][2] = scene.bomb.getPosY();

        int item = 0;
        for (int slot = scene.level.topTiles.length + scene.actors.length + scene.playerShots.length + 1; slot
                < scene.level.topTiles.length + scene.actors.length + scene.playerShots.length + 1 + scene.enemyShots.length; slot++) {
            scene.drawOrder[slot][0] = 4;
            scene.drawOrder[slot][1] = item;
            scene.drawOrder[slot][2] = scene.enemyShots[item].getOffsetY();
            item++;
        }

        int effect = 0;
        // Effect rows fill the rest of the table, so drawOrder must hold exactly sprites + actors
        // + playerShots + 1 + enemyShots + effects rows. Fewer rows overflow an earlier loop, and
        // more rows index past the end of scene.effects.
        for (int slot = scene.level.topTiles.length + scene.actors.length + scene.playerShots.length + 1 + scene.enemyShots.length; slot < scene.drawOrder.length; slot++) {
            scene.drawOrder[slot][0] = 5;
            scene.drawOrder[slot][1] = effect;
            scene.drawOrder[slot][2] = scene.effects[effect].getPosY();
            effect++;
        }

        // sort rows by their y key, ascending
        for (int i = 0; i < scene.drawOrder.length; i++) {
            // Exchange sort: after pass i, row i holds the smallest remaining key, and rows are
            // swapped by reference. For example, keys 50, 20, 30 become 20, 50, 30 after pass 0
            // and 20, 30, 50 after pass 1. The sort is not stable.
            for (int j = i + 1; j < scene.drawOrder.length; j++) {
                if (scene.drawOrder[j][2] < scene.drawOrder[i][2]) {
                    int[] row = scene.drawOrder[j];
                    scene.drawOrder[j] = scene.drawOrder[i];
                    scene.drawOrder[i] = row;
                }
            }
        }

        // The layer drawers run only when level.mapLayers exceeds 1 and 2, respectively.
        if (scene.level.mapLayers > 1) {
            scene.drawSprites(graphics);
        }

        if (scene.level.mapLayers > 2) {
            scene.drawDecorations(graphics);
        }

        graphics.setColor(0);
        graphics.drawRect(scene.viewport.offsetX, scene.viewport.offsetY, scene.viewport.width, scene.viewport.height);
    }

    private void animateFallingSprite(Graphics graphics) {
        // A fall spawns only when frameCounter is a multiple of 100 and no fall is active. Its
        // start x is screenView.posX plus randomRange(50, screenView.width).
        if (frameCounter % 100 == 0 && !fallActive) {
            fallActive = true;
            this.fallX = this.screenView.posX + randomRange(50, this.screenView.width);
            this.fallY = 0;
            this.fallStepY = randomRange(5, 10);
            this.fallStepX = -2 * this.fallStepY;
        }

        // Each call moves the sprite fallStepY down and twice that to the left. For example, with
        // fallStepY 5 and screenView.height 100, y runs 5, 10 and so on up to 100, so the fall stops after
        // 20 calls and 200 px of leftward drift. The frame that reaches the limit is still drawn.
        if (fallActive) {
            this.fallX += this.fallStepX;
            this.fallY += this.fallStepY;
            graphics.drawImage(hudImages[6], this.fallX, this.fallY, Graphics.LEFT | Graphics.TOP);
            if (this.fallY >= this.screenView.height) {
                this.fallActive = false;
            }
        }
    }

    /**
     * Draws a vertical gauge 100 px tall, from y to y+100, at fixed x 8 to 20. Levels fill upward
     * from the bottom, with the max2 layer behind the current layer and two narrower streaks drawn
     * over the current layer.
     */
    private static void drawHealthBar(Graphics g, int x, int y, int w, int h, int current, int max, int max2) {
        // Fixed-point scaling to 0..100 px: (v << 8) / max * 100 >> 8. For example, current 30 and
        // max 120 give 7680 / 120 = 64, then 6400, then 25 px. max must be nonzero, a value above
        // max rises past the track's top, and a value above 8,388,607 overflows the shift.
        int current_px = (current << 8) / max * 100 >> 8;
        int max_px = (max2 << 8) / max * 100 >> 8;
        g.setColor(9277323);
        // The shadow, white backing and black outline are drawn before the track, so the track
        // sits inside them.
        g.fillRect(9, y - 1, 11, 104);
        g.setColor(16777215);
        g.fillRect(8, y - 2, 11, 104);
        g.setColor(0);
        g.drawRect(9, y - 1, 8, 101);
        g.setColor(4407877);
        g.fillRect(10, y, 7, 100);
        g.setColor(52224);
        g.fillRect(10, y + 100 - max_px, 7, max_px);
        g.setColor(16721664);
        g.fillRect(10, y + 100 - current_px, 7, current_px);
        g.setColor(16738560);
        g.fillRect(11, y + 100 - current_px, 2, current_px);
        g.setColor(16728320);
        g.fillRect(13, y + 100 - current_px, 1, current_px);
    }

    /**
     * Draws backBuffer as the backdrop, then bars of height topBarHeight; anchor 20 is TOP|LEFT. The
     * three outlined labels appear only when failureOptionsShown is set.
     */
    private void drawFailureScreen(Graphics graphics) {
        graphics.drawImage(backBuffer, 0, 0, 20);
        drawLetterbox(graphics, topBarHeight);

        if (failureOptionsShown) {
            graphics.setFont(TextUtil.font);
            // The title is centred with (screenWidth - title width) >> 1: for example, 240 and 64
            // give x 88. Its top is 10 px below mid-screen.
            TextUtil.drawOutlinedText(graphics, TEXT_COLORS[0], TEXT_COLORS[1], "\u4efb\u52a1\u5931\u8d25",
                    0 + (screenWidth - TextUtil.font.stringWidth("\u4efb\u52a1\u5931\u8d25") >> 1),
                    0 + (screenHeight >> 1) + 10, 20);
            // Two labels share the bottom row: one sits 10 px from the left edge, the other is
            // right-aligned 10 px from the right edge. Both tops are one font height plus 2 px
            // above the screen bottom.
            TextUtil.drawOutlinedText(graphics, TEXT_COLORS[0], TEXT_COLORS[1], "\u91cd\u65b0\u4efb\u52a1",
                    10, 0 + screenHeight - 2 - TextUtil.font.getHeight(), 20);
            TextUtil.drawOutlinedText(graphics, TEXT_COLORS[0], TEXT_COLORS[1], "\u8fd4\u56de\u83dc\u5355",
                    0 + screenWidth - 10 - TextUtil.font.stringWidth("\u8fd4\u56de\u83dc\u5355"),
                    0 + screenHeight - 2 - TextUtil.font.getHeight(), 20);
        }
    }

    /*
     * Draws a game canvas's mission-result screen and its digit-strip numbers, and manages one looping
     * background music player. drawResult picks how many score rows to show from tallyStep and uses
     * drawNumber, which splits a value into digits that drawDigit cuts out of hudImages[0] through
     * drawImageClip. The music helpers share bgmPlayer and volumeControl: loadMusic fills them,
     * playMusic and pauseMusic use them, and releaseMusic clears them, each tolerating a null player.
     * hideNotify and showNotify pause the music whenever the canvas loses or regains the screen, and
     * reset menu state when phase is 10.
     */
    public byte currentState;
    private int stateDelay;
    private int stateValue;

    private void drawResult( Graphics g )
    {
        drawLetterbox( g, this.topBarHeight );

        // Nothing more is drawn unless tallyShown is set.
        if ( this.tallyShown )
        {
            clearScreen( g, 0x000000 );
            drawFrame( g );

            final String TEXT_TITLE;
            
            TEXT_TITLE = "任务成功";
            // Centres the title: with screenWidth 240 and a text width of 80, x is (240 - 80) >> 1
            // = 80. Anchor 20 is Graphics.TOP | LEFT, as in every text call below.
            TextUtil.drawOutlinedText( g, 0xeedd66, 0xaa7722, TEXT_TITLE, 0 + ( screenWidth - TextUtil.font.stringWidth( TEXT_TITLE ) >> 1 ), 20, 20 );
        
            g.setFont( TextUtil.font );
            
            // tallyStep sets how many rows appear, from 0 to 4. Each row's label sits 30 pixels
            // below the last, and its number is drawn 5 pixels above the label's y. The row that
            // comes last always shows score, except in case 4.
            switch ( this.tallyStep )
            {
            case 0:
                TextUtil.drawOutlinedText( g, 0xeedd66, 0xaa7722, "射击得分：", 20, 55, 20 );
                drawNumber( g, 120, 50 , this.tallyValue );
                // Puts the bottom prompt 7 pixels above the screen's lower edge, one font height
                // tall.
                TextUtil.drawOutlinedText( g, 0xeedd66, 0xaa7722, "确定", 10, 0 + screenHeight - 7 - TextUtil.font.getHeight(), 20 );
	            break;
	            
	        case 1:
	            TextUtil.drawOutlinedText( g, 0xeedd66, 0xaa7722, "射击得分：", 20, 55, 20 );
                drawNumber( g, 120, 50, this.shotScore );
                TextUtil.drawOutlinedText( g, 0xeedd66, 0xaa7722, "杀敌得分：", 20, 85, 20 );
                drawNumber( g, 120, 80, this.tallyValue );
                TextUtil.drawOutlinedText( g, 0xeedd66, 0xaa7722, "确定", 10, 0 + screenHeight - 7 - TextUtil.font.getHeight(), 20 );
	            break;
         
	        case 2:
	            TextUtil.drawOutlinedText( g, 0xeedd66, 0xaa7722, "射击得分：", 20, 55, 20 );
                drawNumber( g, 120, 50, this.shotScore );
                TextUtil.drawOutlinedText( g, 0xeedd66, 0xaa7722, "杀敌得分：", 20, 85, 20 );
                drawNumber( g, 120, 80, this.killScore );
                TextUtil.drawOutlinedText( g, 0xeedd66, 0xaa7722, "BOSS得分：", 20, 115, 20 );
                drawNumber( g, 120, 110, this.tallyValue );
                TextUtil.drawOutlinedText( g, 0xeedd66, 0xaa7722, "确定", 10, 0 + screenHeight - 7 - TextUtil.font.getHeight(), 20 );
                break;
         
	        case 3:
	            TextUtil.drawOutlinedText( g, 0xeedd66, 0xaa7722, "射击得分：", 20, 55, 20 );
                drawNumber( g, 120, 50, this.shotScore );
                TextUtil.drawOutlinedText( g, 0xeedd66, 0xaa7722, "杀敌得分：", 20, 85, 20 );
                drawNumber( g, 120, 80, this.killScore );
                TextUtil.drawOutlinedText( g, 0xeedd66, 0xaa7722, "BOSS得分：", 20, 115, 20 );
                drawNumber( g, 120, 110, this.bossScore );
             	TextUtil.drawOutlinedText( g, 0xeedd66, 0xaa7722, "游戏总分：", 20, 145, 20 );
                drawNumber( g, 120, 140, this.tallyValue );
                TextUtil.drawOutlinedText( g, 0xeedd66, 0xaa7722, "确定", 10, 0 + screenHeight - 7 - TextUtil.font.getHeight(), 20 );
	            break;
	            
	        case 4:
	            TextUtil.drawOutlinedText( g, 0xeedd66, 0xaa7722, "射击得分：", 20, 55, 20 );
                drawNumber( g, 120, 50, this.shotScore );
                TextUtil.drawOutlinedText( g, 0xeedd66, 0xaa7722, "杀敌得分：", 20, 85, 20 );
                drawNumber( g, 120, 80, this.killScore );
                TextUtil.drawOutlinedText( g, 0xeedd66, 0xaa7722, "BOSS得分：", 20, 115, 20 );
                drawNumber( g, 120, 110, this.bossScore );
             	TextUtil.drawOutlinedText( g, 0xeedd66, 0xaa7722, "游戏总分：", 20, 145, 20 );
                drawNumber( g, 120, 140, this.totalScore );
                // Case 4 uses totalScore instead of score and adds a reward line.
                TextUtil.drawOutlinedText( g , 0xeedd66, 0xaa7722, "奖励手雷10枚！", 20, 175, 20 );
                TextUtil.drawOutlinedText( g, 0xeedd66, 0xaa7722, "进入下一关", 10, 0 + screenHeight - 7 - TextUtil.font.getHeight(), 20 );
	            break;            
         
        }
        }
    }

    public static void shutdown()
    {
        threadRunning = false;
       
        // Only requests a collection; threadRunning is the flag that changes.
        System.gc();
    }

  /**
   * Fills the whole screen with one colour, using the static screen size.
   */
  private static void clearScreen( final Graphics g, final int color )
  {    	
  		g.setColor( color );
        g.fillRect( 0, 0, screenWidth, screenHeight );
  }  
 
    // Draws the number centred around cx, one 8x14 digit per place.
    private void drawNumber( final Graphics graphics, final int cx, final int cy, int value )
    {
        // Always 1; it adds a one-pixel gap between neighbouring 8-pixel digits.
        int expCount;

        // Negative values show a single 0.
        if ( value < 0 )
        {
            drawDigit( graphics, cx, cy, 0 );
            return;
        }

        if ( value < 10 )
        {
            drawDigit( graphics, cx, cy, value );
            return;
        }

        if ( value < 100 )
        {
            expCount = 1;
            // Two digits sit 5 pixels either side of cx: 47 draws 4 at cx-5 and 7 at cx+5.
            drawDigit( graphics, cx - 4 - expCount, cy, value / 10 );
            drawDigit( graphics, cx + 4 + expCount, cy, value % 10 );
            return;
        }

        if ( value < 1000 )
        {
            expCount = 1;
            drawDigit( graphics, cx - 8 - expCount, cy, value / 100 );
            // value / 10 can exceed 9 here, but drawDigit keeps only its last digit: 123 / 10 = 12
            // shows 2.
            drawDigit( graphics, cx, cy, value / 10 );
            drawDigit( graphics, cx + 8 + expCount, cy, value % 10 );
            return;
        }

        if ( value < 10000 )
        {
            expCount = 1;
            // Four digits at cx-14, cx-5, cx+5 and cx+14, spaced 9 or 10 pixels apart.
            drawDigit( graphics, cx - 8 - expCount - 4 - expCount, cy, value / 1000 );
            drawDigit( graphics, cx - 4 - expCount, cy, value / 100 );
            drawDigit( graphics, cx + 4 + expCount, cy, value / 10 );
            drawDigit( graphics, cx + 8 + expCount + 4 + expCount, cy, value % 10 );
            return;
        }

        if ( value < 100000 )
        {
            expCount = 1;
            drawDigit( graphics, cx - 8 - expCount - 8 - expCount, cy, value / 10000 );
            drawDigit( graphics, cx - 8 - expCount, cy, value / 1000 );
            drawDigit( graphics, cx, cy, value / 100 );
            drawDigit( graphics, cx + 8 + expCount, cy, value / 10 );
            drawDigit( graphics, cx + 8 + expCount + 8 + expCount, cy, value % 10 );
            return;
        }

        // Values of 100000 or more use six slots; any digit past the sixth is lost, because value
        // / 100000 is also cut to its last digit.
        expCount = 1;
        drawDigit( graphics, cx - 16 - expCount - 4 - expCount, cy, value / 100000 );
        drawDigit( graphics, cx - 8 - expCount - 4 - expCount, cy, value / 10000 );
        drawDigit( graphics, cx - 4 - expCount, cy, value / 1000 );
        drawDigit( graphics, cx + 4 + expCount, cy, value / 100 );
        drawDigit( graphics, cx + 8 + expCount + 4 + expCount, cy, value / 10 );
        drawDigit( graphics, cx + 16 + expCount + 4 + expCount, cy, value % 10 );
    }

    private void drawDigit( final Graphics graphics, final int cx, final int cy, final int digit )
    {
        final int DIGIT;

        // Keeps only the ones digit of what the caller passed, which lets drawNumber pass
        // unreduced quotients.
        DIGIT = digit % 10;
        // The strip in hudImages[0] holds the digits side by side, 8 pixels wide from x 0: digit 7
        // starts at 7 << 3 = 56.
        drawImageClip( graphics, this.hudImages[ 0 ], cx, cy, DIGIT << 3, 0, 8, 14 );
    }
    
    // Draws one region of the image at (x, y) by clipping, then restores the full-screen clip.
    private static void drawImageClip( final Graphics graphics, final Image image, final int x, final int y, final int clipX, final int clipY, final int clipWidth, final int clipHeight )
    {
        graphics.setClip( x, y, clipWidth, clipHeight );
        // Shifts the image so that source point (clipX, clipY) lands at (x, y), so only that
        // region shows through the clip.
        graphics.drawImage( image, x - clipX, y - clipY, Graphics.LEFT | Graphics.TOP );
        // Resets the clip to the full screen so that later drawing is not cut off.
        graphics.setClip( 0, 0, screenWidth, screenHeight );
    }


  private static void drawShadedTriangleDown( final Graphics graphics, final int cx, final int cy, final int x, final int imgTopY, final int lineY )
       {
           // Two triangles meet on the vertical line at x: the darker one on the left, the lighter
           // on the right. The apex is at imgTopY and the base is 5 pixels lower, from x-5 to x+5.
           graphics.setColor( 0x448888 );
           graphics.fillTriangle( x, imgTopY, x - 5, imgTopY + 5, x, imgTopY + 5 );
           graphics.setColor( 0x559999 );
           graphics.fillTriangle( x, imgTopY, x, imgTopY + 5, x + 5, imgTopY + 5 );
       }
       
       private static void drawShadedTriangleUp( final Graphics graphics, final int cx, final int cy, final int x, final int imgBottomY, final int lineY )
       {
           graphics.setColor( 0x448888 );
           // Same two-tone shape with the apex at imgBottomY and a base 4 pixels above it, from
           // x-4 to x+4.
           graphics.fillTriangle( x, imgBottomY, x - 4, imgBottomY - 4, x, imgBottomY - 4 );
           graphics.setColor( 0x559999 );
           graphics.fillTriangle( x, imgBottomY, x, imgBottomY - 4, x + 4, imgBottomY - 4 );
       }

	private void loadMusic( final String path, final String mime )
	{
		try{
			// Realizing then prefetching gets the player ready to start quickly. A loop count of
			// -1 makes it repeat indefinitely.
			this.bgmPlayer = Manager.createPlayer( this.getClass().getResourceAsStream( path ), mime );
			this.bgmPlayer.stop();
			this.bgmPlayer.realize();
			this.bgmPlayer.prefetch();
			this.bgmPlayer.setLoopCount( -1 );
			// Any exception in these steps is swallowed. If createPlayer throws, bgmPlayer keeps
			// its previous value, so every other music method checks for null.
			this.volumeControl = ( VolumeControl ) ( ( Controllable ) this.bgmPlayer ).getControl( "VolumeControl" );
			this.volumeControl.setLevel( volumeLevel );
		}catch ( Exception e ){
		}
	}
	
	private void playMusic(){
		// Starts only when a player exists and musicEnabled is set. Start failures are ignored.
		if ( this.bgmPlayer != null && this.musicEnabled ){
	        try {
	        	this.bgmPlayer.start();
	        }catch ( Exception me ) {
	        }
		}
	}

	private void pauseMusic(){
		try{
			if ( this.bgmPlayer != null ){
				this.bgmPlayer.stop();
			}
		}catch ( MediaException e ){
		}
	}

	private void releaseMusic(){
		try{
			// Stops and closes the player, then drops both references. After this, playMusic does
			// nothing until loadMusic runs again.
			if ( this.bgmPlayer != null ){
				this.bgmPlayer.stop();
				this.bgmPlayer.close();
				this.bgmPlayer = null;
			}
			if ( this.volumeControl != null ){
				this.volumeControl = null;
			}
			System.gc();
			return;
		}catch ( MediaException e ){
			e.printStackTrace();
			return;
		}
	}

    protected final void hideNotify()
    {
        // In phase 10, hiding the canvas clears keys, pauses music, sets active false, puts the
        // menu at state 0 with cursor 1, and sets pauseMenuOpen. Other phases only pause the music.
        if ( GameCanvas.phase == 10 )
        {
            clearKeys();
            pauseMusic();
            this.active = false;
            this.menuState = 0;
            this.menuCursor = 1;
            this.pauseMenuOpen = true;
            return;
        }
        pauseMusic();
    }

    protected final void showNotify()
    {
        // Mirrors hideNotify, so becoming visible also pauses the music. Music is not restarted
        // here.
        if ( GameCanvas.phase == 10 )
        {
            clearKeys();
            pauseMusic();
            this.active = false;
            this.menuState = 0;
            this.menuCursor = 1;
            this.pauseMenuOpen = true;
            return;
        }
        pauseMusic();
    }

    /*
     * Hooks for the dialog listeners, the music and key reset of the ending, and the text and path
     * tables of the front end and the intro.
     */

    /**
     * Dialog listeners call this when their dialog closes; false hands keys and updates back from
     * the overlay in state to the game.
     */
    static void setDialogOpen(GameCanvas screen, boolean open) {
        screen.dialogOpen = open;
    }

    /**
     * Sets the pause-menu state, so the score-upload listeners return the menu to its list.
     */
    static void setMenuState(GameCanvas screen, byte value) {
        screen.menuState = value;
    }

    /**
     * Sets the front-end screen, so the community and more-games listeners return to the menu.
     */
    static void setFrontEndScreen(byte value) {
        frontEndScreen = value;
    }

    static app.ui.GameCanvas getState(GameCanvas screen) {
        return screen.state;
    }

    /**
     * Step 20 of updateEnding: frees the music player and drops any key state left from play.
     */
    private void unloadMusicAndResetKeys() {
        releaseMusic();
        clearKeys();
    }

    /**
     * One label per main-menu item, in the order updateFrontEnd numbers them from 1; only the count
     * is read, to size menuOffsets and menuSlideSteps.
     */
    private static final String[] menuLabels = {"新游戏", "继续游戏", "游戏社区", "更多游戏", "任务选择", "游戏帮助", "荣誉榜", "音乐设置", "退出游戏", "确认退出"};
    /**
     * Typed out on screen 1 before a new game starts.
     */
    private static final String objectiveText = "　　情报显示，敌军在这座小岛上建立了秘密基地，并部署了大量兵力和重型装备。你的任务是只身登岛，突破敌人的层层防线，摧毁全部五处据点。";
    /**
     * One briefing per level, indexed by currentLevel in prepareBriefing and by selectedMission on screen 5.
     */
    private static final String[] missionTexts = {
        "　　任务一：登陆海滩。清除滩头的敌军哨兵，为后续行动打开通道。",
        "　　任务二：穿越丛林。丛林中埋伏着大量敌兵，小心前进，消灭所有敌人。",
        "　　任务三：突破防线。敌军在山谷中构筑了坚固的工事，摧毁炮台和装甲车辆。",
        "　　任务四：夺取基地。潜入敌军基地，破坏敌人的补给和通信设施。",
        "　　任务五：最终决战。敌军指挥官就在小岛深处，击败他，完成全部任务！"
    };
    /**
     * The two lines of the intro dialogue, typed in intro stages 2 and 3.
     */
    private static final String[] briefingTexts = {"指挥部：目标小岛就在前方，准备登陆！", "警告：发现敌方导弹，正向我方船只飞来！"};
    /**
     * Help pages 1 to 3 of screen 6, wrapped at load time; page 0 is creditLines, so entry 0 is not
     * read.
     */
    private static final String[] helpTexts = {
        "",
        "操作说明：2、4、6、8键及1、3、7、9键控制行走方向，双击方向键可向该方向翻滚，躲避敌人的攻击；5键射击，再按一次5键停止射击；*键切换武器；0键投掷手雷；左软键暂停游戏。",
        "武器说明：手枪的子弹不限数量，其他武器的弹药用完后自动换回手枪。弹药和医疗补给可以在岛上拾取。",
        "得分说明：射击得分、杀敌得分与BOSS得分相加即为游戏总分。每过一关奖励手雷10枚，手雷最多携带30枚。"
    };
    /**
     * Page 0 of screen 6, one string per row.
     */
    private static final String[] creditLines = {"关于游戏", "", "类型：动作射击", "版本：1.0", "", "左右键翻页，上下键滚动。", "", "祝你游戏愉快！"};
    /**
     * Intro stage 1: the boat's x and y per tick as it comes in from the left.
     */
    private static final int[][] playerPath = {
        {-40, 175}, {-30, 175}, {-20, 176}, {-10, 176}, {0, 175}, {10, 175}, {20, 176}, {30, 176}, {40, 175}, {50, 175},
        {60, 176}, {70, 176}, {80, 175}, {90, 175}, {100, 176}, {110, 176}, {120, 175}
    };
    /**
     * Intro stage 4 per tick: the boat's x and y, the missile's x and y, and from point 8 on the
     * hero's x and y as he leaves the hit boat; the missile strikes at point 7.
     */
    private static final int[][] enemyPath = {
        {120, 175, 260, 50, 0, 0}, {120, 175, 243, 66, 0, 0}, {120, 176, 226, 82, 0, 0}, {120, 176, 209, 98, 0, 0},
        {120, 175, 192, 114, 0, 0}, {120, 175, 175, 130, 0, 0}, {120, 176, 158, 146, 0, 0}, {120, 176, 141, 162, 0, 0},
        {120, 177, -500, -500, 130, 160}, {120, 178, -500, -500, 142, 150}, {120, 179, -500, -500, 155, 142},
        {120, 180, -500, -500, 168, 136}, {120, 181, -500, -500, 181, 132}, {120, 182, -500, -500, 194, 130},
        {120, 183, -500, -500, 207, 130}, {120, 184, -500, -500, 220, 132}
    };

}
