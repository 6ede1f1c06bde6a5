/*
 * Runs a fixed-rate game loop on a MIDP canvas and draws whichever screen the current phase
 * selects. Each tick of run first snapshots or clears the key state. It then either hands the
 * update to the Overlay.Screen in state when running is set, or advances the phase switch. In that
 * switch the loading phases spread their work across successive ticks counted in subState2, and
 * each screen moves on by assigning a new phase. run then calls repaint and serviceRepaints so
 * paint draws that same phase before the loop sleeps out the rest of the frame, and static fields
 * carry the flow and score from one phase to the next.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The same object is both the canvas and the loop body: run updates the fields that paint reads,
 * and because the two alternate within one tick they never interleave.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Screen object that takes over updating, and draws on top of the phase, while running is
     * true.
     */
    private Overlay.Screen state;
    /**
     * When true, run skips the phase switch entirely and only calls state.update; paint still
     * draws the current phase first and then state over it.
     */
    private boolean running;
    private static GameMIDlet midlet;

    /** 游戏线程是否运行中。 */
    private static boolean running2 = true;
    /**
     * Gates all update work in run; when false the loop still repaints and keeps its frame timing,
     * so the screen stays frozen rather than the loop ending.
     */
    private static boolean soundEnabled3 = true;
    /**
     * Gates paint; when false nothing is drawn at all, overlay included.
     */
    private static boolean vibrationEnabled = true;
    /**
     * Incremented once per updated tick; phase 8 uses its parity to blink the map markers.
     */
    private static int frameCounter;
    private static int screenWidth;
    private static int screenHeight;
    private static ImageLoader imageLoader;
    /**
     * Target tick length in milliseconds; 80 gives at most about 12.5 ticks per second, and run
     * only sleeps, it never skips updates when a tick runs long.
     */
    private static long frameDelay = 80L;
    private static int frameCounter2 = 0;
    private static int tickCounter = 0;
    private static int hitCount = 0;
    private static int frameCounter3 = 0;
    private static int currentKeys = 0;
    private static int lastInputCountB = 0;
    private static boolean firstFrame = true;
    /**
     * Current screen of the state machine; it starts at 1, the music prompt, so the phase 0 splash
     * only runs if something sets phase back to 0.
     */
    private static byte phase = 1;
    private static byte subState;
    /**
     * Music choice from the prompt: 0 makes the loading phases start the game track, 1 makes them
     * pause and release music instead.
     */
    public byte mode;
    public static boolean allTasksDone = false;
    public static byte currentLevel;
    public static int totalScore;
    public static int bonus;
    public static int bonusPoints;
    public static int bombCount;
    /**
     * Indexed by hudLevel in the phase 10 HUD; with five slots hudLevel must stay in 0 to 4.
     */
    public static short bonusTable[] = new short[5];
    public static byte bombCount2;
    /**
     * Index 0 holds -1 while every other entry is a positive amount.
     */
    private static final short bonusValues[] = new short[]{(short) -1, (short) 100, (short) 150, (short) 300, (short) 300};

    private byte subState2;
    private byte animFrame;
    private int animTick;
    private byte lastDir;
    private static byte mode2;
    private static byte menuSelection;
    private Image[] bgImages;
    private Image[] backgroundImages;
    /**
     * One horizontal offset and one flag per entry of menuItems; phase 2 resets both just before
     * the menu opens.
     */
    private short[] menuOffsets = new short[GameCanvas.menuItems.length];
    private byte[] flags = new byte[GameCanvas.menuItems.length];
    private int scrollX;
    private int scrollY;
    private String[][] dialogLines = new String[4][];
    private byte ammoSlot;
    private short cameraY;
    private byte altColor;
    private boolean finished;
    private int counter2;

    private byte introStep;
    private Image[] backgroundImages2;
    private Creature playerSprite;
    private Creature boat1;
    private Creature coinSprite;
    private Creature bossSprite;
    private Creature effect0;
    private Creature doorSprite;
    private Creature enemies[];
    private int bgX1;
    private int bgX2;
    private int bgY1;
    private int bgY2;
    private int cartoonPos2;
    private int panelX;
    private int panelY;
    private int aimX;
    private int aimY;
    /**
     * Offsets from panelX/panelY of the five 4x4 markers drawn on the map panel in phase 8.
     */
    private static final int[][] dotPositions = new int[][]{{48, 42}, {76, 35}, {114, 52}, {86, 67}, {75, 77}};
    private boolean dialogHidden;
    private boolean introDone;
    private String lines[];
    private int lastLine;
    private int lineOffset;
    private int charIndex;
    private boolean multiLine;
    private boolean atStart2;
    private boolean atEnd2;
    private Image[] panelImages;
    /**
     * Rows of text that fit the phase 8 text clip; with a 12-pixel font the clip is 6*12+1 = 73
     * pixels tall.
     */
    private int visibleLines = 6;
    private Image[] hudImages;
    private int gaugeLeft;

    private int fallX;
    private int cursorX;
    private int cursorY;
    private int cursorZ;
    private int cursorW;

    private boolean active = true;
    private boolean inGame = false;
    private byte menuState;
    private byte menuCursor;

    private boolean confirmed = false;
    private boolean isTitleShown = false;
    private Creature actors[];
    private Creature actorTemplates[];
    private byte hudLevel;
    /**
     * Layout of the phase 8 text box: left inset 14, gap 39 below the panel image, a 208 by 127
     * box, and a 6-pixel screen margin for the label.
     */
    private int iconSize = 14;
    private int lineSpacing = 39;
    private int panelWidth = 208;
    private int panelHeight = 127;
    private int margin = 6;
    /**
     * Loops until running2 is cleared; each pass is one tick of update, synchronous paint and
     * sleep.
     */
    public final void run() {
        long startTime = 0L;
        long endTime = 0L;
        while (running2) {
            startTime = System.currentTimeMillis();
            if (soundEnabled3) {
                // On this branch the values read this tick are copied from the counters gathered
                // since the last tick, and tickCounter and hitCount are zeroed so counting
                // restarts; otherwise clearKeys resets the key state.
                if (firstFrame) {
                    currentKeys = tickCounter;
                    lastInputCountB = hitCount;
                    frameCounter3 = frameCounter2;
                    tickCounter = 0;
                    hitCount = 0;
                } else {
                    clearKeys();
                }
                frameCounter++;
                if (running) {
                    this.state.update();
                } else switch (phase) {
                    case 0: // 第一阶段管理: 初始化屏幕的更新管理
                        // animFrame counts ticks on the splash; each sub-screen leaves after 50
                        // ticks (about 4 seconds at 80 ms) or on any key, resetting the counter;
                        // sub-screens 1 and 2 both lead to phase 1.
                        animFrame++;
                        switch (subState) {
                            case 0:
                                if (isHeld(-1) || animFrame >= 50) {
                                    animFrame = 0;
                                    subState = 1;
                                }
                                break;
                            case 1:
                                if (isHeld(-1) || animFrame >= 50) {
                                    animFrame = 0;
                                    phase = 1;
                                }
                                break;
                            case 2:
                                if (isHeld(-1) || animFrame >= 50) {
                                    animFrame = 0;
                                    phase = 1;
                                }
                                break;
                        }
                        break;
                    case 1: // 第二阶段管理: 询问是否开启音乐的更新管理
                        // Any of the first three keys chooses mode 0 and the last key mode 1, and
                        // both restart loading from tick 0 of phase 3; if both checks match in one
                        // tick, the second wins and mode ends as 1.
                        if (isHeld(65536) || isHeld(262144) || isHeld(32)) {
                            subState2 = 0;
                            mode = 0;
                            phase = 3;
                        }
                        if (isHeld(131072)) {
                            subState2 = 0;
                            mode = 1;
                            phase = 3;
                        }
                        break;
                    case 2:
                        // While lastDir is 0, cameraY moves up 10 per tick and paint draws the
                        // letterbox from it; from 160 (a 320-pixel screen) it reaches -10 after 17
                        // ticks, and the next tick clamps it and switches to waiting for a key.
                        animTick++;
                        switch (lastDir) {
                            case 0:
                                if (cameraY > -10) {
                                    cameraY = (short) (cameraY - 10);
                                } else {
                                    cameraY = (short) (-10);
                                    lastDir = 1;
                                }
                                break;
                            case 1:
                                if (isHeld(-1)) {
                                    // Every menu item is placed one backgroundImages[2] width left
                                    // of the screen, and flags and counters are cleared, so phase
                                    // 4 starts the menu entry from scratch.
                                    for (int i = 0; i < menuOffsets.length; i++) {
                                        menuOffsets[i] = (short) (0 - backgroundImages[2].getWidth());
                                    }
                                    for (int j = 0; j < flags.length; j++) {
                                        flags[j] = 0;
                                    }
                                    counter2 = 0;
                                    ammoSlot = 0;
                                    mode2 = 0;
                                    phase = 4;
                                }
                                break;
                        }
                        break;
                    case 3: // 第四阶段管理: 加载数据的更新管理
                        // subState2 counts ticks and only the listed counts do work, so each frame
                        // stays short and paint keeps redrawing the progress bar. The steps run in
                        // this order, and the phase changes at count 22, so at 80 ms per tick
                        // loading takes at least about 1.8 seconds.
                        subState2++;
                        switch (subState2) {
                            case 1:
                                SaveManager.loadGameData();
                                break;
                            case 3:
                                // isTitleShown is set only by phase 12 before it returns here, so
                                // the previous game's resources are released on that path alone,
                                // before the menu images load at count 5.
                                System.gc();
                                if (isTitleShown) {
                                    unloadResources();
                                    isTitleShown = false;
                                }
                                break;
                            case 5:
                                loadMenuImages();
                                break;
                            case 7:
                                loadBeginImages();
                                break;
                            case 10:
                                // Row 0 takes creditLines as they are, and rows 1 onward wrap
                                // helpTexts to the screen width less 20 pixels; dialogLines has 4
                                // rows, so helpTexts may hold at most 4 entries.
                                dialogLines[0] = creditLines;
                                for (int i = 1; i < helpTexts.length; i++) {
                                    dialogLines[i] = TextUtil.wrapText(helpTexts[i], null, screenWidth - 20);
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
                                cameraY = (short) (screenHeight >> 1);
                                break;
                            // Both counts share one ending; 22 comes first and leaves the phase,
                            // so the music is set up only once per load.
                            case 22:
                            case 25:
                                // Mode 0 releases any old player before loading and starting the
                                // game track; mode 1 pauses and releases so nothing plays.
                                if (mode == 0) {
                                    releaseMusic();
                                    loadMusic("/Sound/game.mid", "audio/midi");
                                    playMusic();
                                } else {
                                    pauseMusic();
                                    releaseMusic();
                                }
                                finished = false;
                                lastDir = 0;
                                phase = 2;
                                break;
                        }
                        break;
                    case 4: // 第五阶段管理: 菜单页面的更新管理
                        updateState();
                        break;
                    case 5: // 第六阶段管理: 加载数据的更新管理
                        // This uses the same tick-count scheme as phase 3, and subState2 must be 0
                        // on entry for every step to run. The order matters: the cartoon images
                        // loaded at count 5 must exist before the boats use images 2 and 3 and
                        // before count 25 reads the widths of images 0 and 1.
                        subState2++;
                        switch (subState2) {
                            case 1:
                                // Menu images and the music player are freed before any cartoon
                                // asset is allocated.
                                unloadImages();
                                pauseMusic();
                                releaseMusic();
                                break;
                            case 5:
                                backgroundImages2 = new Image[4];
                                for (int i = 0; i < backgroundImages2.length; i++) {
                                    // Loads c0 to c3 by building each path from the loop index;
                                    // images 0 and 1 give the background widths used at count 25,
                                    // and 2 and 3 are the sheets for the two boats.
                                    backgroundImages2[i] = imageLoader.loadImage(new StringBuffer().append("/Cartoon/c").append(i).append(".3pg").toString(), 0);
                                }
                                break;
                            case 10:
                                playerSprite = new Creature("/Cartoon/Boat0.sprite", backgroundImages2[2]);
                                playerSprite.invincible = true;
                                // Parked at -500,-500 so the sprite stays off screen until the
                                // intro moves it.
                                playerSprite.setOffset(-500, -500);
                                break;
                            case 12:
                                boat1 = new Creature("/Cartoon/Boat1.sprite", backgroundImages2[3]);
                                boat1.invincible = true;
                                boat1.setOffset(-500, -500);
                                break;
                            case 14:
                                coinSprite = new Creature("/Sprite/s0.sprite", imageLoader.loadImage("/Sprite/s0.3pg", 0));
                                coinSprite.invincible = true;
                                coinSprite.setOffset(-500, -500);
                                break;
                            case 18:
                                loadText(briefingTexts[0], (short) 190);
                                break;
                            case 20:
                                bossSprite = new Creature("/EnemyShot/es1.sprite", imageLoader.loadImage("/EnemyShot/es1.3pg", 0));
                                doorSprite = new Creature("/Effect/ef3.sprite", imageLoader.loadImage("/Effect/ef3.3pg", 0));
                                doorSprite.dirX = 0;
                                doorSprite.invincible = false;
                                effect0 = new Creature("/Effect/ef0.sprite", imageLoader.loadImage("/Effect/ef0.3pg", 0));
                                effect0.dirX = 0;
                                effect0.invincible = false;
                                bossSprite.setOffset(-500, -500);
                                effect0.setOffset(-500, -500);
                                doorSprite.setOffset(-500, -500);
                                // Ten enemies are built from doorSprite, and each gets its own
                                // dirX and invincible setting.
                                enemies = new Creature[10];
                                for (int i = 0; i < enemies.length; i++) {
                                    enemies[i] = new Creature(doorSprite);
                                    enemies[i].dirX = 0;
                                    enemies[i].invincible = false;
                                }
                                break;
                            case 25:
                                scrollX = screenHeight >> 1;
                                scrollY = screenHeight >> 1;
                                bgX1 = 0;
                                // The second copy of each background starts one image width after
                                // the first, so the pair can be drawn side by side.
                                bgX2 = backgroundImages2[0].getWidth();
                                bgY1 = 0;
                                bgY2 = backgroundImages2[1].getWidth();
                                introStep = 0;
                                cartoonPos2 = 0;
                                if (mode == 0) {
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
                        updateBackground();
                        break;
                    case 7:
                        initBegin();
                        break;
                    case 8: // 第九阶段管理: 地图介绍动画的更新管理
                        updateScroll();
                        break;
                    case 9: // 第十阶段管理: 加载数据页面的更新管理
                        updateLoading();
                        break;
                    case 10: // 第十一阶段管理: 游戏主逻辑的更新管理
                        // Updates run in this fixed order every unpaused tick; spawnWave takes
                        // currentLevel, or altColor once finished is set.
                        if (active) {
                            updateState2();
                            updatePlayerBullets();

                            updateBombShot();
                            updateSprites();
                            updateProjectiles();
                            updateTowers();
                            updateBullets();
                            if (!finished) {
                                spawnWave(currentLevel);
                            } else {
                                spawnWave(altColor);
                            }
                            // The score is rebuilt from its three parts every tick rather than
                            // kept as a running total; for example 120 + 300 + 2 gives 422, which
                            // paint shows at the top centre.
                            totalScore = bonus + bonusPoints + bombCount;
                            // Pausing stops and releases music, freezes game updates, and opens
                            // the in-game menu with its cursor on item 1; from then on updateMenu
                            // runs each tick while inGame holds.
                            if (isHeld(65536)) {
                                pauseMusic();
                                releaseMusic();
                                active = false;
                                menuState = 0;
                                menuCursor = 1;
                                inGame = true;
                            }
                        } else if (inGame) {
                            updateMenu();
                        }
                        break;
                    case 11:
                        updateEnding();
                        break;
                    case 12:
                        if (!confirmed) {
                            // scrollX grows 10 per tick up to half the screen height and is then
                            // clamped, and only after that are keys read; from 0 on a 320-pixel
                            // screen this takes 16 ticks.
                            if (scrollX < screenHeight >> 1) {
                                scrollX += 10;
                            } else {
                                scrollX = screenHeight >> 1;
                                confirmed = true;
                            }
                        } else {
                            // With finished false, the retry goes straight to phase 7; otherwise
                            // it reloads through phase 3. Setting isTitleShown makes phase 3
                            // unload this game's resources at count 3, and only the reload paths
                            // clear confirmed and subState2.
                            if (isHeld(65536) || isHeld(262144) || isHeld(32)) {
                                if (!finished) {
                                    isTitleShown = true;
                                    phase = 7;
                                } else {
                                    isTitleShown = true;
                                    subState2 = 0;
                                    confirmed = false;
                                    phase = 3;
                                }
                            }
                            // This key always reloads through phase 3, even after the first check
                            // has already picked phase 7 in the same tick.
                            if (isHeld(131072)) {
                                isTitleShown = true;
                                subState2 = 0;
                                confirmed = false;
                                phase = 3;
                            }
                        }
                        break;
                    case 13:
                        updateLevelComplete();
                        break;
                    case 14:
                        updateEndingLoad();
                        break;
                    case 15:
                        updateCredits();
                        break;
                    case 16:
                        // While GameMIDlet.musicOn is set this phase passes straight to phase 9;
                        // otherwise it waits, showing its message, until that key sends it to
                        // phase 3.
                        if (GameMIDlet.musicOn) {
                            phase = 9;
                        } else {
                            if (isHeld(65536)) {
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
        if (vibrationEnabled) {
            g.setFont(TextUtil.font);
            switch (phase) {
                case 4:
                    drawScreen(g);
                    break;
                case 8:
                    // Once introDone is set, only the letterbox at scrollX is drawn; before that,
                    // the map panel, markers, crosshair and text box are drawn.
                    if (introDone) {
                        drawLetterbox(g, scrollX);
                    } else {
                        clearScreen(g, 0);
                        drawSeparatorLines(g);
                        drawFrame(g);
                        // Text box at x 14, y equal to the panel image height plus 39, 208 by 127
                        // pixels.
                        drawBorderedBox(g, 0 + iconSize, 0 + panelImages[0].getHeight() + lineSpacing, panelWidth, panelHeight, 0x254045, 0x4A818B);
                        g.drawImage(panelImages[0], panelX, panelY, 20);
                        g.setColor(0x00ff0000);
                        // The markers appear on even ticks only, so they blink at half the tick
                        // rate.
                        if (frameCounter % 2 == 0) {
                            for (int j = 0; j < dotPositions.length; j++) {
                                g.fillRect(panelX + dotPositions[j][0], panelY + dotPositions[j][1], 4, 4);
                            }
                        }

                        // Clipping to the panel inset by 3 pixels cuts the 300-pixel crosshair
                        // arms at the panel edge; the clip is reset to the full screen right
                        // after.
                        g.setClip(panelX + 3, panelY + 3, panelImages[0].getWidth() - 6, panelImages[0].getHeight() - 6);
                        g.setColor(0x0061FFE4);
                        g.drawLine(panelX + aimX, panelY + aimY, panelX + aimX - 300, panelY + aimY);
                        g.drawLine(panelX + aimX, panelY + aimY, panelX + aimX + 300, panelY + aimY);
                        g.drawLine(panelX + aimX, panelY + aimY, panelX + aimX, panelY + aimY - 300);
                        g.drawLine(panelX + aimX, panelY + aimY, panelX + aimX, panelY + aimY + 300);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        if (!dialogHidden) {


                            // Anchor 3 is HCENTER|VCENTER, so the cursor image is centred on the
                            // crosshair point.
                            g.drawImage(panelImages[1], panelX + aimX, panelY + aimY, 3);
                            if (!multiLine) {
                                g.setFont(TextUtil.font);
                                // The clip keeps only visibleLines rows, so text shifted by
                                // lineOffset is cut at the box edges.
                                g.setClip(0 + iconSize, 0 + panelImages[0].getHeight() + lineSpacing, panelWidth, visibleLines * TextUtil.fontSize + 1);
                                // 滚动
                                drawTextLines(g, lines, 0x74C9F8, 0 + iconSize + 4, 0 + panelImages[0].getHeight() + lineSpacing + 2 + lineOffset, charIndex, lastLine);
                                g.setClip(0, 0, screenWidth, screenHeight);
                                // This break leaves the whole switch, so in single-line mode the
                                // label below is skipped; the overlay check after the switch still
                                // runs.
                                break;
                            } else {
                                g.setColor(0x74C9F8);
                                g.setClip(0 + iconSize, 0 + panelImages[0].getHeight() + lineSpacing, panelWidth, visibleLines * TextUtil.fontSize + 1);

                                // Draws rows 0 to lastLine shifted by lineOffset, so lastLine must
                                // be below lines.length.
                                for (int i = 0; i <= lastLine; i++) {
                                    g.drawString(lines[i], 0 + iconSize + 4, 0 + panelImages[0].getHeight() + lineSpacing + lineOffset + TextUtil.fontSize * i, 20);
                                }
                                g.setClip(0, 0, screenWidth, screenHeight);

                                // An arrow below the box shows while atEnd2 is set, and one above
                                // it while atStart2 is set.
                                if (atEnd2) {
                                    drawShadedTriangleUp(g, 0x448888, 0x559999, 0 + (screenWidth >> 1), 0 + panelImages[0].getHeight() + lineSpacing + panelHeight + 7, 4);
                                }
                                if (atStart2) {
                                    drawShadedTriangleDown(g, 0x448888, 0x559999, 0 + (screenWidth >> 1), 0 + panelImages[0].getHeight() + lineSpacing - 6, 5);
                                }
                            }
                            g.setFont(TextUtil.font);
                            g.setColor(0x66AADD);
                            g.drawString("进入", 0 + margin + 2, screenHeight - margin - TextUtil.font.getHeight(), 20);
                        }
                    }
                    break;

                case 2:
                    g.drawImage(backgroundImages[0], 0, 0, 20);
                    // Anchor 3 centres image 1 on the screen over the full-screen background.
                    g.drawImage(backgroundImages[1], 0 + (screenWidth >> 1), 0 + (screenHeight >> 1), 3);

                    switch (lastDir) {
                        case 0:
                            drawLetterbox(g, cameraY);
                            break;
                        case 1:
                            // The hint shows for two ticks out of every four.
                            if (animTick % 4 < 2) {
                                String hint = "按任意键继续";
                                TextUtil.drawOutlinedText(g, 0xEEDD66, 0xAA7722, hint, screenWidth - TextUtil.font.stringWidth(hint) >> 1, (screenHeight >> 3) * 7, 36);
                            }
                            break;
                    }
                    break;
                case 0:
                    clearScreen(g, 0x00FFFFFF);
                    g.setFont(TextUtil.font);
                    switch (subState) {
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
                    drawStage(g);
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
                    drawHealthBar(g, 10, 0 + (screenHeight - 150), 7, 100, actors[0].level, actorTemplates[0].level, actors[0].shield);
                    g.drawImage(hudImages[1], 0 + gaugeLeft, 0 + screenHeight - 30, 20);
                    g.drawImage(hudImages[4], 0 + gaugeLeft + hudImages[1].getWidth(), 0 + screenHeight - 20, 20);
                    drawNumber(g, 0 + gaugeLeft + hudImages[1].getWidth() + 15, 0 + screenHeight - 20, bombCount2);

                    g.drawImage(hudImages[2], 0 + fallX, 0 + screenHeight - 28, 20);
                    // hudImages[3] holds five equal frames stacked vertically, and hudLevel picks
                    // one of them; with a 70-pixel sheet each frame is 14 pixels, so level 2
                    // copies the 37 by 14 area at source y 28.
                    drawImageClip(g, hudImages[3], 0 + fallX + 4, 0 + screenHeight - 28 + 5, 0, hudImages[3].getHeight() / 5 * hudLevel, 37, 14);
                    g.drawImage(hudImages[4], 0 + fallX + hudImages[2].getWidth(), 0 + screenHeight - 20, 20);
                    // Level 0 shows the icon hudImages[5] instead of a number; other levels show
                    // their bonusTable entry.
                    if (hudLevel == 0) {
                        g.drawImage(hudImages[5], 0 + fallX + hudImages[2].getWidth() + 15, 0 + screenHeight - 20, 20);
                    } else {
                        drawNumber(g, 0 + fallX + hudImages[2].getWidth() + 25, 0 + screenHeight - 20, bonusTable[hudLevel]);
                    }
                    drawShadedTriangleUp(g, 0x448888, 0x559999, 5, 0 + screenHeight - 2, 4);

                    // The pause menu is drawn over the HUD only while inGame is set.
                    if (inGame) {
                        drawMenu(g);
                    }

                    break;
                case 13:
                    drawLevelComplete(g);
                    break;
                case 11:
                    drawProgressBar(g);
                    break;
            }
            if (running) {
                this.state.paint(g);
            }
        }
    }
}
