/*
 * Callback that ListDialogBuilder runs with itself when its dialog is cancelled.
 */
package com.draroren.xqjyp.widget.dialog;

public interface DialogCancelListener {
	void onCancel(ListDialogBuilder builder);
}
