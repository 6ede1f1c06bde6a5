/*
 * Owns the display and the single GameCanvas created in the constructor, and exposes itself
 * through the static instance field. startApp and showGame put the canvas on screen, with showGame
 * also restoring full-screen mode. showDisplayable swaps in any other screen.
 */
package game.screen;

import app.core.UiUtil;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class MyMidlet extends MIDlet implements CommandListener{
	private Form logForm;
	public GameCanvas gameCanvas;

	private Command backCommand;
	private Command clearCommand;

	public static MyMidlet instance;
	public Display display;

	public MyMidlet() {
		instance = this;
		display = Display.getDisplay(this);
		gameCanvas = new GameCanvas();
	}

	public void startApp() {
		Display.getDisplay(this).setCurrent(gameCanvas);
	}

	public final void showGame() {
		Display.getDisplay(this).setCurrent(gameCanvas);
		gameCanvas.setFullScreenMode(true);
	}
	public final void showDisplayable(Displayable p) {
		Display.getDisplay(this).setCurrent(p);
	}
	public void pauseApp() {

	}

	public void destroyApp(boolean b) {

	}

	/**
	 * Reacts only to commands from the log form: back returns to the game. Clear builds the form
	 * with its clear and back commands and this listener when logForm is null, then deletes all of
	 * the form's items.
	 */
	public void commandAction(Command c, Displayable d) {
		UiUtil.log(" commandAction     "+d);

		if (d == logForm) {//Log
			if (c == backCommand) {
				showGame();
			} else if (c == clearCommand){
				if (logForm == null) {

					logForm = new Form("LOG", null);

					if (clearCommand == null) {
						clearCommand = new Command("清除", Command.OK, 0);
					}
					logForm.addCommand(clearCommand);
					if (backCommand == null) {
						backCommand = new Command("返回", Command.BACK, 0);
					}
					logForm.addCommand(backCommand);
					logForm.setCommandListener(this);
				}

				logForm.deleteAll();

			}//清除
		}


	}
}
