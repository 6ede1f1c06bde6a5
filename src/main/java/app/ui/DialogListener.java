/*
 * Callbacks GameCanvas fires when its dialog is confirmed or cancelled.
 */
package app.ui;

public interface DialogListener {
	void onConfirm();
	void onCancel();
}
