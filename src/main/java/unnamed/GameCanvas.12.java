/*
 * Draws the game's non-play screens on a MIDP Canvas: a loading bar, a sprite-strip menu, a map
 * briefing with typed-out text, a gated second briefing, help pages, a five-entry score table, a
 * two-option music prompt, a two-step exit prompt and a pause dialog. drawScreen picks a screen
 * from the static mode byte and then a sub-state such as menuPhase, exitStep, showingOverlay or
 * briefingComplete. drawPauseMenu picks from pauseState in the same way. Both only read state that
 * other code must set first: 1-based selection indices, scroll offsets, typed-character counts and
 * the loaded image arrays. Each clip narrowed here is reset to the full screen before further
 * drawing.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas
extends Canvas
implements Runnable {

	private GameMidlet.Engine engine;
	private boolean running;
	private static boolean vibrationEnabled = true;
	private static int frameCount;
	private static int screenWidth;
	private static int screenHeight;
	public byte musicSelection;
	public byte soundSetting;
	public static boolean allTasksDone = false;
	/**
	 * Holds five ranked values, which the score screen prints in order from index 0 to 4.
	 */
	public static int[] score = new int[5];
	/**
	 * Counts in steps of four percent, so 25 means a full bar; drawLoading multiplies it by four.
	 */
	private byte loadProgress;
	/**
	 * Selects the screen in drawScreen: 0, 1, 2, 5, 6, 7, 8 and 10 are handled, and any other
	 * value draws nothing.
	 */
	private static byte mode;
	/**
	 * Is 1-based: the highlighted menu row is menuIndex - 1.
	 */
	private static byte menuIndex;
	private Image[] menuImages;
	private Image[] exitImages;
	/**
	 * Holds one centre x coordinate per menu label, used with the horizontal-centre anchor when
	 * each row is drawn.
	 */
	private short[] menuItemX = new short[GameCanvas.menuLabels.length];
	/**
	 * Only its length is read in drawing, as the number of equal strips that the label images are
	 * cut into.
	 */
	private byte[] menuItemStates = new byte[GameCanvas.menuLabels.length];
	private short menuTop = 110;
	private boolean showingOverlay;
	private int overlayFrame;
	private String[][] helpPages = new String[4][];
	private byte helpPageIndex;
	private short helpScrollY;
	private boolean helpCanScrollUp;
	private boolean helpCanScrollDown;
	private byte exitStep;
	private byte menuPhase;
	private int challengeTypedChars;
	private int mapX;
	private int mapY;
	private int crosshairX;
	private int crosshairY;
	/**
	 * Gives marker offsets relative to the map image's top-left corner (mapX, mapY), so the
	 * markers move with the map.
	 */
	private static final int[][] MAP_MARKERS = { { 48, 42 }, { 76, 35 }, { 114, 52 }, { 86, 67 }, { 75, 77 } };
	private boolean textHidden;
	private String[] briefingLines;
	private int typedLine;
	private int textScrollY;
	private int typedChars;
	private boolean briefingComplete;
	private boolean canScrollUp;
	private boolean canScrollDown;
	private Image[] mapImages;
	/**
	 * Sets how many text lines of the briefing box are visible; the clip height is visibleLines *
	 * lineHeight + 1.
	 */
	private int visibleLines = 6;
	private Image[] tutorialImages;
	private byte pauseState;
	/**
	 * Is 1-based like menuIndex; entry pauseIndex - 1 of PAUSE_ITEMS is redrawn highlighted.
	 */
	private byte pauseIndex;
	private static final String[] PAUSE_ITEMS = { "\u7ee7\u7eed\u4efb\u52a1", "\u79ef\u5206\u4e0a\u4f20",
			"\u64cd\u4f5c\u8bf4\u660e", "\u6e38\u620f\u8bbe\u7f6e", "\u5b89\u5168\u64a4\u79bb" };
	private int dialogX = 70;
	private int dialogY = 100;
	private int dialogWidth = 100;
	private int dialogHeight = 120;
	private int labelWidth = 46;
	private int labelHeight = 15;
	/**
	 * Gives the four label-panel corners for the tutorial overlay, matched by index with
	 * ICON_POSITIONS and with the four strips of the tutorial images.
	 */
	private static final short[][] LABEL_POSITIONS = { { 101, 33 }, { 34, 172 }, { 44, 264 }, { 123, 290 } };
	private static final short[][] ICON_POSITIONS = { { 118, 20 }, { 21, 169 }, { 39, 278 }, { 167, 295 } };
	/**
	 * Holds the face and shadow colours passed together to TextUtil.drawShadowText on the exit
	 * screens.
	 */
	private static final int[] TEXT_COLORS = { 15654246, 11171618 };
	/**
	 * Together with the next three fields, sets the briefing text panel; its top edge is placed
	 * below the map image at mapImages[0].getHeight() + textBoxOffsetY.
	 */
	private int textBoxX = 14;
	private int textBoxOffsetY = 39;
	private int textBoxWidth = 208;
	private int textBoxHeight = 127;
	private int softKeyMargin = 6;

	/**
	 * Draws the pause overlay for the current pauseState: 0 is the item list, 3 is the tutorial, 4
	 * is the music toggle and 5 is the exit prompt; 1 and any other value draw nothing.
	 */
	private void drawPauseMenu(Graphics graphics) {
		switch (pauseState) {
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
				// Repaints the chosen item over its dimmer copy; pauseIndex must be between 1 and
				// PAUSE_ITEMS.length, or the index falls outside the array.
				graphics.drawString(PAUSE_ITEMS[pauseIndex - 1],
						0 + dialogX + (dialogWidth - TextUtil.font.stringWidth(PAUSE_ITEMS[pauseIndex - 1]) >> 1),
						0 + dialogY + 10 + 20 * (pauseIndex - 1), 20);
				return;
			case 1:
				return;
			case 3:
				for (int i = 0; i < 4; i++) {
					// Cuts tutorialImages[8] into four equal horizontal strips and draws strip i
					// at icon position i; tutorialImages[7] is sliced the same way for the labels,
					// inset 3 by 2 pixels inside each panel.
					drawRegion(graphics, tutorialImages[8], 0 + ICON_POSITIONS[i][0], 0 + ICON_POSITIONS[i][1], 0,
							i * (tutorialImages[8].getHeight() >> 2), tutorialImages[8].getWidth(),
							tutorialImages[8].getHeight() >> 2);
					drawPanel(graphics, 0 + LABEL_POSITIONS[i][0], 0 + LABEL_POSITIONS[i][1], labelWidth, labelHeight,
							2441285, 4882827);
					drawRegion(graphics, tutorialImages[7], 0 + LABEL_POSITIONS[i][0] + 3,
							0 + LABEL_POSITIONS[i][1] + 2, 0, i * (tutorialImages[7].getHeight() >> 2),
							tutorialImages[7].getWidth(), tutorialImages[7].getHeight() >> 2);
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
				// musicSelection 0 highlights the first option, and any other value highlights the
				// second, which is drawn again in white over the plain copy.
				if (musicSelection == 0) {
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
	private void drawLoading(Graphics graphics) {
		Graphics target = graphics;
		GameCanvas self = this;
		drawBackground(target, 0);
		target.setColor(2630173);
		// Draws the lines at offsets -3, -1, 1 and 3 in one colour, then the next loop draws -2, 0
		// and 2 in another, so a seven-line band alternates between two shades.
		for (int offset = -3; offset <= 3; offset += 2) {
			target.drawLine(0, (screenHeight >> 1) + offset, screenWidth, (screenHeight >> 1) + offset);
		}
		target.setColor(3878952);
		for (int offset = -2; offset <= 2; offset += 2) {
			target.drawLine(0, (screenHeight >> 1) + offset, screenWidth, (screenHeight >> 1) + offset);
		}
		byte progress = this.loadProgress;
		int barY = screenHeight - 50;
		int barWidth = screenWidth - 40;
		int border = 3;
		int width = barWidth;
		int y = barY;
		int left = 20;
		byte percentStep = progress;
		int barColor = 9204786;
		int frameColor = 4337419;
		Graphics barGraphics = graphics;
		graphics.setColor(4337419);
		// Draws the frame 2 pixels outside the 3-pixel fill on every side: it starts at x = 18
		// against the fill's 20 and is width + 4 wide.
		barGraphics.drawRect(18, y - 2, width + 4, 6);
		barGraphics.setColor(9204786);
		barGraphics.setFont(TextUtil.font);
		// progress is stored in steps of four percent
		barGraphics.drawString(String.valueOf(percentStep << 2).concat(" % "), 20 + (width >> 1), y, 33);
		// Scales the fill to the percentage; on a 240-pixel screen the bar is 200 wide, so
		// progress 10 gives 40% and 200 * 40 / 100 = 80 pixels.
		barGraphics.fillRect(20, y, width * (percentStep << 2) / 100, 3);
	}

	private void drawScreen(Graphics graphics) {
		switch (mode) {
			case 0:
				switch (menuPhase) {
					case 0:
						// Phase 0 draws every row unselected; phase 1 draws the same rows and then
						// overdraws the selected one with the highlight images 3 and 5.
						graphics.drawImage(menuImages[0], 0, 0, 20);
						for (int i = 0; i < menuItemX.length; i++) {
							graphics.drawImage(menuImages[2], menuItemX[i], menuTop + i * 20, 17);
							// Limits drawing to one strip's height, then shifts the label image up
							// by i strips so that only strip i shows in row i; the clip is reset
							// right after so the next row is not cut.
							graphics.setClip(menuItemX[i] - 50, menuTop + i * 20 + 2, menuImages[2].getWidth(),
									menuImages[4].getHeight() / menuItemStates.length);
							graphics.drawImage(menuImages[4], menuItemX[i],
									menuTop + i * 20 - i * (menuImages[4].getHeight() / menuItemStates.length) + 2, 17);
							graphics.setClip(0, 0, screenWidth, screenHeight);
						}
						return;
					case 1:
						graphics.drawImage(menuImages[0], 0, 0, 20);
						for (int i = 0; i < menuItemX.length; i++) {
							graphics.drawImage(menuImages[2], menuItemX[i], menuTop + i * 20, 17);
							graphics.setClip(menuItemX[i] - 50, menuTop + i * 20 + 2, menuImages[2].getWidth(),
									menuImages[4].getHeight() / menuItemStates.length);
							graphics.drawImage(menuImages[4], menuItemX[i],
									menuTop + i * 20 - i * (menuImages[4].getHeight() / menuItemStates.length) + 2, 17);
							graphics.setClip(0, 0, screenWidth, screenHeight);
						}
						// highlighted entry
						graphics.drawImage(menuImages[3], screenWidth >> 1, menuTop + 20 * (menuIndex - 1), 17);
						// Uses the same strip arithmetic with menuIndex - 1, so menuIndex must be
						// between 1 and the number of labels.
						graphics.setClip(menuItemX[menuIndex - 1] - 50, menuTop + 20 * (menuIndex - 1) + 2,
								menuImages[3].getWidth(), menuImages[5].getHeight() / menuItemStates.length);
						graphics.drawImage(menuImages[5], menuItemX[menuIndex - 1],
								menuTop + 20 * (menuIndex - 1)
										- (menuIndex - 1) * (menuImages[5].getHeight() / menuItemStates.length) + 2,
								17);
						graphics.setClip(0, 0, screenWidth, screenHeight);
						break;
					default:
						break;
				}
				return;
			case 1:
				// While the overlay flag is set, only the overlay for overlayFrame is drawn and
				// the briefing is skipped.
				if (showingOverlay) {
					drawOverlay(graphics, overlayFrame);
					return;
				}
				drawBackground(graphics, 0);
				drawStatusBar(graphics);
				drawFrame(graphics);
				drawPanel(graphics, 0 + textBoxX, 0 + mapImages[0].getHeight() + textBoxOffsetY, textBoxWidth,
						textBoxHeight, 2441285, 4882827);
				graphics.drawImage(mapImages[0], mapX, mapY, 20);
				graphics.setColor(16711680);
				// markers blink every other frame
				if (frameCount % 2 == 0) {
					for (int i = 0; i < MAP_MARKERS.length; i++) {
						graphics.fillRect(mapX + MAP_MARKERS[i][0], mapY + MAP_MARKERS[i][1], 4, 4);
					}
				}
				// Clips to the map inset by 3 pixels on each side, so the four 300-pixel arms from
				// the crosshair point stay inside the map instead of crossing the whole screen.
				graphics.setClip(mapX + 3, mapY + 3, mapImages[0].getWidth() - 6, mapImages[0].getHeight() - 6);
				graphics.setColor(6422500);
				graphics.drawLine(mapX + crosshairX, mapY + crosshairY, mapX + crosshairX - 300, mapY + crosshairY);
				graphics.drawLine(mapX + crosshairX, mapY + crosshairY, mapX + crosshairX + 300, mapY + crosshairY);
				graphics.drawLine(mapX + crosshairX, mapY + crosshairY, mapX + crosshairX, mapY + crosshairY - 300);
				graphics.drawLine(mapX + crosshairX, mapY + crosshairY, mapX + crosshairX, mapY + crosshairY + 300);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				// When the text is hidden, only the map, panel and crosshair are drawn and control
				// reaches the final break.
				if (!textHidden) {
					if (!briefingComplete) {
						graphics.setFont(TextUtil.font);
						graphics.setClip(0 + textBoxX, 0 + mapImages[0].getHeight() + textBoxOffsetY, textBoxWidth,
								visibleLines * TextUtil.lineHeight + 1);
						// Before the briefing is complete, drawTypedText reveals text up to
						// typedChars and typedLine; textScrollY shifts everything vertically
						// inside the clipped window.
						drawTypedText(graphics, briefingLines, 7653880, 0 + textBoxX + 4,
								0 + mapImages[0].getHeight() + textBoxOffsetY + 2 + textScrollY, typedChars, typedLine);
						graphics.setClip(0, 0, screenWidth, screenHeight);
						return;
					}
					graphics.setColor(7653880);
					graphics.setClip(0 + textBoxX, 0 + mapImages[0].getHeight() + textBoxOffsetY, textBoxWidth,
							visibleLines * TextUtil.lineHeight + 1);
					// After completion, every line from 0 to typedLine is drawn in full, so
					// typedLine must stay below briefingLines.length.
					for (int i = 0; i <= typedLine; i++) {
						graphics.drawString(briefingLines[i], 0 + textBoxX + 4,
								0 + mapImages[0].getHeight() + textBoxOffsetY + textScrollY + TextUtil.lineHeight * i, 20);
					}
					graphics.setClip(0, 0, screenWidth, screenHeight);
					// The arrow flags are read here, not computed; they must be kept in step with
					// textScrollY by the code that scrolls.
					if (canScrollDown) {
						drawDownArrow(graphics, 4491400, 5609881, 0 + (screenWidth >> 1),
								0 + mapImages[0].getHeight() + textBoxOffsetY + textBoxHeight + 8, 4);
					}
					if (canScrollUp) {
						drawUpArrow(graphics, 4491400, 5609881, 0 + (screenWidth >> 1),
								0 + mapImages[0].getHeight() + textBoxOffsetY - 6, 5);
					}
					graphics.setFont(TextUtil.font);
					graphics.setColor(6728413);
					// Draws the left soft-key label with anchor 20, top-left, just above the
					// bottom margin.
					graphics.drawString("\u8fdb\u5165", 0 + softKeyMargin + 2,
							screenHeight - softKeyMargin - TextUtil.font.getHeight(), 20);
					return;
				}
				break;
			case 2:
				return;
			case 5:
				// Until allTasksDone is set, this screen shows only a centred notice and a
				// right-aligned soft-key label.
				if (!allTasksDone) {
					drawBackground(graphics, 0);
					drawFrame(graphics);
					TextUtil.drawShadowText(graphics, 15654246, 11171618,
							"\u5b8c\u6210\u5168\u90e8\u4efb\u52a1\u624d\u53ef\u5f00\u542f\uff01",
							screenWidth - TextUtil.font.stringWidth("\u5b8c\u6210\u5168\u90e8\u4efb\u52a1\u624d\u53ef\u5f00\u542f\uff01")
									>> 1,
							0 + (screenHeight >> 1), 36);
					graphics.setColor(6728413);
					graphics.drawString("\u8fd4\u56de", screenWidth - 10 - TextUtil.font.stringWidth("\u8fd4\u56de"),
							screenHeight - 7 - TextUtil.font.getHeight(), 20);
					return;
				}
				if (showingOverlay) {
					drawOverlay(graphics, overlayFrame);
					return;
				}
				drawBackground(graphics, 0);
				drawStatusBar(graphics);
				drawFrame(graphics);
				// Repeats the briefing layout with literal numbers equal to the textBox fields
				// (14, 39, 208, 127). The text window sits at x 16 and y + 42 with six lines, and
				// typing uses challengeTypedChars, so changing those fields leaves this screen
				// unchanged.
				drawPanel(graphics, 14, 0 + mapImages[0].getHeight() + 39, 208, 127, 2441285, 4882827);
				graphics.drawImage(mapImages[0], mapX, mapY, 20);
				graphics.setColor(16711680);
				// Same blinking markers as the first briefing, but no crosshair is drawn on this
				// map.
				if (frameCount % 2 == 0) {
					for (int i = 0; i < MAP_MARKERS.length; i++) {
						graphics.fillRect(mapX + MAP_MARKERS[i][0], mapY + MAP_MARKERS[i][1], 4, 4);
					}
				}
				graphics.setClip(0, 0, screenWidth, screenHeight);
				if (!textHidden) {
					if (!briefingComplete) {
						graphics.setFont(TextUtil.font);
						graphics.setClip(16, 0 + mapImages[0].getHeight() + 42, 208, 6 * TextUtil.lineHeight + 1);
						drawTypedText(graphics, briefingLines, 7653880, 18,
								0 + mapImages[0].getHeight() + 42 + textScrollY, challengeTypedChars, typedLine);
						graphics.setClip(0, 0, screenWidth, screenHeight);
						return;
					}
					graphics.setColor(7653880);
					graphics.setClip(16, 0 + mapImages[0].getHeight() + 42, 208, 6 * TextUtil.lineHeight + 1);
					for (int i = 0; i <= typedLine; i++) {
						graphics.drawString(briefingLines[i], 18,
								0 + mapImages[0].getHeight() + 42 + textScrollY + TextUtil.lineHeight * i, 20);
					}
					graphics.setClip(0, 0, screenWidth, screenHeight);
					if (canScrollDown) {
						drawDownArrow(graphics, 4491400, 5609881, 0 + (screenWidth >> 1), 0 + screenHeight - 20, 4);
					}
					if (canScrollUp) {
						drawUpArrow(graphics, 4491400, 5609881, 0 + (screenWidth >> 1),
								0 + mapImages[0].getHeight() + 32, 5);
					}
					graphics.setFont(TextUtil.font);
					graphics.setColor(6728413);
					graphics.drawString("\u8fdb\u5165", 10, screenHeight - 7 - TextUtil.font.getHeight(), 20);
					return;
				}
				break;
			case 6:
				drawBackground(graphics, 0);
				drawFrame(graphics);
				graphics.setFont(TextUtil.font);
				graphics.setColor(6728413);
				// Clips the help text to the band from y 20 to 40 pixels above the bottom, so
				// lines moved by helpScrollY disappear under the arrows and soft-key labels.
				graphics.setClip(0, 20, screenWidth, screenHeight - 60);
				// helpPageIndex must be between 0 and 3 and must point at a filled page, because
				// helpPages has four slots and the lines are read straight from the chosen one.
				for (int i = 0; i < helpPages[helpPageIndex].length; i++) {
					graphics.drawString(helpPages[helpPageIndex][i], 10, helpScrollY + 20 + i * 20, 20);
				}
				graphics.setClip(0, 0, screenWidth, screenHeight);
				if (helpCanScrollUp) {
					drawUpArrow(graphics, 4491400, 5609881, 0 + (screenWidth >> 1), 10, 5);
				}
				if (helpCanScrollDown) {
					drawDownArrow(graphics, 4491400, 5609881, 0 + (screenWidth >> 1), 0 + screenHeight - 10, 4);
				}
				graphics.setColor(6728413);
				graphics.drawString("\u7ffb\u9875", 10, screenHeight - 7 - TextUtil.font.getHeight(), 20);
				graphics.drawString("\u8fd4\u56de", screenWidth - 10 - TextUtil.font.stringWidth("\u8fd4\u56de"),
						screenHeight - 7 - TextUtil.font.getHeight(), 20);
				return;
			case 7:
				drawBackground(graphics, 0);
				drawFrame(graphics);
				graphics.setFont(TextUtil.font);
				graphics.setColor(6728413);
				graphics.drawString("\u8363\u8a89\u699c", screenWidth >> 1, 20, 17);
				// Prints the five score entries on rows 20 pixels apart, from y 60 to y 140.
				graphics.drawString(new StringBuffer().append("\u7b2c\u4e00\u540d\uff1a").append(score[0]).toString(),
						10, 60, 20);
				graphics.drawString(new StringBuffer().append("\u7b2c\u4e8c\u540d\uff1a").append(score[1]).toString(),
						10, 80, 20);
				graphics.drawString(new StringBuffer().append("\u7b2c\u4e09\u540d\uff1a").append(score[2]).toString(),
						10, 100, 20);
				graphics.drawString(new StringBuffer().append("\u7b2c\u56db\u540d\uff1a").append(score[3]).toString(),
						10, 120, 20);
				graphics.drawString(new StringBuffer().append("\u7b2c\u4e94\u540d\uff1a").append(score[4]).toString(),
						10, 140, 20);
				graphics.drawString("\u8fd4\u56de", screenWidth - 10 - TextUtil.font.stringWidth("\u8fd4\u56de"),
						screenHeight - 7 - TextUtil.font.getHeight(), 20);
				return;
			case 8:
				drawBackground(graphics, 0);
				drawFrame(graphics);
				graphics.setFont(TextUtil.font);
				// Centres the prompt at an eighth of the screen height; the two options sit 30
				// pixels lower at the quarter and three-quarter points of the remaining width.
				TextUtil.drawShadowText(graphics, 15654246, 11171618, "\u662f \u5426 \u5f00 \u542f \u97f3 \u4e50 \uff1f",
						screenWidth - TextUtil.font.stringWidth("\u662f \u5426 \u5f00 \u542f \u97f3 \u4e50 \uff1f") >> 1,
						0 + (screenHeight >> 3), 36);
				TextUtil.drawShadowText(graphics, 15654246, 11171618, "\u5f00 \u542f",
						screenWidth - TextUtil.font.stringWidth("\u5f00 \u542f") >> 2, 0 + (screenHeight >> 3) + 30, 36);
				TextUtil.drawShadowText(graphics, 15654246, 11171618, "\u5173 \u95ed",
						(screenWidth - TextUtil.font.stringWidth("\u5173 \u95ed") >> 2) * 3, 0 + (screenHeight >> 3) + 30,
						36);
				// Redraws the chosen option with a different second colour, so the selection
				// depends on musicSelection being 0 or not.
				if (musicSelection == 0) {
					TextUtil.drawShadowText(graphics, 15654246, 16711680, "\u5f00 \u542f",
							screenWidth - TextUtil.font.stringWidth("\u5f00 \u542f") >> 2, 0 + (screenHeight >> 3) + 30,
							36);
				} else {
					TextUtil.drawShadowText(graphics, 15654246, 16711680, "\u5173 \u95ed",
							(screenWidth - TextUtil.font.stringWidth("\u5173 \u95ed") >> 2) * 3,
							0 + (screenHeight >> 3) + 30, 36);
				}
				graphics.setColor(6728413);
				graphics.drawString("\u786e\u5b9a", 10, screenHeight - 7 - TextUtil.font.getHeight(), 20);
				graphics.drawString("\u8fd4\u56de", 0 + screenWidth - 10 - TextUtil.font.stringWidth("\u8fd4\u56de"),
						screenHeight - 7 - TextUtil.font.getHeight(), 20);
				return;
			case 10:
				// exitStep 0 asks the question and exitStep 1 shows exitImages[0]; any other step
				// draws nothing.
				switch (exitStep) {
					case 0:
						drawBackground(graphics, 0);
						TextUtil.drawShadowText(graphics, TEXT_COLORS[0], TEXT_COLORS[1], "\u662f\u5426\u9000\u51fa\uff1f",
								0 + (screenWidth - TextUtil.font.stringWidth("\u662f\u5426\u9000\u51fa\uff1f") >> 1),
								0 + (screenHeight >> 1), 20);
						TextUtil.drawShadowText(graphics, TEXT_COLORS[0], TEXT_COLORS[1], "\u662f", 5,
								0 + screenHeight - 5, 36);
						// Anchor 40, bottom-right, at x = screenWidth right-aligns this label
						// against the screen edge, and anchor 36 places the left label's
						// bottom-left corner at x 5.
						TextUtil.drawShadowText(graphics, TEXT_COLORS[0], TEXT_COLORS[1], "\u5426", 0 + screenWidth,
								0 + screenHeight - 5, 40);
						return;
					case 1:
						drawBackground(graphics, 0);
						graphics.drawImage(exitImages[0], 0 + (screenWidth >> 1), 0 + (screenHeight >> 3), 17);
						TextUtil.drawShadowText(graphics, TEXT_COLORS[0], TEXT_COLORS[1], "\u786e\u8ba4", 5,
								0 + screenHeight - 5, 36);
						TextUtil.drawShadowText(graphics, TEXT_COLORS[0], TEXT_COLORS[1], "\u9000\u51fa", 0 + screenWidth,
								0 + screenHeight - 5, 40);
						return;
					default:
						return;
				}
			default:
				break;
		}
	}
}
