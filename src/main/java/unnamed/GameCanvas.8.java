/*
 * Runs two per-update passes over fixed pools for a Canvas game loop. updateTowers animates active
 * Pickup effects and, for two effect types, deals damage to every eligible Creature whose box
 * overlaps the effect. spawnBullet claims a free Enemy slot in bossSprites, and updateBullets
 * moves each claimed slot through its pickup states, testing against the player in actors[0].
 * Armor pickups restore the player's level, and cannon pickups add to the shared static
 * bonusTable. Each slot is claimed or freed through its baseX field, so spawnBullet only finds
 * room after an update has reset some baseX to 0.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class GameCanvas
        extends Canvas
        implements Runnable
{

    private Game.Screen canvas;

    private static int frameCounter3 = 0;
    /**
     * Entries 1 to 4 are filled by cannon pickups in updateBullets, each capped by upgradeCosts at
     * the same index; entry 0 is never written here.
     */
    public static short[] bonusTable = new short[5];
    /**
     * Caps for bonusTable, indexed by cannon kind plus one, so kind 0 is capped at 200 and kind 3
     * at 600; entry 0 is never read here.
     */
    private static final short[] upgradeCosts = {-1, 200, 300, 600, 600};

    private int aimX;
    private int aimY;
    private int visibleLines = 6;

    private int gaugeLeft;

    private Creature[] actors;
    private Creature[] actorTemplates;
    private Pickup[] effects;

    private boolean cheatMode;

    /* ===== BULLETS ===== */
    private Enemy[] bulletTemplates;
    private Enemy[] bossSprites;

    /* ================= TABLES ================= */
    private static int[][] cannonTable =
            {
                    {1, 50},
                    {2, 75},
                    {3, 150},
                    {4, 150}
            };
    /**
     * Row index is the armor pickup kind, and column 1 is the level restored to the player, so
     * kind 1 restores 150.
     */
    private static int[][] armorStats =
            {
                    {0, 100},
                    {1, 150},
                    {2, 250}
            };

    /**
     * The effect's posY picks its type and posX == 1 marks it as running. A running effect
     * advances one frame per call and is stopped once it reaches its last frame.
     */
    private void updateTowers()
    {
        for (int i = effects.length - 1; i >= 0; i--)
        {
            switch (effects[i].posY)
            {
                case 1:
                case 3:
                case 4:
                case 5:
                    if (effects[i].posX == 1)
                    {
                        // The stop is tested before nextFrame, so the last frame is still drawn
                        // and, for damaging types, still deals damage in this call.
                        if (effects[i].getFrame() == effects[i].getFrameCount() - 1)
                        {
                            effects[i].posX = 0;
                            effects[i].collected = false;
                        }
                        effects[i].nextFrame();
                    }
                    break;

                case 0:
                case 2:
                    if (effects[i].posX == 1)
                    {
                        if (effects[i].getFrame() == effects[i].getFrameCount() - 1)
                        {
                            effects[i].posX = 0;
                            effects[i].collected = false;
                        }

                        // Damage is applied on every call in which the effect overlaps a target,
                        // not once per effect. Targets only leave the eligible set below when
                        // their dirX changes.
                        for (int j = 0; j < actors.length; j++)
                        {
                            // Eligibility depends on the actor's dirY type and its dirX state. A
                            // player (type 0) is skipped in cheat mode and once its dirX reaches 3
                            // or more, so it is hit at most once before its state changes.
                            if ((actors[j].dirY == 0 && actors[j].dirX < 3 && !cheatMode)
                                    || (actors[j].dirY == 1 && actors[j].dirX == 1)
                                    || (actors[j].dirY == 2 && actors[j].dirX < 10)
                                    || (actors[j].dirY == 3 && actors[j].dirX < 9)
                                    || (actors[j].dirY == 4 && actors[j].dirX < 9))
                            {
                                // The effect's getVelocityX and getVelocityY values are passed as
                                // its position and tested against the actor's box number 2.
                                if (effects[i].collides(effects[i].getVelocityX(), effects[i].getVelocityY(),
                                        actors[j].getBoxX(actors[j].getOffsetX(), 2), actors[j].getBoxY(actors[j].getOffsetY(), 2),
                                        actors[j].getBoxWidth(2), actors[j].getBoxHeight(2), 2, 1))
                                {
                                    switch (actors[j].dirY)
                                    {
                                        case 0: /* PLAYER */
                                            // The level before the hit is saved in shield before
                                            // lifetime is subtracted.
                                            actors[j].shield = actors[j].level;
                                            actors[j].level -= effects[i].lifetime;
                                            fireLeftWeapon();
                                            // Setting dirX to 4 (or to 5 when level falls to 0)
                                            // removes the player from the dirX < 3 eligibility
                                            // test, so later frames of the same effect do not hit
                                            // it again.
                                            actors[j].dirX = 4;
                                            if (actors[j].level <= 0)
                                            {
                                                fireRightWeapon();
                                                actors[j].dirX = 5;
                                            }
                                            break;

                                        case 1:
                                            actors[j].level -= effects[i].lifetime;
                                            // Type 1 is only eligible while dirX is 1, so it keeps
                                            // taking damage each frame until its level drops to 0
                                            // or below and dirX becomes 3.
                                            if (actors[j].level <= 0)
                                                actors[j].dirX = 3;
                                            break;

                                        case 2:
                                            // Only moveX 0 or 1 takes damage, and only on entry to
                                            // state 9, which also resets score and timer. While
                                            // dirX stays 9, further overlaps do nothing.
                                            switch (actors[j].moveX)
                                            {
                                                case 0:
                                                case 1:
                                                    if (actors[j].dirX != 9)
                                                    {
                                                        actors[j].dirX = 9;
                                                        actors[j].score = 0;
                                                        actors[j].timer = 0;
                                                        actors[j].level -= effects[i].lifetime;
                                                    }
                                                    break;
                                            }
                                            // This runs for any moveX, so a type-2 actor already
                                            // at level 0 or below is moved to state 10 even if it
                                            // took no damage here.
                                            if (actors[j].level <= 0 && actors[j].dirX != 10)
                                                actors[j].dirX = 10;
                                            break;

                                        case 3:
                                            actors[j].level -= effects[i].lifetime;
                                            if (actors[j].level <= 0 && actors[j].dirX != 10)
                                                actors[j].dirX = 10;
                                            break;

                                        case 4:
                                            // Type 4 loses level but no state is changed here, so
                                            // it stays eligible while dirX is below 9 and can
                                            // reach negative levels.
                                            actors[j].level -= effects[i].lifetime;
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
    private void spawnBullet(byte templateIndex, byte type, byte direction,
                             int x, int y, int dx, int dy)
    {
        // The pool is scanned from its end and the first free slot (baseX == 0) is used. When
        // every slot is busy, nothing is spawned and no error is raised.
        for (int i = bossSprites.length - 1; i >= 0; i--)
        {
            if (bossSprites[i].baseX == 0)
            {
                // The slot gets a new Enemy built from the chosen template, so the state left
                // behind by the slot's previous use is dropped.
                bossSprites[i] = new Enemy(bulletTemplates[templateIndex]);
                bossSprites[i].kind = type;
                bossSprites[i].setAnimation(direction);
                bossSprites[i].baseX = 1;
                bossSprites[i].flipped = true;
                bossSprites[i].setOffset(x, y);
                // hitWidth and hitHeight serve as the per-update movement step in cannon state 3,
                // so they start at zero.
                bossSprites[i].hitWidth = 0;
                bossSprites[i].hitHeight = 0;
                bossSprites[i].state = 0;
                return;
            }
        }
    }

    /**
     * baseY picks the pickup category and baseX is its state: 1 is waiting for the player, 2 is
     * collected, 3 is floating away (cannons only), and 0 is free. Each call handles one state
     * step per slot, so collection takes effect on the update after contact.
     */
    private void updateBullets()
    {
        for (int i = bossSprites.length - 1; i >= 0; i--)
        {
            if (bossSprites[i].baseX != 0)
            {
                switch (bossSprites[i].baseY)
                {
                    case 0: /* ARMOR */
                        switch (bossSprites[i].baseX)
                        {
                            case 1:
                                bossSprites[i].nextFrame();
                                // The pickup's offset is tested against the player's box number 1;
                                // only actors[0] can collect pickups.
                                if (bossSprites[i].collides(bossSprites[i].getOffsetX(),
                                        bossSprites[i].getOffsetY(),
                                        actors[0].getBoxX(actors[0].getOffsetX(), 1),
                                        actors[0].getBoxY(actors[0].getOffsetY(), 1),
                                        actors[0].getBoxWidth(1),
                                        actors[0].getBoxHeight(1), 0, 1))
                                {
                                    bossSprites[i].baseX = 2;
                                    bossSprites[i].flipped = false;
                                }
                                break;

                            case 2:
                                // The kind indexes armorStats, so it must be 0 to 2. The
                                // template's level is the ceiling: with a ceiling of 100, a player
                                // at 40 collecting kind 1 gets 190 clamped to 100.
                                actors[0].level += armorStats[bossSprites[i].kind][1];
                                if (actors[0].level > actorTemplates[0].level)
                                    actors[0].level = actorTemplates[0].level;
                                // Armor is freed at once, with no floating animation.
                                bossSprites[i].baseX = 0;
                                bossSprites[i].flipped = false;
                                break;
                        }
                        break;

                    case 1: /* CANNONS */
                        switch (bossSprites[i].baseX)
                        {
                            case 1:
                                bossSprites[i].nextFrame();
                                if (bossSprites[i].collides(bossSprites[i].getOffsetX(),
                                        bossSprites[i].getOffsetY(),
                                        actors[0].getBoxX(actors[0].getOffsetX(), 1),
                                        actors[0].getBoxY(actors[0].getOffsetY(), 1),
                                        actors[0].getBoxWidth(1),
                                        actors[0].getBoxHeight(1), 0, 1))
                                {
                                    // flipped stays true here, unlike armor, so the cannon pickup
                                    // keeps it through states 2 and 3.
                                    bossSprites[i].baseX = 2;
                                }
                                break;

                            case 2:
                                // The kind must be 0 to 3 so that kind + 1 stays inside
                                // bonusTable. For example, kind 0 with bonusTable[1] at 180 adds
                                // 50 to reach 230, which is clamped to 200.
                                bonusTable[bossSprites[i].kind + 1] += cannonTable[bossSprites[i].kind][1];
                                if (bonusTable[bossSprites[i].kind + 1] > upgradeCosts[bossSprites[i].kind + 1])
                                    bonusTable[bossSprites[i].kind + 1] = upgradeCosts[bossSprites[i].kind + 1];
                                // The next animation index is used for the floating display,
                                // placed just above the player by subtracting the player's height
                                // from its y offset.
                                bossSprites[i].setAnimation(bossSprites[i].getAnimation() + 1);
                                bossSprites[i].setOffset(actors[0].getOffsetX(),
                                        actors[0].getOffsetY() - actors[0].getHeight());
                                bossSprites[i].hitWidth = 0;
                                // Step of (0, -2) moves the pickup 2 pixels up on each state-3
                                // update.
                                bossSprites[i].hitHeight = -2;
                                bossSprites[i].baseX = 3;
                                break;

                            case 3:
                                bossSprites[i].move(bossSprites[i].hitWidth, bossSprites[i].hitHeight);
                                bossSprites[i].nextFrame();
                                // The slot is freed on reaching the last frame, so the float lasts
                                // one animation cycle of the new animation.
                                if (bossSprites[i].getFrame() == bossSprites[i].getFrameCount() - 1)
                                {
                                    bossSprites[i].baseX = 0;
                                    bossSprites[i].flipped = false;
                                }
                                break;
                        }
                        break;
                }
            } else
            {
                // Free slots always have flipped cleared, which matches the false value set when a
                // pickup is collected or finishes.
                bossSprites[i].flipped = false;
            }
        }
    }
}
