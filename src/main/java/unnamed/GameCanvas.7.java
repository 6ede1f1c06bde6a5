/*
 * Runs the player's side of combat on a game canvas. Key input picks animation frames and
 * velocities for the player actor in actors[0], and passes the motion to the collision map. A
 * second press of the same direction within a short window starts a special move. Shots sit in the
 * actorShots pool: slot 0 holds one shot that is placed directly, and slots 1 onward are spawned
 * from templates, moved, tested against the other actors and freed when they are spent or leave
 * the view. A single bomb follows a fixed arc and bursts into five effects taken from the effects
 * pool. Hits add to the static bonus and lower actor hit points.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The static fields such as bonus and bombCount2 are shared by every instance, while the pools and
 * the input timers belong to each canvas.
 */
public final class GameCanvas extends Canvas implements Runnable
{
    private ui.AppCanvas canvas;
    private boolean running;
    private static int screenWidth;
    private static int screenHeight;
    private static int frameCounter2 = 0;
    private static int tickCounter = 0;
    private static int frameCounter3 = 0;
    public byte direction;
    public byte mode;
    /**
     * Running score from shot hits: each hit adds 2, 4, 6 or 10 depending on the shot type, so a
     * type-3 shot that hits two actors adds 12.
     */
    public static int bonus;
    /**
     * Bombs left; spawnBomb does nothing once this reaches 0 and subtracts one on every successful
     * throw.
     */
    public static byte bombCount2;
    private int animTick;
    private int scrollX;
    private int splashTimer;
    private int aimX;
    private int aimY;
    private int deathTimer;
    private int winTimer;
    private int idleIndex;
    private Image backBuffer;
    private Graphics backGraphics;
    private boolean confirmed = false;
    private Sprite[] actors;
    private boolean rightFireHeld;
    /**
     * Each of these eight flags pairs with one of the byte countdowns below (leftFireHeld with
     * animFrame2, rightFireHeld with spriteRow, hasKey with spriteCol, downFireHeld with hitFrame,
     * bombHeld with hitDelay, isFalling with deathFrame, isMoving with animDelay, isAttacking with
     * fadeFrame) to detect a repeated press of one direction group in updateFireCooldowns.
     */
    private boolean leftFireHeld;
    private boolean hasKey;
    private boolean downFireHeld;
    private boolean bombHeld;
    private boolean isFalling;
    private boolean isMoving;
    private boolean isAttacking;
    private byte spriteRow;
    private byte animFrame2;
    private byte spriteCol;
    private byte hitFrame;
    private byte hitDelay;
    private byte deathFrame;
    private byte animDelay;
    private byte fadeFrame;
    /**
     * Prototypes indexed by the type argument of spawnPlayerBullet; each new shot is built from
     * one of them.
     */
    private Bullet[] actorShotTemplates;
    /**
     * Pool of live shots: slot 0 is placed by setPlayerBullet and setPlayerBulletPos, and slots 1
     * onward are filled by spawnPlayerBullet and run by updatePlayerBullets.
     */
    private Bullet[] actorShots;
    /**
     * The single bomb. It is active only while its state is 2.
     */
    private PlayerInfo bombShot;
    /**
     * Per-step values passed to advance while the bomb flies, indexed by arcStep from 0 to 8. Hit
     * tests start at index 5, and reaching index 8 ends the arc.
     */
    private static final byte[] jumpSpeeds = {
        -10, -5, 0, 10, 15, 20, -5, 0, 5
    };
    /**
     * Prototypes indexed by the type argument of spawnEnemyBullet. Index 0 is the bomb burst, 3 is
     * the impact on subtypes 2 to 4, and 5 is spawned by type-1 shots.
     */
    private SettingsScreen[] effectTemplates;
    /**
     * Effect pool. A slot is free when its state is 0, and every slot, including 0, can be reused.
     */
    private SettingsScreen[] effects;
    private StageState hud;
    private Level collisionMap;

    /**
     * Saves the actor's current state and frame in savedState and savedFrame and sets holdTimer to
     * 4, so the pose can later be restored. It then picks the first frame of a nine-frame band
     * chosen by kind: kind 8 gives 7, kind 2 gives 16, and so on in steps of 9 up to kind 1, which
     * gives 70. Kind 5 and any unlisted kind leave the frame as it is.
     */
    private void fireLeftWeapon()
    {
        actors[0].savedState = actors[0].state;
        actors[0].savedFrame = actors[0].getFrame();
        actors[0].holdTimer = 4;
        switch (actors[0].getKind())
        {
            case 1:
                actors[0].setFrame(70);
                break;

            case 2:
                actors[0].setFrame(16);
                return;

            case 3:
                actors[0].setFrame(52);
                return;

            case 4:
                actors[0].setFrame(34);
                return;

            case 6:
                actors[0].setFrame(25);
                return;

            case 7:
                actors[0].setFrame(61);
                return;

            case 8:
                actors[0].setFrame(7);
                return;

            case 9:
                actors[0].setFrame(43);
                return;
        }
    }

    /**
     * Applies the same kind-to-slot order as fireLeftWeapon, but takes the frames as arguments:
     * kind 8 uses frame1, 2 uses frame2, 6 uses frame3, 4 uses frame4, 9 uses frame5, 3 uses
     * frame6, 7 uses frame7 and 1 uses frame8. Unlisted kinds change nothing.
     */
    private void fireWeaponsByKey(byte frame1, byte frame2, byte frame3, byte frame4, byte frame5, byte frame6, byte frame7, byte frame8)
    {
        switch (actors[0].getKind())
        {
            case 1:
                actors[0].setFrame((int)frame8);
                break;

            case 2:
                actors[0].setFrame((int)frame2);
                return;

            case 3:
                actors[0].setFrame((int)frame6);
                return;

            case 4:
                actors[0].setFrame((int)frame4);
                return;

            case 6:
                actors[0].setFrame((int)frame3);
                return;

            case 7:
                actors[0].setFrame((int)frame7);
                return;

            case 8:
                actors[0].setFrame((int)frame1);
                return;

            case 9:
                actors[0].setFrame((int)frame5);
                return;
        }
    }

    /**
     * Picks the frame just after the band start used by fireLeftWeapon (8, 17, … 71) for the same
     * kinds. Unlike fireLeftWeapon, it does not save the previous state or set holdTimer.
     */
    private void fireRightWeapon()
    {
        switch (actors[0].getKind())
        {
            case 1:
                actors[0].setFrame(71);
                break;

            case 2:
                actors[0].setFrame(17);
                return;

            case 3:
                actors[0].setFrame(53);
                return;

            case 4:
                actors[0].setFrame(35);
                return;

            case 6:
                actors[0].setFrame(26);
                return;

            case 7:
                actors[0].setFrame(62);
                return;

            case 8:
                actors[0].setFrame(8);
                return;

            case 9:
                actors[0].setFrame(44);
                return;
        }
    }

    /**
     * Renders the map into a fresh screen-sized image and stores the converted result in
     * backBuffer. It then clears confirmed and sets scrollX to -50 so that the scroll starts
     * off-screen to the left.
     */
    private void rebuildBackBuffer()
    {
        backBuffer = Image.createImage(screenWidth, screenHeight);
        // The graphics context is taken before the conversion, so backGraphics refers to the image
        // created on the line above.
        backGraphics = backBuffer.getGraphics();
        drawMap(backGraphics);
        backBuffer = ImageLoader.toGrayscale(backBuffer);
        confirmed = false;
        scrollX = -50;
    }

    /**
     * Sets a standing pose for each held direction group without starting motion. The eight groups
     * are checked in a fixed order, and a later match overwrites the frame and anim of an earlier
     * one, so with several keys held the last matching group wins. The anim codes 8, 2, 6, 4, 9,
     * 3, 7, 1 follow the same order as the kinds that fireWeaponsByKey matches to frame1 through
     * frame8.
     */
    private void fireWeaponsIfHeld(byte frame1, byte frame2, byte frame3, byte frame4, byte frame5, byte frame6, byte frame7, byte frame8)
    {
        if (isHeld(8192) || isHeld(256))
        {
            // Groups with two masks clear only one velocity axis, while the single-mask groups
            // below clear both.
            actors[0].velY = 0;
            actors[0].setFrame((int)frame1);
            actors[0].setAnim((byte)8);
        }

        if (isHeld(4096) || isHeld(4))
        {
            actors[0].velY = 0;
            actors[0].setFrame((int)frame2);
            actors[0].setAnim((byte)2);
        }

        if (isHeld(32768) || isHeld(64))
        {
            actors[0].velX = 0;
            actors[0].setFrame((int)frame3);
            actors[0].setAnim((byte)6);
        }

        if (isHeld(16384) || isHeld(16))
        {
            actors[0].velX = 0;
            actors[0].setFrame((int)frame4);
            actors[0].setAnim((byte)4);
        }

        if (isHeld(512))
        {
            actors[0].velX = 0;
            actors[0].velY = 0;
            actors[0].setFrame((int)frame5);
            actors[0].setAnim((byte)9);
        }

        if (isHeld(8))
        {
            actors[0].velX = 0;
            actors[0].velY = 0;
            actors[0].setFrame((int)frame6);
            actors[0].setAnim((byte)3);
        }

        if (isHeld(128))
        {
            actors[0].velX = 0;
            actors[0].velY = 0;
            actors[0].setFrame((int)frame7);
            actors[0].setAnim((byte)7);
        }

        if (isHeld(2))
        {
            actors[0].velX = 0;
            actors[0].velY = 0;
            actors[0].setFrame((int)frame8);
            actors[0].setAnim((byte)1);
        }
    }

    /**
     * Does the same as fireWeaponsIfHeld, but tests each mask with wasHeld instead of isHeld, with
     * the same order, overwrite rule and velocity clearing.
     */
    private void fireWeaponsIfHeldAlt(byte frame1, byte frame2, byte frame3, byte frame4, byte frame5, byte frame6, byte frame7, byte frame8)
    {
        if (wasHeld(8192) || wasHeld(256))
        {
            actors[0].velY = 0;
            actors[0].setFrame((int)frame1);
            actors[0].setAnim((byte)8);
        }

        if (wasHeld(4096) || wasHeld(4))
        {
            actors[0].velY = 0;
            actors[0].setFrame((int)frame2);
            actors[0].setAnim((byte)2);
        }

        if (wasHeld(32768) || wasHeld(64))
        {
            actors[0].velX = 0;
            actors[0].setFrame((int)frame3);
            actors[0].setAnim((byte)6);
        }

        if (wasHeld(16384) || wasHeld(16))
        {
            actors[0].velX = 0;
            actors[0].setFrame((int)frame4);
            actors[0].setAnim((byte)4);
        }

        if (wasHeld(512))
        {
            actors[0].velX = 0;
            actors[0].velY = 0;
            actors[0].setFrame((int)frame5);
            actors[0].setAnim((byte)9);
        }

        if (wasHeld(8))
        {
            actors[0].velX = 0;
            actors[0].velY = 0;
            actors[0].setFrame((int)frame6);
            actors[0].setAnim((byte)3);
        }

        if (wasHeld(128))
        {
            actors[0].velX = 0;
            actors[0].velY = 0;
            actors[0].setFrame((int)frame7);
            actors[0].setAnim((byte)7);
        }

        if (wasHeld(2))
        {
            actors[0].velX = 0;
            actors[0].velY = 0;
            actors[0].setFrame((int)frame8);
            actors[0].setAnim((byte)1);
        }
    }

    /**
     * Starts motion for each newly tapped direction group. It sets the actor's anim, velocity and
     * frame, passes the velocity to collisionMap for actor 0, and then makes the group's own
     * collisionMap call. As in fireWeaponsIfHeld, a later tapped group overwrites the velocity,
     * frame and remembered key of an earlier one.
     */
    private void launchWeapons(byte frame1, byte frame2, byte frame3, byte frame4, byte frame5, byte frame6, byte frame7, byte frame8)
    {
        // frameCounter3 remembers the key that started the move
        if (isTapped(8192) || isTapped(256))
        {
            frameCounter3 = 8192;
            actors[0].setAnim((byte)8);
            // Straight moves use the full speed on one axis only, and the other axis keeps
            // whatever velocity it had.
            actors[0].velY = actors[0].speed;
            collisionMap.setVelocity(0, 0, actors[0].velY, 0);
            actors[0].setFrame((int)frame1);
            collisionMap.setFacing(0, (byte)0, (byte)1);
        }

        if (isTapped(4096) || isTapped(4))
        {
            frameCounter3 = 4096;
            actors[0].setAnim((byte)2);
            actors[0].velY = -actors[0].speed;
            collisionMap.setVelocity(0, 0, actors[0].velY, 0);
            actors[0].setFrame((int)frame2);
            collisionMap.setLimit(0, 0, 1);
        }

        if (isTapped(32768) || isTapped(64))
        {
            frameCounter3 = 32768;
            actors[0].setAnim((byte)6);
            actors[0].velX = actors[0].speed;
            collisionMap.setVelocity(0, actors[0].velX, 0, 0);
            actors[0].setFrame((int)frame3);
            collisionMap.setBound(0, 0, 1);
        }

        if (isTapped(16384) || isTapped(16))
        {
            frameCounter3 = 16384;
            actors[0].setAnim((byte)4);
            actors[0].velX = -actors[0].speed;
            collisionMap.setVelocity(0, actors[0].velX, 0, 0);
            actors[0].setFrame((int)frame4);
            collisionMap.setRange(0, 0, 1);
        }

        if (isTapped(512))
        {
            frameCounter3 = 512;
            actors[0].setAnim((byte)9);
            // Diagonal moves scale speed by Trig.lookup(45) and shift right by 8, so the lookup
            // acts as a fraction of 256; a lookup of 128 would halve the speed on each axis.
            actors[0].velX = actors[0].speed * Trig.lookup(45) >> 8;
            actors[0].velY = actors[0].speed * Trig.lookup(45) >> 8;
            collisionMap.setVelocity(0, actors[0].velX, actors[0].velY, 0);
            actors[0].setFrame((int)frame5);
            collisionMap.setDir(0, 1);
        }

        if (isTapped(8))
        {
            frameCounter3 = 8;
            actors[0].setAnim((byte)3);
            actors[0].velX = actors[0].speed * Trig.lookup(45) >> 8;
            // Unary minus binds tighter than >>, so the negative product is shifted, which rounds
            // toward negative infinity: -300 >> 8 is -2, while 300 >> 8 is 1. A negative diagonal
            // component can therefore be one larger in size than the positive one.
            actors[0].velY = -(actors[0].speed * Trig.lookup(45)) >> 8;
            collisionMap.setVelocity(0, actors[0].velX, actors[0].velY, 0);
            actors[0].setFrame((int)frame6);
            collisionMap.setBoundDiagonal(0, 1);
        }

        if (isTapped(128))
        {
            frameCounter3 = 128;
            actors[0].setAnim((byte)7);
            actors[0].velX = -(actors[0].speed * Trig.lookup(45)) >> 8;
            actors[0].velY = actors[0].speed * Trig.lookup(45) >> 8;
            collisionMap.setVelocity(0, actors[0].velX, actors[0].velY, 0);
            actors[0].setFrame((int)frame7);
            collisionMap.setRangeDiagonal(0, 1);
        }

        if (isTapped(2))
        {
            frameCounter3 = 2;
            actors[0].setAnim((byte)1);
            actors[0].velX = -(actors[0].speed * Trig.lookup(45)) >> 8;
            actors[0].velY = -(actors[0].speed * Trig.lookup(45)) >> 8;
            collisionMap.setVelocity(0, actors[0].velX, actors[0].velY, 0);
            actors[0].setFrame((int)frame8);
            collisionMap.setAngle(0, 1);
        }
    }

    /**
     * Each of the eight direction groups has a flag and a countdown. A press that finds the
     * countdown at 0 sets the flag and a countdown of 5. The countdowns are lowered at the end of
     * the same call, so 5 becomes 4 at once. A press in any of the next four calls still sees a
     * nonzero countdown and starts the special move; from the fifth call on, the countdown is 0
     * and a press starts a new window. The press is read with isHeld, so a key that stays held for
     * two calls in a row counts as a repeat.
     */
    private void updateFireCooldowns()
    {
        // A repeat press while the key's timer still runs triggers the move; otherwise the timer starts
        if (isHeld(8192) || isHeld(256))
        {
            if (leftFireHeld && animFrame2 != 0)
            {
                // Special move: the frame is one before the band start used by fireLeftWeapon (6,
                // 15, 24 … 69), the phase resets, and state 3 marks the move. The flag and
                // countdown are cleared so that a third press starts a new window.
                actors[0].setFrame(6);
                actors[0].setPhase(0);
                actors[0].state = 3;
                // Only the four two-mask groups also hide the shot in slot 0.
                actorShots[0].visible = false;
                leftFireHeld = false;
                animFrame2 = 0;
            }
            else
            {
                leftFireHeld = true;
                animFrame2 = 5;
            }
        }

        if (isHeld(4096) || isHeld(4))
        {
            if (rightFireHeld && spriteRow != 0)
            {
                actors[0].setFrame(15);
                actors[0].setPhase(0);
                actors[0].state = 3;
                actorShots[0].visible = false;
                rightFireHeld = false;
                spriteRow = 0;
            }
            else
            {
                rightFireHeld = true;
                spriteRow = 5;
            }
        }

        if (isHeld(32768) || isHeld(64))
        {
            if (hasKey && spriteCol != 0)
            {
                actors[0].setFrame(24);
                actors[0].setPhase(0);
                actors[0].state = 3;
                actorShots[0].visible = false;
                hasKey = false;
                spriteCol = 0;
            }
            else
            {
                hasKey = true;
                spriteCol = 5;
            }
        }

        if (isHeld(16384) || isHeld(16))
        {
            if (downFireHeld && hitFrame != 0)
            {
                actors[0].setFrame(33);
                actors[0].setPhase(0);
                actors[0].state = 3;
                actorShots[0].visible = false;
                downFireHeld = false;
                hitFrame = 0;
            }
            else
            {
                downFireHeld = true;
                hitFrame = 5;
            }
        }

        if (isHeld(512))
        {
            if (bombHeld && hitDelay != 0)
            {
                actors[0].setFrame(42);
                actors[0].setPhase(0);
                actors[0].state = 3;
                bombHeld = false;
                hitDelay = 0;
            }
            else
            {
                bombHeld = true;
                hitDelay = 5;
            }
        }

        if (isHeld(8))
        {
            if (isFalling && deathFrame != 0)
            {
                actors[0].setFrame(51);
                actors[0].setPhase(0);
                actors[0].state = 3;
                isFalling = false;
                deathFrame = 0;
            }
            else
            {
                isFalling = true;
                deathFrame = 5;
            }
        }

        if (isHeld(128))
        {
            if (isMoving && animDelay != 0)
            {
                actors[0].setFrame(60);
                actors[0].setPhase(0);
                actors[0].state = 3;
                isMoving = false;
                animDelay = 0;
            }
            else
            {
                isMoving = true;
                animDelay = 5;
            }
        }

        if (isHeld(2))
        {
            if (isAttacking && fadeFrame != 0)
            {
                actors[0].setFrame(69);
                actors[0].setPhase(0);
                actors[0].state = 3;
                isAttacking = false;
                fadeFrame = 0;
            }
            else
            {
                isAttacking = true;
                fadeFrame = 5;
            }
        }

        // The countdowns are lowered after all the presses are handled, so a window opened in this
        // call already counts one tick. They stop at 0 and never go negative.
        if (animFrame2 > 0)
        {
            animFrame2--;
        }

        if (spriteRow > 0)
        {
            spriteRow--;
        }

        if (spriteCol > 0)
        {
            spriteCol--;
        }

        if (hitFrame > 0)
        {
            hitFrame--;
        }

        if (hitDelay > 0)
        {
            hitDelay--;
        }

        if (deathFrame > 0)
        {
            deathFrame--;
        }

        if (animDelay > 0)
        {
            animDelay--;
        }

        if (fadeFrame > 0)
        {
            fadeFrame--;
        }
    }

    /**
     * Fills the highest free slot from the end of the pool down to 1, and never slot 0, with a new
     * Bullet built from actorShotTemplates[type]. The new shot starts in flight (state 1), is
     * visible, and has its timer at 0. If no slot is free, the shot is silently dropped.
     */
    private void spawnPlayerBullet(byte type, byte mode, int x, int y, int dx, int dy)
    {
        for (int index = actorShots.length - 1; index > 0; index--)
        {
            if (actorShots[index].state == 0)
            {
                actorShots[index] = new Bullet(actorShotTemplates[type]);
                actorShots[index].setKind(mode);
                actorShots[index].state = 1;
                actorShots[index].visible = true;
                actorShots[index].setPosition(x, y);
                actorShots[index].dx = dx;
                actorShots[index].dy = dy;
                actorShots[index].timer = 0;
                return;
            }
        }
    }

    /**
     * Shows the single shot in slot 0 at the given position with the given kind. Slot 0 is never
     * moved or hit-tested by updatePlayerBullets; it only advances its animation there while
     * visible.
     */
    private void setPlayerBullet(byte mode, int x, int y)
    {
        actorShots[0].setKind(mode);
        actorShots[0].setPosition(x, y);
        actorShots[0].visible = true;
    }

    /**
     * Hides the slot-0 shot but still moves it, so it reappears at this position when
     * setPlayerBullet is next called.
     */
    private void setPlayerBulletPos(int x, int y)
    {
        actorShots[0].visible = false;
        actorShots[0].setPosition(x, y);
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
            if (!collisionMap.isInView(actorShots[index].getX(), actorShots[index].getY(), actorShots[index].getWidth(), actorShots[index].getHeight(), 50))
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
                                actorShots[index].moveBy(actorShots[index].dx, actorShots[index].dy);
                                break;

                            case 1:
                                actorShots[index].moveBy(actorShots[index].dx, actorShots[index].dy);
                                actorShots[index].step();

                                if (actorShots[index].getStep() == actorShots[index].getFrameCount() - 1)
                                {
                                    actorShots[index].state = 0;
                                    actorShots[index].visible = false;
                                }

                                break;

                            case 2:
                                actorShots[index].moveBy(actorShots[index].dx, actorShots[index].dy);
                                actorShots[index].step();

                                if (actorShots[index].getStep() == actorShots[index].getFrameCount() - 1)
                                {
                                    actorShots[index].state = 0;
                                    actorShots[index].visible = false;
                                }

                                break;

                            case 3:
                                actorShots[index].moveBy(actorShots[index].dx, actorShots[index].dy);
                                actorShots[index].step();
                                break;

                            case 4:
                                actorShots[index].moveBy(actorShots[index].dx, actorShots[index].dy);
                                actorShots[index].step();
                        }

                        for (int index2 = 1; index2 < actors.length; ++index2)
                        {
                            // Only live, hittable actors that overlap the shot take damage
                            if ((actors[index2].type != 1 || actors[index2].state != 1) && (actors[index2].type != 2 || actors[index2].state >= 10)
                                    && (actors[index2].type != 3 || actors[index2].state >= 9) && (actors[index2].type != 4 || actors[index2].state >= 9)
                                    || !actorShots[index].collides(actorShots[index].getX(), actorShots[index].getY(),
                                    actors[index2].hitLeft(actors[index2].getX(), 2), actors[index2].hitTop(actors[index2].getY(), 2),
                                    actors[index2].hitWidth(2), actors[index2].hitHeight(2), 2, 1))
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
                                    actorShots[index].moveBy(randomRange(-5, 5), randomRange(-5, 5));
                                    actorShots[index].state = 2;
                                    bonus += 2;
                                    break;

                                case 1:
                                    // A type-1 shot also spawns effect 5 within 20 pixels of the
                                    // target, but only while its animation is on step 1, 2 or 3.
                                    if (actorShots[index].getStep() == 1)
                                    {
                                        spawnEnemyBullet((byte)5, (byte)0, actors[index2].getX() + randomRange(-20, 20),
                                                         actors[index2].getY() + randomRange(-20, 20), 0, 0);
                                    }
                                    else if (actorShots[index].getStep() == 2)
                                    {
                                        spawnEnemyBullet((byte)5, (byte)0, actors[index2].getX() + randomRange(-20, 20),
                                                         actors[index2].getY() + randomRange(-20, 20), 0, 0);
                                    }
                                    else if (actorShots[index].getStep() == 3)
                                    {
                                        spawnEnemyBullet((byte)5, (byte)0, actors[index2].getX() + randomRange(-20, 20),
                                                         actors[index2].getY() + randomRange(-20, 20), 0, 0);
                                    }

                                    bonus += 10;
                                    break;

                                case 2:
                                    bonus += 10;
                                    break;

                                case 3:
                                    actorShots[index].moveBy(randomRange(-5, 5), randomRange(-5, 5));
                                    actorShots[index].state = 2;
                                    bonus += 6;
                                    break;

                                case 4:
                                    actorShots[index].moveBy(randomRange(-5, 5), randomRange(-5, 5));
                                    actorShots[index].state = 2;
                                    bonus += 4;
                            }

                            // Any hit stops the shot where it is; a type-1 or type-2 shot then
                            // stays in place until its animation ends.
                            actorShots[index].dx = 0;
                            actorShots[index].dy = 0;

                            switch (actors[index2].type)
                            {
                                case 1:
                                    // Type-1 actors lose the shot's damage on every hit, and
                                    // subtypes 2 to 4 also spawn effect 3 at the shot. Reaching 0
                                    // or less sets state 3, which takes the actor out of the
                                    // hittable set (state 1 only).
                                    actors[index2].hitPoints -= actorShots[index].damage;

                                    switch (actors[index2].subType)
                                    {
                                        case 0:
                                            if (actors[index2].hitPoints <= 0)
                                            {
                                                actors[index2].state = 3;
                                            }

                                            break;

                                        case 1:
                                            if (actors[index2].hitPoints <= 0)
                                            {
                                                actors[index2].state = 3;
                                            }

                                            break;

                                        case 2:
                                            spawnEnemyBullet((byte)3, (byte)0, actorShots[index].getX(), actorShots[index].getY(), 0, 0);

                                            if (actors[index2].hitPoints <= 0)
                                            {
                                                actors[index2].state = 3;
                                            }

                                            break;

                                        case 3:
                                            spawnEnemyBullet((byte)3, (byte)0, actorShots[index].getX(), actorShots[index].getY(), 0, 0);

                                            if (actors[index2].hitPoints <= 0)
                                            {
                                                actors[index2].state = 3;
                                            }

                                            break;

                                        case 4:
                                            spawnEnemyBullet((byte)3, (byte)0, actorShots[index].getX(), actorShots[index].getY(), 0, 0);

                                            if (actors[index2].hitPoints <= 0)
                                            {
                                                actors[index2].state = 3;
                                            }
                                    }

                                    break;

                                case 2:
                                    switch (actors[index2].subType)
                                    {
                                        case 0:
                                        case 1:
                                            // Subtypes 0 and 1 take damage only when they enter
                                            // state 9, and they stop moving then. Further hits
                                            // while in state 9 do nothing, so one hit is counted
                                            // until something moves the actor out of state 9.
                                            // Other subtypes of type 2 take no damage here.
                                            if (actors[index2].state != 9)
                                            {
                                                actors[index2].state = 9;
                                                actors[index2].velX = 0;
                                                actors[index2].velY = 0;
                                                actors[index2].hitPoints -= actorShots[index].damage;
                                            }

                                            break;
                                    }

                                    // State 10 removes the actor from the hittable set. The check
                                    // against 10 keeps an actor already in state 10 from being set
                                    // again.
                                    if (actors[index2].hitPoints <= 0 && actors[index2].state != 10)
                                    {
                                        actors[index2].state = 10;
                                    }

                                    break;

                                case 3:
                                    actors[index2].hitPoints -= actorShots[index].damage;

                                    if (actors[index2].hitPoints <= 0 && actors[index2].state != 10)
                                    {
                                        actors[index2].state = 10;
                                    }

                                    break;

                                case 4:
                                    // Type-4 actors only lose hit points here; no state change is
                                    // made for them in this method.
                                    actors[index2].hitPoints -= actorShots[index].damage;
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
                                actorShots[index].setKind(8);

                                if (actorShots[index].getFrame() == 8 && actorShots[index].getStep() == actorShots[index].getFrameCount() - 1)
                                {
                                    actorShots[index].state = 0;
                                    actorShots[index].visible = false;
                                }

                                actorShots[index].step();
                        }
                }
            }
        }

        // Slot 0 is neither moved nor hit-tested here; it only advances its animation while shown.
        if (actorShots[0].visible)
        {
            actorShots[0].step();
        }
    }

    /**
     * Throws the bomb only if one is left. It starts the arc in state 2 at the given point with a
     * drawing offset of -30 and arcStep 0, and uses up one bomb. A throw while the bomb is already
     * flying restarts it from the new point.
     */
    private void spawnBomb(int x, int y, int dx, int dy)
    {
        if (bombCount2 > 0)
        {
            bombShot.state = 2;
            bombShot.setKind(0);
            bombShot.state = 2;
            bombShot.visible = true;
            bombShot.setPosition(x, y);
            bombShot.dx = dx;
            bombShot.dy = dy;
            bombShot.setOffset(-30);
            bombShot.arcStep = 0;
            --bombCount2;
        }
    }

    /**
     * Runs one arc step while the bomb is active. From arcStep 5 onward it tests the hittable
     * actors, using the same filter as shots except that type 2 must be below state 8. It then
     * advances along jumpSpeeds[arcStep] and moves to the next index. Example: the first advance
     * uses -10, the sixth uses 20, and contact is possible from the sixth call onward.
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
                        if ((actors[idx].type != 1 || actors[idx].state != 1) && (actors[idx].type != 2 || actors[idx].state >= 8)
                                && (actors[idx].type != 3 || actors[idx].state >= 9) && (actors[idx].type != 4 || actors[idx].state >= 9))
                        {
                            continue;
                        }

                        // Explode on contact or when the arc ends
                        if (bombShot.collides(bombShot.getX(), bombShot.getY(), actors[idx].hitLeft(actors[idx].getX(), 2),
                                       actors[idx].hitTop(actors[idx].getY(), 2), actors[idx].hitWidth(2),
                                       actors[idx].hitHeight(2), 2, 1) || bombShot.arcStep == jumpSpeeds.length - 1 && bombShot.state != 0)
                        {
                            bombShot.visible = false;
                            bombShot.state = 0;
                            // The burst is centred half the bomb's height above its position,
                            // corrected by its drawing offset. It places one effect there and four
                            // more 32 pixels to the left, right, above and below.
                            spawnEnemyBullet((byte)0, (byte)0, bombShot.getX(), bombShot.getY() - (bombShot.getHeight() >> 1) - bombShot.getOffset(), 0, 0);
                            spawnEnemyBullet((byte)0, (byte)0, bombShot.getX() + 32, bombShot.getY() - (bombShot.getHeight() >> 1) - bombShot.getOffset(), 0, 0);
                            spawnEnemyBullet((byte)0, (byte)0, bombShot.getX() - 32, bombShot.getY() - (bombShot.getHeight() >> 1) - bombShot.getOffset(), 0, 0);
                            spawnEnemyBullet((byte)0, (byte)0, bombShot.getX(), bombShot.getY() - (bombShot.getHeight() >> 1) - bombShot.getOffset() + 32, 0, 0);
                            spawnEnemyBullet((byte)0, (byte)0, bombShot.getX(), bombShot.getY() - (bombShot.getHeight() >> 1) - bombShot.getOffset() - 32, 0, 0);
                            // Starts a six-tick screen shake on the HUD.
                            hud.shaking = true;
                            hud.shakeTimer = 6;
                        }
                    }
                }

                // advance runs even in the call where the bomb burst, after its state has been set
                // to 0.
                bombShot.advance(bombShot.dx, bombShot.dy, jumpSpeeds[bombShot.arcStep]);
                ++bombShot.arcStep;
                bombShot.tick();
        }
    }

    /**
     * Takes the free effect slot nearest the end of the pool, including slot 0, and replaces it
     * with a new SettingsScreen built from effectTemplates[type]. The new effect is visible, in
     * state 1, with its timer at 0 and zero motion. If every slot is busy, nothing is spawned.
     */
    private void spawnEnemyBullet(byte type, byte mode, int x, int y, int dx, int dy)
    {
        for (int index = effects.length - 1; index >= 0; index--)
        {
            if (effects[index].state == 0)
            {
                effects[index] = new SettingsScreen(effectTemplates[type]);
                effects[index].setKind(mode);
                effects[index].state = 1;
                effects[index].visible = true;
                // The x and y given to this method are passed to setVelocity.
                effects[index].setVelocity(x, y);
                effects[index].dx = 0;
                effects[index].dy = 0;
                effects[index].timer = 0;
                return;
            }
        }
    }
}
