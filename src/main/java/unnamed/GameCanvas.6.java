/*
 * Runs one frame of the player-controlled actor, actors[0], as a state machine keyed on its dirX
 * field: two stances, a bomb throw, a timed move, a hit stagger and death. Each state picks
 * animation frames from blocks of nine per facing. The facing is mode, one of 1-4 and 6-9, and the
 * player's score and timer fields act as its per-frame x and y step. Firing reads the selected
 * weapon slot hudLevel and its ammo in the static bonusTable, and the static frameCounter sets the
 * firing rate. After the state work the method cycles weapons, runs the post-stagger countdown,
 * drains shield toward level, animates, makes collisionMap follow the player, and resolves contact
 * with the other actors, which can push the player, cost health and start the stagger or death
 * state.
 */
package unnamed;
import java.util.Random;

import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable {
   private GameScreen.Host canvas;
   private boolean running;
   /**
    * Shared frame count read modulo 2 or 9 to set the firing rate and the stagger shake; being
    * static, every instance sees the same cadence.
    */
   private static int frameCounter;
   private Random random = new Random();

   /**
    * Holds the code of the last direction tap seen during a bomb throw, such as 8192 or 512;
    * written only in the dirX 2 branch.
    */
   private static int frameCounter3 = 0;
   /**
    * Static game phase; the death branch sets it to 12 once the death animation reaches its last
    * frame.
    */
   private static byte phase = 1;
   public byte mode;
   public static byte currentLevel;
   public static int bonus;
   /**
    * Ammo per weapon slot, indexed by hudLevel 0 to 4. The firing code never decrements slot 0,
    * and the weapon-cycle scan only probes slots 1 to 4, so slot 0 is the fallback that hudLevel
    * returns to when a slot runs dry.
    */
   public static short[] bonusTable = new short[5];
    /**
     * Passed to collisionMap.followTarget in place of currentLevel once finished is true.
     */
    private byte altColor;
   private boolean finished;

   private int endingStep;
   private int aimY;
   private int aimX;
   private int deathTimer;
   private int lastLine;
   /**
    * actors[0] is the player; entries 1 to actorCount - 1 are tested against it for contact at the
    * end of updateState2.
    */
   private Creature[] actors;
   /**
    * Number of used entries in actors, including the player at index 0; the contact loop runs from
    * 1 up to but not including this value.
    */
   private int actorCount;
   /**
    * actorShots[0] is the sprite passed through startMuzzleFlash; every state except stance 1
    * clears its flipped flag, and stance 1 clears it when its frame index reaches its last frame.
    */
   private Player2[] actorShots;
   /**
    * Selected weapon slot, 0 to 4. It picks the firing pattern in the dirX 1 branch and indexes
    * bonusTable, and it drops to 0 when that slot's ammo is spent or the cycle passes slot 4.
    */
   private byte hudLevel;
   /**
    * A throw can only start while its hitPoints is 0, and its score is the launch speed handed to
    * spawnBomb along the facing.
    */
   private Actor bombShot;
   /**
    * Health taken from actors[0].level by contact with an actor of dirY type 3.
    */
   private byte damageFront = 50;
   /**
    * Health taken by contact with an actor of dirY type 4, twice damageFront.
    */
   private byte damageSide = 100;
   /**
    * Set when the stagger ends; while set, the block after the state switch counts actors[0].armor
    * down, sets invincible on each pass and clears this flag once armor is 0.
    */
   private boolean cheatMode;
   /**
    * Used to clamp the player's step inside the level, run the per-direction collision checks and
    * follow the player.
    */
   private LevelScene collisionMap;

   /**
    * Frames come in blocks of nine, one block per facing mode: 8 starts at 0, 2 at 9, 6 at 18, 4
    * at 27, 9 at 36, 3 at 45, 7 at 54 and 1 at 63. Within a block, offsets 0 and 1 are the stances
    * for dirX 0 and 1, offset 2 is the throw frame reached from 0 or 1, offset 5 the throw frame
    * reached from 3 or 4, and offset 6 is the frame the dirX 3 branch acts on.
    */
   private void updateState2() {
      // dirX 0 and 1 are the stances, 2 the bomb throw, 3 the timed move on offset-6 frames, 4 the
      // stagger and 5 death. Each case ends in break, so exactly one state runs before the shared
      // code after the switch.
      switch (this.actors[0].dirX) {
         case 0:

            this.actorShots[0].flipped = false;
            // Stance 0 hands the offset-0 frame of every block to the two held-input helpers and
            // the offset-3 frames to launchWeapons; stance 1 passes offsets 1 and 4 instead.
            this.fireWeaponsIfHeld((byte) 0, (byte) 9, (byte) 18, (byte) 27, (byte) 36, (byte) 45, (byte) 54, (byte) 63);
            this.fireWeaponsIfHeldAlt((byte) 0, (byte) 9, (byte) 18, (byte) 27, (byte) 36, (byte) 45, (byte) 54, (byte) 63);
            this.launchWeapons((byte) 3, (byte) 12, (byte) 21, (byte) 30, (byte) 39, (byte) 48, (byte) 57, (byte) 66);
            // Either of two key codes moves to stance 1, the firing stance: visible is set and the
            // frame steps from offset 0 to offset 1 of the same block, so 27 becomes 28. A frame
            // not in the list, such as an offset-3 frame, is left as it is.
            if (this.isHeld(262144) || this.isHeld(32)) {
               this.actors[0].visible = true;
               this.actors[0].dirX = 1;
               switch (this.actors[0].getFrame()) {
                  case 0:
                     this.actors[0].setFrame(1);
                     break;
                  case 9:
                     this.actors[0].setFrame(10);
                     break;
                  case 18:
                     this.actors[0].setFrame(19);
                     break;
                  case 27:
                     this.actors[0].setFrame(28);
                     break;
                  case 36:
                     this.actors[0].setFrame(37);
                     break;
                  case 45:
                     this.actors[0].setFrame(46);
                     break;
                  case 54:
                     this.actors[0].setFrame(55);
                     break;
                  case 63:
                     this.actors[0].setFrame(64);
            }
            }


            // A throw starts only while bombShot.hitPoints is 0. Offset 0 goes to offset 2 and
            // offset 3 to offset 5, so frame 12 becomes 14. Because this runs after the stance
            // check, pressing both on one frame ends in dirX 2 with visible already set, and the
            // throw later returns to stance 1.
            if (this.isHeld(1) && this.bombShot.hitPoints == 0) {
               this.actors[0].dirX = 2;
               switch (this.actors[0].getFrame()) {
                  case 0:
                     this.actors[0].setFrame(2);
                     break;
                  case 3:
                     this.actors[0].setFrame(5);
                     break;
                  case 9:
                     this.actors[0].setFrame(11);
                     break;
                  case 12:
                     this.actors[0].setFrame(14);
                     break;
                  case 18:
                     this.actors[0].setFrame(20);
                     break;
                  case 21:
                     this.actors[0].setFrame(23);
                     break;
                  case 27:
                     this.actors[0].setFrame(29);
                     break;
                  case 30:
                     this.actors[0].setFrame(32);
                     break;
                  case 36:
                     this.actors[0].setFrame(38);
                     break;
                  case 39:
                     this.actors[0].setFrame(41);
                     break;
                  case 45:
                     this.actors[0].setFrame(47);
                     break;
                  case 48:
                     this.actors[0].setFrame(50);
                     break;
                  case 54:
                     this.actors[0].setFrame(56);
                     break;
                  case 57:
                     this.actors[0].setFrame(59);
                     break;
                  case 63:
                     this.actors[0].setFrame(65);
                     break;
                  case 66:
                     this.actors[0].setFrame(68);
               }
            }
            // Cooldowns advance only in the two stances and during the stagger shake, never in the
            // throw, the timed move or death.
            this.updateFireCooldowns();
            break;
         case 1:
            this.fireWeaponsIfHeld((byte) 1, (byte) 10, (byte) 19, (byte) 28, (byte) 37, (byte) 46, (byte) 55, (byte) 64);
            this.fireWeaponsIfHeldAlt((byte) 1, (byte) 10, (byte) 19, (byte) 28, (byte) 37, (byte) 46, (byte) 55, (byte) 64);
            this.launchWeapons((byte) 4, (byte) 13, (byte) 22, (byte) 31, (byte) 40, (byte) 49, (byte) 58, (byte) 67);
            // The same key check leads back to stance 0, clearing visible and stepping offset 1
            // back to offset 0. There is no break after it, so the weapon code below still fires
            // once on the frame the player leaves this stance.
            if (this.isHeld(262144) || this.isHeld(32)) {
               this.actors[0].visible = false;
               this.actorShots[0].flipped = false;
               this.actors[0].dirX = 0;
               switch (this.actors[0].getFrame()) {
                  case 1:
                     this.actors[0].setFrame(0);
                     break;
                  case 10:
                     this.actors[0].setFrame(9);
                     break;
                  case 19:
                     this.actors[0].setFrame(18);
                     break;
                  case 28:
                     this.actors[0].setFrame(27);
                     break;
                  case 37:
                     this.actors[0].setFrame(36);
                     break;
                  case 46:
                     this.actors[0].setFrame(45);
                     break;
                  case 55:
                     this.actors[0].setFrame(54);
                     break;
                  case 64:
                     this.actors[0].setFrame(63);
            }
            }


            // Fires the weapon in slot hudLevel along the facing in mode. Mode 2 fires with
            // negative vy, 8 with positive vy, 4 and 6 with negative and positive vx, and the
            // diagonals combine both signs. Diagonal components are speed times TrigTable.cos(45)
            // or sin(45) shifted right by 8, so table results act as fractions of 256. Unary minus
            // applies before the shift, so -(3620) >> 8 is -15 while 3620 >> 8 is 14.
            int px;
            int py;
            switch (this.hudLevel) {
               case 0:
                  // px and py are read once, before animate and the contact pushes, so every spawn
                  // point and flash position this frame is measured from where the player stood
                  // when the weapon code began.
                  px = this.actors[0].getOffsetX();
                  py = this.actors[0].getOffsetY();
                  byte speed;
                  // Slot 0 fires one speed-20 bullet on every even frame and never touches
                  // bonusTable, so it can fire without limit.
                  if (frameCounter % 2 == 0) {
                     switch (this.actors[0].getMode()) {
                        case 1:
                           this.setPlayerBullet((byte) 0, (byte) 7, px - 16, py - 9, -(20 * TrigTable.cos(45)) >> 8, -(20 * TrigTable.sin(45)) >> 8);
                           this.startMuzzleFlash((byte) 7, px - 21, py - 11);
                           break;
                        case 2:
                           speed = (byte) 20;
                           this.setPlayerBullet((byte) 0, (byte) 1, px + 5, py - 5, 0, -speed);
                           this.startMuzzleFlash((byte) 1, px + 6, py - 21);
                           break;
                        case 3:
                           this.setPlayerBullet((byte) 0, (byte) 5, px + 18, py - 9, 20 * TrigTable.cos(45) >> 8, -(20 * TrigTable.sin(45)) >> 8);
                           this.startMuzzleFlash((byte) 5, px + 21, py - 11);
                           break;
                        case 4:
                           speed = (byte) 20;
                           this.setPlayerBullet((byte) 0, (byte) 3, px - 10, py + 5, -speed, 0);
                           this.startMuzzleFlash((byte) 3, px - 30, py + 7);
                           break;
                        case 6:
                           speed = (byte) 20;
                           this.setPlayerBullet((byte) 0, (byte) 2, px + 10, py + 5, speed, 0);
                           this.startMuzzleFlash((byte) 2, px + 30, py + 7);
                           break;
                        case 7:
                           this.setPlayerBullet((byte) 0, (byte) 6, px - 8, py + 17, -(20 * TrigTable.cos(45)) >> 8, 20 * TrigTable.sin(45) >> 8);
                           this.startMuzzleFlash((byte) 6, px - 13, py + 26);
                           break;
                        case 8:
                           speed = (byte) 20;
                           this.setPlayerBullet((byte) 0, (byte) 0, px - 5, py + 5, 0, speed);
                           this.startMuzzleFlash((byte) 0, px - 4, py + 29);
                           break;
                        case 9:
                           this.setPlayerBullet((byte) 0, (byte) 4, px + 10, py + 17, 20 * TrigTable.cos(45) >> 8, 20 * TrigTable.sin(45) >> 8);
                           this.startMuzzleFlash((byte) 4, px + 13, py + 26);
                     }
                  } else if (this.actorShots[0].getFrameIndex() == this.actorShots[0].getFrameCount() - 1) {
                     this.actorShots[0].flipped = false;
                  } else {
                     switch (this.actors[0].getMode()) {
                        case 1:
                           this.setPlayerBulletPos(px - 21, py - 11);
                           break;
                        case 2:
                           this.setPlayerBulletPos(px + 6, py - 21);
                           break;
                        case 3:
                           this.setPlayerBulletPos(px + 21, py - 11);
                           break;
                        case 4:
                           this.setPlayerBulletPos(px - 30, py + 7);
                           break;
                        case 6:
                           this.setPlayerBulletPos(px + 30, py + 7);
                           break;
                        case 7:
                           this.setPlayerBulletPos(px - 13, py + 26);
                           break;
                        case 8:
                           this.setPlayerBulletPos(px - 4, py + 29);
                           break;
                        case 9:
                           this.setPlayerBulletPos(px + 13, py + 26);
                     }
                  }
                  break;
               // Slot 1 fires only when frameCounter is a multiple of 9, placing one bullet with
               // zero velocity well out from the player, between about 45 and 100 units depending
               // on facing. For mode 4 the x offset -53 - 20 - 10 + 4 sums to -79.
               case 1:
                  px = this.actors[0].getOffsetX();
                  py = this.actors[0].getOffsetY();
                  if (frameCounter % 9 == 0) {
                     switch (this.actors[0].getMode()) {
                        case 1:
                           this.setPlayerBullet((byte) 1, (byte) 7, px - 62, py - 37, 0, 0);
                           this.startMuzzleFlash((byte) 7, px - 21, py - 11);
                           break;
                        case 2:
                           this.setPlayerBullet((byte) 1, (byte) 1, px + 4 + 2, py - 41 - 5, 0, 0);
                           this.startMuzzleFlash((byte) 1, px + 6, py - 21);
                           break;
                        case 3:
                           this.setPlayerBullet((byte) 1, (byte) 5, px + 62, py - 37, 0, 0);
                           this.startMuzzleFlash((byte) 5, px + 21, py - 11);
                           break;
                        case 4:
                           this.setPlayerBullet((byte) 1, (byte) 3, px - 53 - 20 - 10 + 4, py + 53 - 31, 0, 0);
                           this.startMuzzleFlash((byte) 3, px - 30, py + 7);
                           break;
                        case 6:
                           this.setPlayerBullet((byte) 1, (byte) 2, px + 53 + 20 + 10 - 4, py + 53 - 31, 0, 0);
                           this.startMuzzleFlash((byte) 2, px + 30, py + 7);
                           break;
                        case 7:
                           this.setPlayerBullet((byte) 1, (byte) 6, px - 54 - 3, py + 81, 0, 0);
                           this.startMuzzleFlash((byte) 6, px - 13, py + 26);
                           break;
                        case 8:
                           this.setPlayerBullet((byte) 1, (byte) 0, px - 6 + 2, py - 14 + 96 + 5, 0, 0);
                           this.startMuzzleFlash((byte) 0, px - 4, py + 29);
                           break;
                        case 9:
                           this.setPlayerBullet((byte) 1, (byte) 4, px + 54 + 3, py + 81, 0, 0);
                           this.startMuzzleFlash((byte) 4, px + 13, py + 26);
                     }
                     // Each shot spends one unit. The slot is only given up on a firing frame that
                     // finds the count already at 0, so a count of 3 gives four shots: three that
                     // take it to 2, 1 and 0, and a fourth that finds 0, stores 0 and sets
                     // hudLevel back to 0.
                     if (this.bonusTable[this.hudLevel] > 0) {
                        --this.bonusTable[this.hudLevel];
                     } else {
                        this.bonusTable[this.hudLevel] = 0;
                        this.hudLevel = 0;
                     }
                  } else if (this.actorShots[0].getFrameIndex() == this.actorShots[0].getFrameCount() - 1) {
                     this.actorShots[0].flipped = false;
                  } else {
                     switch (this.actors[0].getMode()) {
                        case 1:
                           this.setPlayerBulletPos(px - 21, py - 11);
                           break;
                        case 2:
                           this.setPlayerBulletPos(px + 6, py - 21);
                           break;
                        case 3:
                           this.setPlayerBulletPos(px + 21, py - 11);
                           break;
                        case 4:
                           this.setPlayerBulletPos(px - 30, py + 7);
                           break;
                        case 6:
                           this.setPlayerBulletPos(px + 30, py + 7);
                           break;
                        case 7:
                           this.setPlayerBulletPos(px - 13, py + 26);
                           break;
                        case 8:
                           this.setPlayerBulletPos(px - 4, py + 29);
                           break;
                        case 9:
                           this.setPlayerBulletPos(px + 13, py + 26);
                     }
                  }
                  break;
               // Slot 2 fires slow speed-8 bullets on every even frame, spawned farther out than
               // slot 0's: 44 units to the side for modes 4 and 6 instead of 10, and py - 14 + 48
               // = py + 34 below for mode 8.
               case 2:
                  px = this.actors[0].getOffsetX();
                  py = this.actors[0].getOffsetY();
                  if (frameCounter % 2 == 0) {
                     switch (this.actors[0].getMode()) {
                        case 1:
                           speed = (byte) 8;
                           this.setPlayerBullet((byte) 2, (byte) 7, px - 38, py - 37, -(speed * TrigTable.cos(45)) >> 8, -(speed * TrigTable.sin(45)) >> 8);
                           this.startMuzzleFlash((byte) 7, px - 21, py - 11);
                           break;
                        case 2:
                           speed = (byte) 8;
                           this.setPlayerBullet((byte) 2, (byte) 1, px + 4, py - 41, 0, -speed);
                           this.startMuzzleFlash((byte) 1, px + 6, py - 21);
                           break;
                        case 3:
                           speed = (byte) 8;
                           this.setPlayerBullet((byte) 2, (byte) 5, px + 38, py - 37, speed * TrigTable.cos(45) >> 8, -(speed * TrigTable.sin(45)) >> 8);
                           this.startMuzzleFlash((byte) 5, px + 21, py - 11);
                           break;
                        case 4:
                           speed = (byte) 8;
                           this.setPlayerBullet((byte) 2, (byte) 3, px - 24 - 20, py + 1, -speed, 0);
                           this.startMuzzleFlash((byte) 3, px - 30, py + 7);
                           break;
                        case 6:
                           speed = (byte) 8;
                           this.setPlayerBullet((byte) 2, (byte) 2, px + 24 + 20, py + 1, speed, 0);
                           this.startMuzzleFlash((byte) 2, px + 30, py + 7);
                           break;
                        case 7:
                           speed = (byte) 8;
                           this.setPlayerBullet((byte) 2, (byte) 6, px - 30, py + 33, -(speed * TrigTable.cos(45)) >> 8, speed * TrigTable.sin(45) >> 8);
                           this.startMuzzleFlash((byte) 6, px - 13, py + 26);
                           break;
                        case 8:
                           speed = (byte) 8;
                           this.setPlayerBullet((byte) 2, (byte) 0, px - 6, py - 14 + 48, 0, speed);
                           this.startMuzzleFlash((byte) 0, px - 4, py + 29);
                           break;
                        case 9:
                           speed = (byte) 8;
                           this.setPlayerBullet((byte) 2, (byte) 4, px + 30, py + 33, speed * TrigTable.cos(45) >> 8, speed * TrigTable.sin(45) >> 8);
                           this.startMuzzleFlash((byte) 4, px + 13, py + 26);
                     }
                     if (this.bonusTable[this.hudLevel] > 0) {
                        --this.bonusTable[this.hudLevel];
                     } else {
                        this.bonusTable[this.hudLevel] = 0;
                        this.hudLevel = 0;
                     }
                  } else if (this.actorShots[0].getFrameIndex() == this.actorShots[0].getFrameCount() - 1) {
                     this.actorShots[0].flipped = false;
                  } else {
                     switch (this.actors[0].getMode()) {
                        case 1:
                           this.setPlayerBulletPos(px - 21, py - 11);
                           break;
                        case 2:
                           this.setPlayerBulletPos(px + 6, py - 21);
                           break;
                        case 3:
                           this.setPlayerBulletPos(px + 21, py - 11);
                           break;
                        case 4:
                           this.setPlayerBulletPos(px - 30, py + 7);
                           break;
                        case 6:
                           this.setPlayerBulletPos(px + 30, py + 7);
                           break;
                        case 7:
                           this.setPlayerBulletPos(px - 13, py + 26);
                           break;
                        case 8:
                           this.setPlayerBulletPos(px - 4, py + 29);
                           break;
                        case 9:
                           this.setPlayerBulletPos(px + 13, py + 26);
                     }
                  }
                  break;
               // Slot 3 fires speed-25 bullets on every frame. Even frames spend ammo and start
               // the flash; odd frames fire from a second spawn point 6 units away from the first
               // on each moved axis and leave the flash and the ammo untouched.
               case 3:
                  px = this.actors[0].getOffsetX();
                  py = this.actors[0].getOffsetY();
                  int offset;
                  if (frameCounter % 2 == 0) {
                     // offset pulls the diagonal spawn points back toward the player: for mode 1
                     // the even-frame spawn is px - 28 + 3 + 17 = px - 8 and py - 17 - 3 + 17 = py
                     // - 3, and the odd-frame spawn is px - 14, py + 3.
                     offset = 17;
                     switch (this.actors[0].getMode()) {
                        case 1:
                           speed = (byte) 25;
                           this.setPlayerBullet((byte) 3, (byte) 7, px - 28 + 3 + offset, py - 17 - 3 + offset, -(speed * TrigTable.cos(45)) >> 8, -(speed * TrigTable.sin(45)) >> 8);
                           this.startMuzzleFlash((byte) 7, px - 21, py - 11);
                           break;
                        case 2:
                           speed = (byte) 25;
                           this.setPlayerBullet((byte) 3, (byte) 1, px + 10, py - 5, 0, -speed);
                           this.startMuzzleFlash((byte) 1, px + 6, py - 21);
                           break;
                        case 3:
                           speed = (byte) 25;
                           this.setPlayerBullet((byte) 3, (byte) 5, px + 28 - 3 - offset, py - 17 - 3 + offset, speed * TrigTable.cos(45) >> 8, -(speed * TrigTable.sin(45)) >> 8);
                           this.startMuzzleFlash((byte) 5, px + 21, py - 11);
                           break;
                        case 4:
                           speed = (byte) 25;
                           this.setPlayerBullet((byte) 3, (byte) 3, px - 10, py + 3, -speed, 0);
                           this.startMuzzleFlash((byte) 3, px - 30, py + 7);
                           break;
                        case 6:
                           speed = (byte) 25;
                           this.setPlayerBullet((byte) 3, (byte) 2, px + 10, py + 3, speed, 0);
                           this.startMuzzleFlash((byte) 2, px + 30, py + 7);
                           break;
                        case 7:
                           speed = (byte) 25;
                           this.setPlayerBullet((byte) 3, (byte) 6, px - 18 - 3 + offset, py + 29 - 3 - offset, -(speed * TrigTable.cos(45)) >> 8, speed * TrigTable.sin(45) >> 8);
                           this.startMuzzleFlash((byte) 6, px - 13, py + 26);
                           break;
                        case 8:
                           speed = (byte) 25;
                           this.setPlayerBullet((byte) 3, (byte) 0, px - 7, py + 5, 0, speed);
                           this.startMuzzleFlash((byte) 0, px - 4, py + 29);
                           break;
                        case 9:
                           speed = (byte) 25;
                           this.setPlayerBullet((byte) 3, (byte) 4, px + 18 + 3 - offset, py + 29 - 3 - offset, speed * TrigTable.cos(45) >> 8, speed * TrigTable.sin(45) >> 8);
                           this.startMuzzleFlash((byte) 4, px + 13, py + 26);
                     }
                     // Only the even frame of each pair decrements, and every frame fires, so a
                     // count of n yields about 2(n + 1) bullets before hudLevel returns to 0.
                     if (this.bonusTable[this.hudLevel] > 0) {
                        --this.bonusTable[this.hudLevel];
                     } else {
                        this.bonusTable[this.hudLevel] = 0;
                        this.hudLevel = 0;
                     }
                  } else {
                     offset = 17;
                     switch (this.actors[0].getMode()) {
                        case 1:
                           speed = (byte) 25;
                           this.setPlayerBullet((byte) 3, (byte) 7, px - 28 - 3 + offset, py - 17 + 3 + offset, -(speed * TrigTable.cos(45)) >> 8, -(speed * TrigTable.sin(45)) >> 8);
                           break;
                        case 2:
                           speed = (byte) 25;
                           this.setPlayerBullet((byte) 3, (byte) 1, px + 4, py - 5, 0, -speed);
                           break;
                        case 3:
                           speed = (byte) 25;
                           this.setPlayerBullet((byte) 3, (byte) 5, px + 28 + 3 - offset, py - 17 + 3 + offset, speed * TrigTable.cos(45) >> 8, -(speed * TrigTable.sin(45)) >> 8);
                           break;
                        case 4:
                           speed = (byte) 25;
                           this.setPlayerBullet((byte) 3, (byte) 3, px - 10, py + 9, -speed, 0);
                           break;
                        case 6:
                           speed = (byte) 25;
                           this.setPlayerBullet((byte) 3, (byte) 2, px + 10, py + 9, speed, 0);
                           break;
                        case 7:
                           speed = (byte) 25;
                           this.setPlayerBullet((byte) 3, (byte) 6, px - 18 + 3 + offset, py + 29 + 3 - offset, -(speed * TrigTable.cos(45)) >> 8, speed * TrigTable.sin(45) >> 8);
                           break;
                        case 8:
                           speed = (byte) 25;
                           this.setPlayerBullet((byte) 3, (byte) 0, px - 1, py + 5, 0, speed);
                           break;
                        case 9:
                           speed = (byte) 25;
                           this.setPlayerBullet((byte) 3, (byte) 4, px + 18 - 3 - offset, py + 29 + 3 - offset, speed * TrigTable.cos(45) >> 8, speed * TrigTable.sin(45) >> 8);
                     }
                  }
                  break;
               // Slot 4 fires a fan of four speed-25 bullets on each even frame at base + 60, +
               // 40, + 20 and + 0, a 60-wide spread centred on the facing. For mode 6 the angles
               // are 30, 10, -10 and -30 around 0; for mode 2 they run from 300 down to 240 around
               // 270.
               case 4:
                  px = this.actors[0].getOffsetX();
                  py = this.actors[0].getOffsetY();
                  if (frameCounter % 2 == 0) {
                     switch (this.actors[0].getMode()) {
                        case 1:
                           byte spreadUpLeft = 25;

                           for (int i = 3; i >= 0; --i) {
                              // The angle's cos and sin are multiplied by 25 and shifted right by
                              // 8, the same fixed-point scaling as the single shots, and all four
                              // bullets start from one spawn point.
                              this.setPlayerBullet((byte) 4, (byte) 7, px - 10, py, TrigTable.cos(195 + i * 20) * spreadUpLeft >> 8, TrigTable.sin(195 + i * 20) * spreadUpLeft >> 8);
                           }

                           this.startMuzzleFlash((byte) 7, px - 21, py - 11);
                           break;
                        case 2:
                           byte spreadUp = 25;

                           for (int i = 3; i >= 0; --i) {
                              this.setPlayerBullet((byte) 4, (byte) 1, px + 6, py - 5, TrigTable.cos(240 + i * 20) * spreadUp >> 8, TrigTable.sin(240 + i * 20) * spreadUp >> 8);
                           }

                           this.startMuzzleFlash((byte) 1, px + 6, py - 21);
                           break;
                        case 3:
                           byte spreadUpRight = 25;

                           for (int i = 3; i >= 0; --i) {
                              this.setPlayerBullet((byte) 4, (byte) 5, px + 10, py, TrigTable.cos(285 + i * 20) * spreadUpRight >> 8, TrigTable.sin(285 + i * 20) * spreadUpRight >> 8);
                           }

                           this.startMuzzleFlash((byte) 5, px + 21, py - 11);
                           break;
                        case 4:
                           byte spreadLeft = 25;

                           for (int i = 3; i >= 0; --i) {
                              this.setPlayerBullet((byte) 4, (byte) 3, px - 10, py + 5, TrigTable.cos(150 + i * 20) * spreadLeft >> 8, TrigTable.sin(150 + i * 20) * spreadLeft >> 8);
                           }

                           this.startMuzzleFlash((byte) 3, px - 30, py + 7);
                           break;
                        case 6:
                           byte spreadRight = 25;

                           for (int i = 3; i >= 0; --i) {
                              this.setPlayerBullet((byte) 4, (byte) 2, px + 10, py + 5, TrigTable.cos(-30 + i * 20) * spreadRight >> 8, TrigTable.sin(-30 + i * 20) * spreadRight >> 8);
                           }

                           this.startMuzzleFlash((byte) 2, px + 30, py + 7);
                           break;
                        case 7:
                           byte spreadDownLeft = 25;

                           for (int i = 3; i >= 0; --i) {
                              this.setPlayerBullet((byte) 4, (byte) 6, px, py + 10, TrigTable.cos(105 + i * 20) * spreadDownLeft >> 8, TrigTable.sin(105 + i * 20) * spreadDownLeft >> 8);
                           }

                           this.startMuzzleFlash((byte) 6, px - 13, py + 26);
                           break;
                        case 8:
                           byte spreadDown = 25;

                           for (int i = 3; i >= 0; --i) {
                              this.setPlayerBullet((byte) 4, (byte) 0, px - 4, py + 5, TrigTable.cos(60 + i * 20) * spreadDown >> 8, TrigTable.sin(60 + i * 20) * spreadDown >> 8);
                           }

                           this.startMuzzleFlash((byte) 0, px - 4, py + 29);
                           break;
                        case 9:
                           byte spreadDownRight = 25;

                           for (int i = 3; i >= 0; --i) {
                              this.setPlayerBullet((byte) 4, (byte) 4, px, py + 10, TrigTable.cos(15 + i * 20) * spreadDownRight >> 8, TrigTable.sin(15 + i * 20) * spreadDownRight >> 8);
                           }

                           this.startMuzzleFlash((byte) 4, px + 13, py + 26);
                     }

                     // A volley costs 4, one per bullet, but any positive count pays for it, so a
                     // count of 2 fires a full volley and leaves -2. The next volley finds a count
                     // that is not positive, stores 0 and returns hudLevel to 0.
                     if (this.bonusTable[this.hudLevel] > 0) {
                        this.bonusTable[this.hudLevel] -= 4;
                     } else {
                        this.bonusTable[this.hudLevel] = 0;
                        this.hudLevel = 0;
                     }
                  } else if (this.actorShots[0].getFrameIndex() == this.actorShots[0].getFrameCount() - 1) {
                     this.actorShots[0].flipped = false;
                  } else {
                     switch (this.actors[0].getMode()) {
                        case 1:
                           this.setPlayerBulletPos(px - 21, py - 11);
                           break;
                        case 2:
                           this.setPlayerBulletPos(px + 6, py - 21);
                           break;
                        case 3:
                           this.setPlayerBulletPos(px + 21, py - 11);
                           break;
                        case 4:
                           this.setPlayerBulletPos(px - 30, py + 7);
                           break;
                        case 6:
                           this.setPlayerBulletPos(px + 30, py + 7);
                           break;
                        case 7:
                           this.setPlayerBulletPos(px - 13, py + 26);
                           break;
                        case 8:
                           this.setPlayerBulletPos(px - 4, py + 29);
                           break;
                        case 9:
                           this.setPlayerBulletPos(px + 13, py + 26);
                     }
                  }
            }

            // Same throw entry as in stance 0, from the stance-1 offsets: 1 goes to 2 and 4 goes
            // to 5, so frame 40 becomes 41.
            if (this.isHeld(1) && this.bombShot.hitPoints == 0) {
               this.actors[0].dirX = 2;
               switch (this.actors[0].getFrame()) {
                  case 1:
                     this.actors[0].setFrame(2);
                     break;
                  case 4:
                     this.actors[0].setFrame(5);
                     break;
                  case 10:
                     this.actors[0].setFrame(11);
                     break;
                  case 13:
                     this.actors[0].setFrame(14);
                     break;
                  case 19:
                     this.actors[0].setFrame(20);
                     break;
                  case 22:
                     this.actors[0].setFrame(23);
                     break;
                  case 28:
                     this.actors[0].setFrame(29);
                     break;
                  case 31:
                     this.actors[0].setFrame(32);
                     break;
                  case 37:
                     this.actors[0].setFrame(38);
                     break;
                  case 40:
                     this.actors[0].setFrame(41);
                     break;
                  case 46:
                     this.actors[0].setFrame(47);
                     break;
                  case 49:
                     this.actors[0].setFrame(50);
                     break;
                  case 55:
                     this.actors[0].setFrame(56);
                     break;
                  case 58:
                     this.actors[0].setFrame(59);
                     break;
                  case 64:
                     this.actors[0].setFrame(65);
                     break;
                  case 67:
                     this.actors[0].setFrame(68);
               }
            }
            this.updateFireCooldowns();
            break;
         // The throw keeps the current frame index in i so that a direction change below can swap
         // to another block's throw frame at the same point of the animation.
         case 2:
            this.actorShots[0].flipped = false;
            int i;
            // The bomb leaves on the third-from-last frame of the throw: the player returns to the
            // stance it came from, offset 1 if visible is set and offset 0 otherwise, in the block
            // for its current facing, and spawnBomb gets bombShot.score as speed along that
            // facing.
            if ((i = this.actors[0].getFrameIndex()) == this.actors[0].getFrameCount() - 3) {
               switch (this.actors[0].getMode()) {
                  case 1:
                     if (this.actors[0].visible) {
                        this.actors[0].dirX = 1;
                        this.actors[0].setFrame(64);
                     } else {
                        this.actors[0].dirX = 0;
                        this.actors[0].setFrame(63);
                     }

                     // Spawn points are offset from the player by facing: 12 units to the side for
                     // modes 4 and 6, 8 for modes 7 and 9, 5 for the others, and always 5 units
                     // up.
                     this.spawnBomb(this.actors[0].getOffsetX() + 5, this.actors[0].getOffsetY() - 5, -(this.bombShot.score * TrigTable.cos(45)) >> 8, -(this.bombShot.score * TrigTable.sin(45)) >> 8);
                     break;
                  case 2:
                     if (this.actors[0].visible) {
                        this.actors[0].dirX = 1;
                        this.actors[0].setFrame(10);
                     } else {
                        this.actors[0].dirX = 0;
                        this.actors[0].setFrame(9);
                     }

                     this.spawnBomb(this.actors[0].getOffsetX() - 5, this.actors[0].getOffsetY() - 5, 0, -this.bombShot.score);
                     break;
                  case 3:
                     if (this.actors[0].visible) {
                        this.actors[0].dirX = 1;
                        this.actors[0].setFrame(46);
                     } else {
                        this.actors[0].dirX = 0;
                        this.actors[0].setFrame(45);
                     }

                     this.spawnBomb(this.actors[0].getOffsetX() - 5, this.actors[0].getOffsetY() - 5, this.bombShot.score * TrigTable.cos(45) >> 8, -(this.bombShot.score * TrigTable.sin(45)) >> 8);
                     break;
                  case 4:
                     if (this.actors[0].visible) {
                        this.actors[0].dirX = 1;
                        this.actors[0].setFrame(28);
                     } else {
                        this.actors[0].dirX = 0;
                        this.actors[0].setFrame(27);
                     }

                     this.spawnBomb(this.actors[0].getOffsetX() - 12, this.actors[0].getOffsetY() - 5, -this.bombShot.score, 0);
                     break;
                  case 6:
                     if (this.actors[0].visible) {
                        this.actors[0].dirX = 1;
                        this.actors[0].setFrame(19);
                     } else {
                        this.actors[0].dirX = 0;
                        this.actors[0].setFrame(18);
                     }

                     this.spawnBomb(this.actors[0].getOffsetX() + 12, this.actors[0].getOffsetY() - 5, this.bombShot.score, 0);
                     break;
                  case 7:
                     if (this.actors[0].visible) {
                        this.actors[0].dirX = 1;
                        this.actors[0].setFrame(55);
                     } else {
                        this.actors[0].dirX = 0;
                        this.actors[0].setFrame(54);
                     }

                     this.spawnBomb(this.actors[0].getOffsetX() - 8, this.actors[0].getOffsetY() - 5, -(this.bombShot.score * TrigTable.cos(45)) >> 8, this.bombShot.score * TrigTable.sin(45) >> 8);
                     break;
                  case 8:
                     if (this.actors[0].visible) {
                        this.actors[0].dirX = 1;
                        this.actors[0].setFrame(1);
                     } else {
                        this.actors[0].dirX = 0;
                        this.actors[0].setFrame(0);
                     }

                     this.spawnBomb(this.actors[0].getOffsetX() + 5, this.actors[0].getOffsetY() - 5, 0, this.bombShot.score);
                     break;
                  case 9:
                     if (this.actors[0].visible) {
                        this.actors[0].dirX = 1;
                        this.actors[0].setFrame(37);
                     } else {
                        this.actors[0].dirX = 0;
                        this.actors[0].setFrame(36);
                     }

                     this.spawnBomb(this.actors[0].getOffsetX() + 8, this.actors[0].getOffsetY() - 5, this.bombShot.score * TrigTable.cos(45) >> 8, this.bombShot.score * TrigTable.sin(45) >> 8);
               }
            } else {
               // Before release, a tap turns the player to a new facing while the throw continues.
               // The step is hitPoints along one axis, or hitPoints * sin(45) >> 8 on both axes
               // for a diagonal. clampTargetInLevel limits it, the offset-5 throw frame of the new
               // block is set, index i is restored, and that direction's collision check runs.
               // frameCounter3 keeps the code of the tap.
               if (this.isTapped(8192) || this.isTapped(256)) {
                  frameCounter3 = 8192;
                  this.actors[0].setMode((byte) 8);
                  this.actors[0].timer = this.actors[0].hitPoints;
                  this.collisionMap.clampTargetInLevel(0, 0, this.actors[0].timer, 0);
                  this.actors[0].setFrame(5);
                  this.actors[0].setFrameIndex(i);
                  this.collisionMap.checkCollisionX(0, (byte) 0, (byte) 1);
               }

               // Vertical taps set only timer and horizontal taps only score, so a vertical tap
               // keeps any horizontal step set earlier and the other way round.
               if (this.isTapped(4096) || this.isTapped(4)) {
                  frameCounter3 = 4096;
                  this.actors[0].setMode((byte) 2);
                  this.actors[0].timer = -this.actors[0].hitPoints;
                  this.collisionMap.clampTargetInLevel(0, 0, this.actors[0].timer, 0);
                  this.actors[0].setFrame(14);
                  this.actors[0].setFrameIndex(i);
                  this.collisionMap.checkCollisionYPos(0, 0, 1);
               }

               if (this.isTapped(32768) || this.isTapped(64)) {
                  frameCounter3 = 32768;
                  this.actors[0].setMode((byte) 6);
                  this.actors[0].score = this.actors[0].hitPoints;
                  this.collisionMap.clampTargetInLevel(0, this.actors[0].score, 0, 0);
                  this.actors[0].setFrame(23);
                  this.actors[0].setFrameIndex(i);
                  this.collisionMap.checkCollisionXNeg(0, 0, 1);
               }

               if (this.isTapped(16384) || this.isTapped(16)) {
                  frameCounter3 = 16384;
                  this.actors[0].setMode((byte) 4);
                  this.actors[0].score = -this.actors[0].hitPoints;
                  this.collisionMap.clampTargetInLevel(0, this.actors[0].score, 0, 0);
                  this.actors[0].setFrame(32);
                  this.actors[0].setFrameIndex(i);
                  this.collisionMap.checkCollisionYNeg(0, 0, 1);
               }

               // Taps are tested in a fixed order and are not exclusive: if several arrive on one
               // frame, the last matching block decides mode and frame, while score and timer each
               // keep the last value written to them.
               if (this.isTapped(512)) {
                  frameCounter3 = 512;
                  this.actors[0].setMode((byte) 9);
                  // Mode 9 is positive on both axes; the other diagonals differ only in which axis
                  // is negated.
                  this.actors[0].score = this.actors[0].hitPoints * TrigTable.sin(45) >> 8;
                  this.actors[0].timer = this.actors[0].hitPoints * TrigTable.sin(45) >> 8;
                  this.collisionMap.clampTargetInLevel(0, this.actors[0].score, this.actors[0].timer, 0);
                  this.actors[0].setFrame(41);
                  this.actors[0].setFrameIndex(i);
                  this.collisionMap.checkCollisionDownRight(0, 1);
               }

               if (this.isTapped(8)) {
                  frameCounter3 = 8;
                  this.actors[0].setMode((byte) 3);
                  this.actors[0].score = this.actors[0].hitPoints * TrigTable.sin(45) >> 8;
                  // The negative axis is computed as -(h * s) >> 8, which rounds toward negative
                  // infinity, so it can be one larger in magnitude than the positive axis of the
                  // same diagonal.
                  this.actors[0].timer = -(this.actors[0].hitPoints * TrigTable.sin(45)) >> 8;
                  this.collisionMap.clampTargetInLevel(0, this.actors[0].score, this.actors[0].timer, 0);
                  this.actors[0].setFrame(50);
                  this.actors[0].setFrameIndex(i);
                  this.collisionMap.checkCollisionUpRight(0, 1);
               }

               if (this.isTapped(128)) {
                  frameCounter3 = 128;
                  this.actors[0].setMode((byte) 7);
                  this.actors[0].score = -(this.actors[0].hitPoints * TrigTable.sin(45)) >> 8;
                  this.actors[0].timer = this.actors[0].hitPoints * TrigTable.sin(45) >> 8;
                  this.collisionMap.clampTargetInLevel(0, this.actors[0].score, this.actors[0].timer, 0);
                  this.actors[0].setFrame(59);
                  this.actors[0].setFrameIndex(i);
                  this.collisionMap.checkCollisionUpLeft(0, 1);
               }

               if (this.isTapped(2)) {
                  frameCounter3 = 2;
                  this.actors[0].setMode((byte) 1);
                  this.actors[0].score = -(this.actors[0].hitPoints * TrigTable.sin(45)) >> 8;
                  this.actors[0].timer = -(this.actors[0].hitPoints * TrigTable.sin(45)) >> 8;
                  this.collisionMap.clampTargetInLevel(0, this.actors[0].score, this.actors[0].timer, 0);
                  this.actors[0].setFrame(68);
                  this.actors[0].setFrameIndex(i);
                  this.collisionMap.checkCollisionDownLeft(0, 1);
               }

               // Releasing a key zeroes the step on that key's axis, both axes for a diagonal, and
               // shows the offset-2 throw frame of that key's block, again restoring index i. The
               // block follows the released key, not the current facing.
               if (this.wasHeld(8192) || this.wasHeld(256)) {
                  this.actors[0].timer = 0;
                  this.actors[0].setFrame(2);
                  this.actors[0].setFrameIndex(i);
               }

               if (this.wasHeld(4096) || this.wasHeld(4)) {
                  this.actors[0].timer = 0;
                  this.actors[0].setFrame(11);
                  this.actors[0].setFrameIndex(i);
               }

               if (this.wasHeld(32768) || this.wasHeld(64)) {
                  this.actors[0].score = 0;
                  this.actors[0].setFrame(20);
                  this.actors[0].setFrameIndex(i);
               }

               if (this.wasHeld(16384) || this.wasHeld(16)) {
                  this.actors[0].score = 0;
                  this.actors[0].setFrame(29);
                  this.actors[0].setFrameIndex(i);
               }

               if (this.wasHeld(512)) {
                  this.actors[0].score = 0;
                  this.actors[0].timer = 0;
                  this.actors[0].setFrame(38);
                  this.actors[0].setFrameIndex(i);
               }

               if (this.wasHeld(8)) {
                  this.actors[0].score = 0;
                  this.actors[0].timer = 0;
                  this.actors[0].setFrame(47);
                  this.actors[0].setFrameIndex(i);
               }

               if (this.wasHeld(128)) {
                  this.actors[0].score = 0;
                  this.actors[0].timer = 0;
                  this.actors[0].setFrame(56);
                  this.actors[0].setFrameIndex(i);
               }

               if (this.wasHeld(2)) {
                  this.actors[0].score = 0;
                  this.actors[0].timer = 0;
                  this.actors[0].setFrame(65);
                  this.actors[0].setFrameIndex(i);
               }
            }
            break;
         // Timed move on the offset-6 frames. Each frame the player steps twice hitPoints along
         // the facing, with diagonals using >> 7 to double the >> 8 scaling, and the same clamp
         // and collision check as in the throw. Only on the animation's last frame does dirX
         // change, back to stance offset 1 or 0 chosen by visible. Any frame other than the eight
         // listed does nothing here.
         case 3:
            this.actorShots[0].flipped = false;
            switch (this.actors[0].getFrame()) {
               case 6:
                  this.actors[0].setMode((byte) 8);
                  // hitPoints << 1 doubles the step; hitPoints 4 gives a y step of 8.
                  this.actors[0].timer = this.actors[0].hitPoints << 1;
                  this.collisionMap.clampTargetInLevel(0, 0, this.actors[0].timer, 0);
                  this.collisionMap.checkCollisionX(0, (byte) 0, (byte) 1);
                  if (this.actors[0].visible) {
                     if (this.actors[0].getFrameIndex() == this.actors[0].getFrameCount() - 1) {
                        this.actors[0].dirX = 1;
                        this.actors[0].setFrame(1);
                     }
                  } else if (this.actors[0].getFrameIndex() == this.actors[0].getFrameCount() - 1) {
                     this.actors[0].dirX = 0;
                     this.actors[0].setFrame(0);
                  }
                  break;
               case 15:
                  this.actors[0].setMode((byte) 2);
                  this.actors[0].timer = -(this.actors[0].hitPoints << 1);
                  this.collisionMap.clampTargetInLevel(0, 0, this.actors[0].timer, 0);
                  this.collisionMap.checkCollisionYPos(0, 0, 1);
                  if (this.actors[0].visible) {
                     if (this.actors[0].getFrameIndex() == this.actors[0].getFrameCount() - 1) {
                        this.actors[0].dirX = 1;
                        this.actors[0].setFrame(10);
                     }
                  } else if (this.actors[0].getFrameIndex() == this.actors[0].getFrameCount() - 1) {
                     this.actors[0].dirX = 0;
                     this.actors[0].setFrame(9);
                  }
                  break;
               case 24:
                  this.actors[0].setMode((byte) 6);
                  this.actors[0].score = this.actors[0].hitPoints << 1;
                  this.collisionMap.clampTargetInLevel(0, this.actors[0].score, 0, 0);
                  this.collisionMap.checkCollisionXNeg(0, 0, 1);
                  if (this.actors[0].visible) {
                     if (this.actors[0].getFrameIndex() == this.actors[0].getFrameCount() - 1) {
                        this.actors[0].dirX = 1;
                        this.actors[0].setFrame(19);
                     }
                  } else if (this.actors[0].getFrameIndex() == this.actors[0].getFrameCount() - 1) {
                     this.actors[0].dirX = 0;
                     this.actors[0].setFrame(18);
                  }
                  break;
               case 33:
                  this.actors[0].setMode((byte) 4);
                  this.actors[0].score = -(this.actors[0].hitPoints << 1);
                  this.collisionMap.clampTargetInLevel(0, this.actors[0].score, 0, 0);
                  this.collisionMap.checkCollisionYNeg(0, 0, 1);
                  if (this.actors[0].visible) {
                     if (this.actors[0].getFrameIndex() == this.actors[0].getFrameCount() - 1) {
                        this.actors[0].dirX = 1;
                        this.actors[0].setFrame(28);
                     }
                  } else if (this.actors[0].getFrameIndex() == this.actors[0].getFrameCount() - 1) {
                     this.actors[0].dirX = 0;
                     this.actors[0].setFrame(27);
                  }
                  break;
               case 42:
                  this.actors[0].setMode((byte) 9);
                  this.actors[0].score = this.actors[0].hitPoints * TrigTable.sin(45) >> 7;
                  this.actors[0].timer = this.actors[0].hitPoints * TrigTable.sin(45) >> 7;
                  this.collisionMap.clampTargetInLevel(0, this.actors[0].score, this.actors[0].timer, 0);
                  this.collisionMap.checkCollisionDownRight(0, 1);
                  if (this.actors[0].visible) {
                     if (this.actors[0].getFrameIndex() == this.actors[0].getFrameCount() - 1) {
                        this.actors[0].dirX = 1;
                        this.actors[0].setFrame(37);
                     }
                  } else if (this.actors[0].getFrameIndex() == this.actors[0].getFrameCount() - 1) {
                     this.actors[0].dirX = 0;
                     this.actors[0].setFrame(36);
                  }
                  break;
               case 51:
                  this.actors[0].setMode((byte) 3);
                  this.actors[0].score = this.actors[0].hitPoints * TrigTable.sin(45) >> 7;
                  this.actors[0].timer = -(this.actors[0].hitPoints * TrigTable.sin(45)) >> 7;
                  this.collisionMap.clampTargetInLevel(0, this.actors[0].score, this.actors[0].timer, 0);
                  this.collisionMap.checkCollisionUpRight(0, 1);
                  if (this.actors[0].visible) {
                     if (this.actors[0].getFrameIndex() == this.actors[0].getFrameCount() - 1) {
                        this.actors[0].dirX = 1;
                        this.actors[0].setFrame(46);
                     }
                  } else if (this.actors[0].getFrameIndex() == this.actors[0].getFrameCount() - 1) {
                     this.actors[0].dirX = 0;
                     this.actors[0].setFrame(45);
                  }
                  break;
               case 60:
                  this.actors[0].setMode((byte) 7);
                  this.actors[0].score = -(this.actors[0].hitPoints * TrigTable.sin(45)) >> 7;
                  this.actors[0].timer = this.actors[0].hitPoints * TrigTable.sin(45) >> 7;
                  this.collisionMap.clampTargetInLevel(0, this.actors[0].score, this.actors[0].timer, 0);
                  this.collisionMap.checkCollisionUpLeft(0, 1);
                  if (this.actors[0].visible) {
                     if (this.actors[0].getFrameIndex() == this.actors[0].getFrameCount() - 1) {
                        this.actors[0].dirX = 1;
                        this.actors[0].setFrame(55);
                     }
                  } else if (this.actors[0].getFrameIndex() == this.actors[0].getFrameCount() - 1) {
                     this.actors[0].dirX = 0;
                     this.actors[0].setFrame(54);
                  }
                  break;
               case 69:
                  this.actors[0].setMode((byte) 1);
                  this.actors[0].score = -(this.actors[0].hitPoints * TrigTable.sin(45)) >> 7;
                  this.actors[0].timer = -(this.actors[0].hitPoints * TrigTable.sin(45)) >> 7;
                  this.collisionMap.clampTargetInLevel(0, this.actors[0].score, this.actors[0].timer, 0);
                  this.collisionMap.checkCollisionDownLeft(0, 1);
                  if (this.actors[0].visible) {
                     if (this.actors[0].getFrameIndex() == this.actors[0].getFrameCount() - 1) {
                        this.actors[0].dirX = 1;
                        this.actors[0].setFrame(64);
                     }
                  } else if (this.actors[0].getFrameIndex() == this.actors[0].getFrameCount() - 1) {
                     this.actors[0].dirX = 0;
                     this.actors[0].setFrame(63);
                  }
            }
            break;
         // Hit stagger. While armor is positive it drops by one per frame and the player shifts
         // one unit left on even frames and right on odd ones, a shake that cancels over each pair
         // of frames.
         case 4:
            this.actorShots[0].flipped = false;
            if (this.actors[0].armor > 0) {
               --this.actors[0].armor;
               if (frameCounter % 2 == 0) {
                  this.actors[0].setOffset(this.actors[0].getOffsetX() - 1, this.actors[0].getOffsetY());
               } else {
                  this.actors[0].setOffset(this.actors[0].getOffsetX() + 1, this.actors[0].getOffsetY());
               }

               this.updateFireCooldowns();
            } else {
               // When armor reaches 0, phase picks the stance to restore: 1 gives the offset-1
               // frames and dirX 1, any other value the offset-0 frames and dirX 0.
               if (this.actors[0].phase == 1) {
                  this.restoreStanceFrames((byte) 1, (byte) 10, (byte) 19, (byte) 28, (byte) 37, (byte) 46, (byte) 55, (byte) 64);
                  this.actors[0].dirX = 1;
               } else {
                  this.restoreStanceFrames((byte) 0, (byte) 9, (byte) 18, (byte) 27, (byte) 36, (byte) 45, (byte) 54, (byte) 63);
                  this.actors[0].dirX = 0;
               }

               // The cheatMode block after the switch runs on this same frame and takes armor
               // straight to 5, so six decrements happen before cheatMode clears on the seventh
               // pass.
               this.actors[0].armor = 6;
               this.cheatMode = true;
            }
            break;
         // Death. The player stays in this state until its animation reaches the last frame; then
         // rebuildBackBuffer runs and the static phase becomes 12.
         case 5:
            this.actorShots[0].flipped = false;
            if (this.actors[0].getFrameIndex() == this.actors[0].getFrameCount() - 1) {
               this.rebuildBackBuffer();
               phase = 12;
            }
      }

      // Cycle to the next weapon slot that still has ammo, falling back to slot 0.
      if (this.isHeld(2048)) {
         // This runs on any frame the key reads as held, in every state. Example from slot 1 with
         // bonusTable {any, 0, 0, 5, 0}: hudLevel becomes 2, slot 2 is empty so hudLevel is zeroed
         // and the scan moves on, slot 3 has ammo so hudLevel ends at 3. If slots 2 to 4 were all
         // empty it would end at 0, and from slot 4 the else branch goes straight to 0.
         if (this.hudLevel < 4) {
            ++this.hudLevel;
            int slot = this.hudLevel;

            while (true) {
               if (slot > 4) {
                  break;
               }

               // Any non-zero count selects the slot, including a negative one left by a slot-4
               // volley.
               if (this.bonusTable[slot] != 0) {
                  this.hudLevel = (byte) slot;
                  break;
               }

               this.hudLevel = 0;
               ++slot;
            }
         } else {
            this.hudLevel = 0;
         }
      }

      // Shares actors[0].armor with the stagger: started by the dirX 4 branch, it counts armor
      // down once per frame, sets invincible on each pass, and clears cheatMode when armor is
      // found at 0.
      if (this.cheatMode) {
         if (this.actors[0].armor > 0) {
            --this.actors[0].armor;
            if (frameCounter % 2 == 0) {
               this.actors[0].invincible = true;
            } else {
               this.actors[0].invincible = true;
            }
         } else {
            this.cheatMode = false;
            this.actors[0].invincible = true;
         }
      }

      // shield holds the health from before the last hit, set in the contact loop below, and
      // drains 10 per frame toward level: after a front hit from 300 it reads 290, 280 and so on,
      // reaching 250 in five frames, and a side hit takes ten.
      if (this.actors[0].shield > this.actors[0].level) {
         this.actors[0].shield -= 10;
      }

      // animate runs after every state branch, so their frame-index tests above compared the index
      // as it stood before this frame's animate call.
      this.actors[0].animate();
      if (!this.finished) {
          collisionMap.followTarget(0, (byte) 0, (byte) 2, currentLevel);
      } else {
          collisionMap.followTarget(0, (byte) 0, (byte) 2, altColor);
      }

      // Contact with every other actor, chosen by its dirY type, tests the player's current offset
      // against that actor's hit box 1. Type 1 only blocks: when its dirX is 1 the player's last
      // step (score, timer) is undone. Types 3 and 4 also undo the step first, and a hit counts
      // only if the player still overlaps afterwards. Overlaps with several actors are each
      // handled, so damage can stack in one call.
      for (int idx = 1; idx < this.actorCount; ++idx) {
         switch (this.actors[idx].dirY) {
            case 1:
               if (this.actors[idx].dirX == 1 && this.actors[0].collidesWith(this.actors[0].getOffsetX(), this.actors[0].getOffsetY(), this.actors[idx].getHitX(this.actors[idx].getOffsetX(), 1), this.actors[idx].getHitY(this.actors[idx].getOffsetY(), 1), this.actors[idx].getHitWidth(1), this.actors[idx].getHitHeight(1), 1, 1)) {
                  this.actors[0].move(-this.actors[0].score, -this.actors[0].timer);
               }
               break;
            case 3:
               if (this.actors[idx].dirX < 10 && this.actors[0].collidesWith(this.actors[0].getOffsetX(), this.actors[0].getOffsetY(), this.actors[idx].getHitX(this.actors[idx].getOffsetX(), 1), this.actors[idx].getHitY(this.actors[idx].getOffsetY(), 1), this.actors[idx].getHitWidth(1), this.actors[idx].getHitHeight(1), 1, 1)) {
                  this.actors[0].move(-this.actors[0].score, -this.actors[0].timer);
                  if (this.actors[0].collidesWith(this.actors[0].getOffsetX(), this.actors[0].getOffsetY(), this.actors[idx].getHitX(this.actors[idx].getOffsetX(), 1), this.actors[idx].getHitY(this.actors[idx].getOffsetY(), 1), this.actors[idx].getHitWidth(1), this.actors[idx].getHitHeight(1), 1, 1)) {
                     // The player is pushed by the other actor's own step plus one on each axis,
                     // shield keeps the old health for the drain above, damageFront is subtracted
                     // and the stagger starts. At level 0 or below, fireRightWeapon runs and death
                     // starts instead: from 100, one hit leaves 50 and dirX 4, and a second leaves
                     // 0 and dirX 5.
                     this.actors[0].move(this.actors[idx].score + 1, this.actors[idx].timer + 1);
                     this.actors[0].shield = this.actors[0].level;
                     this.actors[0].level -= this.damageFront;
                     this.onPlayerHit();
                     this.actors[0].dirX = 4;
                     if (this.actors[0].level <= 0) {
                        this.fireRightWeapon();
                        this.actors[0].dirX = 5;
                     }
                  }
               }
               break;
            case 4:
               // Type 4 counts only when its moveX is 0, 2 or 4 and its dirX is below 10. The push
               // adds one on y only and damageSide is subtracted, so from 150 one hit leaves 50
               // and a second ends in the death state.
               if ((this.actors[idx].moveX == 0 || this.actors[idx].moveX == 2 || this.actors[idx].moveX == 4) && this.actors[idx].dirX < 10 && this.actors[0].collidesWith(this.actors[0].getOffsetX(), this.actors[0].getOffsetY(), this.actors[idx].getHitX(this.actors[idx].getOffsetX(), 1), this.actors[idx].getHitY(this.actors[idx].getOffsetY(), 1), this.actors[idx].getHitWidth(1), this.actors[idx].getHitHeight(1), 1, 1)) {
                  this.actors[0].move(-this.actors[0].score, -this.actors[0].timer);
                  if (this.actors[0].collidesWith(this.actors[0].getOffsetX(), this.actors[0].getOffsetY(), this.actors[idx].getHitX(this.actors[idx].getOffsetX(), 1), this.actors[idx].getHitY(this.actors[idx].getOffsetY(), 1), this.actors[idx].getHitWidth(1), this.actors[idx].getHitHeight(1), 1, 1)) {
                     this.actors[0].move(this.actors[idx].score, this.actors[idx].timer + 1);
                     this.actors[0].shield = this.actors[0].level;
                     this.actors[0].level -= this.damageSide;
                     this.onPlayerHit();
                     this.actors[0].dirX = 4;
                     if (this.actors[0].level <= 0) {
                        this.fireRightWeapon();
                        this.actors[0].dirX = 5;
                     }
                  }
               }
         }
      }

   }

}
