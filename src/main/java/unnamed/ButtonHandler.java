/*
 * Dialog listener whose confirm and cancel both close the screen's dialog and set its menu state
 * to 0.
 */
package unnamed;

import app.ui.DialogListener;

final class ButtonHandler  implements DialogListener{

	ButtonHandler(GameCanvas screen) {
		this.screen = screen;
	}

	private final GameCanvas screen;
 
	public void onConfirm() {
		GameCanvas.setDialogOpen(screen, false);
		GameCanvas.setMenuState(screen, (byte) 0);
	}

	public void onCancel() {
		GameCanvas.setDialogOpen(screen, false);
		GameCanvas.setMenuState(screen, (byte) 0);
	}
}
