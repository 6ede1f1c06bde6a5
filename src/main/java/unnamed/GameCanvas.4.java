/*
 * Drives the game's screens from one phase byte, with one update method per screen: the map marker
 * and help text, staged level loading, the pause menu, the level tally, and the ending and
 * credits. The loading and ending handlers spread their work over many calls by stepping
 * subState2, so any code that switches into them must first reset subState2 to 0. Score, level,
 * ammo, bomb and high-score data sit in public static fields that outlive a single level and are
 * written out through SaveManager. updateLoading fills the template and instance arrays and shares
 * them with a LevelScene, and unloadResources drops them all again before the ending screens.
 */
package unnamed;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Runs as a Canvas; per-frame state lives in instance fields, while progress and settings that
 * must outlive a level are static.
 */
public final class GameCanvas extends Canvas implements Runnable {

	private ui.ScoreDialog engine;

	private boolean running;

	private static GameMIDlet midlet;

	private static boolean soundEnabled3 = true;

	private static boolean vibrationEnabled = true;

	private static int frameCounter = 0;

	private Random random = new Random();

	private static int screenWidth;

	private static int screenHeight;

	public boolean enabled;

	private static ImageLoader imageLoader;

	private static long frameDelay = 80L;

	private static int heldKeys = 0;

	private static int pressedKeys = 0;

	private static int releasedKeys = 0;

	private static int lastKeys = 0;

	/**
	 * Selects the active screen; the shown handlers move it to 3, 7, 10, 11, 14, 15 or 16.
	 */
	private static byte phase = 1;

	public byte direction;

	public byte mode;

	public static boolean allTasksDone = false;

	public static byte currentLevel;

	public static int totalScore;

	public static int bonus;

	public static int bonusPoints;

	public static int bombCount;

	public static short ammo;

	public static short[] levelRecords = new short[5];

	public static byte bombCount2;

	/**
	 * Five entries; updateLevelComplete writes a finished run's total into it and then hands the
	 * table to TrigTable.sortDescending.
	 */
	public static int[] highScores = new int[5];

	private static final short[] levelTargets = { -1, 100, 150, 300, 300 };

	private byte subState2;

	private int tickCount;

	private Image[] titleImages;

	private boolean isFiring;

	private int scrollX;

	private short cameraY;

	private byte altColor;

	private boolean finished;

	private int stateTimer;

	private Image[] backgroundImages2;

	private Creature playerSprite;

	private Creature boat1;

	private Creature coinSprite;

	private Creature bossSprite;

	private Creature effect0;

	private Creature doorSprite;

	private Creature[] enemies;

	private int mapX;

	private int mapY;

	private int mapWidth;

	private int mapHeight;

	private int mapStep;

	private int markerX;

	private int markerY;

	private int pathIndex;

	/**
	 * Five x,y stops indexed by currentLevel; updateScroll treats index length-1 as the final stop
	 * while reading targets from bubblePositions, so bubblePositions needs at least five rows.
	 */
	private static final int[][] dotPositions = { { 48, 42 }, { 76, 35 },
			{ 114, 52 }, { 86, 67 }, { 75, 77 } };

	private int[][] bubblePositions;

	private boolean dialogHidden;

	private boolean introDone;

	private boolean hasPlayedSound;

	private String[] helpTexts;

	private int lastLine;

	private int lineOffset;

	private int charIndex;

	private boolean multiLine;

	private boolean atStart2;

	private boolean atEnd2;

	private Image[] panelImages;

	private int visibleLines = 6;

	private short dialogY = 190;

	private Image[] hudImages;

	private int gaugeLeft;

	private int frameIndex;

	private int gaugeTop;

	private int gaugeWidth;

	private int gaugeHeight;

	private Image backBuffer;

	private boolean active = true;

	private boolean inGame = false;

	private byte menuState;

	private byte menuCursor;

	/**
	 * menuCursor runs from 1 to menuItems.length, and confirming copies it into menuState, so the
	 * item at position n is handled by case n of updateMenu.
	 */
	private static final String[] menuItems = { "\u7ee7\u7eed\u4efb\u52a1",
			"\u79ef\u5206\u4e0a\u4f20", "\u64cd\u4f5c\u8bf4\u660e",
			"\u6e38\u620f\u8bbe\u7f6e", "\u5b89\u5168\u64a4\u79bb" };

	private int boxX = 70;

	private int boxY = 100;

	private int boxWidth = 100;

	private int boxHeight = 120;

	private boolean confirmed = false;

	private boolean isTitleShown = false;

	private boolean exitOpen = false;

	private int stepCounter;

	private byte stepPhase;

	private Image[] endImages;

	private byte creditPhase;

	private int creditTimer;

	private short bgX;

	private short bgY;

	private short boundRight;

	private short boundBottom;

	private byte captionCount;

	private String caption = "\u4efb\u52a1\u5b8c\u6210\uff01";

	/**
	 * Indexed by level-1 in loadLevel, so it covers levels 1 to 4 only.
	 */
	private static final int[] levelCounts = { 9, 7, 7, 10 };

	private LevelLoader currentMap;

	private Creature[] actors;

	private Creature[] actorTemplates;

	private int actorCount;

	private Entity[] actorShotTemplates;

	private Entity[] actorShots;

	private byte hudLevel;

	private Bomb bombShot;

	private Effect[] effectTemplates;

	private Effect[] effects;

	private Entity[] bulletTemplates2;

	private Entity[] blockTiles;

	private boolean cheatMode;

	private Projectile[] bulletTemplates;

	private Projectile[] bossSprites;

	private Bounds hud;

	private LevelScene collisionMap;

	/**
	 * Has two modes: while dialogHidden it eases the map marker from stop to stop, otherwise it
	 * types out and scrolls helpTexts and waits for keys.
	 */
	private void updateScroll() {
		if (dialogHidden) {

			if (pathIndex != dotPositions.length - 1) {

				// Moves a quarter of the remaining gap; integer division stalls once the gap drops
				// below 4, so the check below accepts a 3-pixel miss. For example x from 0 toward
				// 40 goes 10, 17, 22, 26, 29, 31, 33, 34, 35, 36, 37, then stays at 37, which
				// matches 40-3.
				markerX += (bubblePositions[pathIndex][0] - markerX) / 4;
				markerY += (bubblePositions[pathIndex][1] - markerY) / 4;

				// && binds tighter than ||, so only the +3 x case also needs a y match; any other
				// single coordinate match advances pathIndex.
				if (markerX == bubblePositions[pathIndex][0] ||

						markerX == bubblePositions[pathIndex][0] - 3

						|| (markerX == bubblePositions[pathIndex][0] + 3)

						&& markerY == bubblePositions[pathIndex][1] ||

						markerY == bubblePositions[pathIndex][1] - 3 ||

						markerY == bubblePositions[pathIndex][1] + 3

				)

				{

					pathIndex++;

				}

			} else {

				// Halving stalls once the gap is 1, hence the 1-pixel tolerance; 0 toward 5 goes
				// 2, 3, 4 and then stops on 5-1.
				markerX += (bubblePositions[pathIndex][0] - markerX) / 2;
				markerY += (bubblePositions[pathIndex][1] - markerY) / 2;

				if (
				// 非常接近目标才忽略
				markerX == bubblePositions[pathIndex][0] ||

						markerX == bubblePositions[pathIndex][0] - 1

						|| (markerX == bubblePositions[pathIndex][0] + 1)

						&& markerY == bubblePositions[pathIndex][1] ||

						markerY == bubblePositions[pathIndex][1] - 1 ||

						markerY == bubblePositions[pathIndex][1] + 1

				)

				{

					dialogHidden = false;

				}

			}

			// A skip key jumps the marker to the current level's dot and goes straight to the help
			// text.
			if (isHeld(262144) || isHeld(32)) {

				markerX = dotPositions[currentLevel][0];
				markerY = dotPositions[currentLevel][1];
				dialogHidden = false;

				return;
			}

		} else {

			// 等待帮助文字播完
			if (!multiLine) {

				// Reveals one character per update, typewriter style.
				charIndex++;

				if (charIndex >= helpTexts[lastLine].length()) {
					lastLine++;
					charIndex = 0;
					// Once typing passes the visible window, the text moves up one font height for
					// each new line.
					if (lastLine >= visibleLines) {
						lineOffset -= TextUtil.fontSize;
					}
				}

				// After the last line, it clamps to that line's full length and marks the text as
				// complete.
				if (lastLine >= helpTexts.length) {
					lastLine = helpTexts.length - 1;
					charIndex = helpTexts[lastLine].length();
					multiLine = true;
				}

				return;
			}

			// 播完了就等按键
			if (!introDone) {

				// The lowest allowed offset is -(lines - visibleLines) * fontSize; with 10 lines,
				// 6 visible and a font size of 16 that is -64. atEnd2 means there is more text
				// below and atStart2 means there is more above.
				if (lineOffset > -(helpTexts.length - visibleLines)
						* TextUtil.fontSize)
					atEnd2 = true;
				else
					atEnd2 = false;
				if (lineOffset < 0)
					atStart2 = true;
				else
					atStart2 = false;

				// Scrolls one line per key within the range from that minimum up to 0.
				if ((isHeld(8192) || isHeld(256))
						&& lineOffset > -(helpTexts.length - visibleLines)
								* TextUtil.fontSize)
					lineOffset -= TextUtil.fontSize;
				if ((isHeld(4096) || isHeld(4)) && lineOffset < 0)
					lineOffset += TextUtil.fontSize;
				if (isHeld(65536) || isHeld(262144)) {
					// On level 0 the first confirm loads helpText in place and returns before
					// introDone, so that level needs a second confirm.
					if (currentLevel == 0 && !hasPlayedSound) {
						loadText(helpText, dialogY);
						hasPlayedSound = true;
						return;
					}
					introDone = true;
				}

			} else {
				// Slides scrollX down in steps of 10 to half the screen height, then releases the
				// music and enters phase 16.
				if (scrollX < screenHeight / 2)
					scrollX += 10;
				else {
					scrollX = screenHeight / 2;
					introDone = false;
					subState2 = 0;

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
		switch (++subState2) {
		case 1: // 清除buff和无用数据
			// Drops the previous scene's sprite references and runs gc before and after clearing
			// ResourceCache.
			if (isFiring) {

				if (backgroundImages2 != null) {
					for (int i = 0; i < backgroundImages2.length; ++i) {
						if (backgroundImages2[i] != null) {
							backgroundImages2[i] = null;
						}
					}
					backgroundImages2 = null;
				}
				System.gc();
				playerSprite = null;
				boat1 = null;
				coinSprite = null;
				bossSprite = null;
				effect0 = null;
				doorSprite = null;
				if (enemies != null) {
					for (int i = 0; i < this.enemies.length; i++) {
						if (enemies[i] != null)
							enemies[i] = null;
					}
					enemies = null;
				}
				ResourceCache.clear();
				System.gc();
				isFiring = false;
			}

			if (finished) {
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
			gaugeLeft = screenWidth - 60;
			frameIndex = 5;
			// loadLevel takes a 1-based map number, so index 0 loads map 1; when finished,
			// altColor picks the map instead.
			if (!finished)
				loadLevel(this.currentLevel + 1);
			else
				loadLevel(this.altColor + 1);
			break;

		case 5:
			hud = new Bounds(0, 0, screenWidth, screenHeight);
			break;

		case 7:
			if (!finished)
				loadActorSprites(currentLevel);
			else
				loadActorSprites(altColor);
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
			actors[0] = new Creature(actorTemplates[0]);
			actors[0].invincible = true;
			actors[0].setOffset(
					currentMap.spirits[0][1] + (actors[0].getWidth(0) >> 1),
					currentMap.spirits[0][2] + actors[0].getHeight(0));
			// The first stage starts the hero with frame 18 and mode 6, and every other stage uses
			// frame 9 and mode 2.
			if (!finished) {
				if (currentLevel == 0) {
					actors[0].setFrame(18);
					actors[0].setMode((byte) 6);
				} else {
					actors[0].setFrame(9);
					actors[0].setMode((byte) 2);
				}
			} else {
				if (altColor == 0) {
					actors[0].setFrame(18);
					actors[0].setMode((byte) 6);
				} else {
					actors[0].setFrame(9);
					actors[0].setMode((byte) 2);
				}
			}
			// Carries the saved ammo into the hero; updateLevelComplete copies it back before
			// saving.
			actors[0].level = ammo;
			hudLevel = 0;
			cheatMode = false;
			break;

		case 22: // 初始化LevelScene对象
			// The scene holds these arrays by reference, so it sees later writes to actors,
			// effects and the other arrays.
			collisionMap = new LevelScene();

			collisionMap.level = currentMap;

			collisionMap.actors = actors;

			collisionMap.enemies = actorShots;

			collisionMap.boss = bombShot;
			collisionMap.items = blockTiles;

			collisionMap.effects = effects;

			collisionMap.projectiles = bossSprites;

			collisionMap.viewport = hud;
			// Centres the viewport on the hero, truncated to short.
			collisionMap.viewport.posX = (short) (collisionMap.actors[0]
					.getOffsetX() - collisionMap.viewport.width / 2);
			collisionMap.viewport.posY = (short) (collisionMap.actors[0]
					.getOffsetY() - collisionMap.viewport.height / 2);

			System.out.println("  "
					+ (short) (collisionMap.actors[0].getOffsetX() - collisionMap.viewport.width / 2));
			System.out.println("  "
					+ (short) (collisionMap.actors[0].getOffsetY() - collisionMap.viewport.height / 2));

			collisionMap.collectedCount = 0;
			collisionMap.exitReached = false;
			collisionMap.pendingTrigger = false;

			collisionMap.initDrawOrder(currentMap.topTileCount, actorCount,
					40, 1, 20, 20);

			break;

		case 25: // 开始执行程序
			// mode is set from the settings menu; 0 starts the game music, any other value leaves
			// the music off.
			if (mode == 0) {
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
	 * Needs a loaded level: currentMap and the template arrays are used before any null check, and
	 * currentMap is cleared here, so a second call without a new load would throw.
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
		LevelLoader map = currentMap;
		for (int i = 0; i < map.frameImages.length; i++) {
			if (map.frameImages[i] != null) {
				map.frameImages[i] = null;
			}
		}
		for (int i = 0; i < map.edgeImages.length; i++) {
			if (map.edgeImages[i] != null) {
				map.edgeImages[i] = null;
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
		if (map.spirits != null)
			map.spirits = null;
		if (map.skyCounts != null)
			map.skyCounts = null;
		if (currentMap != null)
			currentMap = null;

		if (hud != null)
			hud = null;

		// Only the elements are nulled; the arrays themselves stay allocated.
		for (int i = 0; i < actorTemplates.length; i++) {
			if (actorTemplates[i] != null)
				actorTemplates[i] = null;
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
		for (int i = 0; i < bulletTemplates2.length; i++) {
			if (bulletTemplates2[i] != null)
				bulletTemplates2[i] = null;
		}
		for (int i = 0; i < blockTiles.length; i++) {
			if (blockTiles[i] != null)
				blockTiles[i] = null;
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
		for (int i = 0; i < bulletTemplates.length; i++) {
			if (bulletTemplates[i] != null) {
				bulletTemplates[i] = null;
			}
		}
		for (int i = 0; i < bossSprites.length; i++) {
			if (bossSprites[i] != null) {
				bossSprites[i] = null;
			}
		}
		for (int i = 0; i < actors.length; i++) {
			if (actors[i] != null) {
				actors[i] = null;
			}
		}
		if (collisionMap != null)
			collisionMap = null;

		ResourceCache.clear();
		System.gc();

	}

	private void updateMenu() {

		switch (menuState) {
		case 0:
			if (isHeld(8192) || isHeld(256)) {

				// Wraps around: moving down from cursor 5 returns to 1, and moving up from 1 goes
				// to 5.
				menuCursor = (menuCursor < menuItems.length) ? (byte) (menuCursor + 1)
						: (byte) 1;
			}

			if (isHeld(4096) || isHeld(4)) {

				menuCursor = (menuCursor > 1) ? (byte) (menuCursor - 1)
						: (byte) menuItems.length;
			}

			if (isHeld(262144) || isHeld(65536) || isHeld(32)) {
				menuState = menuCursor;

				// The settings screen edits a copy in direction, so leaving it without confirming
				// keeps mode.
				if (menuState == 4) {
					direction = mode;
				}
				// Opens the score dialog with a callback and returns at once, leaving menuState at
				// 2.
				if (menuState == 2) {
					running = true;
					engine.showDialog((byte) 1, totalScore,
							new MenuCallback(this));

					return;
				}

			}
			break;

		// Restarts or stops the music to match mode, then leaves the menu.
		case 1:
			if (mode == 0) {
				releaseMusic();
				loadMusic("/Sound/game.mid", "audio/midi");
				playMusic();
			} else {
				pauseMusic();
				releaseMusic();
			}
			inGame = false;
			active = true;

			break;

		case 3:

			if (isHeld(-1)) {
				menuState = 0;
			}
			break;

		case 4:

			// The settings box grows to full screen less a 10-pixel margin; confirming writes
			// direction to mode and restores the 70,100,100,120 box.
			boxX = 10;
			boxY = 10;
			boxWidth = screenWidth - 20;
			boxHeight = screenHeight - 20;

			if (isHeld(32768) || isHeld(64) || isHeld(16384) || isHeld(16)) {
				// Any of the four keys toggles direction between 0 and 1.
				direction = direction > 0 ? (byte) 0 : (byte) 1;

			}

			if (isHeld(65536) || isHeld(262144) || isHeld(32)) {
				mode = direction;

				boxX = 70;
				boxY = 100;
				boxWidth = 100;
				boxHeight = 120;

				menuState = 0;
				return;

			}
			break;
		case 5:

			// One key confirms leaving for phase 3 with a fresh subState2, and another goes back
			// to the list.
			if (isHeld(65536)) {
				active = true;
				inGame = false;
				isTitleShown = true;

				subState2 = 0;
				confirmed = false;
				phase = 3;
			}

			if (isHeld(131072)) {
				menuState = 0;
			}
			break;

		}

	}

	/**
	 * First slides the panel in, then counts bonus, bonusPoints, bombCount and totalScore up one
	 * per update in turn; a bonus of 50 takes 50 updates. A confirm key skips the current count.
	 */
	private void updateLevelComplete() {

		if (!exitOpen) {
			if (scrollX < screenHeight / 2)
				scrollX += 10;
			else {
				scrollX = screenHeight / 2;
				stepCounter = 0;
				exitOpen = true;
			}

			return;
		}

		switch (this.stepPhase) {
		case 0: // 过关奖励

			if (stepCounter < bonus) {
				stepCounter++;

			} else {
				stepCounter = 0;
				stepPhase = 1;
			}

			if (isHeld(65536) || isHeld(262144) || isHeld(32)) {
				stepCounter = 0;
				stepPhase = 1;
				return;
			}

			break;
		case 1:

			if (stepCounter < bonusPoints) {
				stepCounter++;

			} else {
				stepCounter = 0;
				stepPhase = 2;
			}

			if (isHeld(65536) || isHeld(262144) || isHeld(32)) {
				stepCounter = 0;
				stepPhase = 2;
				return;
			}
			break;
		case 2:

			if (stepCounter < bombCount) {
				stepCounter++;

			} else {
				stepCounter = 0;
				stepPhase = 3;
			}

			if (isHeld(65536) || isHeld(262144) || isHeld(32)) {
				stepCounter = 0;
				stepPhase = 3;
				return;
			}
			break;
		case 3:

			if (stepCounter < totalScore) {
				stepCounter++;

			} else {
				stepCounter = 0;
				stepPhase = 4;
			}

			if (isHeld(65536) || isHeld(262144) || isHeld(32)) {
				stepCounter = 0;
				stepPhase = 4;
				return;
			}
			break;

		case 4: // 切换下一关
			if (isHeld(65536) || isHeld(262144) || isHeld(32)) {
				subState2 = 0;
				// Adds 10, capped at 30.
				bombCount2 += 10;
				if (bombCount2 > 30)
					bombCount2 = 30;
				if (!finished) {
					// After the last level the total replaces the first entry it is not below:
					// {500,300,200,100,0} with 250 becomes {500,300,250,100,0}, so 200 is
					// overwritten, not shifted down.
					if (currentLevel == 4) {
						allTasksDone = true;
						for (int i = 0; i < highScores.length; i++) {
							if (totalScore >= highScores[i]) {
								highScores[i] = totalScore;
								break;
							}
						}
						TrigTable.sortDescending(highScores, 0xffffffff);
						currentLevel = 0;

						SaveManager.saveGameData();
						subState2 = 0;
						phase = 14;

						return;
					}
					// Otherwise it advances the level, saves the hero's ammo and the game, and
					// shows the score dialog before phase 11.
					currentLevel++;
					ammo = (short) actors[0].level;

					SaveManager.saveGameData();
					subState2 = 0;
					phase = 11;
					running = true;
					engine.showDialog((byte) 1, totalScore,
							new NextLevelCallback(this));

					return;
				}
				// When finished, it enters phase 11 without advancing the level or saving.
				subState2 = 0;
				phase = 11;
			}
			break;
		}

	}

	/**
	 * Uses the same stepping as updateLoading: unload at step 1, load the images at 5, place them
	 * at 15 and 18, and hand over to credits at 25.
	 */
	private void updateEndingLoad() {
		switch (++subState2) {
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
			boundRight = (short) ((screenWidth >> 1) + 20);
			boundBottom = 280;
			break;

		case 20:
			break;

		case 22:
			break;

		case 25:
			cameraY = (short) (screenHeight >> 1);
			creditTimer = 0;
			creditPhase = 0;
			this.phase = 15;
			break;

		}

	}

	/**
	 * creditTimer counts every update; each phase moves one value per update and then moves on.
	 */
	private void updateCredits() {
		creditTimer++;
		switch (creditPhase) {
		case 0:
			if (cameraY > 80)
				cameraY -= 10;
			else {
				cameraY = 80;
				creditPhase = 1;
			}
			break;

		case 1:

			// From 280 in steps of 4 this takes 70 updates and lands exactly on 0.
			if (boundBottom > 0) {
				boundBottom -= 4;
				boundRight -= 2;
			} else {
				boundBottom = 0;
				creditTimer = 0;
				captionCount = 0;
				creditPhase = 2;
			}
			break;

		case 2: // 通关
			// Shows one more caption character every 10 updates; creditTimer restarts at 0 here,
			// so phase 3 begins at its 100th update.
			if (captionCount < caption.length()) {
				if (creditTimer % 10 == 0) {
					captionCount++;
				}
			}
			if (creditTimer == 100) {
				creditPhase = 3;
			}

			break;

		case 3:
			// From 0 in steps of 4 it reaches -172, then clamps to -170.
			if (boundBottom > -170) {
				boundBottom -= 4;
				boundRight -= 2;
			} else {
				boundBottom = -170;
				creditTimer = 0;
				captionCount = 0;
				creditPhase = 4;
			}
			break;
		case 4:
			// Rises back by 10 per update to half the screen width, then returns to phase 3 with a
			// fresh subState2.
			if (cameraY < screenWidth >> 1) {
				cameraY += 10;
			} else {
				cameraY = (short) (screenWidth >> 1);

				subState2 = 0;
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
		switch (++subState2) {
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
			// A run that is not finished goes to phase 7; a finished run resets subState2 and
			// returns to phase 3.
			if (!finished) {

				phase = 7;
				return;
			}
			subState2 = 0;
			phase = 3;

			break;
		}
	}

	/**
	 * Map files follow the /Map/<n>/no<n>_ pattern, and levels 1 to 5 are valid; any other value
	 * would index levelCounts out of range.
	 */
	private void loadLevel(int level) {

		currentMap = new LevelLoader((byte) 2, 149, 118);
		currentMap.loadTiles("/Map/" + level + "/no" + level + "_map.dat");
		currentMap.loadBlocks("/Map/" + level + "/no" + level + "_rect.dat");
		currentMap.loadSpirits("/Map/" + level + "/no" + level + "_enemy.dat");
		if (level == 5) {
			// level 5 reuses the frames of level 4
			currentMap.loadFrames("/Map/", level - 1, levelCounts[level - 2]);

		} else {
			// Frame count comes from levelCounts[level-1], so level 2 loads 7 frames.
			currentMap.loadFrames("/Map/", level, levelCounts[level - 1]);

		}
	}
}
