/*
 * Runs the game's front end on a MIDP Canvas: the menu, text screens, the music option, exit
 * handling and an animated mission intro, with every key reduced to one bit in an int mask. The
 * key callbacks either forward events to the gameCanvas screen while running is set, or fold them
 * into press, down and release masks; the per-tick logic tests currentKeys through isHeld.
 * updateState dispatches on mode2, which the menu sets to the chosen item number, and most screens
 * return by setting mode2 to 0 and ammoSlot to 1. Text screens share the lines, lastLine,
 * charIndex and lineOffset cursor that loadText resets: they type one character per tick and allow
 * scrolling once multiLine is set. htmlProcess prepares a level briefing and sets phase 8, and
 * updateBackground then scrolls the layered background and steps the intro through introStep.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Most game-wide values are static, so resetGame and resetStats change them for every user of the
 * class, not only for this instance.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Screen container that receives every key event while running is true; menu items 3 and 4
     * push their screens onto it through showDialog.
     */
    private Screens.ScreenCanvas gameCanvas;
    /**
     * Chooses where key events go: true forwards them to gameCanvas, false records them in the
     * static masks below.
     */
    private boolean running;
    private static GameMIDlet midlet;
    private static boolean soundEnabled3 = true;
    private static boolean vibrationEnabled = true;
    private Random random = new Random();
    private static int screenWidth;
    private static int screenHeight;
    private static ImageLoader imageLoader;
    /**
     * Keys currently down: a bit is set on press and cleared on release.
     */
    private static int frameCounter2 = 0;
    /**
     * Collects every key pressed since clearKeys, so a tap shorter than a frame still leaves its
     * bit.
     */
    private static int tickCounter = 0;
    /**
     * Collects every key released since clearKeys.
     */
    private static int hitCount = 0;
    private static int frameCounter3 = 0;
    /**
     * Mask read by isHeld; updateState moves the menu cursor one step per tick for each matching
     * bit found here.
     */
    private static int currentKeys = 0;
    private static int lastInputCountB = 0;
    /**
     * Gates the key callbacks: when this is false and running is false, any key event wipes the
     * masks instead of recording the key.
     */
    private static boolean firstFrame = true;
    private static byte phase = 1;
    public byte direction;
    public byte mode;
    public static boolean allTasksDone = false;
    public static byte currentLevel;             // Current game level
    public static int totalScore;
    public static int bonus;
    public static int bonusPoints;
    public static int bombCount;
    public static short ammo;
    /**
     * Working copy of bonusValues, refilled element by element in resetGame and resetStats, so
     * play never writes to the defaults.
     */
    public static short[] bonusTable = new short[5];
    public static byte bombCount2;
    private static final short[] bonusValues = {-1, 100, 150, 300, 300};
    private byte subState2;
    /**
     * Current front-end screen; the menu copies menuSelection into it, so values 1 to 10 match the
     * menu items and 0 is the menu itself.
     */
    private static byte mode2;
    private static byte menuSelection;       // Menu cursor position (1-10)
    private Image[] bgImages;
    private Image[] backgroundImages;
    /**
     * Per-item x offset during the slide-in, with flags holding each item's step into speedTable.
     * Indexing up to item 9 needs menuLabels to have at least ten entries.
     */
    private short[] menuOffsets = new short[menuLabels.length];
    private byte[] flags = new byte[menuLabels.length];
    /**
     * Slide-in x positions by step; the step is raised before it is read, so an item shows 50, 90,
     * 110 and then stays at 120.
     */
    private static final short[] speedTable = {-30, 50, 90, 110, 120};
    private boolean exiting;
    private boolean isFiring;
    private int scrollX;
    private int scrollY;
    /**
     * Four pages for screen 6, chosen by bossPhase.
     */
    private String[][] dialogLines = new String[4][];
    private byte bossPhase;
    /**
     * Vertical scroll of the current page in pixels; it starts at 0, only moves downward from
     * there, and steps by TextRenderer.lineHeight.
     */
    private short scrollOffset;
    private boolean atStart;
    private boolean atEnd;
    /**
     * Exit screen step: 0 waits for the left soft key to arm the exit, 1 carries it out.
     */
    private byte exitChoice;
    /**
     * Menu sub-state: 0 runs the slide-in animation, 1 reads input. Screens that return to the
     * menu set it to 1 so the animation is not replayed.
     */
    private byte ammoSlot;
    /**
     * Index 0 to 4 of the mission text shown on screen 5.
     */
    private byte altColor;
    private boolean finished;
    /**
     * Raised at the start of every updateState call; it times the menu slide-in and serves as the
     * character cursor on screen 5.
     */
    private int counter2;
    /**
     * Stage 0 to 5 of the intro run by updateBackground.
     */
    private byte introStep;
    private Image[] backgroundImages2;
    private Sprite playerSprite;
    private Sprite boat1;
    private Sprite coinSprite;
    private Sprite bossSprite;
    private Sprite effect0;
    private Sprite doorSprite;
    private Sprite[] enemies;
    /**
     * Two copies per layer leapfrog: bgX1 and bgX2 scroll the first background image, bgY1 and
     * bgY2 the second, and all four are x positions.
     */
    private int bgX1;
    private int bgX2;
    private int bgY1;
    private int bgY2;
    /**
     * Index into playerPath during intro stage 1 and into enemyPath during stage 4.
     */
    private int cartoonPos2;
    private int introStep2;
    private int endingStep;
    /**
     * Per-level marker used as the last bubble; it has five rows, so currentLevel must stay 0 to 4
     * when htmlProcess runs.
     */
    private static final int[][] dotPositions = {{48, 42}, {76, 35}, {114, 52}, {86, 67}, {75, 77}};
    private int[][] bubblePositions;
    private boolean dialogHidden;
    private boolean hasPlayedSound;
    /**
     * Typewriter state shared by the text screens: lines comes from loadText, lastLine is the line
     * being typed, charIndex the characters shown of it, lineOffset the upward scroll in pixels,
     * and multiLine is set once all text is out.
     */
    private String[] lines;
    private int lastLine;
    private int lineOffset;
    private int charIndex;
    private boolean multiLine;
    private boolean atStart2;
    private boolean atEnd2;
    private Image[] panelImages;
    /**
     * Lines the objective text shows before it starts shifting up.
     */
    private int visibleLines = 6;
    private int cursorX;
    private int cursorY;
    private int cursorZ;
    private boolean isTitleShown = false;

    /**
     * Three routes: a running screen gets the raw key; otherwise the key is folded into
     * tickCounter and frameCounter2, or all masks are wiped once firstFrame is false.
     */
    protected final void keyPressed(int key) {
        if (running) {
            gameCanvas.keyPressed(key);
        } else if (!firstFrame) {
            clearKeys();
        } else {
            // Unmapped keys give 0, so they leave the masks unchanged.
            int mask = keyToMask(key);
            tickCounter |= mask;
            frameCounter2 |= mask;
        }
    }

    /**
     * Mirror of keyPressed: records the release in hitCount and drops the key from the down mask
     * frameCounter2, while tickCounter keeps the press so a short tap is not lost.
     */
    protected final void keyReleased(int key) {
        if (running) {
            gameCanvas.keyReleased(key);
        } else if (!firstFrame) {
            clearKeys();
        } else {
            int mask = keyToMask(key);
            hitCount |= mask;
            frameCounter2 &= ~mask;
        }
    }

    /**
     * Bit test against currentKeys; the menu and text screens read all of their input through
     * this.
     */
    private static final boolean isHeld(int mask) {
        return (currentKeys & mask) != 0 ? true : false;
    }

    /**
     * Same bit test against lastInputCountB.
     */
    private static final boolean wasHeld(int mask) {
        return (lastInputCountB & mask) != 0 ? true : false;
    }

    /**
     * Same bit test against frameCounter3.
     */
    private static final boolean isTapped(int mask) {
        return (frameCounter3 & mask) != 0 ? true : false;
    }

    /**
     * Clears the press, down and release masks; currentKeys, lastInputCountB and frameCounter3
     * keep their values.
     */
    private static final void clearKeys() {
        frameCounter2 = 0;
        tickCounter = 0;
        hitCount = 0;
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
     * Starts a new run at level 0 with score and bonuses cleared, 500 ammo and 20 in bombCount2;
     * unlike resetStats it also resets the level and sets isFiring.
     */
    private void resetGame() {
        currentLevel = 0;
        totalScore = 0;
        bonus = 0;
        bonusPoints = 0;
        bombCount = 0;
        ammo = 500;
        // Copied element by element so bonusTable remains its own array.
        for (int i = 0; i < bonusTable.length; i++) {
            bonusTable[i] = bonusValues[i];
        }
        bombCount2 = 20;
        isFiring = true;
    }

    /**
     * Same defaults as resetGame but leaves currentLevel and isFiring alone; screen 5 calls it
     * just before moving to phase 9.
     */
    private static void resetStats() {
        totalScore = 0;
        bonus = 0;
        bonusPoints = 0;
        bombCount = 0;
        ammo = 500;
        for (int i = 0; i < bonusTable.length; i++) {
            bonusTable[i] = bonusValues[i];
        }
        bombCount2 = 20;
    }

    /**
     * Loads the six menu images m0 to m5 through imageLoader, plus the end logo; if the logo
     * fails, the error is printed and backgroundImages[0] stays null.
     */
    private void loadMenuImages() {
        bgImages = new Image[6];
        for (int i = 0; i < bgImages.length; i++) {
            bgImages[i] = imageLoader.load(new StringBuffer().append("/Menu/m").append(i).append(".3pg").toString(), 0);
        }
        try {
            backgroundImages = new Image[1];
            backgroundImages[0] = Image.createImage("/logo/end0.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Drops both menu image arrays so their memory can be reclaimed; htmlProcess calls it after
     * loading the briefing panels.
     */
    private void unloadImages() {
        if (bgImages != null) {
            for (int i = 0; i < bgImages.length; i++) {
                if (bgImages[i] != null) {
                    bgImages[i] = null;
                }
            }
            bgImages = null;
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
     * One tick of the front end: raises counter2, then runs the screen chosen by mode2. Each
     * branch reads keys only through isHeld and returns at its end, so only one screen acts per
     * tick.
     */
    private void updateState() {
        counter2++;
        switch (mode2) {
            case 0:// Menu screen
                switch (ammoSlot) {
                    case 0:// Menu animation - staggered slide-in of the items
                        // Item 0 starts on the first tick and each later item one tick after the
                        // previous one, which gives a staggered cascade; item 9 starts when
                        // counter2 reaches 9.
                        if (counter2 >= 0) {
                            flags[0]++;
                            if (flags[0] > speedTable.length - 1) {
                                flags[0] = (byte) (speedTable.length - 1);
                            }
                            menuOffsets[0] = speedTable[flags[0]];
                        }
                        if (counter2 > 0) {
                            flags[1]++;
                            if (flags[1] > speedTable.length - 1) {
                                flags[1] = (byte) (speedTable.length - 1);
                            }
                            // Items 1, 3 and 5 are measured from the right edge, so they slide in
                            // from the other side; with screenWidth 240, item 1 goes 190, 150,
                            // 130, then 120.
                            menuOffsets[1] = (short) (screenWidth - speedTable[flags[1]]);
                        }
                        if (counter2 >= 2) {
                            flags[2]++;
                            if (flags[2] > speedTable.length - 1) {
                                flags[2] = (byte) (speedTable.length - 1);
                            }
                            menuOffsets[2] = speedTable[flags[2]];
                        }
                        if (counter2 >= 3) {
                            flags[3]++;
                            if (flags[3] > speedTable.length - 1) {
                                flags[3] = (byte) (speedTable.length - 1);
                            }
                            menuOffsets[3] = (short) (screenWidth - speedTable[flags[3]]);
                        }
                        if (counter2 >= 4) {
                            flags[4]++;
                            if (flags[4] > speedTable.length - 1) {
                                flags[4] = (byte) (speedTable.length - 1);
                            }
                            menuOffsets[4] = speedTable[flags[4]];
                        }
                        if (counter2 >= 5) {
                            flags[5]++;
                            if (flags[5] > speedTable.length - 1) {
                                flags[5] = (byte) (speedTable.length - 1);
                            }
                            menuOffsets[5] = (short) (screenWidth - speedTable[flags[5]]);
                        }
                        if (counter2 >= 6) {
                            flags[6]++;
                            if (flags[6] > speedTable.length - 1) {
                                flags[6] = (byte) (speedTable.length - 1);
                            }
                            menuOffsets[6] = speedTable[flags[6]];
                        }
                        // Items 6 to 9 all come in from the left.
                        if (counter2 >= 7) {
                            flags[7]++;
                            if (flags[7] > speedTable.length - 1) {
                                flags[7] = (byte) (speedTable.length - 1);
                            }
                            menuOffsets[7] = speedTable[flags[7]];
                        }
                        if (counter2 >= 8) {
                            flags[8]++;
                            if (flags[8] > speedTable.length - 1) {
                                flags[8] = (byte) (speedTable.length - 1);
                            }
                            menuOffsets[8] = speedTable[flags[8]];
                        }
                        if (counter2 >= 9) {
                            flags[9]++;
                            if (flags[9] > speedTable.length - 1) {
                                // Item 9 is the last to move: its fifth step passes the end of the
                                // table, is clamped to 4, and switches ammoSlot to input, which
                                // ends the animation.
                                flags[9] = (byte) (speedTable.length - 1);
                                ammoSlot = 1;
                            }
                            menuOffsets[9] = speedTable[flags[9]];
                            return;
                        }
                        return;
                    case 1:// Menu input handling
                        // Down or 8: next item
                        if (isHeld(8192) || isHeld(256)) {
                            // Wraps so that 10 goes to 1; up is checked after down, so holding
                            // both in one tick leaves the cursor where it was.
                            menuSelection = (byte) (menuSelection < 10 ? menuSelection + 1 : 1);
                        }
                        // Up or 2: previous item
                        if (isHeld(4096) || isHeld(4)) {
                            menuSelection = (byte) (menuSelection > 1 ? menuSelection - 1 : 10);
                        }
                        // Fire, left soft key or 5: select
                        if (isHeld(262144) || isHeld(65536) || isHeld(32)) {
                            // The item number becomes the screen number, so the case labels of the
                            // outer switch follow the menu order.
                            mode2 = menuSelection;
                            switch (menuSelection) {
                                case 1:
                                    // New game: stats and GameStats are reset, and the objective
                                    // text is wrapped at 190 pixels for screen 1.
                                    resetGame();
                                    GameStats.reset();
                                    loadText(objectiveText, (short) 190);
                                    counter2 = 0;
                                    break;
                                case 2:
                                case 7:
                                    break;
                                case 3:
                                    // From here on, keys go to gameCanvas until running is cleared
                                    // again.
                                    running = true;
                                    gameCanvas.showDialog((byte) 0, 0, new LevelScreen(this));
                                    break;
                                case 4:
                                    running = true;
                                    gameCanvas.showDialog((byte) 0, 0, new OptionsScreen(this));
                                    break;
                                case 5:
                                    // The mission texts open only when allTasksDone is set;
                                    // otherwise screen 5 waits for the back key.
                                    if (allTasksDone) {
                                        altColor = 0;
                                        finished = true;
                                        loadText(missionTexts[altColor], (short) 190);
                                    } else {
                                        finished = false;
                                    }
                                    break;
                                case 6:
                                    scrollOffset = 0;
                                    break;
                                case 8:
                                    // The toggle starts from the current music setting.
                                    direction = mode;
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
                if (multiLine) {
                    if (exiting) {
                        // Closing raises scrollX by 10 per tick up to half the screen height, then
                        // hands over to phase 5; with screenHeight 320, that takes 16 ticks.
                        if (scrollX < screenHeight >> 1) {
                            scrollX += 10;
                            return;
                        } else {
                            scrollX = screenHeight >> 1;
                            exiting = false;
                            subState2 = 0;
                            phase = 5;
                            return;
                        }
                    }
                    // lineOffset ranges from 0 down to -(lines.length - visibleLines) line
                    // heights, so 10 lines with 6 visible allow four steps down. atEnd2 and
                    // atStart2 are taken before this tick's move.
                    atEnd2 = lineOffset > (-(lines.length - visibleLines)) * TextRenderer.lineHeight;
                    atStart2 = lineOffset < 0;
                    if ((isHeld(8192) || isHeld(256)) && lineOffset > (-(lines.length - visibleLines)) * TextRenderer.lineHeight) {
                        lineOffset -= TextRenderer.lineHeight;
                    }
                    if ((isHeld(4096) || isHeld(4)) && lineOffset < 0) {
                        lineOffset += TextRenderer.lineHeight;
                    }
                    if (isHeld(262144) || isHeld(65536) || isHeld(32)) {
                        exiting = true;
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
                        lineOffset -= TextRenderer.lineHeight;
                    }
                }
                // lastLine is clamped back before the next tick indexes lines with it, and
                // charIndex is set to the full length so the whole text shows.
                if (lastLine >= lines.length) {
                    lastLine = lines.length - 1;
                    charIndex = lines[lastLine].length();
                    multiLine = true;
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
                    if (isHeld(131072)) {
                        mode2 = 0;
                        ammoSlot = 1;
                        return;
                    }
                    return;
                }
                if (multiLine) {
                    if (exiting) {
                        if (scrollX < screenHeight >> 1) {
                            scrollX += 10;
                            return;
                        } else {
                            scrollX = screenHeight >> 1;
                            exiting = false;
                            subState2 = 0;
                            // Stats are reset but the level is kept before phase 9.
                            resetStats();
                            phase = 9;
                            return;
                        }
                    }
                    // The scroll limit here counts 5 visible lines, not visibleLines.
                    atEnd2 = lineOffset > (-(lines.length - 5)) * TextRenderer.lineHeight;
                    atStart2 = lineOffset < 0;
                    if ((isHeld(8192) || isHeld(256)) && lineOffset > (-(lines.length - 5)) * TextRenderer.lineHeight) {
                        lineOffset -= TextRenderer.lineHeight;
                    }
                    if ((isHeld(4096) || isHeld(4)) && lineOffset < 0) {
                        lineOffset += TextRenderer.lineHeight;
                    }
                    if (isHeld(16384) || isHeld(16)) {
                        // Left cycles the missions 4, 3 down to 0 and back to 4, and right cycles
                        // 0 up to 4 and back to 0. loadText restarts the typewriter, and counter2
                        // is zeroed because it is this screen's character cursor.
                        altColor = (byte) (altColor > 0 ? altColor - 1 : 4);
                        loadText(missionTexts[altColor], (short) 190);
                        counter2 = 0;
                    }
                    if (isHeld(32768) || isHeld(64)) {
                        altColor = (byte) (altColor < 4 ? altColor + 1 : 0);
                        loadText(missionTexts[altColor], (short) 190);
                        counter2 = 0;
                    }
                    if (isHeld(262144) || isHeld(65536) || isHeld(32)) {
                        exiting = true;
                        return;
                    }
                    return;
                }
                // Here counter2, not charIndex, counts the typed characters; it advances through
                // the increment at the top of updateState.
                if (counter2 >= lines[lastLine].length()) {
                    lastLine++;
                    counter2 = 0;
                    if (lastLine >= 6) {
                        lineOffset -= TextRenderer.lineHeight;
                    }
                }
                if (lastLine >= lines.length) {
                    lastLine = lines.length - 1;
                    counter2 = lines[lastLine].length();
                    multiLine = true;
                    return;
                }
                return;
            case 6:// Scrollable pages, left/right switches the page, back key closes
                // Screen 6 shows 13 lines per page; atEnd is true while lower lines remain, and
                // atStart once the page has moved off its top.
                if (scrollOffset > (-(dialogLines[bossPhase].length - 13)) * TextRenderer.lineHeight) {
                    atEnd = true;
                } else {
                    atEnd = false;
                }
                if (scrollOffset < 0) {
                    atStart = true;
                } else {
                    atStart = false;
                }
                // The left soft key or right moves to the next of four pages and left moves to the
                // previous, both with wraparound; a page change resets the scroll to the top.
                if (isHeld(65536) || isHeld(32768) || isHeld(64)) {
                    bossPhase = (byte) (bossPhase < 3 ? bossPhase + 1 : 0);
                    scrollOffset = 0;
                }
                if (isHeld(16384) || isHeld(16)) {
                    bossPhase = (byte) (bossPhase > 0 ? bossPhase - 1 : 3);
                    scrollOffset = 0;
                }// Scroll up/down
                if ((isHeld(8192) || isHeld(256)) && scrollOffset > (-(dialogLines[bossPhase].length - 13)) * TextRenderer.lineHeight) {
                    scrollOffset -= TextRenderer.lineHeight;
                }
                if ((isHeld(4096) || isHeld(4)) && scrollOffset < 0) {
                    scrollOffset += TextRenderer.lineHeight;
                }
                // Back also resets the page, so the screen reopens on page 0.
                if (isHeld(131072)) {
                    mode2 = 0;
                    ammoSlot = 1;
                    bossPhase = 0;
                    return;
                }
                return;
            case 7:
                if (isHeld(131072)) {
                    mode2 = 0;
                    ammoSlot = 1;
                    return;
                }
                return;
            case 8:// Music on/off option
                // Left or right flips direction between 0 and 1; the choice only takes effect on
                // confirm.
                if ((isHeld(32768) || isHeld(64)) || (isHeld(16384) || isHeld(16))) {
                    direction = (byte) (direction > 0 ? 0 : 1);
                }
                if (isHeld(65536) || isHeld(262144) || isHeld(32)) {
                    mode = direction;
                    // 0 calls releaseMusic before loading and playing game.mid; any other value
                    // pauses and then releases the music.
                    switch (mode) {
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
                    mode2 = 0;
                    ammoSlot = 1;
                }
                // Back leaves without applying direction unless confirm was pressed in the same
                // tick.
                if (isHeld(131072)) {
                    mode2 = 0;
                    ammoSlot = 1;
                    return;
                }
                return;
            case 9:// Quit
                // Hands pendingUrl to the midlet, returns the front end to menu state, then calls
                // shutdown before exitGame.
                midlet.pendingUrl = "    ";
                midlet.openUrl(midlet.pendingUrl);
                mode2 = 0;
                ammoSlot = 1;
                shutdown();
                midlet.exitGame();
                return;
            case 10:// Exit confirmation
                switch (exitChoice) {
                    case 0:
                        // First step: the left soft key arms the exit, and back returns to the
                        // menu.
                        if (isHeld(65536)) {
                            exitChoice = 1;
                        }
                        if (isHeld(131072)) {
                            mode2 = 0;
                            ammoSlot = 1;
                        }
                        return;
                    case 1:
                        // Second step: the left soft key opens pendingUrl and then exits, and back
                        // exits directly. This case falls into default, which only returns.
                        if (isHeld(65536)) {
                            midlet.pendingUrl = "    ";
                            midlet.openUrl(midlet.pendingUrl);
                            midlet.exitGame();
                        }
                        if (isHeld(131072)) {
                            midlet.exitGame();
                        }
                    default:
                        return;
                }
        }
    }

    /**
     * Resets the shared typewriter cursor and wraps the text at the given pixel width. Only
     * charIndex is reset, so screens that use counter2 as their cursor must zero it themselves.
     */
    private void loadText(String url, short width) {
        charIndex = 0;
        lastLine = 0;
        lineOffset = 0;
        multiLine = false;
        lines = TextRenderer.wrapText(url, null, width);
    }

    /**
     * Prepares a level briefing: the text for currentLevel, the panel images and the bubble
     * positions, then switches to phase 8.
     */
    private void htmlProcess() {
        loadText(missionTexts[currentLevel], (short) 190);
        scrollX = 0;
        loadBeginImages();
        // Resources left by a title screen are released once, and the flag is cleared afterwards.
        if (isTitleShown) {
            unloadResources();
            isTitleShown = false;
        }
        // Level 0 means a fresh run, so the stats are reset and hasPlayedSound is cleared.
        if (currentLevel == 0) {
            resetGame();
            hasPlayedSound = false;
        }
        unloadImages();
        // The first panel is split into a 4 by 4 grid; a panel under 4 pixels in either dimension
        // would make the modulo below divide by zero.
        int cellWidth = panelImages[0].getWidth() / 4;
        int cellHeight = panelImages[0].getHeight() / 4;
        bubblePositions = new int[5][2];
        for (int i = 0; i < bubblePositions.length - 1; i++) {
            // >>> 1 clears the sign bit so that % yields 0 to cellWidth-1, and << 2 then places
            // the value on a multiple of 4 inside the panel; a 100-pixel panel gives cellWidth 25
            // and x from 0 to 96.
            bubblePositions[i][0] = (random.nextInt() >>> 1) % cellWidth << 2;
            bubblePositions[i][1] = (random.nextInt() >>> 1) % cellHeight << 2;
        }
        // The last bubble is not random: it sits on the level's fixed dot.
        bubblePositions[bubblePositions.length - 1][0] = dotPositions[currentLevel][0];
        bubblePositions[bubblePositions.length - 1][1] = dotPositions[currentLevel][1];
        dialogHidden = true;
        phase = 8;
    }

    /**
     * One intro tick: scrolls both background layers, then advances introStep. Stage 0 slides
     * panels in, 1 walks along playerPath, 2 and 3 type two briefing texts, 4 plays the enemyPath
     * scene, and 5 slides out to phase 7.
     */
    private void updateBackground() {
        bgX1 -= 2;
        bgX2 -= 2;
        // A copy that has moved one full width off the left edge jumps to +width, behind the other
        // copy; copies starting at 0 and 176 swap places every 88 ticks.
        if (bgX1 <= (-backgroundImages2[0].getWidth())) {
            bgX1 = backgroundImages2[0].getWidth();
        }
        if (bgX2 <= (-backgroundImages2[0].getWidth())) {
            bgX2 = backgroundImages2[0].getWidth();
        }
        // The second layer moves 16 pixels per tick and wraps on the second image's width.
        bgY1 -= 16;
        bgY2 -= 16;
        if (bgY1 <= (-backgroundImages2[1].getWidth())) {
            bgY1 = backgroundImages2[1].getWidth();
        }
        if (bgY2 <= (-backgroundImages2[1].getWidth())) {
            bgY2 = backgroundImages2[1].getWidth();
        }
        switch (introStep) {
            case 0:
                // scrollX and scrollY close in by 10 per tick; reaching scrollX 40 starts the walk
                // even if scrollY is still moving.
                if (scrollX > 40) {
                    scrollX -= 10;
                } else {
                    scrollX = 40;
                    playerSprite.setAnimation(0);
                    boat1.setAnimation(0);
                    coinSprite.setAnimation(18);
                    introStep = 1;
                }
                if (scrollY > 80) {
                    scrollY -= 10;
                    return;
                } else {
                    scrollY = 80;
                    return;
                }
            case 1:
                playerSprite.nextFrame();
                boat1.nextFrame();
                coinSprite.nextFrame();
                cartoonPos2++;
                // The index is clamped before use, so the last point is drawn again on the tick
                // the walk ends.
                if (cartoonPos2 > playerPath.length - 1) {
                    cartoonPos2 = playerPath.length - 1;
                    introStep = 2;
                }
                playerSprite.setPosition(playerPath[cartoonPos2][0], playerPath[cartoonPos2][1]);
                // The coin follows 5 pixels above the player.
                coinSprite.setPosition(playerPath[cartoonPos2][0], playerPath[cartoonPos2][1] - 5);
                boat1.setPosition(playerPath[cartoonPos2][0], playerPath[cartoonPos2][1]);
                return;
            case 2:
                playerSprite.nextFrame();
                boat1.nextFrame();
                coinSprite.nextFrame();
                // The scroll limit lets the text move until only its last line is at the top;
                // confirm with fire or the left soft key loads briefingTexts[1] and starts stage
                // 3.
                if (multiLine) {
                    atEnd2 = lineOffset > (-(lines.length - 1)) * TextRenderer.lineHeight;
                    atStart2 = lineOffset < 0;
                    if ((isHeld(8192) || isHeld(256)) && lineOffset > (-(lines.length - 1)) * TextRenderer.lineHeight) {
                        lineOffset -= TextRenderer.lineHeight;
                    }
                    if ((isHeld(4096) || isHeld(4)) && lineOffset < 0) {
                        lineOffset += TextRenderer.lineHeight;
                    }
                    if (isHeld(262144) || isHeld(65536)) {
                        loadText(briefingTexts[1], (short) 190);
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
                        lineOffset -= TextRenderer.lineHeight;
                    }
                }
                if (lastLine >= lines.length) {
                    lastLine = lines.length - 1;
                    charIndex = lines[lastLine].length();
                    multiLine = true;
                    return;
                }
                return;
            case 3:
                playerSprite.nextFrame();
                boat1.nextFrame();
                coinSprite.nextFrame();
                if (multiLine) {
                    atEnd2 = lineOffset > (-(lines.length - 1)) * TextRenderer.lineHeight;
                    atStart2 = lineOffset < 0;
                    if ((isHeld(8192) || isHeld(256)) && lineOffset > (-(lines.length - 1)) * TextRenderer.lineHeight) {
                        lineOffset -= TextRenderer.lineHeight;
                    }
                    if ((isHeld(4096) || isHeld(4)) && lineOffset < 0) {
                        lineOffset += TextRenderer.lineHeight;
                    }
                    // Confirm restarts the path index for enemyPath and sets boss animation 6 only
                    // if a different animation is set.
                    if (isHeld(65536) || isHeld(262144)) {
                        cartoonPos2 = 0;
                        if (bossSprite.getAnimation() != 6) {
                            bossSprite.setAnimation(6);
                        }
                        introStep = 4;
                    }
                    // Back sets mode2 to 0 but leaves introStep and phase unchanged.
                    if (isHeld(131072)) {
                        mode2 = 0;
                        return;
                    }
                    return;
                }
                charIndex++;
                if (charIndex >= lines[lastLine].length()) {
                    lastLine++;
                    charIndex = 0;
                    if (lastLine >= 2) {
                        lineOffset -= TextRenderer.lineHeight;
                    }
                }
                if (lastLine >= lines.length) {
                    lastLine = lines.length - 1;
                    charIndex = lines[lastLine].length();
                    multiLine = true;
                    return;
                }
                return;
            case 4:
                playerSprite.nextFrame();
                boat1.nextFrame();
                coinSprite.nextFrame();
                bossSprite.nextFrame();
                cartoonPos2++;
                // enemyPath rows hold the player's x and y in columns 0-1, the boss's in 2-3 and,
                // from point 8 on, the coin's in 4-5.
                if (cartoonPos2 > enemyPath.length - 1) {
                    cartoonPos2 = enemyPath.length - 1;
                    introStep = 5;
                }
                // At point 7 the player changes animation, the coin switches to animation 72, and
                // boat1 is hidden.
                if (cartoonPos2 == 7) {
                    playerSprite.setAnimation(1);
                    coinSprite.setAnimation(72);
                    boat1.visible = false;
                }
                // Before point 8, each tick spawns a doorSprite effect on the boss; from point 8
                // on, an effect0 appears at a random offset of up to half the player's size.
                if (cartoonPos2 > 7) {
                    coinSprite.setPosition(enemyPath[cartoonPos2][4], enemyPath[cartoonPos2][5] - 5);
                    addSprite(effect0, (byte) 0, playerSprite.getX() + randomRange((-playerSprite.getWidth()) >> 1, playerSprite.getWidth() >> 1), playerSprite.getY() + randomRange((-playerSprite.getHeight()) >> 1, playerSprite.getHeight() >> 1));
                } else {
                    addSprite(doorSprite, (byte) 0, bossSprite.getX(), bossSprite.getY());
                    coinSprite.setPosition(enemyPath[cartoonPos2][0], enemyPath[cartoonPos2][1] - 5);
                }
                playerSprite.setPosition(enemyPath[cartoonPos2][0], enemyPath[cartoonPos2][1]);
                boat1.setPosition(enemyPath[cartoonPos2][0], enemyPath[cartoonPos2][1]);
                bossSprite.setPosition(enemyPath[cartoonPos2][2], enemyPath[cartoonPos2][3]);
                // Every pool slot is animated each tick; a slot whose animation reaches its last
                // frame is freed (state 0, hidden) for addSprite.
                for (int i = 0; i < enemies.length; i++) {
                    enemies[i].visible = true;
                    enemies[i].nextFrame();
                    if (enemies[i].getFrame() == enemies[i].getFrameCount() - 1) {
                        enemies[i].state = 0;
                        enemies[i].visible = false;
                    }
                }
                return;
            case 5:
                // Stage 5 raises scrollX and scrollY by 10 up to half the screen height; phase 7
                // follows as soon as scrollX gets there.
                if (scrollX < screenHeight >> 1) {
                    scrollX += 10;
                } else {
                    scrollX = screenHeight >> 1;
                    exiting = false;
                    subState2 = 0;
                    phase = 7;
                }
                if (scrollY < screenHeight >> 1) {
                    scrollY += 10;
                    return;
                } else {
                    scrollY = screenHeight >> 1;
                    return;
                }
            default:
                return;
        }
    }

    // Puts a copy of the sprite into the first free slot
    private void addSprite(Sprite sprite, byte b, int x, int y) {
        // Linear search for a slot with state 0; the chosen slot gets a new Sprite built from the
        // template, marked state 1, starting animation 0 at (x, y). When every slot is busy,
        // nothing is added.
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].state == 0) {
                enemies[i] = new Sprite(sprite);
                enemies[i].state = 1;
                enemies[i].setAnimation(0);
                enemies[i].visible = true;
                enemies[i].setPosition(x, y);
                return;
            }
        }
    }

    private void loadBeginImages() {
        // Loads the two briefing panels b0 and b1 and centres the first one horizontally;
        // screenWidth 240 with a 190-pixel panel gives introStep2 25.
        panelImages = new Image[2];
        for (int i = 0; i < panelImages.length; i++) {
            panelImages[i] = imageLoader.load(new StringBuffer().append("/Begin/b").append(i).append(".3pg").toString(), 0);
        }
        introStep2 = (screenWidth - panelImages[0].getWidth()) >> 1;
        endingStep = 16;
    }
}
