/*
 * Checks that LevelLoader reads level 1's map files into its public fields: the map header and two
 * tile layers, then the blocker rows, then the sprite rows. In each test loadTiles runs before the
 * other loader.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Level 1's map files, read in the order of GameCanvas.loadLevel. */
public class LevelLoaderTest {
    /**
     * JUnit builds a new instance for each test method, so every test starts from a fresh loader.
     */
    private final LevelLoader level = new LevelLoader((byte) 2, 149, 118);

    @Test
    public void readsHeaderAndBothTileLayers() {
        level.loadTiles("/Map/1/no1_map.dat");
        assertEquals(0, level.leftMargin);
        assertEquals(0, level.topMargin);
        assertEquals(2050, level.mapWidth);
        assertEquals(480, level.mapHeight);
        assertEquals(108, level.groundTiles.length);
        assertArrayEquals(new short[] {1, 120, 0, 0}, level.groundTiles[1]);
        assertEquals(5, level.topTileCount);
        assertArrayEquals(new short[] {2, 700, 400, 0}, level.topTiles[1]);
    }

    @Test
    public void readsBlockersWithTheirGates() {
        level.loadTiles("/Map/1/no1_map.dat");
        level.loadBlocks("/Map/1/no1_rect.dat");
        assertEquals(8, level.blockers.length);
        // In the row layout LevelSceneTest gives, this is a closed gate at x 1160 that is 20 wide
        // and spans the full 480-pixel map height.
        assertArrayEquals(new short[] {2, 0, 0, 1160, 0, 20, 480}, level.blockers[1]);
        assertArrayEquals(new short[] {0, 0, 0, 700, 420, 40, 20}, level.blockers[4]);
    }

    @Test
    public void readsSpiritsWithTheHeroSpawnFirst() {
        level.loadTiles("/Map/1/no1_map.dat");
        level.loadSprites("/Map/1/no1_enemy.dat");
        assertEquals(18, level.spriteCount);
        // Row 0 has type 0 at 40,200, and its last four entries are -1.
        assertArrayEquals(new short[] {0, 40, 200, -1, -1, -1, -1}, level.sprites[0]);
        assertArrayEquals(new short[] {5, 300, 120, -1, -1, -1, -1}, level.sprites[1]);
    }
}
