package unnamed;

import app.core.GameCenter;

import game.screen.MainCanvas;
import game.screen.MyMidlet;

public class MainMidlet  extends MyMidlet{

	private GameCenter netManager;

	/**
	 * GameCenter becomes the first screen, and the frame thread starts here, before startApp.
	 */
	public MainMidlet() {
		GameCenter.sessionActive = false;
		GameCenter.started = true;
		this.netManager = new GameCenter();
		MainCanvas.setScreen(this.netManager);
		GameCenter.midlet = this;
		new Thread(gameCanvas).start();
	}
}
