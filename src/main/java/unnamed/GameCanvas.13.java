/*
 * Draws the game's screens onto an MIDP canvas: a letterboxed intro playfield with two background
 * strips, sprites and a dialogue box, a depth-sorted level view, a vertical gauge, a falling HUD
 * sprite and a failure screen. The paint methods read state kept in fields, such as the bar
 * heights scrollX and scrollY, the dialogue rows and typing position, the background offsets,
 * introStep and the static screen size, so that state must be set before they run. Small static
 * helpers for bars, boxes, frames and typed text are shared by the larger paint methods. drawMap
 * rebuilds and sorts the scene's draw-order table on every call before calling the scene's layer
 * drawers.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    private Engine.Core engine;
    private boolean confirmed = false;

    /**
     * Height in pixels of the black top bar on the playfield, and of both bars on the failure
     * screen.
     */
    private int scrollX;
    /**
     * Height of the bottom bar; the dialogue box is placed relative to that bar's top edge,
     * screenHeight - scrollY.
     */
    private int scrollY;

    /**
     * Two background strips: index 0 is drawn at y 36 and index 1 is stacked directly below it.
     */
    private Image[] backgroundImages2;
    /**
     * Spawn area for the falling sprite: its x range starts at posX, and a fall ends once its y
     * reaches height.
     */
    private Bounds hud;

    /**
     * Read by animateFallingSprite, which spawns a fall only while this is a multiple of 100;
     * nothing here advances it.
     */
    private static int animCounter;
    private static int screenWidth;
    private static int screenHeight;

    /**
     * Dialogue text, one string per rendered row.
     */
    private String[] lines;
    /**
     * Index of the row being typed or, in multiLine mode, of the last row drawn.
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

    private Image[] hudImages;

    /**
     * True while a falling sprite is in flight; while it is set, no new one spawns.
     */
    private boolean fallActive;
    private int fallX;
    /**
     * Current y of the falling sprite, starting at 0 on spawn.
     */
    private int cursorX;
    /**
     * Per-call x step, always -2 times cursorZ, so the sprite drifts left as it falls.
     */
    private int cursorY;
    /**
     * Per-call y step, chosen at spawn.
     */
    private int cursorZ;

    private static boolean soundEnabled3 = true;
    private static boolean vibrationEnabled = true;
    /**
     * Image copied to the screen as the failure screen's backdrop.
     */
    private Image backBuffer;

    public byte direction;

    public byte mode;

    private static int frameCounter2 = 0;
    private static int tickCounter = 0;

    /**
     * Selects what paintPlayfield draws: 0 only background and bars, 1 three sprites, 2 and 3
     * sprites plus the dialogue box, 4 the full cast with boss and enemies.
     */
    private byte introStep;

    private Creature playerSprite;

    private Creature boat1;
    private Creature coinSprite;
    private Creature bossSprite;
    private Creature[] enemies;

    /**
     * Scene drawn by drawMap; its drawOrder table is rewritten on every call.
     */
    private LevelScene collisionMap;

    private Image[] panelImages;
    /**
     * When set, the triangle from drawShadedTriangleDown is drawn just above the dialogue box.
     */
    private boolean atStart2;
    /**
     * When set, the triangle from drawShadedTriangleUp is drawn just below the dialogue box.
     */
    private boolean atEnd2;

    /**
     * x offsets of the two copies of the first background strip.
     */
    private int bgX1;
    private int bgX2;
    /**
     * Despite the letter Y, these are the x offsets of the two copies of the second strip.
     */
    private int bgY1;
    private int bgY2;

    /**
     * Dialogue box geometry: barHeight is used as the box's left x, barWidth as its gap below the
     * bottom bar's top edge, and buttonWidth and buttonHeight as its size.
     */
    private int barHeight = 14;

    private int barWidth = 10;

    private int buttonWidth = 208;

    private int buttonHeight = 48;

    private int counter2;

    /**
     * Chooses between typing out the current row (false) and showing all rows with scroll hints
     * and a prompt (true).
     */
    private boolean multiLine;

    /**
     * Paint order is a black clear, the background, the bars, then the sprites for introStep.
     * Because the bars come after the background they cover it, and sprites drawn later appear on
     * top of the bars.
     */
    private void paintPlayfield(Graphics graphics) {
        clearScreen(graphics, 0);

        // The first strip is drawn twice, at bgX1 and at bgX2, with its top 36 px down.
        graphics.drawImage(backgroundImages2[0], 0 + bgX1, 36, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(backgroundImages2[0], 0 + bgX2, 36, Graphics.LEFT | Graphics.TOP);

        // The second strip's top is 36 plus the first strip's height; the height is read again
        // before the second copy, and both reads give the same y.
        int row1 = backgroundImages2[0].getHeight();
        graphics.drawImage(backgroundImages2[1], 0 + bgY1, row1 + 36, Graphics.LEFT | Graphics.TOP);
        row1 = backgroundImages2[0].getHeight();
        graphics.drawImage(backgroundImages2[1], 0 + bgY2, row1 + 36, Graphics.LEFT | Graphics.TOP);

        // letterbox bars: the top bar is scrollX high, the bottom bar scrollY high
        int top = scrollX;
        int bottom = this.scrollY;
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
                playerSprite.draw(graphics, playerSprite.getOffsetX(), playerSprite.getOffsetY());
                coinSprite.draw(graphics, coinSprite.getOffsetX(), coinSprite.getOffsetY());
                boat1.draw(graphics, boat1.getOffsetX(), boat1.getOffsetY());
                break;
            case 2:
                playerSprite.draw(graphics, playerSprite.getOffsetX(), playerSprite.getOffsetY());
                coinSprite.draw(graphics, coinSprite.getOffsetX(), coinSprite.getOffsetY());
                boat1.draw(graphics, boat1.getOffsetX(), boat1.getOffsetY());

                // The box top is barWidth below the bottom bar's top edge. For example,
                // screenHeight 320 and scrollY 60 give y 270, with x 14 and a size of 208 by 48.
                drawBorderedBox(graphics, 0 + barHeight, screenHeight - this.scrollY + barWidth, buttonWidth, buttonHeight, 2441285, 4882827);

                if (multiLine == false) {
                    graphics.setFont(TextRenderer.font);
                    // Clips to two text rows plus one pixel, so only two rows show while
                    // lineOffset moves them; the full-screen clip is restored right after.
                    graphics.setClip(0 + barHeight, screenHeight - this.scrollY + barWidth + 1, buttonWidth, 2 * TextRenderer.fontSize + 1);
                    // Typewriter mode draws the rows before lastLine in full, then charIndex
                    // characters of lastLine followed by a caret.
                    drawTextLines(graphics, lines, 7653880, 0 + barHeight + 4, screenHeight - this.scrollY + barWidth + 2 + lineOffset, charIndex, lastLine);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                } else {
                    graphics.setColor(7653880);
                    graphics.setClip(0 + barHeight, screenHeight - this.scrollY + barWidth + 1, buttonWidth, 2 * TextRenderer.fontSize + 1);

                    // Every row up to lastLine is drawn, and rows that lineOffset pushes outside
                    // the clip are cut off.
                    for (int i = 0; i <= lastLine; ++i) {
                        graphics.drawString(lines[i], 0 + barHeight + 4, screenHeight - this.scrollY + barWidth + 2 + lineOffset + TextRenderer.fontSize * i, Graphics.LEFT | Graphics.TOP);
                    }

                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    // Both hint triangles are centred horizontally: the one from
                    // drawShadedTriangleUp sits 7 px below the box's bottom edge, and the one from
                    // drawShadedTriangleDown 6 px above its top edge.
                    if (atEnd2) {
                        drawShadedTriangleUp(graphics, 4491400, 5609881,
                                0 + (screenWidth >> 1), screenHeight - this.scrollY + barWidth + buttonHeight + 7, 4);
                    }

                    if (atStart2) {
                        drawShadedTriangleDown(graphics, 4491400, 5609881,
                                0 + (screenWidth >> 1), screenHeight - this.scrollY + barWidth - 6, 5);
                    }

                    graphics.setFont(TextRenderer.font);
                    graphics.setColor(6728413);
                    // Fixed prompt in the bottom-left corner, top-anchored one font height above
                    // the screen bottom.
                    graphics.drawString("\u7ee7\u7eed", 2, screenHeight - TextRenderer.font.getHeight(), Graphics.LEFT | Graphics.TOP);
                }
                break;
            // Draws exactly what case 2 draws.
            case 3:
                playerSprite.draw(graphics, playerSprite.getOffsetX(), playerSprite.getOffsetY());
                coinSprite.draw(graphics, coinSprite.getOffsetX(), coinSprite.getOffsetY());
                boat1.draw(graphics, boat1.getOffsetX(), boat1.getOffsetY());

                drawBorderedBox(graphics, 0 + barHeight, screenHeight - this.scrollY + barWidth, buttonWidth, buttonHeight, 2441285, 4882827);
                if (multiLine == false) {
                    graphics.setFont(TextRenderer.font);
                    graphics.setClip(0 + barHeight, screenHeight - this.scrollY + barWidth + 1, buttonWidth, 2 * TextRenderer.fontSize + 1);
                    drawTextLines(graphics, lines, 7653880, 0 + barHeight + 4, screenHeight - this.scrollY + barWidth + 2 + lineOffset, charIndex, lastLine);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                } else {
                    graphics.setColor(7653880);
                    graphics.setClip(0 + barHeight, screenHeight - this.scrollY + barWidth + 1, buttonWidth, 2 * TextRenderer.fontSize + 1);

                    for (int i = 0; i <= lastLine; ++i) {
                        graphics.drawString(lines[i], 0 + barHeight + 4, screenHeight - this.scrollY + barWidth + 2 + lineOffset + TextRenderer.fontSize * i, Graphics.LEFT | Graphics.TOP);
                    }

                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    if (this.atEnd2) {
                        drawShadedTriangleUp(graphics, 4491400, 5609881,
                                0 + (screenWidth >> 1), screenHeight - this.scrollY + barWidth + buttonHeight + 7, 4);
                    }

                    if (this.atStart2) {
                        drawShadedTriangleDown(graphics, 4491400, 5609881,
                                0 + (screenWidth >> 1), screenHeight - this.scrollY + barWidth - 6, 5);
                    }

                    graphics.setFont(TextRenderer.font);
                    graphics.setColor(6728413);
                    graphics.drawString("\u7ee7\u7eed", 2, screenHeight - TextRenderer.font.getHeight(), Graphics.LEFT | Graphics.TOP);
                }
                break;
            // The boss and enemies replace the dialogue here, and boat1 appears only while its
            // invincible flag is set.
            case 4:
                playerSprite.draw(graphics, playerSprite.getOffsetX(), playerSprite.getOffsetY());
                coinSprite.draw(graphics, coinSprite.getOffsetX(), coinSprite.getOffsetY());
                bossSprite.draw(graphics, bossSprite.getOffsetX(), bossSprite.getOffsetY());

                if (boat1.invincible) {
                    boat1.draw(graphics, boat1.getOffsetX(), boat1.getOffsetY());
                }

                // Sets every enemy's invincible flag on each paint before drawing it, so painting
                // this step changes enemy state.
                for (int i = 0; i < enemies.length; ++i) {
                    enemies[i].invincible = true;
                    enemies[i].draw(graphics, enemies[i].getOffsetX(), enemies[i].getOffsetY());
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
     * Rows 0 to limit-1 are drawn in full. Then the first textSize characters of row limit are
     * drawn one at a time on a fixed cjkCharWidth grid, so a partly typed row never reflows. If
     * textSize exceeds lines[limit].length(), substring throws StringIndexOutOfBoundsException.
     */
    private static void drawTextLines(Graphics graphics, String[] lines, int color, int x, int y, int textSize, int limit) {
        graphics.setColor(7653880);

        for (int i = 0; i < limit; ++i) {
            graphics.drawString(lines[i], x, y + TextRenderer.fontSize * i, Graphics.LEFT | Graphics.TOP);
        }

        for (int i = 0; i < textSize; ++i) {
            graphics.drawString(lines[limit].substring(i, i + 1), i * TextRenderer.cjkCharWidth + x, y + limit * TextRenderer.fontSize, Graphics.LEFT | Graphics.TOP);
        }

        // The caret is a bar 3 px wide, 4 px after the last typed character and inset 2 px at top
        // and bottom. For example, textSize 3 with a character width of 12 puts it at x + 40.
        graphics.fillRect(textSize * TextRenderer.cjkCharWidth + x + 4, y + limit * TextRenderer.fontSize + 2, 3, TextRenderer.fontSize - 4);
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
    private static void drawBorderedBox(Graphics graphics, int x, int y, int width, int height, int fillColor, int borderColor) {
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
     * collected projectiles. It then builds and sorts a draw order by y for the scene's layer
     * drawers, and ends with a black outline around the viewport.
     */
    private void drawMap(Graphics graphics) {
        clearScreen(graphics, 0xFFFFFF);

        LevelScene scene = this.collisionMap;
        graphics.setColor(0xFF, 0xFF, 0xCE);
        graphics.fillRect(scene.viewport.offsetX, scene.viewport.offsetY, scene.viewport.width, scene.viewport.height);

        for (int i = 0; i < scene.level.decorations.length; i++) {
            // Decoration rows are {image index, x, y, transform}. A row is drawn when its world
            // position lies inside the viewport, with the range extended up and left by
            // level.offsetY and level.offsetX, so a decoration starting just off the top or left
            // still shows.
            if (scene.level.decorations[i][2] >= scene.viewport.posY - scene.level.offsetY && scene.level.decorations[i][2] <= scene.viewport.posY + scene.viewport.height
                    && scene.level.decorations[i][1] >= scene.viewport.posX - scene.level.offsetX && scene.level.decorations[i][1] <= scene.viewport.posX + scene.viewport.width) {
                // Transforms use the MIDP Sprite constants: 1 draws with TRANS_MIRROR, 2 with
                // TRANS_MIRROR_ROT180, which is a vertical flip, and 3 with TRANS_ROT180; any
                // other value skips the row.
                switch (scene.level.decorations[i][3]) {
                    case 0:
                        graphics.drawImage(scene.level.decorationImages[scene.level.decorations[i][0]], scene.level.decorations[i][1] - scene.viewport.posX,
                                scene.level.decorations[i][2] - scene.viewport.posY, 0);
                        break;
                    case 1:
                        graphics.drawRegion(scene.level.decorationImages[scene.level.decorations[i][0]], 0, 0,
                                scene.level.decorationImages[scene.level.decorations[i][0]].getWidth(),
                                scene.level.decorationImages[scene.level.decorations[i][0]].getHeight(),
                                2, scene.level.decorations[i][1] - scene.viewport.posX, scene.level.decorations[i][2] - scene.viewport.posY, 0);
                        break;
                    case 2:
                        graphics.drawRegion(scene.level.decorationImages[scene.level.decorations[i][0]], 0, 0,
                                scene.level.decorationImages[scene.level.decorations[i][0]].getWidth(),
                                scene.level.decorationImages[scene.level.decorations[i][0]].getHeight(),
                                1, scene.level.decorations[i][1] - scene.viewport.posX, scene.level.decorations[i][2] - scene.viewport.posY, 0);
                        break;
                    case 3:
                        graphics.drawRegion(scene.level.decorationImages[scene.level.decorations[i][0]], 0, 0,
                                scene.level.decorationImages[scene.level.decorations[i][0]].getWidth(),
                                scene.level.decorationImages[scene.level.decorations[i][0]].getHeight(),
                                3, scene.level.decorations[i][1] - scene.viewport.posX, scene.level.decorations[i][2] - scene.viewport.posY, 0);
                        break;
                    default:
                        break;
                }
            }
        }

        // Marker rows are {kind, x, y}. Kind 1 draws markerImages[0] at its point, and kind 2
        // draws markerImages[1] shifted 30 px right and 22 px down; other kinds draw nothing.
        // Markers are not culled.
        for (int i = 0; i < scene.level.markers.length; i++) {
            switch (scene.level.markers[i][0]) {
                case 1:
                    graphics.drawImage(scene.level.markerImages[0], scene.level.markers[i][1] - scene.viewport.posX,
                            scene.level.markers[i][2] - scene.viewport.posY, Graphics.LEFT | Graphics.TOP);
                    break;
                case 2:
                    graphics.drawImage(scene.level.markerImages[1], scene.level.markers[i][1] + 30 - scene.viewport.posX,
                            scene.level.markers[i][2] + 22 - scene.viewport.posY, Graphics.LEFT | Graphics.TOP);
                    break;
                default:
                    break;
            }
        }

        for (int i = 0; i < scene.projectiles.length; i++) {
            // Only projectiles whose collected flag is true are drawn.
            if (scene.projectiles[i].collected) {
                scene.projectiles[i].draw(graphics, scene.projectiles[i].getOffsetX() - scene.viewport.posX, scene.projectiles[i].getOffsetY() - scene.viewport.posY);
            }
        }

        // draw order rows: {kind, index, sort key (y)}
        for (int i = 0; i < scene.level.sprites.length; i++) {
            scene.drawOrder[i][0] = 0;
            scene.drawOrder[i][1] = i;
            // A level sprite's key is its y plus its image height, which is its bottom edge.
            scene.drawOrder[i][2] = scene.level.sprites[i][2] + scene.level.decorationImages[scene.level.sprites[i][0]].getHeight();
        }

        int actor = 0;
        // Actor rows follow the level sprite rows, so slot minus the sprite count is the actor
        // index.
        for (int slot = scene.level.sprites.length; slot < scene.level.sprites.length + scene.actors.length; slot++) {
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
        for (int slot = scene.level.sprites.length + scene.actors.length; slot < scene.level.sprites.length + scene.actors.length + scene.enemies.length; slot++) {
            scene.drawOrder[slot][0] = 2;
            scene.drawOrder[slot][1] = enemy;
            scene.drawOrder[slot][2] = scene.enemies[enemy].getOffsetY();
            enemy++;
        }

        // One row of kind 3 is always reserved for the boss, so scene.boss must be non-null.
        scene.drawOrder[scene.level.sprites.length + scene.actors.length + scene.enemies.length][0] = 3;
        scene.drawOrder[scene.level.sprites.length + scene.actors.length + scene.enemies.length][1] = 0;
        scene.drawOrder[scene.level.sprites.length + scene.actors.length + scene.enemies.length][2] = scene.boss.getOffsetY();

        int item = 0;
        for (int slot = scene.level.sprites.length + scene.actors.length + scene.enemies.length + 1; slot
                < scene.level.sprites.length + scene.actors.length + scene.enemies.length + 1 + scene.items.length; slot++) {
            scene.drawOrder[slot][0] = 4;
            scene.drawOrder[slot][1] = item;
            scene.drawOrder[slot][2] = scene.items[item].getOffsetY();
            item++;
        }

        int effect = 0;
        // Effect rows fill the rest of the table, so drawOrder must hold exactly sprites + actors
        // + enemies + 1 + items + effects rows. Fewer rows overflow an earlier loop, and more rows
        // index past the end of scene.effects.
        for (int slot = scene.level.sprites.length + scene.actors.length + scene.enemies.length + 1 + scene.items.length; slot < scene.drawOrder.length; slot++) {
            scene.drawOrder[slot][0] = 5;
            scene.drawOrder[slot][1] = effect;
            scene.drawOrder[slot][2] = scene.effects[effect].getOffsetY();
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

        // The layer drawers run only when level.layers exceeds 1 and 2, respectively.
        if (scene.level.layers > 1) {
            scene.drawSprites(graphics);
        }

        if (scene.level.layers > 2) {
            scene.drawDecorations(graphics);
        }

        graphics.setColor(0);
        graphics.drawRect(scene.viewport.offsetX, scene.viewport.offsetY, scene.viewport.width, scene.viewport.height);
    }

    private void animateFallingSprite(Graphics graphics) {
        // A fall spawns only when animCounter is a multiple of 100 and no fall is active. Its
        // start x is hud.posX plus randomRange(50, hud.width).
        if (animCounter % 100 == 0 && !fallActive) {
            fallActive = true;
            this.fallX = this.hud.posX + randomRange(50, this.hud.width);
            this.cursorX = 0;
            this.cursorZ = randomRange(5, 10);
            this.cursorY = -2 * this.cursorZ;
        }

        // Each call moves the sprite cursorZ down and twice that to the left. For example, with
        // cursorZ 5 and hud.height 100, y runs 5, 10 and so on up to 100, so the fall stops after
        // 20 calls and 200 px of leftward drift. The frame that reaches the limit is still drawn.
        if (fallActive) {
            this.fallX += this.cursorY;
            this.cursorX += this.cursorZ;
            graphics.drawImage(hudImages[6], this.fallX, this.cursorX, Graphics.LEFT | Graphics.TOP);
            if (this.cursorX >= this.hud.height) {
                this.fallActive = false;
            }
        }
    }

    /**
     * Draws a vertical gauge 100 px tall, from y to y+100, at fixed x 8 to 20. Levels fill upward
     * from the bottom, with the max2 layer behind the current layer and two narrower streaks drawn
     * over the current layer.
     */
    private static void drawProgressBar(Graphics g, int x, int y, int w, int h, int current, int max, int max2) {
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
     * Draws backBuffer as the backdrop, then bars of height scrollX; anchor 20 is TOP|LEFT. The
     * three outlined labels appear only when confirmed is set.
     */
    private void drawFailureScreen(Graphics graphics) {
        graphics.drawImage(backBuffer, 0, 0, 20);
        drawLetterbox(graphics, scrollX);

        if (confirmed) {
            graphics.setFont(TextRenderer.font);
            // The title is centred with (screenWidth - textWidth) >> 1: for example, 240 and 64
            // give x 88. Its top is 10 px below mid-screen.
            TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "\u4efb\u52a1\u5931\u8d25",
                    0 + (screenWidth - TextRenderer.font.stringWidth("\u4efb\u52a1\u5931\u8d25") >> 1),
                    0 + (screenHeight >> 1) + 10, 20);
            // Two labels share the bottom row: one sits 10 px from the left edge, the other is
            // right-aligned 10 px from the right edge. Both tops are one font height plus 2 px
            // above the screen bottom.
            TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "\u91cd\u65b0\u4efb\u52a1",
                    10, 0 + screenHeight - 2 - TextRenderer.font.getHeight(), 20);
            TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "\u8fd4\u56de\u83dc\u5355",
                    0 + screenWidth - 10 - TextRenderer.font.stringWidth("\u8fd4\u56de\u83dc\u5355"),
                    0 + screenHeight - 2 - TextRenderer.font.getHeight(), 20);
        }
    }
}
