package app.ui;

import app.core.GameCenter;
import unnamed.ConnectionCheck;

/**
 * Each threshold the score passed in reaches reports its own achievement, so
 * 30000 reports the 8000 and 25000 ones.
 */
final class ScoreReportTask implements Runnable {
    private final int score;

    ScoreReportTask(GameCanvas canvas, int score) {
		this.score = score;
    }

    public final void run() {
        // 自动登录
        if (!(ConnectionCheck.isConnected())) {
            GameCenter.autoRegister();
        }
        // 成就上报
        if (score >= 8000) {
            GameCenter.reportAchievement("1357");
        }
        if (score >= 25000) {
            GameCenter.reportAchievement("1358");
        }
        if (score >= 45000) {
            GameCenter.reportAchievement("1359");
        }
        if (score >= 65000) {
            GameCenter.reportAchievement("1360");
        }
        if (score >= 80000) {
            GameCenter.reportAchievement("1361");
        }

    }

}
