/*
 * Checks that taking a challenge from the challenge list goes back to the host game with that
 * challenge recorded, so a later score upload lands on it. The rival, current after registering,
 * sponsors the challenge against me; currentUser is then set back to me before state 3's list is
 * read.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import game.screen.GameCanvas;
import unnamed.Host;

/** 应战 on a challenge: back to the game with the challenge set, so the game's next score goes to it. */
public class ChallengeTakenTest {
    @Test
    public void takingChallengeReturnsToGameWhoseScoreCountsForIt() throws Exception {
        Pages.startModule();
        PlayerInfo me = GameCenter.currentUser;
        PlayerInfo rival = Pages.newPlayer();
        ChallengeData challenge = GameCenter.sponsorChallenge(3, "24", me.uid, "0");
        GameCenter.currentUser = me;
        ListScreen page = (ListScreen) Pages.enter(3);
        Pages.select(page.list, rival.name + "向" + me.name, "应战");
        Pages.hideToast();
        Host.key(Host.FIRE);
        // The hand-back is done once the game canvas has stopped and GameCenter is no longer
        // active, polled for up to three seconds.
        assertTrue(Host.waitFor(3000, () -> GameCanvas.stopped && !GameCenter.active));
        assertEquals(challenge.id, GameCenter.challengerId);
        GameCenter.uploadChallengeScore(900);
        assertEquals(900, ((PlayerInfo) GameCenter.getChallengerSituationList(1, 10, challenge.id).elementAt(0)).score);
    }
}
