package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Level 1 played to its end (the slow one: two or three minutes): every wave behind every gate,
 * then the boss; the mission tally; the save written; the score-upload question answered "no";
 * level 2's briefing and its start with the health the hero finished level 1 with. The test keeps
 * the hero's health up and the enemies' down (GamePlay.keepAlive, killInView), so one attempt
 * does.
 */
public class LevelWinTest {
    @Test
    public void wonLevelShowsTheTallySavesAndLeadsToTheNextLevel() throws Exception {
        Host.start("unnamed.GameMIDlet");
        GamePlay.toMenu();
        GamePlay.newGameToPlay();
        GamePlay.keepAlive = true;
        GamePlay.killInView = true;
        GamePlay.bot(6 * 60000);
        GamePlay.waitPhase(13, 1000);
        int health = ((Creature[]) GamePlay.get(GamePlay.game(), "actors"))[0].health;
        int score = GameCanvas.totalScore;
        assertTrue(GameCanvas.bossScore > 0); // the boss's reward
        GamePlay.waitFlag("tallyShown", 5000);
        while (GamePlay.num("tallyStep") < 4) {
            Host.key(Host.FIRE); // skips each count of the tally
        }
        Host.key(Host.FIRE);
        assertTrue(Host.waitFor(3000, () -> GamePlay.flag("dialogOpen")));
        assertEquals(1, GameCanvas.currentLevel);
        RecordStore store = RecordStore.openRecordStore("HPGameSave", false);
        byte[] saved = store.getRecord(1);
        store.closeRecordStore();
        assertEquals(51, saved.length);
        assertEquals(1, saved[1]);
        assertEquals(score, ((saved[2] & 0xff) << 24) | ((saved[3] & 0xff) << 16) | ((saved[4] & 0xff) << 8) | (saved[5] & 0xff));
        assertTrue(Host.waitFor(3000, () -> GamePlay.num2(GamePlay.get(GamePlay.game(), "state"), "state") == 1));
        Host.key(Host.SOFT_RIGHT); // no upload
        GamePlay.waitPhase(8, 15000);
        assertTrue(String.join("", (String[]) GamePlay.get(GamePlay.game(), "lines")).startsWith("　　任务二"));
        GamePlay.briefingToPlay();
        assertEquals(2300, ((LevelLoader) GamePlay.get(GamePlay.game(), "levelData")).mapHeight);
        assertEquals(health, ((Creature[]) GamePlay.get(GamePlay.game(), "actors"))[0].health);
    }
}
