package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The last level's end: its boss dies (its health set to 0 by the test), the tally puts the total
 * into the high-score table and marks all tasks done, the ending and the credits run, and back in
 * the main menu the missions item lets the player pick a level.
 */
public class EndingTest {
    @Test
    public void lastLevelWonShowsTheEndingCreditsAndUnlocksMissions() throws Exception {
        Host.start("unnamed.GameMIDlet");
        GameCanvas.currentLevel = 4;
        GameCanvas.heroLife = 500;
        GameCanvas.weaponAmmo = new short[] {-1, 100, 150, 300, 300};
        GameCanvas.highScores = new int[] {90000, 50000, 3000, 1000, 0};
        GamePlay.writeSave();
        GamePlay.toMenu();
        Host.key(Host.FIRE); // 继续游戏
        GamePlay.briefingToPlay();
        Creature boss = ((Creature[]) GamePlay.get(GamePlay.game(), "actors"))[23];
        assertEquals(4, boss.dirY);
        GamePlay.keepAlive = true;
        boss.grounded = true; // stepped from afar
        boss.health = 0;
        GamePlay.bot(30000);
        GamePlay.waitPhase(13, 1000);
        GamePlay.waitFlag("tallyShown", 5000);
        while (GamePlay.num("tallyStep") < 4) {
            Host.key(Host.FIRE);
        }
        int total = GameCanvas.totalScore;
        Host.key(Host.FIRE);
        GamePlay.waitPhase(14, 2000); // the ending
        assertTrue(GameCanvas.allTasksDone);
        assertArrayEquals(new int[] {90000, 50000, total, 3000, 1000}, GameCanvas.highScores);
        GamePlay.waitPhase(15, 30000); // the credits
        GamePlay.waitPhase(2, 60000);
        assertTrue(Host.waitFor(5000, () -> GamePlay.num("titleStage") == 1));
        Host.key(Host.FIRE);
        GamePlay.waitPhase(4, 3000);
        while (GamePlay.num("menuSelection") != 5) {
            Host.key(Host.DOWN);
        }
        Host.key(Host.FIRE); // 任务选择
        GamePlay.waitFlag("allTextShown", 20000);
        Host.key(Host.RIGHT);
        GamePlay.waitFlag("allTextShown", 20000);
        Host.key(Host.FIRE);
        GamePlay.waitPhase(10, 20000);
        assertEquals(2300, ((LevelLoader) GamePlay.get(GamePlay.game(), "levelData")).mapHeight); // map 2
    }
}
