/*
 * Declares confirm and cancel callbacks that a dialog's implementer supplies.
 */
package com.evraren.player.view;

public interface DialogButtonsListener {
	void onOKClick();
	void onCancleClick();
}
