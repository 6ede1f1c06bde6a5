package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Holds a level's blockers, actor arrays and view. Camera, collision and gate logic act only on
 * actors[0]. Positions are map pixels, and drawing subtracts viewport.posX and posY.
 */
public final class LevelScene
{
    LevelLoader level;
    Creature[] actors;
    Player2[] playerShots;
    Actor bomb;
    Player2[] enemyShots;
    Pickup[] effects;
    Enemy[] items;
    Bounds viewport;
    int[][] drawOrder;
    /**
     * Set in followTarget once a closed gate is in view; nothing in this class clears it.
     */
    public boolean exitReached;
    public boolean pendingTrigger;
    /**
     * Counts gates opened by pendingTrigger in followTarget; nothing in this class resets it.
     */
    public byte gatesOpened = 0;
    
    public final void followTarget(int posX, byte offsetX, byte offsetY, byte priority) {
        int anchorX = 0;
        int anchorY = 0;
        // Centre of actor 0 in screen coordinates, taken before any scrolling this frame.
        final int centerX = actors[0].getCenterX((byte)0) - viewport.posX;
        final int centerY = actors[0].getCenterY((byte)0) - viewport.posY;
        // Each mode puts actor 0's centre at a fixed fraction of the view, such as 2/5 of the
        // width and 3/5 of the height for mode 3. Fractions truncate: a width of 176 gives anchors
        // of 70, 88 and 105. Modes not listed leave the camera still this frame.
        switch (actors[0].getMode()) {
            case 3: {
                anchorX = (viewport.width / 5 << 1);
                anchorY = viewport.height / 5 * 3;
                // The camera covers a quarter of the remaining gap per frame: an anchor of 96 and
                // a centre at 136 give a step of 10. The shift floors, so a gap of 1 to 3 pixels
                // is left alone when actor 0 is right of the anchor but still steps 1 pixel when
                // it is left.
                this.scrollCamera(-(anchorX - centerX) >> 2, -(anchorY - centerY) >> 2);
                break;
            }
            case 8: {
                anchorX = viewport.width >> 1;
                anchorY = viewport.height / 5 << 1;
                this.scrollCamera(-(anchorX - centerX) >> 2, -(anchorY - centerY) >> 2);
                break;
            }
            case 1: {
                anchorX = viewport.width / 5 * 3;
                anchorY = viewport.height / 5 * 3;
                this.scrollCamera(-(anchorX - centerX) >> 2, -(anchorY - centerY) >> 2);
                break;
            }
            case 2: {
                anchorX = viewport.width >> 1;
                anchorY = viewport.height / 5 * 3;
                this.scrollCamera(-(anchorX - centerX) >> 2, -(anchorY - centerY) >> 2);
                break;
            }
            case 7: {
                anchorX = viewport.width / 5 * 3;
                anchorY = viewport.height / 5 << 1;
                this.scrollCamera(-(anchorX - centerX) >> 2, -(anchorY - centerY) >> 2);
                break;
            }
            case 9: {
                anchorX = viewport.width / 5 << 1;
                anchorY = viewport.height / 5 << 1;
                this.scrollCamera(-(anchorX - centerX) >> 2, -(anchorY - centerY) >> 2);
                break;
            }
            case 4: {
                anchorX = viewport.width / 5 * 3;
                anchorY = viewport.height >> 1;
                this.scrollCamera(-(anchorX - centerX) >> 2, -(anchorY - centerY) >> 2);
                break;
            }
            case 6: {
                anchorX = viewport.width / 5 << 1;
                anchorY = viewport.height >> 1;
                this.scrollCamera(-(anchorX - centerX) >> 2, -(anchorY - centerY) >> 2);
                break;
            }
        }
        // These repeat the step taken above, before clamping, and give the direction the camera
        // just moved. For a mode not listed, anchorX and anchorY are still 0, so the step is a
        // quarter of the centre's screen position.
        final int stepX = -(anchorX - centerX) >> 2;
        final int stepY = -(anchorY - centerY) >> 2;
        // Blocker rows hold the type at index 0, the state at 1, and x, y, width and height at 3
        // to 6. Only type 2 rows in state 0 that touch the view matter here.
        for (int i = 0; i < level.blockers.length; ++i) {
            if (level.blockers[i][0] == 2) {
                if (level.blockers[i][1] == 0) {
                    if (this.isOnScreen(level.blockers[i][3], level.blockers[i][4], level.blockers[i][5], level.blockers[i][6])) {
                        // A pending trigger opens only the first such gate in view, counts it and
                        // sets its state to 1. The state check just below then fails, so that gate
                        // does not set exitReached, and the resolve methods skip it from then on.
                        // The camera is still pushed off it this frame.
                        if (pendingTrigger) {
                            ++gatesOpened;
                            pendingTrigger = false;
                            level.blockers[i][1] = 1;
                        }
                        if (level.blockers[i][1] == 0 && !exitReached) {
                            exitReached = true;
                        }
                        // Push the camera back out of a closed gate
                        if (priority == 0) {
                            // Only when priority is 0 and the camera moved right does the view
                            // step left, a pixel at a time and clamped each step, until the gate
                            // no longer touches it. With any other priority, a camera that moved
                            // up steps down instead.
                            if (stepX > 0)
                                while (this.isOnScreen(level.blockers[i][3], level.blockers[i][4], level.blockers[i][5], level.blockers[i][6]))
                                    this.scrollCamera(-1, 0);
                        }
                        else if (stepY < 0) {
                            while (this.isOnScreen(level.blockers[i][3], level.blockers[i][4], level.blockers[i][5], level.blockers[i][6])) {
                                this.scrollCamera(0, 1);
                            }
                        }
                    }
                }
            }
        }
        // Screen shake: jitter the camera while frames remain
        if (viewport.shaking) {
            // Shake runs after clamping and bypasses scrollCamera, so it can leave the view up to
            // 2 pixels outside the map. Even counts after the decrement move -2 and odd ones +2: a
            // start value of 4 nets zero, while 3 nets 2 pixels up and left.
            if (viewport.shakeFrames > 0) {
                --viewport.shakeFrames;
                if (viewport.shakeFrames % 2 == 0) {
                    viewport.posX -= 2;
                    viewport.posY -= 2;
                }
                else {
                    viewport.posX += 2;
                    viewport.posY += 2;
                }
            }
        }
    }
    
    /**
     * Moves the view by (dx, dy), then steps it back inside the map one pixel at a time per axis.
     * If the view is wider or taller than the map, the far-edge loop runs last and leaves the
     * position negative: a width of 240 on a map of 200 ends at -40.
     */
    private void scrollCamera(final int dx, final int dy) {
        viewport.posX += dx;
        viewport.posY += dy;
        // Keep the camera inside the map
        if (this.viewport.posX < 0 || this.viewport.posY < 0 || this.viewport.posX + this.viewport.width > level.mapWidth || this.viewport.posY + this.viewport.height > level.mapHeight) {
            while (viewport.posX < 0) {
                ++viewport.posX;
            }
            while (viewport.posY < 0) {
                ++viewport.posY;
            }
            while (viewport.posX + viewport.width > level.mapWidth) {
                --viewport.posX;
            }
            while (viewport.posY + viewport.height > level.mapHeight) {
                --viewport.posY;
            }
        }
    }
    
    /**
     * Moves actor 0 by (dx, dy) and, if its box 0 leaves the map, nudges it back one pixel at a
     * time. The nudges treat offsetX as the horizontal middle and offsetY as the bottom of a
     * defaultWidth by defaultHeight box, not the hit box that started them, so the check can fire
     * without any nudge taking place.
     */
    public final void clampTargetInLevel(final int score, final int dx, final int dy, final int n2) {
        actors[0].move(dx, dy);
        if (actors[0].getBoundX(actors[0].getOffsetX(), 0) < 0 || actors[0].getBoundY(actors[0].getOffsetY(), 0) < 0 || actors[0].getBoundX(actors[0].getOffsetX(), 0) + actors[0].getHitWidth(0) > level.mapWidth || actors[0].getBoundY(actors[0].getOffsetY(), 0) + actors[0].getHitHeight(0) > level.mapHeight) {
            while (actors[0].getOffsetX() - (actors[0].getDefaultWidth() >> 1) < 0) {
                actors[0].move(1, 0);
            }
            while (actors[0].getOffsetY() - actors[0].getDefaultHeight() < 0) {
                actors[0].move(0, 1);
            }
            while (actors[0].getOffsetX() + (actors[0].getDefaultWidth() >> 1) > level.mapWidth) {
                actors[0].move(-1, 0);
            }
            while (actors[0].getOffsetY() > level.mapHeight) {
                actors[0].move(0, -1);
            }
        }
    }
    
    public final void resolveSolidX(final int n, final byte b, final byte b2) {
        int slide = 0;
        // The break statements below leave only the switch, so the loop goes on and every
        // overlapping blocker of type 0 or 2 is resolved in turn in one call. A blocker of any
        // other type is never matched.
        for (int i = 0; i < level.blockers.length; ++i) {
            switch (level.blockers[i][0]) {
                case 1:
                case 2:
                case 0: {
                    if (level.blockers[i][0] == 2 && level.blockers[i][1] == 1) {
                        break;
                    }
                    if (actors[0].overlaps(actors[0].getOffsetX(), actors[0].getOffsetY(), level.blockers[i][3], level.blockers[i][4], level.blockers[i][5], level.blockers[i][6], 1, 1)) {
                        // Type 1 blockers are not resolved here
                        if (level.blockers[i][0] == 1) {
                            break;
                        }
                        // An actor no wider than the blocker slides off whichever side it
                        // overhangs and stays put when fully inside. A wider one slides toward the
                        // side its centre is on, compared with the blocker centre. Slides are half
                        // of speed.
                        if (actors[0].getHitWidth(0) <= level.blockers[i][5]) {
                            if (actors[0].getBoundX(actors[0].getOffsetX(), 0) <= level.blockers[i][3]) {
                                // (-speed) >> 1 rounds toward negative infinity while
                                // speed >> 1 rounds toward zero, so an odd value slides
                                // further left than right: speed 5 gives -3 here and 2 on the
                                // right-hand branch.
                                actors[0].stepX = -actors[0].speed >> 1;
                                // Lifts the box so that boundY + hitHeight ends one pixel above
                                // the blocker top. An edge at 100 against a top at 95 gives stepY
                                // -6 and a new edge at 94.
                                actors[0].stepY = -(actors[0].getBoundY(actors[0].getOffsetY(), 1) + actors[0].getHitHeight(1) - level.blockers[i][4] + 1);
                                slide = actors[0].stepX;
                            }
                            else if (actors[0].getBoundX(actors[0].getOffsetX(), 0) + actors[0].getHitWidth(0) < level.blockers[i][3] + level.blockers[i][5]) {
                                actors[0].stepX = 0;
                                actors[0].stepY = -(actors[0].getBoundY(actors[0].getOffsetY(), 1) + actors[0].getHitHeight(1) - level.blockers[i][4] + 1);
                            }
                            else {
                                actors[0].stepX = actors[0].speed >> 1;
                                actors[0].stepY = -(actors[0].getBoundY(actors[0].getOffsetY(), 1) + actors[0].getHitHeight(1) - level.blockers[i][4] + 1);
                                slide = actors[0].stepX;
                            }
                        }
                        else if (actors[0].getBoundX(actors[0].getOffsetX(), 1) + (actors[0].getHitWidth(1) >> 1) <= level.blockers[i][3] + (level.blockers[i][5] >> 1)) {
                            actors[0].stepX = -actors[0].speed >> 1;
                            actors[0].stepY = -(actors[0].getBoundY(actors[0].getOffsetY(), 1) + actors[0].getHitHeight(1) - level.blockers[i][4] + 1);
                            slide = actors[0].stepX;
                        }
                        else {
                            actors[0].stepX = actors[0].speed >> 1;
                            actors[0].stepY = -(actors[0].getBoundY(actors[0].getOffsetY(), 1) + actors[0].getHitHeight(1) - level.blockers[i][4] + 1);
                            slide = actors[0].stepX;
                        }
                        // The slide and the lift are applied together. Then stepX is set to the
                        // slide alone and stepY to 0, so revertMoveOnCollision can only undo the
                        // sideways slide if it lands in another blocker; the lift out of this
                        // blocker always stays. In the branch with no slide, slide keeps whatever an
                        // earlier blocker in this loop set, or 0.
                        actors[0].move(actors[0].stepX, actors[0].stepY);
                        actors[0].stepX = slide;
                        actors[0].stepY = 0;
                        this.revertMoveOnCollision(0, 1);
                        break;
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Same as resolveSolidX, but pushes the box down so its top lands one pixel below the blocker
     * bottom. A blocker at y 50 with height 20 and a top at 65 give stepY 6 and a new top at 71.
     */
    public final void resolveSolidY(final int n, final int n2, final int n3) {
        int slide = 0;
        for (int i = 0; i < level.blockers.length; ++i) {
            switch (level.blockers[i][0]) {
                case 1:
                case 2:
                case 0: {
                    if (level.blockers[i][0] == 2 && level.blockers[i][1] == 1) {
                        break;
                    }
                    if (actors[0].overlaps(actors[0].getOffsetX(), actors[0].getOffsetY(), level.blockers[i][3], level.blockers[i][4], level.blockers[i][5], level.blockers[i][6], 1, 1)) {
                        // Type 1 blockers are not resolved here
                        if (level.blockers[i][0] == 1) {
                            break;
                        }
                        if (actors[0].getHitWidth(0) <= level.blockers[i][5]) {
                            if (actors[0].getBoundX(actors[0].getOffsetX(), 0) <= level.blockers[i][3]) {
                                actors[0].stepX = -actors[0].speed >> 1;
                                actors[0].stepY = level.blockers[i][4] + level.blockers[i][6] - actors[0].getBoundY(actors[0].getOffsetY(), 1) + 1;
                                slide = actors[0].stepX;
                            }
                            else if (actors[0].getBoundX(actors[0].getOffsetX(), 0) + actors[0].getHitWidth(0) < level.blockers[i][3] + level.blockers[i][5]) {
                                actors[0].stepX = 0;
                                actors[0].stepY = level.blockers[i][4] + level.blockers[i][6] - actors[0].getBoundY(actors[0].getOffsetY(), 1) + 1;
                            }
                            else {
                                actors[0].stepX = actors[0].speed >> 1;
                                actors[0].stepY = level.blockers[i][4] + level.blockers[i][6] - actors[0].getBoundY(actors[0].getOffsetY(), 1) + 1;
                                slide = actors[0].stepX;
                            }
                        }
                        else if (actors[0].getBoundX(actors[0].getOffsetX(), 1) + (actors[0].getHitWidth(1) >> 1) <= level.blockers[i][3] + (level.blockers[i][5] >> 1)) {
                            actors[0].stepX = -actors[0].speed >> 1;
                            actors[0].stepY = level.blockers[i][4] + level.blockers[i][6] - actors[0].getBoundY(actors[0].getOffsetY(), 1) + 1;
                            slide = actors[0].stepX;
                        }
                        else {
                            actors[0].stepX = actors[0].speed >> 1;
                            actors[0].stepY = level.blockers[i][4] + level.blockers[i][6] - actors[0].getBoundY(actors[0].getOffsetY(), 1) + 1;
                            slide = actors[0].stepX;
                        }
                        actors[0].move(actors[0].stepX, actors[0].stepY);
                        actors[0].stepX = slide;
                        actors[0].stepY = 0;
                        this.revertMoveOnCollision(0, 1);
                        break;
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Counterpart of resolveSolidX on the other axis: pushes the box left until its right edge is
     * one pixel left of the blocker, and slides it up or down by half of speed, using the same
     * overhang rules applied to heights. After the move stepX is 0 and stepY holds only the slide,
     * so the revert can undo only that slide.
     */
    public final void resolveSolidXLeft(final int n, final int n2, final int n3) {
        int slide = 0;
        for (int i = 0; i < level.blockers.length; ++i) {
            switch (level.blockers[i][0]) {
                case 1:
                case 2:
                case 0: {
                    if (level.blockers[i][0] == 2 && level.blockers[i][1] == 1) {
                        break;
                    }
                    if (actors[0].overlaps(actors[0].getOffsetX(), actors[0].getOffsetY(), level.blockers[i][3], level.blockers[i][4], level.blockers[i][5], level.blockers[i][6], 1, 1)) {
                        // Type 1 blockers are not resolved here
                        if (level.blockers[i][0] == 1) {
                            break;
                        }
                        if (actors[0].getHitHeight(0) <= level.blockers[i][6]) {
                            if (actors[0].getBoundY(actors[0].getOffsetY(), 0) <= level.blockers[i][4]) {
                                actors[0].stepX = -(actors[0].getBoundX(actors[0].getOffsetX(), 1) + actors[0].getHitWidth(1) - level.blockers[i][3] + 1);
                                actors[0].stepY = -actors[0].speed >> 1;
                                slide = actors[0].stepY;
                            }
                            else if (actors[0].getBoundY(actors[0].getOffsetY(), 0) + actors[0].getHitHeight(0) < level.blockers[i][4] + level.blockers[i][6]) {
                                actors[0].stepX = -(actors[0].getBoundX(actors[0].getOffsetX(), 1) + actors[0].getHitWidth(1) - level.blockers[i][3] + 1);
                                actors[0].stepY = 0;
                            }
                            else {
                                actors[0].stepX = -(actors[0].getBoundX(actors[0].getOffsetX(), 1) + actors[0].getHitWidth(1) - level.blockers[i][3] + 1);
                                actors[0].stepY = actors[0].speed >> 1;
                                slide = actors[0].stepY;
                            }
                        }
                        else if (actors[0].getBoundY(actors[0].getOffsetY(), 1) + (actors[0].getHitHeight(1) >> 1) <= level.blockers[i][4] + (level.blockers[i][6] >> 1)) {
                            actors[0].stepX = -(actors[0].getBoundX(actors[0].getOffsetX(), 1) + actors[0].getHitWidth(1) - level.blockers[i][3] + 1);
                            actors[0].stepY = -actors[0].speed >> 1;
                            slide = actors[0].stepY;
                        }
                        else {
                            actors[0].stepX = -(actors[0].getBoundX(actors[0].getOffsetX(), 1) + actors[0].getHitWidth(1) - level.blockers[i][3] + 1);
                            actors[0].stepY = actors[0].speed >> 1;
                            slide = actors[0].stepY;
                        }
                        actors[0].move(actors[0].stepX, actors[0].stepY);
                        actors[0].stepX = 0;
                        actors[0].stepY = slide;
                        this.revertMoveOnCollision(0, 1);
                        break;
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Like resolveSolidXLeft but pushes right, so the box's left edge lands one pixel past the
     * blocker's right edge. A blocker at x 40 with width 30 and a left edge at 65 give stepX 6 and
     * a new edge at 71.
     */
    public final void resolveSolidYUp(final int n, final int n2, final int n3) {
        int slide = 0;
        for (int i = 0; i < level.blockers.length; ++i) {
            switch (level.blockers[i][0]) {
                case 1:
                case 2:
                case 0: {
                    if (level.blockers[i][0] == 2 && level.blockers[i][1] == 1) {
                        break;
                    }
                    if (actors[0].overlaps(actors[0].getOffsetX(), actors[0].getOffsetY(), level.blockers[i][3], level.blockers[i][4], level.blockers[i][5], level.blockers[i][6], 1, 1)) {
                        // Type 1 blockers are not resolved here
                        if (level.blockers[i][0] == 1) {
                            break;
                        }
                        if (actors[0].getHitHeight(0) <= level.blockers[i][6]) {
                            if (actors[0].getBoundY(actors[0].getOffsetY(), 0) <= level.blockers[i][4]) {
                                actors[0].stepX = level.blockers[i][3] + level.blockers[i][5] - actors[0].getBoundX(actors[0].getOffsetX(), 1) + 1;
                                actors[0].stepY = -actors[0].speed >> 1;
                                slide = actors[0].stepY;
                            }
                            else if (actors[0].getBoundY(actors[0].getOffsetY(), 0) + actors[0].getHitHeight(0) < level.blockers[i][4] + level.blockers[i][6]) {
                                actors[0].stepX = level.blockers[i][3] + level.blockers[i][5] - actors[0].getBoundX(actors[0].getOffsetX(), 1) + 1;
                                actors[0].stepY = 0;
                            }
                            else {
                                actors[0].stepX = level.blockers[i][3] + level.blockers[i][5] - actors[0].getBoundX(actors[0].getOffsetX(), 1) + 1;
                                actors[0].stepY = actors[0].speed >> 1;
                                slide = actors[0].stepY;
                            }
                        }
                        else if (actors[0].getBoundY(actors[0].getOffsetY(), 1) + (actors[0].getHitHeight(1) >> 1) <= level.blockers[i][4] + (level.blockers[i][6] >> 1)) {
                            actors[0].stepX = level.blockers[i][3] + level.blockers[i][5] - actors[0].getBoundX(actors[0].getOffsetX(), 1) + 1;
                            actors[0].stepY = -actors[0].speed >> 1;
                            slide = actors[0].stepY;
                        }
                        else {
                            actors[0].stepX = level.blockers[i][3] + level.blockers[i][5] - actors[0].getBoundX(actors[0].getOffsetX(), 1) + 1;
                            actors[0].stepY = actors[0].speed >> 1;
                            slide = actors[0].stepY;
                        }
                        actors[0].move(actors[0].stepX, actors[0].stepY);
                        actors[0].stepX = 0;
                        actors[0].stepY = slide;
                        this.revertMoveOnCollision(0, 1);
                        break;
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Pushes actor 0 out along the shallower axis, up or left. Penetration is measured from the
     * box's right and bottom edges into the blocker's left and top edges: 10 across and 3 down
     * give a lift of 4. Ties go to the vertical push. Unlike the resolve methods, stepX and stepY
     * keep the correction afterwards and no revert is tried.
     */
    public final void alignToSolidTop(final int n, final int n2) {
        for (int i = 0; i < level.blockers.length; ++i) {
            switch (level.blockers[i][0]) {
                case 1:
                case 2:
                case 0: {
                    if (level.blockers[i][0] == 2 && level.blockers[i][1] == 1) {
                        break;
                    }
                    if (actors[0].overlaps(actors[0].getOffsetX(), actors[0].getOffsetY(), level.blockers[i][3], level.blockers[i][4], level.blockers[i][5], level.blockers[i][6], 1, 1)) {
                        // Type 1 blockers are not resolved here
                        if (level.blockers[i][0] == 1) {
                            break;
                        }
                        final int edgeX = actors[0].getBoundX(actors[0].getOffsetX(), 1) + actors[0].getHitWidth(1);
                        final int edgeY = actors[0].getBoundY(actors[0].getOffsetY(), 1) + actors[0].getHitHeight(1);
                        if (edgeX - level.blockers[i][3] >= edgeY - level.blockers[i][4]) {
                            actors[0].stepX = 0;
                            actors[0].stepY = -(actors[0].getBoundY(actors[0].getOffsetY(), 1) + actors[0].getHitHeight(1) - level.blockers[i][4] + 1);
                        }
                        else {
                            actors[0].stepX = -(actors[0].getBoundX(actors[0].getOffsetX(), 1) + actors[0].getHitWidth(1) - level.blockers[i][3] + 1);
                            actors[0].stepY = 0;
                        }
                        actors[0].move(actors[0].stepX, actors[0].stepY);
                        break;
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Same choice as alignToSolidTop, measured from the box's right and top edges, pushing left or
     * down.
     */
    public final void alignToSolidLeft(final int n, final int n2) {
        for (int i = 0; i < level.blockers.length; ++i) {
            switch (level.blockers[i][0]) {
                case 1:
                case 2:
                case 0: {
                    if (level.blockers[i][0] == 2 && level.blockers[i][1] == 1) {
                        break;
                    }
                    if (actors[0].overlaps(actors[0].getOffsetX(), actors[0].getOffsetY(), level.blockers[i][3], level.blockers[i][4], level.blockers[i][5], level.blockers[i][6], 1, 1)) {
                        // Type 1 blockers are not resolved here
                        if (level.blockers[i][0] == 1) {
                            break;
                        }
                        final int edgeX = actors[0].getBoundX(actors[0].getOffsetX(), 1) + actors[0].getHitWidth(1);
                        final int edgeY = actors[0].getBoundY(actors[0].getOffsetY(), 1);
                        if (edgeX - level.blockers[i][3] >= -(edgeY - (level.blockers[i][4] + level.blockers[i][6]))) {
                            actors[0].stepX = 0;
                            actors[0].stepY = level.blockers[i][4] + level.blockers[i][6] - actors[0].getBoundY(actors[0].getOffsetY(), 1) + 1;
                        }
                        else {
                            actors[0].stepX = -(actors[0].getBoundX(actors[0].getOffsetX(), 1) + actors[0].getHitWidth(1) - level.blockers[i][3] + 1);
                            actors[0].stepY = 0;
                        }
                        actors[0].move(actors[0].stepX, actors[0].stepY);
                        break;
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Same choice as alignToSolidTop, measured from the box's left and bottom edges, pushing right
     * or up.
     */
    public final void alignToSolidBottom(final int n, final int n2) {
        for (int i = 0; i < level.blockers.length; ++i) {
            switch (level.blockers[i][0]) {
                case 1:
                case 2:
                case 0: {
                    if (level.blockers[i][0] == 2 && level.blockers[i][1] == 1) {
                        break;
                    }
                    if (actors[0].overlaps(actors[0].getOffsetX(), actors[0].getOffsetY(), level.blockers[i][3], level.blockers[i][4], level.blockers[i][5], level.blockers[i][6], 1, 1)) {
                        // Type 1 blockers are not resolved here
                        if (level.blockers[i][0] == 1) {
                            break;
                        }
                        final int edgeX = actors[0].getBoundX(actors[0].getOffsetX(), 1);
                        final int edgeY = actors[0].getBoundY(actors[0].getOffsetY(), 1) + actors[0].getHitHeight(1);
                        if (-(edgeX - (level.blockers[i][3] + level.blockers[i][5])) >= edgeY - level.blockers[i][4]) {
                            actors[0].stepX = 0;
                            actors[0].stepY = -(actors[0].getBoundY(actors[0].getOffsetY(), 1) + actors[0].getHitHeight(1) - level.blockers[i][4] + 1);
                        }
                        else {
                            actors[0].stepX = level.blockers[i][3] + level.blockers[i][5] - actors[0].getBoundX(actors[0].getOffsetX(), 1) + 1;
                            actors[0].stepY = 0;
                        }
                        actors[0].move(actors[0].stepX, actors[0].stepY);
                        break;
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Same choice as alignToSolidTop, measured from the box's left and top edges, pushing right or
     * down.
     */
    public final void alignToSolidRight(final int n, final int n2) {
        for (int i = 0; i < level.blockers.length; ++i) {
            switch (level.blockers[i][0]) {
                case 1:
                case 2:
                case 0: {
                    if (level.blockers[i][0] == 2 && level.blockers[i][1] == 1) {
                        break;
                    }
                    if (actors[0].overlaps(actors[0].getOffsetX(), actors[0].getOffsetY(), level.blockers[i][3], level.blockers[i][4], level.blockers[i][5], level.blockers[i][6], 1, 1)) {
                        // Type 1 blockers are not resolved here
                        if (level.blockers[i][0] == 1) {
                            break;
                        }
                        final int edgeX = actors[0].getBoundX(actors[0].getOffsetX(), 1);
                        final int edgeY = actors[0].getBoundY(actors[0].getOffsetY(), 1);
                        if (-(edgeX - (level.blockers[i][3] + level.blockers[i][5])) >= -(edgeY - (level.blockers[i][4] + level.blockers[i][6]))) {
                            actors[0].stepX = 0;
                            actors[0].stepY = level.blockers[i][4] + level.blockers[i][6] - actors[0].getBoundY(actors[0].getOffsetY(), 1) + 1;
                        }
                        else {
                            actors[0].stepX = level.blockers[i][3] + level.blockers[i][5] - actors[0].getBoundX(actors[0].getOffsetX(), 1) + 1;
                            actors[0].stepY = 0;
                        }
                        actors[0].move(actors[0].stepX, actors[0].stepY);
                        break;
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Undoes the last move of actors[index], read from stepX and stepY, at the first overlapping
     * blocker of any type or state, then zeroes both. At most one undo happens per call; box is
     * passed on to overlaps.
     */
    private void revertMoveOnCollision(final int index, final int box) {
        for (int i = 0; i < level.blockers.length; ++i) {
            if (actors[index].overlaps(actors[index].getOffsetX(), actors[index].getOffsetY(), level.blockers[i][3], level.blockers[i][4], level.blockers[i][5], level.blockers[i][6], box, 1)) {
                actors[index].move(-actors[index].stepX, -actors[index].stepY);
                actors[index].stepX = 0;
                actors[index].stepY = 0;
                return;
            }
        }
    }
    
    public final void initDrawOrder(final int tileCount, final int actorCount, final int playerShotCount, final int bombCount, final int enemyShotCount, final int effectCount) {
        // tileCount + actorCount plus 81 slots, each {kind, index, third value not read here}.
        // Slots never filled stay {0, 0, 0}, which drawSprites draws as topTiles[0].
        drawOrder = new int[actorCount + tileCount + 40 + 1 + 20 + 20][];
        for (int i = 0; i < drawOrder.length; ++i) {
            drawOrder[i] = new int[3];
        }
    }
    
    /**
     * True when a box centred on (x, y) with half extents halfWidth and halfHeight overlaps the
     * view grown by margin on every side. Touching does not count: a centre at -10 with half width
     * 10 is outside a view at 0 with no margin.
     */
    public final boolean isInsideView(final int x, final int y, final int halfWidth, final int halfHeight, final int margin) {
        if (x + halfWidth > viewport.posX - margin && x - halfWidth < viewport.posX + viewport.width + margin && y + halfHeight > viewport.posY - margin && y - halfHeight < viewport.posY + viewport.height + margin) {
            return true;
        }
        return false;
    }
    
    /**
     * Draws skyTiles rows {image index, x, y, transform} near the view. The culling window reaches
     * viewWidth left of and viewHeight above the view because images hang right and down from
     * their top-left anchor. Transform 1 draws Sprite.TRANS_MIRROR, 2 draws TRANS_MIRROR_ROT180
     * and 3 draws TRANS_ROT180; any other value draws nothing.
     */
    void drawDecorations(final Graphics graphics) {
        for (int i = 0; i < level.skyTiles.length; ++i) {
            if (level.skyTiles[i][2] >= viewport.posY - level.viewHeight && level.skyTiles[i][2] <= viewport.posY + viewport.height && level.skyTiles[i][1] >= viewport.posX - level.viewWidth && level.skyTiles[i][1] <= viewport.posX + viewport.width) {
                switch (level.skyTiles[i][3]) {
                    case 0: {
                        graphics.drawImage(level.frameImages[level.skyTiles[i][0]], level.skyTiles[i][1] - viewport.posX, level.skyTiles[i][2] - viewport.posY, 0);
                        break;
                    }
                    case 1: {
                        graphics.drawRegion(level.frameImages[level.skyTiles[i][0]], 0, 0, level.frameImages[level.skyTiles[i][0]].getWidth(), level.frameImages[level.skyTiles[i][0]].getHeight(), 2, level.skyTiles[i][1] - viewport.posX, level.skyTiles[i][2] - viewport.posY, 0);
                        break;
                    }
                    case 2: {
                        graphics.drawRegion(level.frameImages[level.skyTiles[i][0]], 0, 0, level.frameImages[level.skyTiles[i][0]].getWidth(), level.frameImages[level.skyTiles[i][0]].getHeight(), 1, level.skyTiles[i][1] - viewport.posX, level.skyTiles[i][2] - viewport.posY, 0);
                        break;
                    }
                    case 3: {
                        graphics.drawRegion(level.frameImages[level.skyTiles[i][0]], 0, 0, level.frameImages[level.skyTiles[i][0]].getWidth(), level.frameImages[level.skyTiles[i][0]].getHeight(), 3, level.skyTiles[i][1] - viewport.posX, level.skyTiles[i][2] - viewport.posY, 0);
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Paints drawOrder in array order, so later entries cover earlier ones. Kind 0 is a topTiles
     * entry, culled and transformed like skyTiles. Kinds 1, 4, 2 and 5 index actors, enemyShots,
     * playerShots and effects, each drawn only while the flag tested below is set. Kind 3 ignores the
     * index and draws bomb. Other kinds draw nothing.
     */
    void drawSprites(final Graphics graphics) {
        for (int i = 0; i < drawOrder.length; ++i) {
            switch (drawOrder[i][0]) {
                case 0: {
                    if (level.topTiles[drawOrder[i][1]][2] >= viewport.posY - level.viewHeight && level.topTiles[drawOrder[i][1]][2] <= viewport.posY + viewport.height && level.topTiles[drawOrder[i][1]][1] >= viewport.posX - level.viewWidth && level.topTiles[drawOrder[i][1]][1] <= viewport.posX + viewport.width) {
                        switch (level.topTiles[drawOrder[i][1]][3]) {
                            case 0: {
                                graphics.drawImage(level.frameImages[level.topTiles[drawOrder[i][1]][0]], level.topTiles[drawOrder[i][1]][1] - viewport.posX, level.topTiles[drawOrder[i][1]][2] - viewport.posY, 0);
                                break;
                            }
                            case 1: {
                                graphics.drawRegion(level.frameImages[level.topTiles[drawOrder[i][1]][0]], 0, 0, level.frameImages[level.topTiles[drawOrder[i][1]][0]].getWidth(), level.frameImages[level.topTiles[drawOrder[i][1]][0]].getHeight(), 2, level.topTiles[drawOrder[i][1]][1] - viewport.posX, level.topTiles[drawOrder[i][1]][2] - viewport.posY, 0);
                                break;
                            }
                            case 2: {
                                graphics.drawRegion(level.frameImages[level.topTiles[drawOrder[i][1]][0]], 0, 0, level.frameImages[level.topTiles[drawOrder[i][1]][0]].getWidth(), level.frameImages[level.topTiles[drawOrder[i][1]][0]].getHeight(), 1, level.topTiles[drawOrder[i][1]][1] - viewport.posX, level.topTiles[drawOrder[i][1]][2] - viewport.posY, 0);
                                break;
                            }
                            case 3: {
                                graphics.drawRegion(level.frameImages[level.topTiles[drawOrder[i][1]][0]], 0, 0, level.frameImages[level.topTiles[drawOrder[i][1]][0]].getWidth(), level.frameImages[level.topTiles[drawOrder[i][1]][0]].getHeight(), 3, level.topTiles[drawOrder[i][1]][1] - viewport.posX, level.topTiles[drawOrder[i][1]][2] - viewport.posY, 0);
                                break;
                            }
                        }
                    }
                    break;
                }
                case 1: {
                    if (actors[drawOrder[i][1]].invincible) {
                        actors[drawOrder[i][1]].draw(graphics, actors[drawOrder[i][1]].getOffsetX() - viewport.posX, actors[drawOrder[i][1]].getOffsetY() - viewport.posY);
                        break;
                    }
                    break;
                }
                case 4: {
                    if (enemyShots[drawOrder[i][1]].visible) {
                        enemyShots[drawOrder[i][1]].draw(graphics, enemyShots[drawOrder[i][1]].getOffsetX() - viewport.posX, enemyShots[drawOrder[i][1]].getOffsetY() - viewport.posY);
                        break;
                    }
                    break;
                }
                case 2: {
                    if (playerShots[drawOrder[i][1]].visible) {
                        playerShots[drawOrder[i][1]].draw(graphics, playerShots[drawOrder[i][1]].getOffsetX() - viewport.posX, playerShots[drawOrder[i][1]].getOffsetY() - viewport.posY);
                        break;
                    }
                    break;
                }
                case 3: {
                    if (bomb.visible) {
                        // bomb and effects are placed by getPosX and getPosY, where the
                        // other kinds use getOffsetX and getOffsetY.
                        bomb.draw(graphics, bomb.getPosX() - viewport.posX, bomb.getPosY() - viewport.posY);
                        break;
                    }
                    break;
                }
                case 5: {
                    if (effects[drawOrder[i][1]].visible) {
                        effects[drawOrder[i][1]].draw(graphics, effects[drawOrder[i][1]].getPosX() - viewport.posX, effects[drawOrder[i][1]].getPosY() - viewport.posY);
                        break;
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Takes a top-left corner and a size, unlike isInsideView, and counts a box that only touches
     * the view edge as on screen. The gate push loops therefore stop one pixel past the touching
     * position.
     */
    private boolean isOnScreen(final int x, final int y, final int width, final int height) {
        if (y + height >= viewport.posY && y <= viewport.posY + viewport.height && x + width >= viewport.posX && x <= viewport.posX + viewport.width) {
            return true;
        }
        return false;
    }
}
