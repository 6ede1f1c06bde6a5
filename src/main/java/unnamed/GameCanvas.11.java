/*
 * Runs the core of gameplay: a pool of projectiles, enemy waves read from levelConfigTable, and
 * the drawing of the mission-complete sequence. Projectiles live in blockTiles, where a slot whose
 * baseX is 0 is free; spawnProjectile and spawnParticle fill the highest free slot from a copy of
 * a bulletTemplates2 entry, and updateProjectiles moves them, frees those leaving the view and
 * applies hits to actors[0]. spawnWave reads one wave's settings, tracks its live enemies in
 * mapData through spawnEnemy, and signals collisionMap when the quota in difficulty is used up.
 * computeDirection, directionDelta and randomRange are shared arithmetic helpers, and frameCounter
 * and the screen size are static, so all instances share them.
 */
package unnamed;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main gameplay canvas, drawn on the device screen and driven by its own thread.
 */
public final class GameCanvas extends Canvas implements Runnable {

	private Host.Link hostLink;

	private boolean running;

	/**
	 * Frame counter.
	 */
	private static int frameCounter;

	/**
	 * Random number generator.
	 */
	private Random random = new Random();

	/**
	 * Width of the screen.
	 */
	private static int screenWidth;

	/**
	 * Height of the screen.
	 */
	private static int screenHeight;

	private static ImageLoader imageLoader;

	private static long frameDelay = 80L;

	private static int currentKeys = 0;

	public byte mode;

	public byte direction;

	private int scrollX;

	private int scrollY;

	/**
	 * Vertical offset passed to the letterbox drawing.
	 */
	private short cameraY;

	private int aimX;

	private int aimY;

	private int fallX;

	/**
	 * Images of the mission-complete sequence.
	 */
	private Image[] endImages;

	/**
	 * Current phase of the mission-complete sequence.
	 */
	private byte creditPhase;

	/**
	 * Position of the background image.
	 */
	private short bgX;

	/**
	 * The y-coordinate of the background image.
	 */
	private short bgY;

	/**
	 * Left x of the endImages[2] overlay in phases 1 to 3 of drawStage; endImages[1] is drawn 97
	 * pixels to the right of it and 153 below boundBottom.
	 */
	private short boundRight;

	/**
	 * Top y of the endImages[2] overlay; the endImages[1] overlay is drawn 153 pixels below it.
	 */
	private short boundBottom;

	/**
	 * Number of caption characters shown so far.
	 */
	private byte captionCount;

	/**
	 * Caption shown when the mission is complete.
	 */
	private String caption = "\u4efb\u52a1\u5b8c\u6210\uff01";

	/**
	 * Its leftMargin and topMargin are subtracted from the spawn positions read from the config,
	 * so table positions become offsets on this map.
	 */
	private LevelLoader currentMap;

	/**
	 * Array of creatures; index 0 is the player.
	 */
	private Creature[] actors;

	/**
	 * Templates the creatures are copied from.
	 */
	private Creature[] actorTemplates;

	/**
	 * Templates the projectiles are copied from.
	 */
	private Player2[] bulletTemplates2;

	/**
	 * Pool of projectiles.
	 */
	private Player2[] blockTiles;

	/**
	 * Supplies the view test used to cull projectiles, plus the wave flags: exitReached gates
	 * spawnWave, collectedCount selects the config row, and pendingTrigger is raised when a wave
	 * ends.
	 */
	private LevelScene collisionMap;

	/**
	 * Enemies still to be defeated in the current wave.
	 */
	private byte difficulty;

	/**
	 * When activeHeavy is 0, enemy rows are drawn from minRow up to minRow + reloadTimer - 1;
	 * otherwise they come only from 0 to minRow - 1.
	 */
	private byte minRow = 0;

	/**
	 * Number of rows in the range used while no dirY 3 enemy is alive.
	 */
	private byte reloadTimer = 0;

	/**
	 * Number of 11-value entries per row; the column drawn from it is also stored as the slot's
	 * waitTime.
	 */
	private byte burstCount2 = 0;

	/**
	 * Whether the wave settings still have to be read.
	 */
	private boolean soundEnabled = true;

	/**
	 * Maximum number of wave enemies alive at once.
	 */
	private byte maxActive = 0;

	/**
	 * Slots of wave enemies: in use, actor index, actor type, spawn column.
	 */
	private byte[][] mapData;

	/**
	 * Number of occupied mapData slots; spawning stops once it reaches maxActive.
	 */
	private byte activeCount;

	/**
	 * Number of live wave enemies whose dirY is 3; while it is above 0, new enemies come only from
	 * rows below minRow.
	 */
	private byte activeHeavy;

	/**
	 * Spawns a projectile whose velocity is the given direction scaled by its speed.
	 *
	 * @param type the projectile template
	 * @param sub the projectile subtype
	 * @param x the spawn x-coordinate
	 * @param y the spawn y-coordinate
	 * @param dx the x direction, 256 for full speed
	 * @param dy the y direction, 256 for full speed
	 * @param lifespan the number of frames before it bursts
	 */
	private void spawnProjectile(byte type, byte sub, int x, int y, int dx,
			int dy, int lifespan) {
		// The first free slot found scanning from the end is used; if no slot is free, nothing is
		// spawned.
		for (int i = blockTiles.length - 1; i >= 0; i--) {
			if (blockTiles[i].baseX == 0) {
				// The slot gets a fresh copy of the template, so nothing is left over from its
				// previous occupant.
				blockTiles[i] = new Player2(bulletTemplates2[type]);
				blockTiles[i].setKind(sub);
				// baseX 1 marks the slot active and is the only value updateProjectiles moves;
				// flipped is set with it and cleared whenever the slot is freed.
				blockTiles[i].baseX = 1;
				blockTiles[i].flipped = true;
				blockTiles[i].setOffset(x, y);
				// hitWidth acts as the speed: direction parts in units of 256 are scaled by it and
				// shifted down 8 bits. Example: dx 256, dy 128 and hitWidth 6 give hitHeight 6 and
				// state 3, the per-frame x and y steps.
				blockTiles[i].hitHeight = (dx * blockTiles[i].hitWidth) >> 8;
				blockTiles[i].state = (dy * blockTiles[i].hitWidth) >> 8;
				// ammo serves as the frame countdown; only the baseY 4 and 5 branches count it
				// down and burst at zero.
				blockTiles[i].ammo = lifespan;
				break;
			}
		}
	}

	/**
	 * Spawns a projectile with the given velocity.
	 *
	 * @param type the projectile template
	 * @param sub the projectile subtype
	 * @param x the spawn x-coordinate
	 * @param y the spawn y-coordinate
	 * @param dx the velocity in the x direction
	 * @param dy the velocity in the y direction
	 */
	private void spawnParticle(byte type, byte sub, int x, int y, int dx,
			int dy) {
		// Same slot search as spawnProjectile, but the velocity is stored as given, without
		// scaling by hitWidth.
		for (int i = blockTiles.length - 1; i >= 0; i--) {
			if (blockTiles[i].baseX == 0) {
				blockTiles[i] = new Player2(bulletTemplates2[type]);
				blockTiles[i].setKind(sub);
				blockTiles[i].baseX = 1;
				blockTiles[i].flipped = true;
				blockTiles[i].setOffset(x, y);
				blockTiles[i].hitHeight = dx;
				blockTiles[i].state = dy;
				blockTiles[i].ammo = 0;
				break;
			}
		}
	}

	/**
	 * Moves the projectiles, removes those out of view and checks hits on the player.
	 */
	private void updateProjectiles() {
		// Every slot is visited, free ones included; a free slot only reaches the switch and finds
		// no case, because the switch handles baseX 1 alone.
		for (int i = blockTiles.length - 1; i >= 0; i--) {
			// The view test comes before movement, so culling uses the position from the previous
			// frame; a slot leaving the view is freed without any hit check.
			if (!collisionMap.isInsideView(blockTiles[i].getOffsetX(),
					blockTiles[i].getOffsetY(),
					blockTiles[i].getDefaultX(), blockTiles[i]
							.getDefaultY(), blockTiles[i].getDefaultY() << 1)) {
				blockTiles[i].baseX = 0;
				blockTiles[i].flipped = false;
				continue;
			}
			switch (blockTiles[i].baseX) {
				case 1: {
					switch (blockTiles[i].baseY) {
						case 0:
							// hitHeight and state hold the per-frame x and y steps set at spawn.
							blockTiles[i].move(blockTiles[i].hitHeight,
									blockTiles[i].state);
							blockTiles[i].update();
							// Hits count only while the player's dirX is below 3; a hit sets dirX
							// to 4, or 5, so later projectiles pass through while it stays there.
							if (actors[0].dirX < 3
									&& blockTiles[i].hitTest(
											blockTiles[i].getOffsetX(),
											blockTiles[i].getOffsetY(),
											actors[0].spanX(
													actors[0].getOffsetX(), 2),
											actors[0].spanY(
													actors[0].getOffsetY(), 2),
											actors[0].sizeX(2),
											actors[0].sizeY(2), 2, 1)) {
								blockTiles[i].baseX = 0;
								blockTiles[i].flipped = false;
								// shield keeps level from before the hit, then level loses the
								// projectile's energy; level 10 and energy 3 leave shield 10 and
								// level 7.
								actors[0].shield = actors[0].level;
								actors[0].level -= blockTiles[i].energy;
								// fireLeftWeapon runs on every hit; fireRightWeapon follows only
								// when level falls to 0 or below, and dirX 5 then replaces 4.
								fireLeftWeapon();
								actors[0].dirX = 4;
								if (actors[0].level <= 0) {
									fireRightWeapon();
									actors[0].dirX = 5;
								}
							}
							break;
						case 1: {
							blockTiles[i].move(blockTiles[i].hitHeight,
									blockTiles[i].state);
							blockTiles[i].update();
							// Every third frame spawnEnemyBullet is called with type 4 and zero
							// velocity at this projectile's position.
							if (frameCounter % 3 == 0) {
								spawnEnemyBullet((byte) 4, (byte) 0,
										blockTiles[i].getOffsetX(),
										blockTiles[i].getOffsetY(), 0, 0);
							}
							if (actors[0].dirX < 3
									&& blockTiles[i].hitTest(
											blockTiles[i].getOffsetX(),
											blockTiles[i].getOffsetY(),
											actors[0].spanX(
													actors[0].getOffsetX(), 2),
											actors[0].spanY(
													actors[0].getOffsetY(), 2),
											actors[0].sizeX(2),
											actors[0].sizeY(2), 2, 1)) {
								// This kind leaves level untouched on contact: it calls
								// spawnEnemyBullet with type 0 at its position and frees its slot.
								spawnEnemyBullet((byte) 0, (byte) 0,
										blockTiles[i].getOffsetX(),
										blockTiles[i].getOffsetY(), 0, 0);
								blockTiles[i].baseX = 0;
								blockTiles[i].flipped = false;
							}
							break;
						}
						case 2:
						case 3: {
							blockTiles[i].move(blockTiles[i].hitHeight,
									blockTiles[i].state);
							blockTiles[i].update();
							if (actors[0].dirX < 3
									&& blockTiles[i].hitTest(
											blockTiles[i].getOffsetX(),
											blockTiles[i].getOffsetY(),
											actors[0].spanX(
													actors[0].getOffsetX(), 2),
											actors[0].spanY(
													actors[0].getOffsetY(), 2),
											actors[0].sizeX(2),
											actors[0].sizeY(2), 2, 1)) {
								// Kinds 2 and 3 share this branch and act on contact like kind 1,
								// without the type-4 calls every third frame.
								spawnEnemyBullet((byte) 0, (byte) 0,
										blockTiles[i].getOffsetX(),
										blockTiles[i].getOffsetY(), 0, 0);
								blockTiles[i].baseX = 0;
								blockTiles[i].flipped = false;
							}
							break;
						}
						case 4: {
							blockTiles[i].move(blockTiles[i].hitHeight,
									blockTiles[i].state);
							blockTiles[i].update();
							// The counter starts at the lifespan given to spawnProjectile;
							// starting at 0 it goes negative and misses the == 0 test, so such a
							// projectile ends only by leaving the view.
							blockTiles[i].ammo--;
							if (frameCounter % 3 == 0) {
								spawnEnemyBullet((byte) 4, (byte) 0,
										blockTiles[i].getOffsetX(),
										blockTiles[i].getOffsetY(), 0, 0);
							}
							// Burst into eight projectiles when the timer runs out
							if (blockTiles[i].ammo == 0) {
								blockTiles[i].baseX = 0;
								blockTiles[i].flipped = false;
								// Eight pieces from template 2 with subtypes 0 to 7, all using
								// template 3's speed: four along the axes at full speed and four
								// diagonals at 7/10 of it, about 1/√2. With hitWidth 10 the axis
								// steps are 10 and the diagonal steps 7.
								spawnParticle((byte) 2, (byte) 0,
										blockTiles[i].getOffsetX(),
										blockTiles[i].getOffsetY(), 0,
										bulletTemplates2[3].hitWidth);
								spawnParticle((byte) 2, (byte) 1,
										blockTiles[i].getOffsetX(),
										blockTiles[i].getOffsetY(), 0,
										-bulletTemplates2[3].hitWidth);
								spawnParticle((byte) 2, (byte) 2,
										blockTiles[i].getOffsetX(),
										blockTiles[i].getOffsetY(),
										bulletTemplates2[3].hitWidth, 0);
								spawnParticle((byte) 2, (byte) 3,
										blockTiles[i].getOffsetX(),
										blockTiles[i].getOffsetY(),
										-bulletTemplates2[3].hitWidth, 0);
								spawnParticle((byte) 2, (byte) 4,
										blockTiles[i].getOffsetX(),
										blockTiles[i].getOffsetY(),
										(bulletTemplates2[3].hitWidth * 7) / 10,
										(bulletTemplates2[3].hitWidth * 7) / 10);
								spawnParticle((byte) 2, (byte) 5,
										blockTiles[i].getOffsetX(),
										blockTiles[i].getOffsetY(),
										(bulletTemplates2[3].hitWidth * 7) / 10,
										-(bulletTemplates2[3].hitWidth * 7) / 10);
								spawnParticle((byte) 2, (byte) 6,
										blockTiles[i].getOffsetX(),
										blockTiles[i].getOffsetY(),
										-(bulletTemplates2[3].hitWidth * 7) / 10,
										(bulletTemplates2[3].hitWidth * 7) / 10);
								spawnParticle((byte) 2, (byte) 7,
										blockTiles[i].getOffsetX(),
										blockTiles[i].getOffsetY(),
										-(bulletTemplates2[3].hitWidth * 7) / 10,
										-(bulletTemplates2[3].hitWidth * 7) / 10);
							}
							break;
						}
						case 5: {
							blockTiles[i].move(blockTiles[i].hitHeight,
									blockTiles[i].state);
							blockTiles[i].update();
							blockTiles[i].ammo--;
							if (frameCounter % 3 == 0) {
								spawnEnemyBullet((byte) 4, (byte) 0,
										blockTiles[i].getOffsetX(),
										blockTiles[i].getOffsetY(), 0, 0);
							}
							if (blockTiles[i].ammo == 0) {
								blockTiles[i].baseX = 0;
								blockTiles[i].flipped = false;
								// Same eight-way burst as kind 4, but the pieces are copied from
								// template 3, still at template 3's speed.
								spawnParticle((byte) 3, (byte) 0,
										blockTiles[i].getOffsetX(),
										blockTiles[i].getOffsetY(), 0,
										bulletTemplates2[3].hitWidth);
								spawnParticle((byte) 3, (byte) 1,
										blockTiles[i].getOffsetX(),
										blockTiles[i].getOffsetY(), 0,
										-bulletTemplates2[3].hitWidth);
								spawnParticle((byte) 3, (byte) 2,
										blockTiles[i].getOffsetX(),
										blockTiles[i].getOffsetY(),
										bulletTemplates2[3].hitWidth, 0);
								spawnParticle((byte) 3, (byte) 3,
										blockTiles[i].getOffsetX(),
										blockTiles[i].getOffsetY(),
										-bulletTemplates2[3].hitWidth, 0);
								spawnParticle((byte) 3, (byte) 4,
										blockTiles[i].getOffsetX(),
										blockTiles[i].getOffsetY(),
										(bulletTemplates2[3].hitWidth * 7) / 10,
										(bulletTemplates2[3].hitWidth * 7) / 10);
								spawnParticle((byte) 3, (byte) 5,
										blockTiles[i].getOffsetX(),
										blockTiles[i].getOffsetY(),
										(bulletTemplates2[3].hitWidth * 7) / 10,
										-(bulletTemplates2[3].hitWidth * 7) / 10);
								spawnParticle((byte) 3, (byte) 6,
										blockTiles[i].getOffsetX(),
										blockTiles[i].getOffsetY(),
										-(bulletTemplates2[3].hitWidth * 7) / 10,
										(bulletTemplates2[3].hitWidth * 7) / 10);
								spawnParticle((byte) 3, (byte) 7,
										blockTiles[i].getOffsetX(),
										blockTiles[i].getOffsetY(),
										-(bulletTemplates2[3].hitWidth * 7) / 10,
										-(bulletTemplates2[3].hitWidth * 7) / 10);
							}
							break;
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * Compute the direction from one position to another, scaled so that
	 * its longer axis is 256.
	 *
	 * @param actorOffsetX X position of the origin
	 * @param actorOffsetY Y position of the origin
	 * @param targetOffsetX X position of the target
	 * @param targetOffsetY Y position of the target
	 * @return the direction as a two-element array: [x, y]
	 */
	private static int[] computeDirection(int actorOffsetX, int actorOffsetY, int targetOffsetX, int targetOffsetY) {
	    // The larger distance becomes 256 and the other is scaled by 256 over the larger one,
	    // giving the fixed-point direction spawnProjectile expects. Example: from (0,0) to (30,10)
	    // gives [256, 85], since 2560 / 30 = 85.
	    int deltaX = Math.abs(actorOffsetX - targetOffsetX);
	    int deltaY = Math.abs(actorOffsetY - targetOffsetY);
	    int[] direction;

	    if (deltaX > deltaY) {
	        // Each sign points from origin toward target; the target parameters are reused to hold
	        // the result.
	        targetOffsetX = (actorOffsetX > targetOffsetX) ? -0x100 : 0x100;
	        targetOffsetY = (actorOffsetY > targetOffsetY) ? -((deltaY << 8) / deltaX) : (deltaY << 8) / deltaX;
	    } else if (deltaX < deltaY) {
	        targetOffsetX = (actorOffsetX > targetOffsetX) ? -((deltaX << 8) / deltaY) : (deltaX << 8) / deltaY;
	        targetOffsetY = (actorOffsetY > targetOffsetY) ? -0x100 : 0x100;
	    } else {
	        // Equal distances give ±256 on both axes; the same point has both distances 0 and
	        // yields [256, 256] with no division.
	        targetOffsetX = (actorOffsetX > targetOffsetX) ? -0x100 : 0x100;
	        targetOffsetY = (actorOffsetY > targetOffsetY) ? -0x100 : 0x100;
	    }

	    direction = new int[2];
	    direction[0] = targetOffsetX;
	    direction[1] = targetOffsetY;
	    return direction;
	}

	/**
	 * Runs the enemy wave of the given stage: frees slots of dead enemies,
	 * spawns new ones and ends the wave when its quota is used up.
	 *
	 * @param stageId the stage index into the level configuration
	 */
	private void spawnWave(byte stageId) {
		int enemyIndex = 0;

		// No wave runs until collisionMap.exitReached is set; ending a wave clears it again.
		if (!collisionMap.exitReached) {
			return;
		}

		// Settings are read only on the first call of a wave and soundEnabled is reset when the
		// wave ends. Config columns: 0 quota, 1 spawn period in frames, 2 attempts per period, 3
		// slot count, 4 to 6 the values for minRow, reloadTimer and burstCount2.
		if (soundEnabled) {
			soundEnabled = false;
			difficulty = (byte) levelConfigTable[stageId][collisionMap.collectedCount][0];
			minRow = (byte) levelConfigTable[stageId][collisionMap.collectedCount][4];
			reloadTimer = (byte) levelConfigTable[stageId][collisionMap.collectedCount][5];
			burstCount2 = (byte) levelConfigTable[stageId][collisionMap.collectedCount][6];
			maxActive = (byte) levelConfigTable[stageId][collisionMap.collectedCount][3];
			// One slot per allowed live enemy; the loop below only clears the in-use flag, which a
			// new array already holds at 0.
			mapData = new byte[maxActive][4];
			for (byte i = 0; i < mapData.length; i++) {
				mapData[i][0] = 0;
			}
			activeCount = 0;
			activeHeavy = 0;
		}

		// Free the slots of enemies that have died
		for (byte i = 0; i < mapData.length; i++) {
			if (mapData[i][0] == 1) {
				// A slot is freed only when its actor's dirX reaches 11, the value spawnEnemy
				// treats as unused, and only for a current dirY of 2 or 3; each freed slot counts
				// once toward the quota, and dirY 3 also lowers activeHeavy.
				switch (actors[mapData[i][1]].dirY) {
					case 2:
						if (actors[mapData[i][1]].dirX == 11) {
							activeCount--;
							mapData[i][0] = 0;
							difficulty--;
						}
						break;
					case 3:
						if (actors[mapData[i][1]].dirX == 11) {
							activeCount--;
							mapData[i][0] = 0;
							difficulty--;
							activeHeavy--;
						}
						break;
				}
			}
		}

		// Spawn new enemies according to config
		if (frameCounter % levelConfigTable[stageId][collisionMap.collectedCount][1] == 0) {
			for (int j = 0; j < levelConfigTable[stageId][collisionMap.collectedCount][2]; j++) {
				// A spawn is tried only while fewer than maxActive slots are in use; spawnEnemy
				// may still find no free actor and then changes nothing.
				if (activeCount < maxActive) {
					if (activeHeavy == 0) {
						// The unsigned shift keeps the random value non-negative so % yields 0 to
						// n - 1; a reloadTimer or burstCount2 of 0 throws ArithmeticException.
						byte heavyRow = (byte) (((random.nextInt() >>> 1) % reloadTimer) + minRow);
						byte baseRow = (byte) ((random.nextInt() >>> 1) % burstCount2);
						// Enemy entries start at index 7, 11 values each
						enemyIndex = 7 + heavyRow * (burstCount2 * 11) + baseRow * 11;

						// Entry fields in order: actor type, facing, mode, stance, centerY, then
						// min and max pairs for x, y and armor; the column index becomes the
						// slot's waitTime.
						spawnEnemy(
								(byte) levelConfigTable[stageId][collisionMap.collectedCount][enemyIndex],
								(byte) levelConfigTable[stageId][collisionMap.collectedCount][enemyIndex + 1],
								(byte) levelConfigTable[stageId][collisionMap.collectedCount][enemyIndex + 2],
								(byte) levelConfigTable[stageId][collisionMap.collectedCount][enemyIndex + 3],
								(byte) levelConfigTable[stageId][collisionMap.collectedCount][enemyIndex + 4],
								randomRange(
										levelConfigTable[stageId][collisionMap.collectedCount][enemyIndex + 5],
										levelConfigTable[stageId][collisionMap.collectedCount][enemyIndex + 6]
								) - currentMap.leftMargin,
								randomRange(
										levelConfigTable[stageId][collisionMap.collectedCount][enemyIndex + 7],
										levelConfigTable[stageId][collisionMap.collectedCount][enemyIndex + 8]
								) - currentMap.topMargin,
								randomRange(
										levelConfigTable[stageId][collisionMap.collectedCount][enemyIndex + 9],
										levelConfigTable[stageId][collisionMap.collectedCount][enemyIndex + 10]
								),
								baseRow
						);
					} else {
						// With a dirY 3 enemy alive, rows come only from 0 to minRow - 1, so
						// minRow must be above 0 here.
						byte lightRow = (byte) ((random.nextInt() >>> 1) % minRow);
						byte baseRow = (byte) ((random.nextInt() >>> 1) % burstCount2);
						enemyIndex = 7 + lightRow * (burstCount2 * 11) + baseRow * 11;

						spawnEnemy(
								(byte) levelConfigTable[stageId][collisionMap.collectedCount][enemyIndex],
								(byte) levelConfigTable[stageId][collisionMap.collectedCount][enemyIndex + 1],
								(byte) levelConfigTable[stageId][collisionMap.collectedCount][enemyIndex + 2],
								(byte) levelConfigTable[stageId][collisionMap.collectedCount][enemyIndex + 3],
								(byte) levelConfigTable[stageId][collisionMap.collectedCount][enemyIndex + 4],
								randomRange(
										levelConfigTable[stageId][collisionMap.collectedCount][enemyIndex + 5],
										levelConfigTable[stageId][collisionMap.collectedCount][enemyIndex + 6]
								) - currentMap.leftMargin,
								randomRange(
										levelConfigTable[stageId][collisionMap.collectedCount][enemyIndex + 7],
										levelConfigTable[stageId][collisionMap.collectedCount][enemyIndex + 8]
								) - currentMap.topMargin,
								randomRange(
										levelConfigTable[stageId][collisionMap.collectedCount][enemyIndex + 9],
										levelConfigTable[stageId][collisionMap.collectedCount][enemyIndex + 10]
								),
								baseRow
						);
					}
				}
			}

			// End the wave once its quota of enemies is defeated
			if (difficulty <= 0) {
				// This check lies inside the spawn-frame block, so a wave can end only on a spawn
				// frame; ending it lowers exitReached, raises pendingTrigger and arms the settings
				// read for the next wave.
				collisionMap.exitReached = false;
				collisionMap.pendingTrigger = true;
				soundEnabled = true;
			}
		}
	}

	private void spawnEnemy(byte actorType, byte facing, byte mode, byte stance, byte centerY, int x, int y, int armor, byte waitTime) {
		// Takes the highest-index actor whose dirX is 11 and never index 0, the player; if none is
		// free, nothing spawns and the counters stay as they were.
		for (int i = actors.length - 1; i > 0; i--) {
			if (actors[i].dirX != 11) continue;
			// Found inactive actor
			actors[i] = new Creature(actorTemplates[actorType]);
			actors[i].invincible = true;
			actors[i].dirX = facing;
			actors[i].setMode(mode);
			actors[i].stance = stance;
			actors[i].getCenterY((int) centerY);
			actors[i].setOffset(x, y);

			// score and timer get hitPoints times the unit step of the mode code; mode 3 with
			// hitPoints 4 gives score 4 and timer -4.
			byte[] field = directionDelta(mode);
			actors[i].score = actors[i].hitPoints * field[0];
			actors[i].timer = actors[i].hitPoints * field[1];
			actors[i].armor = armor;
			actors[i].cooldown = randomRange(80, 100);
			actors[i].lives = randomRange(80, 100);
			// dirY comes from the template copy; dirY 6 gets 20 to 29, any other 5 to 9, as
			// randomRange excludes its upper bound.
			actors[i].combo = (actors[i].dirY == 6) ?
					randomRange(20, 30) : randomRange(5, 10);

			// Save to mapData
			for (byte j = 0; j < mapData.length; j++) {
				if (mapData[j][0] == 0) {
					mapData[j][0] = 1;
					mapData[j][1] = (byte) i;
					mapData[j][2] = actors[i].dirY;
					if (mapData[j][2] == 3) {
						activeHeavy++;
					}
					mapData[j][3] = waitTime;
					break;
				}
			}

			activeCount++;
			return;
		}
	}

	private void spawnDrone(byte actorType, byte facing, byte mode, byte stance, byte centerY, int x, int y, int speed, int sub) {
		byte[] field;
		// Uses only x and y: the other parameters are ignored and the drone is always template 5
		// with dirX 4, mode 7, stance 2 and centerY 26. It is not put in mapData, so it never
		// counts toward a wave quota.
		for (int i = actors.length - 1; i > 0; i--) {
			if (actors[i].dirX != 11) continue;
			actors[i] = new Creature(actorTemplates[5]);
			actors[i].invincible = true;
			actors[i].dirX = 4;
			actors[i].setMode((byte) 7);
			actors[i].stance = 2;
			actors[i].getCenterY(26);
			actors[i].setOffset(x, y);
			// Mode 7 gives [-1, 1], so score becomes -hitPoints and timer hitPoints.
			field = directionDelta((byte) 7);
			actors[i].score = actors[i].hitPoints * field[0];
			actors[i].timer = actors[i].hitPoints * field[1];
			actors[i].armor = randomRange(5, 10);
			actors[i].cooldown = randomRange(50, 150);
			actors[i].lives = randomRange(50, 150);
			actors[i].combo = randomRange(5, 10);
			return;
		}
	}

	/**
	 * Computes direction deltas based on a directional input code.
	 *
	 * @param dir the directional input index (1-9, where 5 is no movement)
	 * @return a 2-element byte array representing [dx, dy] direction
	 */
	private static byte[] directionDelta(byte dir) {
	    int dx = 0;
	    int dy = 0;
	    byte[] deltas;

	    // Codes follow a phone keypad: 1 to 3 are the upper row with dy -1, 7 to 9 the lower row
	    // with dy 1, 4 and 6 are sideways; 5 and any other value give [0, 0].
	    switch (dir) {
	        case 1:
	            dx = -1;
	            dy = -1;
	            break;
	        case 2:
	            dx = 0;
	            dy = -1;
	            break;
	        case 3:
	            dx = 1;
	            dy = -1;
	            break;
	        case 4:
	            dx = -1;
	            dy = 0;
	            break;
	        case 6:
	            dx = 1;
	            dy = 0;
	            break;
	        case 7:
	            dx = -1;
	            dy = 1;
	            break;
	        case 8:
	            dx = 0;
	            dy = 1;
	            break;
	        case 9:
	            dx = 1;
	            dy = 1;
	            break;
	    }

	    deltas = new byte[2];
	    deltas[0] = (byte) dx;
	    deltas[1] = (byte) dy;
	    return deltas;
	}

	/**
     * Returns a random value from min (inclusive) to max (exclusive).
     *
     * @param min the lowest value
     * @param max the bound above the highest value
     * @return the random value
     */
	private int randomRange(int min, int max) {
		int value;
		// The unsigned shift clears the sign bit so % yields 0 to max - min - 1; randomRange(80,
		// 100) gives 80 to 99, and max equal to min divides by zero.
		value = ((random.nextInt() >>> 1) % (max - min) + min);

		return value;
	}

	/**
	* Draws the mission-complete sequence for the current phase.
	*/
	private void drawStage(Graphics graphics) {
		// Every phase draws endImages[0] twice, the second copy one image width right of (bgX,
		// bgY), then the letterbox at cameraY; phases 1 to 3 add the two overlays and redraw the
		// letterbox over them, and phase values outside 0 to 4 draw nothing. Anchor 20 is
		// Graphics.TOP | Graphics.LEFT.
		switch (creditPhase) {
			case 0: {
				graphics.drawImage(endImages[0], 0 + bgX, 0 + bgY, 20);
				graphics.drawImage(endImages[0], 0 + bgX
						+ endImages[0].getWidth(), 0 + bgY, 20);
				drawLetterbox(graphics, cameraY);
				break;
			}
			case 1: {
				graphics.drawImage(endImages[0], 0 + bgX, 0 + bgY, 20);
				graphics.drawImage(endImages[0], 0 + bgX
						+ endImages[0].getWidth(), 0 + bgY, 20);
				drawLetterbox(graphics, cameraY);
				graphics.drawImage(endImages[1], 0 + boundRight + 97,
						0 + boundBottom + 153, 20);
				graphics.drawImage(endImages[2], 0 + boundRight, 0
						+ boundBottom, 20);
				// Draw the banner
				graphics.setClip(0, 0 + screenHeight - 80, screenWidth, 80);
				drawLetterbox(graphics, cameraY);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				break;
			}
			case 2: {
				graphics.drawImage(endImages[0], 0 + bgX, 0 + bgY, 20);
				graphics.drawImage(endImages[0], 0 + bgX
						+ endImages[0].getWidth(), 0 + bgY, 20);
				drawLetterbox(graphics, cameraY);
				graphics.drawImage(endImages[1], 0 + boundRight + 97,
						0 + boundBottom + 153, 20);
				graphics.drawImage(endImages[2], 0 + boundRight, 0
						+ boundBottom, 20);
				// Draw the banner
				graphics.setClip(0, 0 + screenHeight - 80, screenWidth, 80);
				drawLetterbox(graphics, cameraY);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				// Draw the caption one character at a time
				for (int i = 0; i < captionCount; i++) {
					TextUtil.drawOutlinedText(graphics,
							0xeedd66, 0xaa7722, caption.substring(i, i + 1),
							56 + (screenWidth >> 3) * i, 0 + screenHeight
									- 60, 20);
				}
				break;
			}
			case 3: {
				graphics.drawImage(endImages[0], 0 + bgX, 0 + bgY, 20);
				graphics.drawImage(endImages[0], 0 + bgX
						+ endImages[0].getWidth(), 0 + bgY, 20);
				drawLetterbox(graphics, cameraY);
				graphics.drawImage(endImages[1], 0 + boundRight + 97,
						0 + boundBottom + 153, 20);
				graphics.drawImage(endImages[2], 0 + boundRight, 0
						+ boundBottom, 20);
				// Draw the banner
				graphics.setClip(0, 0 + screenHeight - 80, screenWidth, 80);
				drawLetterbox(graphics, cameraY);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				break;
			}
			case 4: {
				graphics.drawImage(endImages[0], 0 + bgX, 0 + bgY, 20);
				graphics.drawImage(endImages[0], 0 + bgX
						+ endImages[0].getWidth(), 0 + bgY, 20);
				drawLetterbox(graphics, cameraY);
				break;
			}
			default:
		}
	}
}
