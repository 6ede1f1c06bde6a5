package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * A second start: the HPGameSave record a first start left (its store created empty at start,
 * then written at a level's end) is read at start, the menu offers "continue", and continuing
 * plays the saved level with the saved stock.
 */
public class SaveTest {
    @Test
    public void secondStartContinuesWhereTheFirstStopped() throws Exception {
        Host.start("unnamed.GameMIDlet");
        GameCanvas.currentLevel = 1;
        GameCanvas.totalScore = 1234;
        GameCanvas.shotScore = 1000;
        GameCanvas.killScore = 200;
        GameCanvas.bossScore = 34;
        GameCanvas.heroLife = 321;
        GameCanvas.weaponAmmo = new short[] {-1, 5, 6, 7, 8};
        GameCanvas.grenadeCount = 12;
        GameCanvas.highScores = new int[] {900, 800, 700, 600, 500};
        GamePlay.writeSave();
        RecordStore store = RecordStore.openRecordStore("HPGameSave", false);
        assertEquals(51, store.getRecordSize(1));
        store.closeRecordStore();
        GameCanvas.currentLevel = 0;
        GameCanvas.totalScore = GameCanvas.shotScore = GameCanvas.killScore = GameCanvas.bossScore = 0;
        GameCanvas.heroLife = 0;
        GameCanvas.weaponAmmo = new short[5];
        GameCanvas.grenadeCount = 0;
        GameCanvas.highScores = new int[5];

        GamePlay.toMenu();
        assertEquals(1, GameCanvas.currentLevel);
        assertEquals(1234, GameCanvas.totalScore);
        assertEquals(34, GameCanvas.bossScore);
        assertArrayEquals(new short[] {-1, 5, 6, 7, 8}, GameCanvas.weaponAmmo);
        assertEquals(12, GameCanvas.grenadeCount);
        assertArrayEquals(new int[] {900, 800, 700, 600, 500}, GameCanvas.highScores);
        assertEquals(2, GamePlay.num("menuSelection"));

        Host.key(Host.FIRE); // 继续游戏
        GamePlay.briefingToPlay();
        LevelLoader map = (LevelLoader) GamePlay.get(GamePlay.game(), "levelData");
        assertEquals(2300, map.mapHeight); // map 2
        assertEquals(321, ((Creature[]) GamePlay.get(GamePlay.game(), "actors"))[0].health);
        assertTrue(GamePlay.flag("active"));
    }
}
