package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The hero's moves against the level's blockers, wired as GameCanvas does (scene.level, scene.actors
 * with the hero in slot 0). Blocker rows: type, state, unused, x, y, w, h.
 */
public class LevelSceneTest {
    /** Steps the hero (box 1 spans y 93-105 at anchor y 105) 6 down, as the down key does, into a 40 x 20 blocker at y 110. */
    private static int stepDownInto(int type, int state) {
        LevelLoader level = new LevelLoader((byte) 2, 149, 118);
        level.mapWidth = 1000;
        level.mapHeight = 1000;
        level.blockers = new short[][] {{(short) type, (short) state, 0, 80, 110, 40, 20}};
        Creature hero = new Creature(new Creature("/Sprite/s0.sprite", null));
        hero.speed = 6;
        hero.setOffset(100, 105);
        LevelScene scene = new LevelScene();
        scene.level = level;
        scene.actors = new Creature[] {hero};
        scene.clampTargetInLevel(0, 0, hero.speed, 0);
        scene.resolveSolidX(0, (byte) 0, (byte) 1);
        return hero.getOffsetY();
    }

    @Test
    public void solidBlockStopsTheMoveOnePixelShort() {
        assertEquals(109, stepDownInto(0, 0));
    }

    @Test
    public void gateBlocksWhileClosedAndLetsThroughWhenOpen() {
        assertEquals(109, stepDownInto(2, 0));
        assertEquals(111, stepDownInto(2, 1));
    }
}
