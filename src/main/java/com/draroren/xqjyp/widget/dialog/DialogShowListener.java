/*
 * Called by ListDialogBuilder with itself once its dialog is shown.
 */
package com.draroren.xqjyp.widget.dialog;

public interface DialogShowListener {
	void onShow(ListDialogBuilder builder);
}
