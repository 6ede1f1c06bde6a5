/*
 * Calls GameCenter.autoRegister on the thread GameCanvas starts in menu mode.
 */
package app.ui;

import app.core.GameCenter;

final class PrepareTask implements Runnable {
	PrepareTask(GameCanvas canvas) {
	}

	public final void run() {
		
		// 自动登录
			GameCenter.autoRegister();
		
	}

}
