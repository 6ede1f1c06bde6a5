/*
 * Computes clamped scroll offsets and closes dialogs back to front-end screen 0.
 */
package unnamed;

import app.ui.DialogListener;

public class Scroller implements DialogListener{

	/**
	 * With wrap, stepping forward from limit - span gives 0 and stepping back from 0 gives limit -
	 * span. Otherwise, with limit 10, span 4, current 5 and value 3, the sum 12 >= 10 clamps the
	 * result to 6.
	 */
	public static int computeOffset(boolean wrap, int current, int value, int span, int limit) {
		if (value > 0) {
			if (current == limit - span && wrap) {
				return 0;
			}
		} else if (value < 0) {
			if (current == 0 && wrap) {
				return limit - span;
			}
		} else {
			return current;
		}
		int result = 0;
		if ((value + current) + span >= limit) {
			result = limit - span;
		} else {
			result = value + current;
		}
		if (result < 0)
			result = 0;
		return result;
	}

	Scroller(GameCanvas screen) {
		this.screen = screen;
	}

	public Scroller() {
	}
 
	private GameCanvas screen;

	public void onConfirm() {
		GameCanvas.setDialogOpen(screen, false);
		GameCanvas.setFrontEndScreen((byte) 0);
	}

	public void onCancel() {
		GameCanvas.setDialogOpen(screen, false);
		GameCanvas.getState(screen).launch();
		GameCanvas.setFrontEndScreen((byte) 0);
	}
}
