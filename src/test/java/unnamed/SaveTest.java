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
        GameCanvas.bonus = 1000;
        GameCanvas.bonusPoints = 200;
        GameCanvas.bombCount = 34;
        GameCanvas.ammo = 321;
        GameCanvas.bonusTable = new short[] {-1, 5, 6, 7, 8};
        GameCanvas.bombCount2 = 12;
        GameCanvas.highScores = new int[] {900, 800, 700, 600, 500};
        GamePlay.writeSave();
        RecordStore store = RecordStore.openRecordStore("HPGameSave", false);
        assertEquals(51, store.getRecordSize(1));
        store.closeRecordStore();
        GameCanvas.currentLevel = 0;
        GameCanvas.totalScore = GameCanvas.bonus = GameCanvas.bonusPoints = GameCanvas.bombCount = 0;
        GameCanvas.ammo = 0;
        GameCanvas.bonusTable = new short[5];
        GameCanvas.bombCount2 = 0;
        GameCanvas.highScores = new int[5];

        GamePlay.toMenu();
        assertEquals(1, GameCanvas.currentLevel);
        assertEquals(1234, GameCanvas.totalScore);
        assertEquals(34, GameCanvas.bombCount);
        assertArrayEquals(new short[] {-1, 5, 6, 7, 8}, GameCanvas.bonusTable);
        assertEquals(12, GameCanvas.bombCount2);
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
