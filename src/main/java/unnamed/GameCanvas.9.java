/*
 * Steps every actor except the one in slot 0 by one tick. Slot 0 serves only as the target whose
 * position gives each actor its dx, dy, heading and strike overlap. updateSprites first decides
 * whether each actor runs this tick, from a view test plus a few cases that keep running out of
 * view. It then dispatches on dirY for the family, moveX for the subtype, stance for the phase,
 * weapon for the tactic and dirX for the state. Fields such as armor, score and timer serve as
 * tick countdowns and per-tick steps, so their meaning depends on the state that wrote them.
 */
package unnamed;
import java.util.Random;

import javax.microedition.lcdui.Canvas;

/**
 * A MIDP Canvas that is also a Runnable. The fields below hold the actor arrays, the map objects
 * and the counters that updateSprites reads and rewrites, and the static ones are shared by every
 * instance.
 */
public final class GameCanvas extends Canvas implements Runnable {

    private GameMidlet.Overlay overlay;
    /* Runtime flags and random source */
    private boolean running;
    private static boolean soundEnabled3 = true;
    private static boolean vibrationEnabled = true;
    /**
     * Only read here, and always as frameCounter % n, to space out periodic work: % 2 alternates
     * the one-unit shake and thins death sprays, % 3, % 10 and % 20 pace bursts, and a boss timer
     * fires on each multiple of its period, so a period of 40 starts volleys at ticks 40, 80 and
     * 120. updateSprites never changes it, so it must advance between calls or every such test
     * gives the same answer each tick.
     */
    private static int frameCounter;
    /**
     * The one random source for updateSprites. The form (nextInt() >>> 1) % n shifts out the sign
     * bit first, so the result is always 0 to n - 1 and % 2 is a fair coin. Plain nextInt() % n,
     * used for spray offsets and turn rates, keeps the sign of nextInt() and so spans -(n - 1) to
     * n - 1.
     */
    private Random random = new Random();
    private static int screenWidth;
    private static int screenHeight;
    private static ImageLoader imageLoader;
    private static int frameCounter2 = 0;
    /**
     * Starts at 1. updateSprites writes 13 here when a boss in death state 10 has run its 50-tick
     * countdown down to zero, at the same point it adds that boss's reward to bombCount and clears
     * comboCounter.
     */
    private static byte phase = 1;
    public byte direction;
    public byte mode;
    public static byte currentLevel;
    public static int bonus;
    /**
     * Raised on the tick an ordinary enemy's death animation reaches its last frame: by 50 for
     * dirY 2 subtype 0, 80 for dirY 2 subtype 1 and 120 for dirY 3. The move to state 11 on that
     * same tick keeps a kill from being counted twice.
     */
    public static int bonusPoints;
    /**
     * Receives the boss rewards when a death countdown ends: 1500, 2000, 3500, 4200 and 5000 for
     * dirY 4 subtypes 0 to 4 in that order.
     */
    public static int bombCount;

    private int aimX;
    private int aimY;
    private int frameIndex;
    /**
     * Set back to 0 together with the bombCount reward whenever a boss's death countdown ends.
     */
    private byte comboCounter;

    /* Level map, actors, and bullet definitions */
    private LevelLoader currentMap;
    /**
     * Slot 0 is never stepped by updateSprites. Every other actor measures dx, dy, heading and the
     * strike overlap against it, and a landed dirY 2 strike lowers its level and rewrites its
     * dirX. Slots 1 to actorCount - 1 are stepped in index order, and that index is also the row
     * used in currentMap.skyCounts.
     */
    private Creature[] actors;
    /**
     * Read in updateSprites only for boss phase thresholds. A boss moves to stance 1 once its own
     * level is at most a quarter of the level in template 15, 18, 19, 20 or 21 (subtypes 0 to 4),
     * so the array needs at least 22 entries once those bosses run. A template level of 400 gives
     * a threshold of 100.
     */
    private Creature[] actorTemplates;
    /**
     * Number of used slots, slot 0 included; the loop runs i from 1 to actorCount - 1, so with a
     * value of 1 or less nothing is stepped.
     */
    private int actorCount;
    /**
     * Taken off slot 0's level for each landed dirY 2 strike, so at the default of 30 a level of
     * 100 goes to 70, 40, 10 and then below 0 on the fourth hit.
     */
    private byte moveSpeed = 30;
    /**
     * Entry 3's hitWidth is passed to spawnParticle as its last argument in the dirY 4 subtype 2
     * bursts, so the array needs at least four entries once that boss fires.
     */
    private Player2[] bulletTemplates2;
    /**
     * When true, the dirY 2 strike test fails before its overlap check, so slot 0 loses no level
     * to strikes; every other enemy attack is still spawned as usual.
     */
    private boolean cheatMode;

    /**
     * updateSprites uses only the length, 4, as the range of the random drop index for dirY 1
     * subtype 4; that index goes to spawnBullet both unchanged and doubled, for example 3 and 6.
     */
    private static int[][] cannonTable = {{1, 50}, {2, 75}, {3, 150}, {4, 150}};
    /**
     * Only its length, 3, is used here, bounding the drop index 0 to 2 for dirY 1 subtype 3, which
     * is passed twice unchanged to spawnBullet.
     */
    private static int[][] armorStats = {{0, 100}, {1, 150}, {2, 250}};
    /**
     * Its isInsideView test is the main gate on which actors run each tick; an actor it rejects
     * runs only if it falls in one of the keep-alive cases tested alongside it.
     */
    private LevelScene collisionMap;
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
     * Used as the circling step size: each tick the move is gold times TrigTable.cos and
     * TrigTable.sin, shifted right by 8, with gold drawn by randomRange(3, 5) or randomRange(5, 7)
     * when circling starts.
     */
    private int gold;
    /**
     * Shared by the bosses. Subtypes 2 and 4 count down the shots left in a state-6 burst with it,
     * while the subtype 3 and 4 volleys store 0 or 1 in it to choose straight pairs or a fan.
     */
    private byte burstCount;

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
            if (!this.collisionMap.isInsideView(this.actors[i].getOffsetX(), this.actors[i].getOffsetY(), this.actors[i].getDefaultX(), this.actors[i].getDefaultY(), this.actors[i].getDefaultY())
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
                                        byte stance = this.actors[i].stance;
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
                // Behaviour switch. Each family calls advanceFrame before its handler, so the
                // last-frame tests below, getFrameIndex() == getFrameCount() - 1, see the frame
                // reached this tick.
                switch (this.actors[i].dirY) {
                    // dirY 1 subtypes 0 to 4 act only in state 3, which this method does not set
                    // for them; until dirX is 3 they only advance their frames. In state 3 they
                    // show animation 1 and, once variant 1 reaches its last frame, switch to
                    // animation 2 and state 4, which no case here handles, so each sequence plays
                    // once.
                    case 1:
                        this.actors[i].advanceFrame();
                        switch (this.actors[i].moveX) {
                            case 0:
                                if (this.actors[i].dirX == 3) {
                                    this.actors[i].setAnimation(1);
                                    if (this.actors[i].getVariant() == 1 && this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                        this.actors[i].setAnimation(2);
                                        this.actors[i].dirX = 4;
                                        // With moveY 4 the map's skyCounts row for this actor's
                                        // slot gets 2 in column 0, so skyCounts needs a row for
                                        // every slot up to actorCount - 1.
                                        if (this.actors[i].moveY == 4) {
                                            this.currentMap.skyCounts[i][0] = 2;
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
                                    this.spawnEnemyBullet((byte) 2, (byte) 1, this.actors[i].getOffsetX(), this.actors[i].getOffsetY() - 60, 0, 0);
                                    if (this.actors[i].getVariant() == 1 && this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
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
                                        this.spawnEnemyBullet((byte) 3, (byte) 0, this.actors[i].getOffsetX() - 30, this.actors[i].getOffsetY(), 0, 0);
                                        this.spawnEnemyBullet((byte) 3, (byte) 0, this.actors[i].getOffsetX() + 30, this.actors[i].getOffsetY(), 0, 0);
                                        this.spawnEnemyBullet((byte) 3, (byte) 0, this.actors[i].getOffsetX(), this.actors[i].getOffsetY() + 5, 0, 0);
                                    }
                                    if (this.actors[i].getVariant() == 1 && this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                        this.actors[i].dirX = 4;
                                        this.actors[i].setAnimation(2);
                                        this.actors[i].invincible = false;
                                    }
                                }
                                continue;
                            case 3:
                                if (this.actors[i].dirX == 3) {
                                    this.actors[i].setAnimation(1);
                                    if (this.actors[i].getVariant() == 1 && this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                        this.actors[i].dirX = 4;
                                        this.actors[i].invincible = false;
                                        // nextInt() >>> 1 is never negative, so % 3 gives 0, 1 or
                                        // 2; for example 1000001 % 3 = 2. The drop is spawned
                                        // once, on the final frame, at the actor's position.
                                        byte drop = (byte) ((this.random.nextInt() >>> 1) % armorStats.length);
                                        this.spawnBullet((byte) 0, drop, drop, this.actors[i].getOffsetX(), this.actors[i].getOffsetY(), 0, 0);
                                    }
                                }
                                continue;
                            case 4:
                                if (this.actors[i].dirX == 3) {
                                    this.actors[i].setAnimation(1);
                                    if (this.actors[i].getVariant() == 1 && this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                        this.actors[i].dirX = 4;
                                        this.actors[i].invincible = false;
                                        byte drop = (byte) ((this.random.nextInt() >>> 1) % cannonTable.length);
                                        // The same draw over cannonTable's four entries gives 0 to
                                        // 3; spawnBullet receives that index unchanged and shifted
                                        // left once, so 2 arrives as 2 and 4.
                                        this.spawnBullet((byte) 1, drop, (byte) (drop << 1), this.actors[i].getOffsetX(), this.actors[i].getOffsetY(), 0, 0);
                                    }
                                }
                                continue;
                            // Subtype 5 runs its own cycle: state 1 waits armor ticks, state 2
                            // plays animation 1 and launches a drone on its last frame before
                            // reloading a 200-tick wait. A level of 0 or less sends it to state 3,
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
                                        // Checked after the countdown step, so a level of 0 or
                                        // less wins over a launch that would start on the same
                                        // tick.
                                        if (this.actors[i].level <= 0) {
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
                                        if (this.actors[i].level <= 0) {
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
                                            this.spawnEnemyBullet((byte) 1, (byte) 0, this.actors[i].getOffsetX() + this.random.nextInt() % (this.actors[i].getDefaultX() >> 1), this.actors[i].getOffsetY() + this.random.nextInt() % (this.actors[i].getDefaultY() >> 1), 0, 0);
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
                        this.actors[i].advanceFrame();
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
                                                    // randomizedCoinX(i) gives the number of ticks to
                                                    // wait before the next action.
                                                    this.actors[i].armor = this.randomizedCoinX(i);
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
                                                        // placeUnitAtTrail runs once per action, on its last
                                                        // frame, just before the wait restarts.
                                                        this.placeUnitAtTrail(i);
                                                        this.actors[i].dirX = 3;
                                                        this.actors[i].armor = this.randomizedCoinX(i);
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
                                                        bonusPoints += 50;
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
                                                            this.actors[i].armor = this.randomizedCoinX(i);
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
                                                                // to slot 0; multiplying by hitPoints and shifting
                                                                // right by 8 turns it into the per-tick step held in
                                                                // score and timer, so a component of 256 with
                                                                // hitPoints 3 gives 3. The shift rounds negatives
                                                                // down, so -100 >> 8 is -1.
                                                                int[] heading = this.computeDirection(this.actors[i].getOffsetX(), this.actors[i].getOffsetY(), this.actors[0].getOffsetX(), this.actors[0].getOffsetY());
                                                                this.actors[i].score = heading[0] * this.actors[i].hitPoints >> 8;
                                                                this.actors[i].timer = heading[1] * this.actors[i].hitPoints >> 8;
                                                                if (Math.abs(dx) >= Math.abs(dy)) {
                                                                    // Walk length in ticks along the larger gap, plus
                                                                    // one so that the walk ends inside the range: dx
                                                                    // 100, cooldown 40 and score 3 give 60 / 3 + 1 = 21.
                                                                    // |score| is the divisor here, so it must not be 0.
                                                                    this.actors[i].armor = (Math.abs(dx) - this.actors[i].cooldown) / Math.abs(this.actors[i].score) + 1;
                                                                    continue;
                                                                }
                                                                // The same along y with lives as the limit: dy 80,
                                                                // lives 20 and timer 4 give 60 / 4 + 1 = 16 ticks.
                                                                this.actors[i].armor = (Math.abs(dy) - this.actors[i].lives) / Math.abs(this.actors[i].timer) + 1;
                                                                continue;
                                                            }
                                                        case 4:
                                                            if (this.actors[i].armor > 0) {
                                                                this.actors[i].armor--;
                                                                // score and timer are the x and y step for each tick
                                                                // of the walk.
                                                                this.actors[i].move(this.actors[i].score, this.actors[i].timer);
                                                                continue;
                                                            }
                                                            // Walk over: there is no range test here, because
                                                            // the new wait ends in state 3, where the range test
                                                            // runs again.
                                                            this.actors[i].dirX = 3;
                                                            this.actors[i].armor = this.randomizedCoinX(i);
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
                                                                bonusPoints += 50;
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
                                                            this.actors[i].armor = this.randomizedCoinX(i);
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
                                                                this.placeUnitAtTrail(i);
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
                                                                this.actors[i].armor = this.randomizedCoinX(i);
                                                            }
                                                            continue;
                                                        case 10:
                                                            this.setDeathFrame(i, (byte) 33, (byte) 35, (byte) 37, (byte) 39, (byte) 41, (byte) 43, (byte) 45, (byte) 47);
                                                            if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                                this.actors[i].dirX = 11;
                                                                this.actors[i].invincible = false;
                                                                bonusPoints += 50;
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
                                                            this.actors[i].armor = this.randomizedCoinX(i);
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
                                                                // short and adds no 1. dx 65 and score 3 give 60 / 3
                                                                // = 20 ticks, covering 60 units.
                                                                this.setIdleFrame(i, (byte) 2, (byte) 6, (byte) 10, (byte) 14, (byte) 18, (byte) 22, (byte) 26, (byte) 30);
                                                                this.actors[i].dirX = 4;
                                                                int[] heading = this.computeDirection(this.actors[i].getOffsetX(), this.actors[i].getOffsetY(), this.actors[0].getOffsetX(), this.actors[0].getOffsetY());
                                                                this.actors[i].score = heading[0] * this.actors[i].hitPoints >> 8;
                                                                this.actors[i].timer = heading[1] * this.actors[i].hitPoints >> 8;
                                                                if (Math.abs(dx) >= Math.abs(dy)) {
                                                                    this.actors[i].armor = (Math.abs(dx) - 5) / Math.abs(this.actors[i].score);
                                                                } else {
                                                                    this.actors[i].armor = (Math.abs(dy) - 5) / Math.abs(this.actors[i].timer);
                                                                }
                                                                // remember the way back for after the strike
                                                                this.actors[i].ammo = this.actors[i].getVariant();
                                                                // The return leg runs at twice the step for half the
                                                                // ticks: 20 ticks at 3 go out 60 units, and 10 ticks
                                                                // at -6 come back 60. With an odd count such as 21,
                                                                // the halving drops a tick and the actor comes back
                                                                // 3 units short of where it started.
                                                                this.actors[i].jumpCount = -this.actors[i].score << 1;
                                                                this.actors[i].fallSpeed = -this.actors[i].timer << 1;
                                                                this.actors[i].energy = this.actors[i].armor >> 1;
                                                                continue;
                                                            }
                                                        case 4:
                                                            if (this.actors[i].armor > 0) {
                                                                this.actors[i].armor--;
                                                                this.actors[i].move(this.actors[i].score, this.actors[i].timer);
                                                                continue;
                                                            }
                                                            // On arrival the actor turns to the attack frame for
                                                            // its sector and stops. score and timer are zeroed,
                                                            // and the saved return step is loaded only when the
                                                            // attack animation ends.
                                                            this.setAttackFrameBySector(i, dx, dy, (byte) 3, (byte) 7, (byte) 11, (byte) 15, (byte) 19, (byte) 23, (byte) 27, (byte) 31);
                                                            this.actors[i].dirX = 7;
                                                            this.actors[i].score = 0;
                                                            this.actors[i].timer = 0;
                                                            continue;
                                                        case 5:
                                                            if (this.actors[i].armor > 0) {
                                                                this.actors[i].armor--;
                                                                this.actors[i].move(this.actors[i].score, this.actors[i].timer);
                                                                continue;
                                                            }
                                                            // Back from the strike: the tactic returns to weapon
                                                            // 0 with a fresh wait.
                                                            this.actors[i].weapon = 0;
                                                            this.actors[i].dirX = 3;
                                                            this.actors[i].armor = this.randomizedCoinX(i);
                                                            continue;
                                                        case 7:
                                                            // A strike lands only from frame 4 on, while slot
                                                            // 0's dirX is below 3, cheatMode is off and the
                                                            // overlap test passes against slot 0's box. Setting
                                                            // slot 0's dirX to 4 or 5 makes the dirX test fail
                                                            // on later frames, so one attack animation hits at
                                                            // most once.
                                                            if (this.actors[i].getFrameIndex() >= 4 && this.actors[0].dirX < 3 && !this.cheatMode && this.actors[i]
                                                                    .overlaps(this.actors[i].getOffsetX(), this.actors[i].getOffsetY(),
                                                                    this.actors[0].edgeX(this.actors[0].getOffsetX(), 2),
                                                                    this.actors[0].edgeY(this.actors[0].getOffsetY(), 2), this.actors[0].spanX(2),
                                                                    this.actors[0].spanY(2), 0, 1)) {
                                                                // shield keeps slot 0's level from before the hit,
                                                                // and level then drops by moveSpeed, for example
                                                                // from 100 to 70; fireLeftWeapon runs on every
                                                                // landed hit.
                                                                this.actors[0].shield = this.actors[0].level;
                                                                this.actors[0].level -= this.moveSpeed;
                                                                this.fireLeftWeapon();
                                                                this.actors[0].dirX = 4;
                                                                // If that leaves level at 0 or less, fireRightWeapon
                                                                // also runs and dirX becomes 5 instead of 4.
                                                                if (this.actors[0].level <= 0) {
                                                                    this.fireRightWeapon();
                                                                    this.actors[0].dirX = 5;
                                                                }
                                                            }
                                                            // When the attack animation ends, the saved return
                                                            // step, tick count and animation are restored and
                                                            // the actor backs off in state 5.
                                                            if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                                this.actors[i].dirX = 5;
                                                                this.actors[i].score = this.actors[i].jumpCount;
                                                                this.actors[i].timer = this.actors[i].fallSpeed;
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
                                                                this.actors[i].armor = this.randomizedCoinX(i);
                                                            }
                                                            continue;
                                                        case 10:
                                                            this.setDeathFrame(i, (byte) 33, (byte) 35, (byte) 37, (byte) 39, (byte) 41, (byte) 43, (byte) 45, (byte) 47);
                                                            if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                                this.actors[i].dirX = 11;
                                                                this.actors[i].invincible = false;
                                                                bonusPoints += 50;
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
                                                    this.actors[i].move(this.actors[i].score, this.actors[i].timer);
                                                    continue;
                                                }
                                                this.actors[i].dirX = 3;
                                                // When the move runs out, stance becomes 0 or 1 at
                                                // random and a new wait starts.
                                                this.actors[i].stance = (byte) ((this.random.nextInt() >>> 1) % 2);
                                                this.actors[i].armor = this.randomizedCoinX(i);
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
                                                    this.actors[i].armor = this.randomizedCoinX(i);
                                                }
                                                continue;
                                            case 10:
                                                this.setDeathFrame(i, (byte) 33, (byte) 35, (byte) 37, (byte) 39, (byte) 41, (byte) 43, (byte) 45, (byte) 47);
                                                if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                    this.actors[i].dirX = 11;
                                                    this.actors[i].invincible = false;
                                                    bonusPoints += 50;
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
                            // +2, hit at +3 and death at +4. Its action ends in placeUnitAtSpawn,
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
                                                    this.actors[i].armor = this.randomizedCoinX(i);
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
                                                    this.actors[i].armor = this.randomizedCoinX(i);
                                                    continue;
                                                case 6:
                                                    this.setFrameByState(i, (byte) 1, (byte) 6, (byte) 11, (byte) 16, (byte) 21, (byte) 26, (byte) 31, (byte) 36);
                                                    if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                        // placeUnitAtSpawn runs once, on the action's last
                                                        // frame.
                                                        this.placeUnitAtSpawn(i);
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
                                                        this.actors[i].armor = this.randomizedCoinX(i);
                                                    }
                                                    continue;
                                                case 10:
                                                    this.setDeathFrame(i, (byte) 4, (byte) 9, (byte) 14, (byte) 19, (byte) 24, (byte) 29, (byte) 34, (byte) 39);
                                                    if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                        this.actors[i].dirX = 11;
                                                        this.actors[i].invincible = false;
                                                        // 80 points per kill of this subtype, added once as
                                                        // the state moves to 11.
                                                        bonusPoints += 80;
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
                                                            this.actors[i].armor = this.randomizedCoinX(i);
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
                                                                this.actors[i].score = heading[0] * this.actors[i].hitPoints >> 8;
                                                                this.actors[i].timer = heading[1] * this.actors[i].hitPoints >> 8;
                                                                if (Math.abs(dx) >= Math.abs(dy)) {
                                                                    // For example dx -90, cooldown 30 and score -2 give
                                                                    // (90 - 30) / 2 + 1 = 31 ticks of walking.
                                                                    this.actors[i].armor = (Math.abs(dx) - this.actors[i].cooldown) / Math.abs(this.actors[i].score) + 1;
                                                                    continue;
                                                                }
                                                                this.actors[i].armor = (Math.abs(dy) - this.actors[i].lives) / Math.abs(this.actors[i].timer) + 1;
                                                                continue;
                                                            }
                                                        case 4:
                                                            if (this.actors[i].armor > 0) {
                                                                this.actors[i].armor--;
                                                                this.actors[i].move(this.actors[i].score, this.actors[i].timer);
                                                                continue;
                                                            }
                                                            this.actors[i].weapon = 0;
                                                            this.actors[i].dirX = 3;
                                                            this.actors[i].armor = this.randomizedCoinX(i);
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
                                                                this.actors[i].armor = this.randomizedCoinX(i);
                                                            }
                                                            continue;
                                                        case 10:
                                                            this.setDeathFrame(i, (byte) 4, (byte) 9, (byte) 14, (byte) 19, (byte) 24, (byte) 29, (byte) 34, (byte) 39);
                                                            if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                                this.actors[i].dirX = 11;
                                                                this.actors[i].invincible = false;
                                                                bonusPoints += 80;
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
                                                            this.actors[i].armor = this.randomizedCoinX(i);
                                                            continue;
                                                        case 3:
                                                            if (this.actors[i].armor > 0) {
                                                                this.actors[i].armor--;
                                                                this.setFrameBySector(i, dx, dy, (byte) 0, (byte) 5, (byte) 10, (byte) 15, (byte) 20, (byte) 25, (byte) 30, (byte) 35);
                                                                continue;
                                                            }
                                                            // Nothing in the weapon-1 branch sets weapon back,
                                                            // so once chosen this tactic keeps looping states 3
                                                            // and 6, each pass ending in placeUnitAtSpawn, until
                                                            // weapon or stance changes.
                                                            this.actors[i].dirX = 6;
                                                            this.actors[i].armor = this.randomizedCoinX(i);
                                                            continue;
                                                        case 6:
                                                            this.setFrameByState(i, (byte) 1, (byte) 6, (byte) 11, (byte) 16, (byte) 21, (byte) 26, (byte) 31, (byte) 36);
                                                            if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                                this.placeUnitAtSpawn(i);
                                                                this.actors[i].dirX = 3;
                                                                this.actors[i].armor = this.randomizedCoinX(i);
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
                                                                this.actors[i].armor = this.randomizedCoinX(i);
                                                            }
                                                            continue;
                                                        case 10:
                                                            this.setDeathFrame(i, (byte) 4, (byte) 9, (byte) 14, (byte) 19, (byte) 24, (byte) 29, (byte) 34, (byte) 39);
                                                            if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                                this.actors[i].dirX = 11;
                                                                this.actors[i].invincible = false;
                                                                bonusPoints += 80;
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
                                                        this.actors[i].move(this.actors[i].score, this.actors[i].timer);
                                                        continue;
                                                    }
                                                    // When the stance-2 move runs out, stance is drawn
                                                    // again as 0 or 1 and a new wait starts.
                                                    this.actors[i].stance = (byte) ((this.random.nextInt() >>> 1) % 2);
                                                    this.actors[i].dirX = 3;
                                                    this.actors[i].armor = this.randomizedCoinX(i);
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
                                                        this.actors[i].armor = this.randomizedCoinX(i);
                                                    }
                                                    continue;
                                                case 10:
                                                    this.setDeathFrame(i, (byte) 4, (byte) 9, (byte) 14, (byte) 19, (byte) 24, (byte) 29, (byte) 34, (byte) 39);
                                                    if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                        this.actors[i].dirX = 11;
                                                        this.actors[i].invincible = false;
                                                        bonusPoints += 80;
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
                        this.actors[i].advanceFrame();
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
                                                    this.actors[i].armor = this.randomizedCoinX(i);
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
                                                    this.actors[i].armor = this.randomizedCoinX(i);
                                                    continue;
                                                case 6:
                                                    this.setFrameByState(i, (byte) 3, (byte) 6, (byte) 9, (byte) 12, (byte) 15, (byte) 18, (byte) 21, (byte) 24);
                                                    if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                        // Subtypes 0 and 1 end the action with
                                                        // placeUnitAttack, 2 and 3 with placeUnitHitbox;
                                                        // both tests run, but the two pairs do not overlap,
                                                        // so exactly one call happens.
                                                        if (this.actors[i].moveX == 0 || this.actors[i].moveX == 1) {
                                                            this.placeUnitAttack(i);
                                                        }
                                                        if (this.actors[i].moveX == 2 || this.actors[i].moveX == 3) {
                                                            this.placeUnitHitbox(i);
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
                                                        this.spawnEnemyBullet((byte) 1, (byte) 0,
                                                                this.actors[i].getOffsetX() + this.random.nextInt() % (this.actors[i].getDefaultX() >> 1),
                                                                this.actors[i].getOffsetY() + this.random.nextInt() % (this.actors[i].getDefaultY() >> 1), 0,
                                                                0);
                                                    }
                                                    if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                        this.actors[i].dirX = 11;
                                                        this.actors[i].invincible = false;
                                                        // 120 points per kill, added once as the state moves
                                                        // to 11.
                                                        bonusPoints += 120;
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
                                                    this.actors[i].armor = this.randomizedCoinX(i);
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
                                                // State 4 moves by the score and timer the actor
                                                // already holds, switching to animation 1 when
                                                // getHeading() is 2 and to animation 0 when it is 8;
                                                // other headings keep the current animation. Since
                                                // stance 1 keeps running out of view, this move can
                                                // continue off screen.
                                                case 4:
                                                    if (this.actors[i].getHeading() == 2) {
                                                        this.actors[i].setAnimation(1);
                                                    } else if (this.actors[i].getHeading() == 8) {
                                                        this.actors[i].setAnimation(0);
                                                    }
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        this.actors[i].move(this.actors[i].score, this.actors[i].timer);
                                                        continue;
                                                    }
                                                    this.actors[i].weapon = 0;
                                                    this.actors[i].dirX = 3;
                                                    this.actors[i].armor = this.randomizedCoinX(i);
                                                    continue;
                                                case 6:
                                                    this.setFrameByState(i, (byte) 3, (byte) 6, (byte) 9, (byte) 12, (byte) 15, (byte) 18, (byte) 21, (byte) 24);
                                                    if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                        if (this.actors[i].moveX == 0 || this.actors[i].moveX == 1) {
                                                            this.placeUnitAttack(i);
                                                        }
                                                        if (this.actors[i].moveX == 2 || this.actors[i].moveX == 3) {
                                                            this.placeUnitHitbox(i);
                                                        }
                                                        this.actors[i].dirX = 3;
                                                        this.actors[i].armor = this.randomizedCoinX(i);
                                                    }
                                                    continue;
                                                case 10:
                                                    this.setDeathFrame(i, (byte) 4, (byte) 7, (byte) 10, (byte) 13, (byte) 16, (byte) 19, (byte) 22, (byte) 25);
                                                    if (frameCounter % 3 == 0) {
                                                        this.spawnEnemyBullet((byte) 1, (byte) 0,
                                                                this.actors[i].getOffsetX() + this.random.nextInt() % (this.actors[i].getDefaultX() >> 1),
                                                                this.actors[i].getOffsetY() + this.random.nextInt() % (this.actors[i].getDefaultY() >> 1), 0,
                                                                0);
                                                    }
                                                    if (this.actors[i].getFrameIndex() == this.actors[i].getFrameCount() - 1) {
                                                        this.actors[i].dirX = 11;
                                                        this.actors[i].invincible = false;
                                                        bonusPoints += 120;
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
                    // entered at a quarter of a template level. Stance 1 goes to death state 10
                    // once level reaches 0 and pays a bombCount reward after a 50-tick countdown.
                    case 4:
                        {
                            this.actors[i].advanceFrame();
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
                                                    this.actors[i].armor = this.randomizedCoinX(i);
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
                                                        this.actors[i].armor = this.randomizedCoinX(i);
                                                        int choice;
                                                        // (nextInt() >>> 1) % 2 is 0 or 1: 0 shows a pose
                                                        // and pauses in state 3, while 1 shows the alternate
                                                        // pose and sweeps down at hitPoints units per tick
                                                        // in state 4.
                                                        switch (choice = (this.random.nextInt() >>> 1) % 2) {
                                                            case 0:
                                                                this.setUnitFrameByType(i, dx, dy, (byte) 0, (byte) 5, (byte) 10, (byte) 15, (byte) 20);
                                                                this.actors[i].dirX = 3;
                                                                break moveState;
                                                            case 1:
                                                                this.setUnitFrameByTypeAlt(i, dx, dy, (byte) 1, (byte) 6, (byte) 11, (byte) 16, (byte) 21);
                                                                this.actors[i].score = 0;
                                                                this.actors[i].timer = this.actors[i].hitPoints;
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
                                                        this.actors[i].move(this.actors[i].score, this.actors[i].timer);
                                                        // The sweep turns at y 200: the step flips to
                                                        // -hitPoints and state 5 carries the boss up with a
                                                        // fresh budget. Running out of budget turns it the
                                                        // same way.
                                                        if (this.actors[i].getOffsetY() >= 200) {
                                                            this.setUnitFrameByTypeAlt(i, dx, dy, (byte) 1, (byte) 6, (byte) 11, (byte) 16, (byte) 21);
                                                            this.actors[i].score = 0;
                                                            this.actors[i].timer = -this.actors[i].hitPoints;
                                                            this.actors[i].armor = this.randomizedCoinX(i);
                                                            this.actors[i].dirX = 5;
                                                        }
                                                        break;
                                                    }
                                                    this.setUnitFrameByTypeAlt(i, dx, dy, (byte) 1, (byte) 6, (byte) 11, (byte) 16, (byte) 21);
                                                    this.actors[i].score = 0;
                                                    this.actors[i].timer = -this.actors[i].hitPoints;
                                                    this.actors[i].armor = this.randomizedCoinX(i);
                                                    this.actors[i].dirX = 5;
                                                    break;
                                                case 5:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        this.actors[i].move(this.actors[i].score, this.actors[i].timer);
                                                        // The upward leg turns down again at y 0 or less; if
                                                        // its budget runs out first, state 1 restarts the
                                                        // pause cycle.
                                                        if (this.actors[i].getOffsetY() <= 0) {
                                                            this.setUnitFrameByTypeAlt(i, dx, dy, (byte) 1, (byte) 6, (byte) 11, (byte) 16, (byte) 21);
                                                            this.actors[i].score = 0;
                                                            this.actors[i].timer = this.actors[i].hitPoints;
                                                            this.actors[i].armor = this.randomizedCoinX(i);
                                                            this.actors[i].dirX = 4;
                                                        }
                                                        break;
                                                    }
                                                    this.actors[i].armor = this.randomizedCoinX(i);
                                                    this.actors[i].dirX = 1;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            // Three timers follow and run every tick whatever the
                                            // state. The first arms animIndex with 1 to 3 shots
                                            // every getRightEdge(i) ticks; mode counts ticks and
                                            // every tenth one calls drawProjectile, so 2 shots go
                                            // out on the 10th and 20th ticks after arming.
                                            if (frameCounter % this.getRightEdge(i) == 0) {
                                                this.actors[i].mode = 0;
                                                this.actors[i].visible = true;
                                                this.actors[i].animIndex = (byte) (1 + (this.random.nextInt() >>> 1) % 3);
                                            }
                                            if (this.actors[i].visible) {
                                                this.actors[i].mode++;
                                                if (this.actors[i].mode % 10 == 0) {
                                                    this.drawProjectile(i, (byte) 3);
                                                    this.actors[i].animIndex--;
                                                }
                                                if (this.actors[i].animIndex == 0) {
                                                    this.actors[i].visible = false;
                                                }
                                            }
                                            // The second starts every getLeftBound(i) ticks. team
                                            // counts ticks and facing, 1 to 3, sets how many parts
                                            // drawUnitPart places: at tick 10 with a
                                            // randomRange(30, 50) offset each way, at tick 30 with
                                            // no offset and at tick 50 on the negative side, after
                                            // which the sequence stops. facing 2 gives the first
                                            // two.
                                            if (frameCounter % this.getLeftBound(i) == 0) {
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
                                                        this.drawUnitPart(i, (byte) 0, this.randomRange(30, 50), this.randomRange(30, 50));
                                                    }
                                                } else if (this.actors[i].team == 30) {
                                                    if (this.actors[i].facing >= 2) {
                                                        this.drawUnitPart(i, (byte) 0, 0, 0);
                                                    }
                                                } else if (this.actors[i].team == 50) {
                                                    if (this.actors[i].facing >= 3) {
                                                        this.drawUnitPart(i, (byte) 0, -this.randomRange(30, 50), -this.randomRange(30, 50));
                                                    }
                                                    this.actors[i].attacking = false;
                                                }
                                            }
                                            // The third timer repeats the second with exp, dead
                                            // and rank, passing 1 to drawUnitPart instead of 0, on
                                            // a getCenterBound(i) period.
                                            if (frameCounter % this.getCenterBound(i) == 0) {
                                                this.actors[i].exp = 0;
                                                this.actors[i].dead = true;
                                                this.actors[i].rank = (byte) (1 + (this.random.nextInt() >>> 1) % 3);
                                            }
                                            if (this.actors[i].dead) {
                                                this.actors[i].exp++;
                                                if (this.actors[i].exp == 10) {
                                                    if (this.actors[i].rank > 0) {
                                                        this.drawUnitPart(i, (byte) 1, this.randomRange(30, 50), this.randomRange(30, 50));
                                                    }
                                                } else if (this.actors[i].exp == 30) {
                                                    if (this.actors[i].rank >= 2) {
                                                        this.drawUnitPart(i, (byte) 1, 0, 0);
                                                    }
                                                } else if (this.actors[i].exp == 50) {
                                                    if (this.actors[i].rank >= 3) {
                                                        this.drawUnitPart(i, (byte) 1, -this.randomRange(30, 50), -this.randomRange(30, 50));
                                                    }
                                                    this.actors[i].dead = false;
                                                }
                                            }
                                            // Phase change once level is at most a quarter of
                                            // template 15's level, for example 100 for a template
                                            // level of 400. It is checked after the attacks, and
                                            // stance 1 starts in state 1.
                                            if (this.actors[i].level <= this.actorTemplates[15].level >> 2) {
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
                                                    this.actors[i].armor = this.randomizedCoinX(i);
                                                    this.actors[i].dirX = 2;
                                                    break;
                                                case 2:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        break;
                                                    }
                                                    this.actors[i].armor = this.randomizedCoinX(i);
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
                                                // Death: once level is 0 or less, armor is 50, and
                                                // for those 50 ticks the boss shakes one unit and on
                                                // even ticks drops a bullet within half its size.
                                                // Then 1500 goes to bombCount, comboCounter is
                                                // cleared and phase is set to 13.
                                                case 10:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        if (frameCounter % 2 == 0) {
                                                            this.actors[i].move(-1, 0);
                                                            this.spawnEnemyBullet((byte) 1, (byte) 0,
                                                                    this.actors[i].getOffsetX() + this.random.nextInt() % (this.actors[i].getDefaultX() >> 1),
                                                                    this.actors[i].getOffsetY() + this.random.nextInt() % (this.actors[i].getDefaultY() >> 1),
                                                                    0, 0);
                                                            break;
                                                        }
                                                        this.actors[i].move(1, 0);
                                                        break;
                                                    }
                                                    bombCount += 1500;
                                                    this.comboCounter = 0;
                                                    phase = 13;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            // In state 10 the attacks and the death test are
                                            // skipped, so the dying boss fires nothing and its
                                            // countdown is not set back to 50.
                                            if (this.actors[i].dirX != 10) {
                                                if (frameCounter % this.getRightEdge(i) == 0) {
                                                    this.actors[i].mode = 0;
                                                    this.actors[i].visible = true;
                                                    // Stance 1 arms 3 to 5 shots instead of 1 to 3.
                                                    this.actors[i].animIndex = (byte) (3 + (this.random.nextInt() >>> 1) % 3);
                                                }
                                                if (this.actors[i].visible) {
                                                    this.actors[i].mode++;
                                                    if (this.actors[i].mode % 10 == 0) {
                                                        this.drawProjectile(i, (byte) 3);
                                                        this.actors[i].animIndex--;
                                                    }
                                                    if (this.actors[i].animIndex == 0) {
                                                        this.actors[i].visible = false;
                                                    }
                                                }
                                                // Periods are 20 ticks shorter in stance 1, so
                                                // getLeftBound(i) must be above 20 to keep the
                                                // divisor positive. facing 3 to 6 allows up to six
                                                // parts at ticks 5 to 30; facing 4 gives those at 5,
                                                // 10, 15 and 20, and the first three always appear.
                                                if (frameCounter % (this.getLeftBound(i) - 20) == 0) {
                                                    this.actors[i].team = 0;
                                                    this.actors[i].attacking = true;
                                                    this.actors[i].facing = (byte) (3 + (this.random.nextInt() >>> 1) % 4);
                                                }
                                                if (this.actors[i].attacking) {
                                                    this.actors[i].team++;
                                                    if (this.actors[i].team == 5) {
                                                        if (this.actors[i].facing > 0) {
                                                            this.drawUnitPart(i, (byte) 0, this.randomRange(50, 80), this.randomRange(50, 80));
                                                        }
                                                    } else if (this.actors[i].team == 10) {
                                                        if (this.actors[i].facing >= 2) {
                                                            this.drawUnitPart(i, (byte) 0, this.randomRange(30, 50), this.randomRange(30, 50));
                                                        }
                                                    } else if (this.actors[i].team == 15) {
                                                        if (this.actors[i].facing >= 3) {
                                                            this.drawUnitPart(i, (byte) 0, 0, 0);
                                                        }
                                                    } else if (this.actors[i].team == 20) {
                                                        if (this.actors[i].facing >= 4) {
                                                            this.drawUnitPart(i, (byte) 0, -this.randomRange(30, 50), -this.randomRange(30, 50));
                                                        }
                                                    } else if (this.actors[i].team == 25) {
                                                        if (this.actors[i].facing >= 5) {
                                                            this.drawUnitPart(i, (byte) 0, -this.randomRange(50, 80), this.randomRange(50, 80));
                                                        }
                                                    } else if (this.actors[i].team == 30) {
                                                        if (this.actors[i].facing >= 6) {
                                                            this.drawUnitPart(i, (byte) 0, 0, 0);
                                                        }
                                                        this.actors[i].attacking = false;
                                                    }
                                                }
                                                // The same for the drawUnitPart(i, 1, ...) sequence:
                                                // rank 3 to 6 on a getCenterBound(i) - 20 period.
                                                if (frameCounter % (this.getCenterBound(i) - 20) == 0) {
                                                    this.actors[i].exp = 0;
                                                    this.actors[i].dead = true;
                                                    this.actors[i].rank = (byte) (3 + (this.random.nextInt() >>> 1) % 4);
                                                }
                                                if (this.actors[i].dead) {
                                                    this.actors[i].exp++;
                                                    if (this.actors[i].exp == 5) {
                                                        if (this.actors[i].rank > 0) {
                                                            this.drawUnitPart(i, (byte) 1, this.randomRange(50, 80), this.randomRange(50, 80));
                                                        }
                                                    } else if (this.actors[i].exp == 10) {
                                                        if (this.actors[i].rank >= 2) {
                                                            this.drawUnitPart(i, (byte) 1, this.randomRange(30, 50), this.randomRange(30, 50));
                                                        }
                                                    } else if (this.actors[i].exp == 15) {
                                                        if (this.actors[i].rank >= 3) {
                                                            this.drawUnitPart(i, (byte) 1, 0, 0);
                                                        }
                                                    } else if (this.actors[i].exp == 20) {
                                                        if (this.actors[i].rank >= 4) {
                                                            this.drawUnitPart(i, (byte) 1, -this.randomRange(30, 50), -this.randomRange(30, 50));
                                                        }
                                                    } else if (this.actors[i].exp == 25) {
                                                        if (this.actors[i].rank >= 5) {
                                                            this.drawUnitPart(i, (byte) 1, -this.randomRange(50, 80), this.randomRange(50, 80));
                                                        }
                                                    } else if (this.actors[i].exp == 30) {
                                                        if (this.actors[i].rank >= 6) {
                                                            this.drawUnitPart(i, (byte) 1, 0, 0);
                                                        }
                                                        this.actors[i].dead = false;
                                                    }
                                                }
                                                // Death entry: since this block is skipped once dirX
                                                // is 10, armor is set to 50 only on entry.
                                                if (this.actors[i].level <= 0) {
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
                                                        this.actors[i].score = heading[0] * this.actors[i].hitPoints >> 8;
                                                        this.actors[i].timer = heading[1] * this.actors[i].hitPoints >> 8;
                                                        // Flight ticks come from the horizontal gap as |dx|
                                                        // / (|score| + 1); the + 1 keeps a zero step from
                                                        // dividing by zero, and dx 120 with score 3 gives 30
                                                        // ticks.
                                                        this.actors[i].armor = Math.abs(dx) / (Math.abs(this.actors[i].score) + 1);
                                                        this.actors[i].dirX = 2;
                                                        break;
                                                    }
                                                case 2:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        this.actors[i].move(this.actors[i].score, this.actors[i].timer);
                                                        break;
                                                    }
                                                    // Circle set-up: getCircleDuration(i) gives the
                                                    // ticks, gold the step and angularVelocity the turn
                                                    // per tick, -9 to 9 degrees.
                                                    this.actors[i].armor = this.getCircleDuration(i);
                                                    this.gold = this.randomRange(3, 5);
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
                                                        // The step is gold times TrigTable's cosine and sine
                                                        // of angle, shifted right by 8; turning a little on
                                                        // each tick bends the path into a loop.
                                                        this.actors[i].move(this.gold * TrigTable.cos(this.angle) >> 8, this.gold * TrigTable.sin(this.angle) >> 8);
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
                                            if (frameCounter % this.getRightEdge(i) == 0) {
                                                this.actors[i].mode = 0;
                                                this.actors[i].visible = true;
                                                this.actors[i].animIndex = (byte) (1 + (this.random.nextInt() >>> 1) % 3);
                                            }
                                            if (this.actors[i].visible) {
                                                this.actors[i].mode++;
                                                if (this.actors[i].mode % 10 == 0) {
                                                    // Shots here go through fireAimedShot with this
                                                    // tick's dx and dy; stance 0 passes false and stance
                                                    // 1 passes true.
                                                    this.fireAimedShot(i, dx, dy, false);
                                                    this.actors[i].animIndex--;
                                                }
                                                if (this.actors[i].animIndex == 0) {
                                                    this.actors[i].visible = false;
                                                }
                                            }
                                            // The second timer holds team at 20 and counts it
                                            // down, calling faceTowardsPlayer every fourth tick;
                                            // when team reaches 0, animation 0 returns. This
                                            // subtype has no third timer.
                                            if (frameCounter % this.getLeftBound(i) == 0) {
                                                this.actors[i].team = 20;
                                                this.actors[i].attacking = true;
                                            }
                                            if (this.actors[i].attacking) {
                                                if (this.actors[i].team > 0) {
                                                    this.actors[i].team--;
                                                    if (frameCounter % 4 == 0) {
                                                        this.faceTowardsPlayer(i, 0, 0, false);
                                                    }
                                                } else {
                                                    this.actors[i].setAnimation(0);
                                                    this.actors[i].attacking = false;
                                                }
                                            }
                                            // Phase change at a quarter of template 18's level.
                                            if (this.actors[i].level <= this.actorTemplates[18].level >> 2) {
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
                                                        this.actors[i].score = heading[0] * this.actors[i].hitPoints >> 8;
                                                        this.actors[i].timer = heading[1] * this.actors[i].hitPoints >> 8;
                                                        this.actors[i].armor = Math.abs(dx) / (Math.abs(this.actors[i].score) + 1);
                                                        this.actors[i].dirX = 2;
                                                        break;
                                                    }
                                                case 2:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        this.actors[i].move(this.actors[i].score, this.actors[i].timer);
                                                        break;
                                                    }
                                                    this.actors[i].armor = this.getCircleDuration(i);
                                                    this.gold = this.randomRange(3, 5);
                                                    this.angularVelocity = this.random.nextInt() % 10;
                                                    this.actors[i].dirX = 4;
                                                    break;
                                                case 4:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        this.angle = this.angle % 360 + this.angularVelocity;
                                                        this.actors[i].move(this.gold * TrigTable.cos(this.angle) >> 8, this.gold * TrigTable.sin(this.angle) >> 8);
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
                                                            this.spawnEnemyBullet((byte) 1, (byte) 0,
                                                                    this.actors[i].getOffsetX() + this.random.nextInt() % (this.actors[i].getDefaultX() >> 1),
                                                                    this.actors[i].getOffsetY() + this.random.nextInt() % (this.actors[i].getDefaultY() >> 1),
                                                                    0, 0);
                                                            break;
                                                        }
                                                        this.actors[i].move(1, 0);
                                                        break;
                                                    }
                                                    // The death reward for this subtype is 2000, paid
                                                    // after the same 50-tick shake as subtype 0.
                                                    bombCount += 2000;
                                                    this.comboCounter = 0;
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
                                                if (frameCounter % this.getRightEdge(i) == 0) {
                                                    this.actors[i].mode = 0;
                                                    this.actors[i].visible = true;
                                                    this.actors[i].animIndex = (byte) (1 + (this.random.nextInt() >>> 1) % 3);
                                                }
                                                if (this.actors[i].visible) {
                                                    this.actors[i].mode++;
                                                    if (this.actors[i].mode % 10 == 0) {
                                                        this.fireAimedShot(i, dx, dy, true);
                                                        this.actors[i].animIndex--;
                                                    }
                                                    if (this.actors[i].animIndex == 0) {
                                                        this.actors[i].visible = false;
                                                    }
                                                }
                                                // Turning in stance 1 lasts 30 ticks on a
                                                // getOuterEdge(i) period, acting on every third
                                                // tick, and ends on animation 8.
                                                if (frameCounter % this.getOuterEdge(i) == 0) {
                                                    this.actors[i].team = 30;
                                                    this.actors[i].attacking = true;
                                                }
                                                if (this.actors[i].attacking) {
                                                    if (this.actors[i].team > 0) {
                                                        this.actors[i].team--;
                                                        if (frameCounter % 3 == 0) {
                                                            this.faceTowardsPlayer(i, 0, 0, true);
                                                        }
                                                    } else {
                                                        this.actors[i].setAnimation(8);
                                                        this.actors[i].attacking = false;
                                                    }
                                                }
                                                if (this.actors[i].level <= 0) {
                                                    this.actors[i].dirX = 10;
                                                    this.actors[i].armor = 50;
                                                }
                                            }
                                            continue;
                                        default:
                                            continue;
                                    }
                                // Subtype 2 walks sideways: state 1 sets a step of hitPoints
                                // toward slot 0's side, state 4 walks, state 2 pauses 10 ticks,
                                // state 6 fires a burst, and then state 1 starts again.
                                case 2:
                                    switch (this.actors[i].stance) {
                                        case 0:
                                            switch (this.actors[i].dirX) {
                                                case 1:
                                                    // armor = (dx + 14) / score. dx -100 with hitPoints
                                                    // 2 gives score -2 and 43 ticks, and dx 100 gives
                                                    // 57, so the walk ends 14 units to the larger-x side
                                                    // of slot 0 either way. timer is not set here, so
                                                    // the vertical step is whatever timer already holds.
                                                    if (dx <= 0) {
                                                        this.actors[i].score = -this.actors[i].hitPoints;
                                                        this.actors[i].armor = (dx + 14) / this.actors[i].score;
                                                    } else {
                                                        this.actors[i].score = this.actors[i].hitPoints;
                                                        this.actors[i].armor = (dx + 14) / this.actors[i].score;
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
                                                        this.actors[i].move(this.actors[i].score, this.actors[i].timer);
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
                                                            // and 44 below, given bulletTemplates2[3].hitWidth
                                                            // as its last argument.
                                                            this.spawnParticle((byte) 3, (byte) 0, this.actors[i].getOffsetX() - 15,
                                                                    this.actors[i].getOffsetY() + 44, 0, this.bulletTemplates2[3].hitWidth);
                                                        }
                                                        break;
                                                    }
                                                    this.actors[i].setAnimation(0);
                                                    this.actors[i].dirX = 1;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            // Spread attack every getLeftBound(i) ticks: facing, 1
                                            // to 4, sets how many of four triples fire at ticks
                                            // 10, 20, 30 and 50. Each triple has x steps of -256,
                                            // 0 and 256 with a y step of 256, and the triples
                                            // launch from points moving from 67 units left to 35
                                            // right.
                                            if (frameCounter % this.getLeftBound(i) == 0) {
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
                                            // Second phase at a quarter of template 19's level:
                                            // state 3 plays animation 2 to its end, and hitPoints
                                            // + 2 speeds up every later walk.
                                            if (this.actors[i].level <= this.actorTemplates[19].level >> 2) {
                                                this.actors[i].stance = 1;
                                                this.actors[i].dirX = 3;
                                                this.actors[i].setAnimation(2);
                                                this.actors[i].hitPoints += 2;
                                            }
                                            continue;
                                        case 1:
                                            switch (this.actors[i].dirX) {
                                                case 1:
                                                    if (dx <= 0) {
                                                        this.actors[i].score = -this.actors[i].hitPoints;
                                                        this.actors[i].armor = (dx + 14) / this.actors[i].score;
                                                    } else {
                                                        this.actors[i].score = this.actors[i].hitPoints;
                                                        this.actors[i].armor = (dx + 14) / this.actors[i].score;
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
                                                    // State 3 waits for the last frame using
                                                    // getSequenceLength instead of getFrameCount, then
                                                    // starts the walk cycle.
                                                    if (this.actors[i].getFrameIndex() == this.actors[i].getSequenceLength() - 1) {
                                                        this.actors[i].dirX = 1;
                                                    }
                                                    break;
                                                case 4:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        this.actors[i].move(this.actors[i].score, this.actors[i].timer);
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
                                                                    this.actors[i].getOffsetY() + 44, 0, this.bulletTemplates2[3].hitWidth);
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
                                                            this.spawnEnemyBullet((byte) 1, (byte) 0,
                                                                    this.actors[i].getOffsetX() + this.random.nextInt() % (this.actors[i].getDefaultX() >> 1),
                                                                    this.actors[i].getOffsetY() + this.random.nextInt() % (this.actors[i].getDefaultY() >> 1),
                                                                    0, 0);
                                                            break;
                                                        }
                                                        this.actors[i].move(1, 0);
                                                        break;
                                                    }
                                                    // The death reward for this subtype is 3500.
                                                    bombCount += 3500;
                                                    this.comboCounter = 0;
                                                    phase = 13;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            if (this.actors[i].dirX != 10) {
                                                // Stance 1 spreads come every getOuterEdge(i) - 20
                                                // ticks with facing fixed at 4, so all four triples
                                                // fire, closer together at ticks 10, 15, 20 and 30.
                                                if (frameCounter % (this.getOuterEdge(i) - 20) == 0) {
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
                                                if (this.actors[i].level <= 0) {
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
                                                        this.actors[i].score = heading[0] * this.actors[i].hitPoints >> 8;
                                                        this.actors[i].timer = heading[1] * this.actors[i].hitPoints >> 8;
                                                        // Flight ticks use whichever step is non-zero: |dx|
                                                        // / |score|, else |dy| / |timer|, else 0, in which
                                                        // case the next tick goes straight to circling.
                                                        if (this.actors[i].score != 0) {
                                                            this.actors[i].armor = Math.abs(dx) / Math.abs(this.actors[i].score);
                                                        } else if (this.actors[i].timer != 0) {
                                                            this.actors[i].armor = Math.abs(dy) / Math.abs(this.actors[i].timer);
                                                        } else {
                                                            this.actors[i].armor = 0;
                                                        }
                                                        this.actors[i].dirX = 2;
                                                        break;
                                                    }
                                                case 2:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        this.actors[i].move(this.actors[i].score, this.actors[i].timer);
                                                        break;
                                                    }
                                                    this.actors[i].armor = this.getCircleDuration(i);
                                                    this.gold = this.randomRange(5, 7);
                                                    this.angularVelocity = this.random.nextInt() % 10 + 5;
                                                    this.actors[i].dirX = 4;
                                                    break;
                                                case 4:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        this.angle = this.angle % 360 + this.angularVelocity;
                                                        this.actors[i].move(this.gold * TrigTable.cos(this.angle) >> 8, this.gold * TrigTable.sin(this.angle) >> 8);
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
                                            // Cannon shot every getRightEdge(i) + 50 ticks:
                                            // animation 2 starts, and when it shows its last
                                            // frame, two type 4 projectiles go straight down from
                                            // 40 units either side and 24 below, and animation 0
                                            // returns. Clearing visible prevents a repeat on later
                                            // last frames.
                                            if (frameCounter % (this.getRightEdge(i) + 50) == 0) {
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
                                            // Volley every getOuterBound(i) ticks on animation 1:
                                            // animIndex gets 5 to 14 pairs, and burstCount, 0 or
                                            // 1, picks the pattern.
                                            if (frameCounter % this.getOuterBound(i) == 0) {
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
                                                    // burstCount 1: every tenth tick a five-shot fan
                                                    // from each gun at 60, 75, 90, 105 and 120 degrees,
                                                    // with the TrigTable values doubled by the shift.
                                                    for (int k = 0; k < 5; k++) {
                                                        this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() - 28, this.actors[i].getOffsetY() + 27,
                                                                TrigTable.cos(60 + k * 15) << 1, TrigTable.sin(60 + k * 15) << 1, 0);
                                                        this.spawnProjectile((byte) 0, (byte) 0, this.actors[i].getOffsetX() + 28, this.actors[i].getOffsetY() + 27,
                                                                TrigTable.cos(60 + k * 15) << 1, TrigTable.sin(60 + k * 15) << 1, 0);
                                                    }
                                                }
                                            }
                                            // Phase change at a quarter of template 20's level,
                                            // switching to animation 3.
                                            if (this.actors[i].level <= this.actorTemplates[20].level >> 2) {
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
                                                        this.actors[i].score = heading[0] * this.actors[i].hitPoints >> 8;
                                                        this.actors[i].timer = heading[1] * this.actors[i].hitPoints >> 8;
                                                        if (this.actors[i].score != 0) {
                                                            this.actors[i].armor = Math.abs(dx) / Math.abs(this.actors[i].score);
                                                        } else if (this.actors[i].timer != 0) {
                                                            this.actors[i].armor = Math.abs(dy) / Math.abs(this.actors[i].timer);
                                                        } else {
                                                            this.actors[i].armor = 0;
                                                        }
                                                        this.actors[i].dirX = 2;
                                                        break;
                                                    }
                                                case 2:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        this.actors[i].move(this.actors[i].score, this.actors[i].timer);
                                                        break;
                                                    }
                                                    this.actors[i].armor = this.getCircleDuration(i);
                                                    this.gold = this.randomRange(5, 7);
                                                    this.angularVelocity = this.random.nextInt() % 10 + 5;
                                                    this.actors[i].dirX = 4;
                                                    break;
                                                case 4:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        this.angle = this.angle % 360 + this.angularVelocity;
                                                        this.actors[i].move(this.gold * TrigTable.cos(this.angle) >> 8, this.gold * TrigTable.sin(this.angle) >> 8);
                                                        break;
                                                    }
                                                    this.actors[i].dirX = 1;
                                                    break;
                                                case 10:
                                                    if (this.actors[i].armor > 0) {
                                                        this.actors[i].armor--;
                                                        if (frameCounter % 2 == 0) {
                                                            this.actors[i].move(-1, 0);
                                                            this.spawnEnemyBullet((byte) 1, (byte) 0,
                                                                    this.actors[i].getOffsetX() + this.random.nextInt() % (this.actors[i].getDefaultX() >> 1),
                                                                    this.actors[i].getOffsetY() + this.random.nextInt() % (this.actors[i].getDefaultY() >> 1),
                                                                    0, 0);
                                                            break;
                                                        }
                                                        this.actors[i].move(1, 0);
                                                        break;
                                                    }
                                                    // The death reward for this subtype is 4200.
                                                    bombCount += 4200;
                                                    this.comboCounter = 0;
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
                                                if (frameCounter % (this.getRightEdge(i) + 50) == 0) {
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
                                                if (frameCounter % this.getOuterBound(i) == 0) {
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
                                                if (this.actors[i].level <= 0) {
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
                                                        this.actors[i].score = -this.actors[i].hitPoints;
                                                        // For example dx -50 with hitPoints 2 gives score -2
                                                        // and armor (-46) / (-2) = 23 ticks, covering 46
                                                        // units.
                                                        this.actors[i].armor = (dx + 4) / this.actors[i].score;
                                                    } else {
                                                        this.actors[i].score = this.actors[i].hitPoints;
                                                        this.actors[i].armor = (dx + 4) / this.actors[i].score;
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
                                                        this.actors[i].move(this.actors[i].score, this.actors[i].timer);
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
                                                            // getVariant is compared with the pose numbers set
                                                            // in state 2: 1 fires type 5 straight down, 2 fires
                                                            // down and to the right with steps (256, 256), and 3
                                                            // fires down and to the left, each with a
                                                            // randomRange(10, 20) last argument.
                                                            switch (this.actors[i].getVariant()) {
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
                                            // Volley every getOuterBound(i) ticks, with the same
                                            // 0-or-1 pattern choice as subtype 3 but without an
                                            // animation change.
                                            if (frameCounter % this.getOuterBound(i) == 0) {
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
                                                            switch (this.actors[i].getVariant()) {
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
                                                    // Fans follow the pose too: 60 to 120 degrees for 1,
                                                    // 0 to 60 for 2 and 120 to 180 for 3, in 15-degree
                                                    // steps.
                                                    switch (this.actors[i].getVariant()) {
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
                                            // Phase change at a quarter of template 21's level:
                                            // animation 5, and hitPoints + 2 speeds up every later
                                            // walk.
                                            if (this.actors[i].level <= this.actorTemplates[21].level >> 2) {
                                                this.actors[i].stance = 1;
                                                this.actors[i].dirX = 1;
                                                this.actors[i].setAnimation(5);
                                                this.actors[i].hitPoints += 2;
                                            }
                                            continue;
                                        case 1:
                                            switch (this.actors[i].dirX) {
                                                case 1:
                                                    if (dx <= 0) {
                                                        this.actors[i].score = -this.actors[i].hitPoints;
                                                        this.actors[i].armor = (dx + 4) / this.actors[i].score;
                                                    } else {
                                                        this.actors[i].score = this.actors[i].hitPoints;
                                                        this.actors[i].armor = (dx + 4) / this.actors[i].score;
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
                                                        this.actors[i].move(this.actors[i].score, this.actors[i].timer);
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
                                                            switch (this.actors[i].getVariant()) {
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
                                                            this.spawnEnemyBullet((byte) 1, (byte) 0,
                                                                    this.actors[i].getOffsetX() + this.random.nextInt() % (this.actors[i].getDefaultX() >> 1),
                                                                    this.actors[i].getOffsetY() + this.random.nextInt() % (this.actors[i].getDefaultY() >> 1),
                                                                    0, 0);
                                                            break;
                                                        }
                                                        this.actors[i].move(1, 0);
                                                        break;
                                                    }
                                                    // The death reward for this subtype is 5000.
                                                    bombCount += 5000;
                                                    this.comboCounter = 0;
                                                    phase = 13;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            if (this.actors[i].dirX != 10) {
                                                // Stance 1 volleys on a fixed 60-tick period instead
                                                // of getOuterBound(i).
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
                                                                switch (this.actors[i].getVariant()) {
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
                                                        switch (this.actors[i].getVariant()) {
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
                                                if (this.actors[i].level <= 0) {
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

}
