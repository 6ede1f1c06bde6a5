package app.ui;

import app.core.GameCenter;
import unnamed.ConnectionCheck;

final class UploadTask implements Runnable {
	private final int score;
	private final GameCanvas owner;
	 UploadTask(GameCanvas canvas, int score) {
		owner = canvas;
		this.score = score;
	}

	 /**
	  * Logs in when not connected. Both branches store the reply and, after any challenge score, each
	  * branch marks answered, which is what lets the canvas leave state 2.
	  */
	 public final void run() {
		if(!ConnectionCheck.isConnected()){
			GameCenter.autoRegister();
		}
		if(GameCenter.hasChallenger()){
	 		GameCanvas.setReply(owner, GameCenter.uploadScore(score,"0"));
			GameCenter.uploadChallengeScore(score);
			GameCenter.clearChallenger();
			GameCanvas.setAnswered(owner, true);
		}else {
			GameCanvas.setReply(owner, GameCenter.uploadScore(score,"0"));
			GameCanvas.setAnswered(owner, true);
			}

	}

}
