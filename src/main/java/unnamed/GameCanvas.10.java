/*
 * Aims and fires enemy shots, and chooses enemy animation frames, for a Canvas game loop that also
 * runs as a Runnable. getSector turns a direction vector into a numeric-keypad sector. The
 * setUnitFrame and setFrame helpers store that sector as an actor's mode and pick a frame for it.
 * The fire methods read the mode back and add a per-facing muzzle offset from the static tables to
 * the actor's position. They then call spawnProjectile or spawnEffect, usually with a motion from
 * getDirection aimed at actors[0], so a facing must be set before firing.
 */
package unnamed;
import java.util.Random;

import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable {

  private Ui.Overlay ov;
  private boolean running;
  private static boolean soundEnabled = true;
  private static boolean vibrationEnabled = true;
  private static int m_GAME_ZOOM;

  /**
   * Shared by fireRocket's launch-point choice and randomX, so each call to either advances the
   * same random sequence.
   */
  private Random ran = new Random();
  private static int tp_x;
  private static int tp_y;
  public boolean gameover;
  private static ImageLoader imageLoader;
  private static int frameCounter = 0;
  public byte gameMode;
  /**
   * Modulus in randomX and base added in every shootBound method; it must stay non-zero or randomX
   * throws ArithmeticException.
   */
  private byte moveSpeed2 = 30;

  /**
   * These counters are public static, so one copy is shared by every GameCanvas and other classes
   * can read or change it.
   */
  public static byte menuCount;
  public static int bonusLeft;
  public static int currentPoints;
  public static int bombCount;

  /**
   * Index 0 is the target every aimed shot uses; other indexes are the units passed as unit or
   * type to the helpers below.
   */
  private Creature actors[];
  /**
   * Only entry 3 is read here, for the speed of the effect that fireCannon spawns.
   */
  private Player bulletTemplate[];

  //Muzzle offsets per side (first index) and facing
  private static final byte[][][] cardVsUnit = 
  {
    {
      {-19,68},{49,48},{-47,26},{27,65},{-52,43}
    },
    {
      {20,68},{49,27},{-47,48},{52,43},{-25,64}
    }
  };

  /**
   * Cannon-mouth offsets in the same facing order as the second index of cardVsUnit: mode 8, then
   * 6, 4, 9 and 7.
   */
  private static final byte[][] cannonSprite = {{0,100},{75,53},{-75,53},{60,84},{-60,84}};

  /**
   * Four launch points, one picked at random per rocket; entry 0 pairs with frame 4 (or 12) and
   * entry 3 with frame 7 (or 15).
   */
  private static final byte[][] rocketSprite = {{1,100},{72,54},{-72,54},{50,77}};

  /**
   * Both tables are indexed by direction code: 0 down, 1 up, 2 right, 3 left, 4 down-right, 5
   * up-right, 6 down-left, 7 up-left.
   */
  private static final byte[][] hitSpriteTabA = {{-5,31},{-7,-12},{32,10},{-32,10},{12,30},{26,-2},{-12,30},{-26,-2}};
  private static final byte[][] hitSpriteTabB = {{-7,28},{-9,-23},{29,-3},{-29,-3},{21,4},{22,-13},{-16,16},{-21,-12}};

  /**
   * Indexed by direction code; down {0,57} and up {0,-38} show that y grows downward.
   */
  private static final byte[][] shieldSprite = {{0,57},{0,-38},{65,7},{-65,7},{36,47},{51,-21},{-33,44},{-51,-25}};

  /**
   * The same index in shieldSpriteB and shieldSpriteC gives the two barrels of fireTwinShot, e.g.
   * facing down they sit at x -7 and 6, 13 pixels apart.
   */
  private static final byte[][] shieldSpriteB = {{-7,29},{-6,-28},{40,3},{-40,-8},{23,15},{29,-23},{-33,10}, {-21,-28}};
  private static final byte[][] shieldSpriteC = {{6,29},{7,-28},{40,-8},{-40,3},{33,10},{21,-28},{-23,15},{-29,-23}};

  /**
   * Sets a five-facing mode from the vector (ternary, frameA), with ternary as the x part. Upward
   * sectors fold sideways: 1 and 2 become mode 4 and 3 becomes mode 6. The mode is therefore
   * always one of 4, 6, 7, 8 or 9, the facings that drawCannon and fireCannon have offsets for.
   * The byte arguments are the frames for down, right, left, down-right and down-left.
   */
  private void setUnitFrameByType(int unit, int ternary, int frameA, byte f7, byte f6, byte f5, byte f4, byte f3) {
    switch (getSector(ternary,frameA)) {
      case 8: actors[unit].setFrame((int)f7); actors[unit].setMode((byte)8); break;
      case 9: actors[unit].setFrame((int)f4); actors[unit].setMode((byte)9); break;
      case 7: actors[unit].setFrame((int)f3); actors[unit].setMode((byte)7); break;
      case 1:
      case 4: case 2: actors[unit].setFrame((int)f5); actors[unit].setMode((byte)4); break;
      case 6: case 3: actors[unit].setFrame((int)f6); actors[unit].setMode((byte)6); break;
    }
  }

  /**
   * Like setUnitFrameByType but with fixed frames: down 1, down-right 16, down-left 21, left 11
   * and right 6. Straight up (sector 2) folds to the right-facing mode 6 instead of 4.
   */
  private void setUnitFrameByTypeAlt(int type, int ternary, int frameA, byte f7, byte f6, byte f5, byte f4, byte f3) {
    switch (getSector(ternary,frameA)) {
      case 8: actors[type].setFrame((int)1); actors[type].setMode((byte)8); break;
      case 9: actors[type].setFrame((int)16); actors[type].setMode((byte)9); break;
      case 7: actors[type].setFrame((int)21); actors[type].setMode((byte)7); break;
      case 1:
      case 4: actors[type].setFrame((int)11); actors[type].setMode((byte)4); break;
     
      case 2: case 3:
      case 6: actors[type].setFrame((int)6); actors[type].setMode((byte)6); break;
    }
  }

  //Fires a type 0 projectile from the muzzle of the given side, aimed at the player plus an offset
  private void drawCannon(int type, byte ti, int clbFX, int clbFY) {
    // Modes 1, 2 and 3 match no case below and keep the muzzle offset at zero.
    byte posXTemp = 0;
    byte posYTemp = 0;
    switch (actors[type].getMode()) {
      case 4: posXTemp = cardVsUnit[ti][2][0]; posYTemp = cardVsUnit[ti][2][1]; break;
      case 6: posXTemp = cardVsUnit[ti][1][0]; posYTemp = cardVsUnit[ti][1][1]; break;
      case 7: posXTemp = cardVsUnit[ti][4][0]; posYTemp = cardVsUnit[ti][4][1]; break;
      case 8: posXTemp = cardVsUnit[ti][0][0]; posYTemp = cardVsUnit[ti][0][1]; break;
      case 9: posXTemp = cardVsUnit[ti][3][0]; posYTemp = cardVsUnit[ti][3][1]; break;
    }
    // The target is actors[0] shifted by clbFX, clbFY and raised by half its default height, e.g.
    // defaultY 60 aims 30 above its offset y. The first two returned values become the
    // projectile's motion.
    int[] returned = getDirection(actors[type].getOffsetX() + posXTemp, actors[type].getOffsetY() + posYTemp, actors[0].getOffsetX() + clbFX, actors[0].getOffsetY() - (actors[0].getDefaultY() >> 1) + clbFY);
    // Type 0 with direction 0 whatever the facing, so only the start point depends on the mode.
    spawnProjectile((byte)0, (byte)0, actors[type].getOffsetX() + posXTemp, actors[type].getOffsetY() + posYTemp, returned[0], returned[1], 0);
  }

  //Spawns effect 3 at the cannon mouth, moving along the facing
  private void fireCannon(int unit, byte kind) {
    byte posXTemp = 0;
    byte posYTemp = 0;
    int stepX = 0;
    int stepY = 0;
    int direction = 0;
    // Each facing sets a muzzle offset, a unit step per axis and the matching direction code for
    // the effect.
    switch (actors[unit].getMode()) {
      case 4: posXTemp = cannonSprite[2][0]; posYTemp = cannonSprite[2][1]; stepX = -1; stepY = 0; direction = 3; break;
      case 6: posXTemp = cannonSprite[1][0]; posYTemp = cannonSprite[1][1]; stepX = 1; stepY = 0; direction = 2; break;
      case 7: posXTemp = cannonSprite[4][0]; posYTemp = cannonSprite[4][1]; stepX = -1; stepY = 1; direction = 6; break;
      case 8: posXTemp = cannonSprite[0][0]; posYTemp = cannonSprite[0][1]; stepX = 0; stepY = 1; direction = 0; break;
      case 9: posXTemp = cannonSprite[3][0]; posYTemp = cannonSprite[3][1]; stepX = 1; stepY = 1; direction = 4; break;
    }
    // Velocity is the template speed times the step, so with speed 4 facing mode 9 the effect
    // moves (4, 4). Both axes get the full speed on diagonals.
    spawnEffect((byte)3, (byte)direction, actors[unit].getOffsetX() + posXTemp, actors[unit].getOffsetY() + posYTemp, bulletTemplate[3].speed * stepX, bulletTemplate[3].speed * stepY);
  }

  //Picks the frame by horizontal distance to the player, then fires at the player
  private void fireAtPlayer(int unit, int dx, int dy, boolean alt) {
    // A gap of 50 or more either way picks a side frame, e.g. unit x 200 and player x 120 differ
    // by 80 and give frame 3. The alt set is always the same frame plus 8.
    if (actors[unit].getOffsetX() - actors[0].getOffsetX() >= 50) {
      if (!alt) {
        actors[unit].setFrame(3);
      } else {
        actors[unit].setFrame(11);
      }
    } else if (actors[unit].getOffsetX() - actors[0].getOffsetX() <= -50) {
      if (!alt) {
        actors[unit].setFrame(2);
      } else {
        actors[unit].setFrame(10);
      }
    } else if (!alt) {
      actors[unit].setFrame(1);
    } else {
      actors[unit].setFrame(9);
    }
    // The muzzle is fixed at (+1, +68) from the unit whichever frame was chosen, and the aim is at
    // the player's mid-height point.
    int[] returned = getDirection(actors[unit].getOffsetX() + 1, actors[unit].getOffsetY() + 68, actors[0].getOffsetX(), actors[0].getOffsetY() - (actors[0].getDefaultY() >> 1));
    spawnProjectile((byte)0, (byte)0, actors[unit].getOffsetX() + 1, actors[unit].getOffsetY() + 68, returned[0], returned[1], 0);
  }

  //Fires a rocket from one of four random launch points, aimed at the player
  private void fireRocket(int unit, int dx, int dy, boolean alt) {
    int direction = 0;
    // The unsigned shift clears the sign bit, so the remainder is 0 to 3 and never negative,
    // matching the four rocketSprite entries.
    byte variant = (byte)((ran.nextInt() >>> 1) % 4);
    // Sector to direction code: 8 gives 0, 2 gives 1, 6 gives 2, 4 gives 3, 9 gives 4, 3 gives 5,
    // 7 gives 6 and 1 gives 7. The code follows dx, dy, while the motion comes from getDirection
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
        case 0: actors[unit].setFrame(4); offset[0] = rocketSprite[0][0]; offset[1] = rocketSprite[0][1]; break;
        case 1: actors[unit].setFrame(5); offset[0] = rocketSprite[1][0]; offset[1] = rocketSprite[1][1]; break;
        case 2: actors[unit].setFrame(6); offset[0] = rocketSprite[2][0]; offset[1] = rocketSprite[2][1]; break;
        case 3: actors[unit].setFrame(7); offset[0] = rocketSprite[3][0]; offset[1] = rocketSprite[3][1]; break;
      }
    } else {
      switch (variant) {
        case 0: actors[unit].setFrame(12); offset[0] = rocketSprite[0][0]; offset[1] = rocketSprite[0][1]; break;
        case 1: actors[unit].setFrame(13); offset[0] = rocketSprite[1][0]; offset[1] = rocketSprite[1][1]; break;
        case 2: actors[unit].setFrame(14); offset[0] = rocketSprite[2][0]; offset[1] = rocketSprite[2][1]; break;
        case 3: actors[unit].setFrame(15); offset[0] = rocketSprite[3][0]; offset[1] = rocketSprite[3][1]; break;
      }
    }
    int[] returned = getDirection(actors[unit].getOffsetX() + offset[0], actors[unit].getOffsetY() + offset[1], actors[0].getOffsetX(), actors[0].getOffsetY() - (actors[0].getDefaultY() >> 1));
    // Type 1 projectile; the launch point and the start of the aim line share the same offset.
    spawnProjectile((byte)1, (byte)direction, actors[unit].getOffsetX() + offset[0], actors[unit].getOffsetY() + offset[1], returned[0], returned[1], 0);
  }

  //Thresholds built on a unit's combo value
  private int randomX(int i) {
    // Returns combo plus 0 to moveSpeed2 - 1, so combo 100 gives 100 to 129 with the default 30.
    return actors[i].combo + (ran.nextInt() >>> 1)%moveSpeed2;
  }

  /**
   * With moveSpeed2 at 30 the fixed bounds rise from combo + 50 through +60 and +80 to +130.
   * shootBoundW2X equals shootBound3X and shootBoundW3X equals shootBound4X.
   */
  private int shootBound1X(int i) {
    return actors[i].combo + moveSpeed2 + 20;
  }

  private int shootBound2X(int i) {
    return actors[i].combo + moveSpeed2 + 30;
  }

  private int shootBound3X(int i) {
    return actors[i].combo + moveSpeed2 + 50;
  }

  private int shootBound4X(int i) {
    return actors[i].combo + moveSpeed2 + 100;
  }

  private int shootBoundW2X(int i) {
    return actors[i].combo + moveSpeed2 + 50;
  }

  private int shootBoundW3X(int i) { 
    return actors[i].combo + moveSpeed2 + 100;
  }

  //Changes the animation that is displayed
  private void setFrameByType(int type, int frameA, int ternary, byte standUp, byte f1, byte hitbox0, byte f2, byte hammerAttack, byte f3, byte f4, byte f5) {
    // Here frameA is the x part, the reverse of setUnitFrameByType. Every sector is stored
    // unchanged as the mode. The byte arguments are frames in direction-code order: down, up,
    // right, left, down-right, up-right, down-left, up-left.
    switch (getSector(frameA,ternary)) {
      case 2: actors[type].setFrame((int)f1); actors[type].setMode((byte)2); break;
      case 8: actors[type].setFrame((int)standUp); actors[type].setMode((byte)8); break;
      case 3: actors[type].setFrame((int)f3); actors[type].setMode((byte)3); break;
      case 7: actors[type].setFrame((int)f4); actors[type].setMode((byte)7); break;
      case 9: actors[type].setFrame((int)hammerAttack); actors[type].setMode((byte)9); return;
      case 1: actors[type].setFrame((int)f5); actors[type].setMode((byte)1); return;
      case 4: actors[type].setFrame((int)f2); actors[type].setMode((byte)4); return;
      case 6: actors[type].setFrame((int)hitbox0); actors[type].setMode((byte)6);
    }
  }

  /**
   * Keeps the current mode and only changes the frame. The byte arguments run in direction-code
   * order, from midAni1 for down to wateringCan for up-left.
   */
  private void setFrameByHead(int unit, byte midAni1, byte wideAni1, byte hammerAttack, byte f4, byte f3, byte f2, byte item, byte wateringCan) {
    switch (actors[unit].getMode()) {
      case 8: actors[unit].setFrame((int)midAni1); break;
      case 9: actors[unit].setFrame((int)f3); return;
      case 4: actors[unit].setFrame((int)f4);  return;
      case 6: actors[unit].setFrame((int)hammerAttack);  return;
      case 2: actors[unit].setFrame((int)wideAni1);  return;
      case 3: actors[unit].setFrame((int)f2);  return;
      case 7: actors[unit].setFrame((int)item); return;
      case 1: actors[unit].setFrame((int)wateringCan);
    }
  }

  //Same as setFrameByHead, but facing down always shows frame 2
  private void setFrameByTypeStar(int type, byte hitbox0, byte f1, byte f2, byte f3, byte f4, byte f5, byte f6, byte f7) {
    // f1 to f7 cover up through up-left in direction-code order, while a down-facing unit always
    // gets frame 2.
    switch (actors[type].getMode()) {
      case 1: actors[type].setFrame((int)f7); break;
      case 2: actors[type].setFrame((int)f1); return;
      case 3: actors[type].setFrame((int)f5); return;
      case 4: actors[type].setFrame((int)f3); return;
      case 6: actors[type].setFrame((int)f2); return;
      case 7: actors[type].setFrame((int)f6); return;
      case 8: actors[type].setFrame(2); return;
      case 9: actors[type].setFrame((int)f4); return;
    }
  }

  /**
   * The frame is 3 plus 4 times the direction code of getSector(f1, f2), e.g. down-right (code 4)
   * gives 19 and up-left (code 7) gives 31. The mode is left as it was.
   */
  private void setFrameByTypeAlt(int type, int f1, int f2, byte f3, byte f4, byte f5, byte f6, byte f7, byte f8, byte f9, byte f10) {
    switch (getSector(f1,f2)) {
      case 1: actors[type].setFrame(31); break;
      case 2: actors[type].setFrame(7); return;
      case 3: actors[type].setFrame(23); return;
      case 4: actors[type].setFrame(15); return;
      case 6: actors[type].setFrame(11); return;
      case 7: actors[type].setFrame(27); return;
      case 8: actors[type].setFrame(3); return;
      case 9: actors[type].setFrame(19); return;
    }
  }

  /**
   * Picks the frame from the stored mode, with f1 to f8 in direction-code order from down to
   * up-left; setFrameByCurrentModeAlt below has the same mapping.
   */
  private void setFrameByCurrentMode(int type, byte f1, byte f2, byte f3, byte f4, byte f5, byte f6, byte f7, byte f8) {
    switch (actors[type].getMode()) {
      case 1: actors[type].setFrame((int)f8); break;
      case 2: actors[type].setFrame((int)f2); return;
      case 3: actors[type].setFrame((int)f6); return;
      case 4: actors[type].setFrame((int)f4); return;
      case 6: actors[type].setFrame((int)f3); return;
      case 7: actors[type].setFrame((int)f7); return;
      case 8: actors[type].setFrame((int)f1); return;
      case 9: actors[type].setFrame((int)f5); return;
    }
  }

  private void setFrameByCurrentModeAlt(int type, byte f1, byte f2, byte f3, byte f4, byte f5, byte f6, byte f7, byte f8) {
    switch (actors[type].getMode()) {
      case 1: actors[type].setFrame((int)f8); break;
      case 2: actors[type].setFrame((int)f2); return;
      case 3: actors[type].setFrame((int)f6); return;
      case 4: actors[type].setFrame((int)f4); return;
      case 6: actors[type].setFrame((int)f3); return;
      case 7: actors[type].setFrame((int)f7); return;
      case 8: actors[type].setFrame((int)f1); return;
      case 9: actors[type].setFrame((int)f5); return;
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
   * Like fireAimedShot but uses hitSpriteTabA, and the shot is type 0 with direction 0 for all
   * eight facings.
   */
  private void drawCannon2(int type) {
    byte posXTemp = 0;
    byte posYTemp = 0;
    switch (actors[type].getMode()) {
      case 1: posXTemp = hitSpriteTabA[7][0]; posYTemp = hitSpriteTabA[7][1]; break;
      case 2: posXTemp = hitSpriteTabA[1][0]; posYTemp = hitSpriteTabA[1][1]; break;
      case 3: posXTemp = hitSpriteTabA[5][0]; posYTemp = hitSpriteTabA[5][1]; break;
      case 4: posXTemp = hitSpriteTabA[3][0]; posYTemp = hitSpriteTabA[3][1]; break;
      case 6: posXTemp = hitSpriteTabA[2][0]; posYTemp = hitSpriteTabA[2][1]; break;
      case 7: posXTemp = hitSpriteTabA[6][0]; posYTemp = hitSpriteTabA[6][1]; break;
      case 8: posXTemp = hitSpriteTabA[0][0]; posYTemp = hitSpriteTabA[0][1]; break;
      case 9: posXTemp = hitSpriteTabA[4][0]; posYTemp = hitSpriteTabA[4][1]; break;
    }
    // Aims from the muzzle at actors[0] raised by half its default height.
    int[] returned = getDirection(actors[type].getOffsetX() + posXTemp, actors[type].getOffsetY() + posYTemp, actors[0].getOffsetX(), actors[0].getOffsetY() - (actors[0].getDefaultY() >> 1));
    spawnProjectile((byte)0, (byte)0, actors[type].getOffsetX() + posXTemp, actors[type].getOffsetY() + posYTemp, returned[0], returned[1], 0);
  }

  private void fireAimedShot(int type) {
    byte posXTemp = 0;
    byte posYTemp = 0;
    int direction = 0;
    // The table index always equals the direction code passed to the projectile, so sprite and
    // start point stay consistent.
    switch (actors[type].getMode()) {
      case 1: posXTemp = hitSpriteTabB[7][0]; posYTemp = hitSpriteTabB[7][1]; direction = 7; break;
      case 2: posXTemp = hitSpriteTabB[1][0]; posYTemp = hitSpriteTabB[1][1]; direction = 1; break;
      case 3: posXTemp = hitSpriteTabB[5][0]; posYTemp = hitSpriteTabB[5][1]; direction = 5; break;
      case 4: posXTemp = hitSpriteTabB[3][0]; posYTemp = hitSpriteTabB[3][1]; direction = 3; break;
      case 6: posXTemp = hitSpriteTabB[2][0]; posYTemp = hitSpriteTabB[2][1]; direction = 2; break;
      case 7: posXTemp = hitSpriteTabB[6][0]; posYTemp = hitSpriteTabB[6][1]; direction = 6; break;
      case 8: posXTemp = hitSpriteTabB[0][0]; posYTemp = hitSpriteTabB[0][1]; direction = 0; break;
      case 9: posXTemp = hitSpriteTabB[4][0]; posYTemp = hitSpriteTabB[4][1]; direction = 4; break;
    }
    // The direction code only picks the projectile's look; the motion still comes from aiming at
    // the player.
    int[] returned = getDirection(actors[type].getOffsetX() + posXTemp, actors[type].getOffsetY() + posYTemp, actors[0].getOffsetX(), actors[0].getOffsetY() - (actors[0].getDefaultY() >> 1));
    spawnProjectile((byte)1, (byte)direction, actors[type].getOffsetX() + posXTemp, actors[type].getOffsetY() + posYTemp, returned[0], returned[1], 0);
  }

  //Fires a type 2 projectile straight along the facing
  private void fireStraightShot(int type) {
    byte posXTemp = 0;
    byte posYTemp = 0;
    int speedX = 0;
    int speedY = 0;
    int direction = 0;
    switch (actors[type].getMode()) {
      // Each axis gets ±256 on its own, so diagonal shots cover about 1.41 times the distance of
      // straight ones per step.
      case 1: posXTemp = shieldSprite[7][0]; posYTemp = shieldSprite[7][1]; speedX = -256; speedY = -256; direction = 7; break;
      case 2: posXTemp = shieldSprite[1][0]; posYTemp = shieldSprite[1][1]; speedX = 0; speedY = -256; direction = 1; break;
      case 3: posXTemp = shieldSprite[5][0]; posYTemp = shieldSprite[5][1]; speedX = 256; speedY = -256; direction = 5; break;
      case 4: posXTemp = shieldSprite[3][0]; posYTemp = shieldSprite[3][1]; speedX = -256; speedY = 0; direction = 3; break;
      case 6: posXTemp = shieldSprite[2][0]; posYTemp = shieldSprite[2][1]; speedX = 256; speedY = 0; direction = 2; break;
      case 7: posXTemp = shieldSprite[6][0]; posYTemp = shieldSprite[6][1]; speedX = -256; speedY = 256; direction = 6; break;
      case 8: posXTemp = shieldSprite[0][0]; posYTemp = shieldSprite[0][1]; speedX = 0; speedY = 256; direction = 0; break;
      case 9: posXTemp = shieldSprite[4][0]; posYTemp = shieldSprite[4][1]; speedX = 256; speedY = 256; direction = 4; break;
    }
    // Not aimed: the motion is fixed by facing and ignores where the player is.
    spawnProjectile((byte)2, (byte)direction, actors[type].getOffsetX() + posXTemp, actors[type].getOffsetY() + posYTemp, speedX, speedY, 0);
  }

  //Fires two parallel type 1 projectiles along the facing
  private void fireTwinShot(int type) {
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
        posXTemp = shieldSpriteB[7][0]; posYTemp = shieldSpriteB[7][1];
        posXTemp2 = shieldSpriteC[7][0]; posYTemp2 = shieldSpriteC[7][1];
        speedX = -256; speedY = -256; direction = 7; break;
      case 2:
        posXTemp = shieldSpriteB[1][0]; posYTemp = shieldSpriteB[1][1];
        posXTemp2 = shieldSpriteC[1][0]; posYTemp2 = shieldSpriteC[1][1];
        speedX = 0; speedY = -256; direction = 1; break;
      case 3:
        posXTemp = shieldSpriteB[5][0]; posYTemp = shieldSpriteB[5][1];
        posXTemp2 = shieldSpriteC[5][0]; posYTemp2 = shieldSpriteC[5][1];
        speedX = 256; speedY = -256; direction = 5; break;
      case 4:
        posXTemp = shieldSpriteB[3][0]; posYTemp = shieldSpriteB[3][1];
        posXTemp2 = shieldSpriteC[3][0]; posYTemp2 = shieldSpriteC[3][1];
        speedX = -256; speedY = 0; direction = 3; break;
      case 6:
        posXTemp = shieldSpriteB[2][0]; posYTemp = shieldSpriteB[2][1];
        posXTemp2 = shieldSpriteC[2][0]; posYTemp2 = shieldSpriteC[2][1];
        speedX = 256; speedY = 0; direction = 2; break;
      case 7:
        posXTemp = shieldSpriteB[6][0]; posYTemp = shieldSpriteB[6][1];
        posXTemp2 = shieldSpriteC[6][0]; posYTemp2 = shieldSpriteC[6][1];
        speedX = -256; speedY = 256; direction = 6; break;
      case 8:
        posXTemp = shieldSpriteB[0][0]; posYTemp = shieldSpriteB[0][1];
        posXTemp2 = shieldSpriteC[0][0]; posYTemp2 = shieldSpriteC[0][1];
        speedX = 0; speedY = 256; direction = 0; break;
      case 9:
        posXTemp = shieldSpriteB[4][0]; posYTemp = shieldSpriteB[4][1];
        posXTemp2 = shieldSpriteC[4][0]; posYTemp2 = shieldSpriteC[4][1];
        speedX = 256; speedY = 256; direction = 4; break;
    }
    // Two projectiles per call from the two barrel offsets; a mode outside the cases spawns both
    // at the unit's own position moving nowhere.
    spawnProjectile((byte)1, (byte)direction, actors[type].getOffsetX() + posXTemp, actors[type].getOffsetY() + posYTemp, speedX, speedY, 0);
    spawnProjectile((byte)1, (byte)direction, actors[type].getOffsetX() + posXTemp2, actors[type].getOffsetY() + posYTemp2, speedX, speedY, 0);
  }
}
