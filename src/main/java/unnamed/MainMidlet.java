/*
 * Sets the GameCenter flags, makes a new GameCenter the canvas's screen, then starts the canvas
 * loop on its own thread.
 */
package unnamed;

import app.core.GameCenter;

import game.screen.GameCanvas;
import game.screen.MyMidlet;

public class MainMidlet  extends MyMidlet{

	private GameCenter netManager;

	public MainMidlet() {
		GameCenter.active = true;
		GameCenter.starting = true;
		this.netManager = new GameCenter();
		GameCanvas.setScreen(this.netManager);
		GameCenter.midlet = this;
		new Thread(gameCanvas).start();
	}
}
