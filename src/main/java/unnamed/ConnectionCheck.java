/*
 * Dialog listener that closes the screen's dialog and resets its menu state to 0 on either button.
 * isConnected reports whether GameCenter has a current user.
 */
package unnamed;

import app.core.GameCenter;
import app.ui.DialogListener;

public class ConnectionCheck  implements DialogListener {

	ConnectionCheck(GameCanvas screen) {
		this.screen = screen;
	}

	public ConnectionCheck() {
	}

	private GameCanvas screen;

	public void onConfirm() {
		GameCanvas.setDialogOpen(screen, false);
		GameCanvas.setMenuState(screen, (byte) 0);
	}

	public void onCancel() {
		GameCanvas.setDialogOpen(screen, false);
		GameCanvas.setMenuState(screen, (byte) 0);
	}

	public static boolean isConnected() {
		return GameCenter.currentUser != null;
	}
	 
}
