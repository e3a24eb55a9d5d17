/*
 * Second cancel callback, called after DialogCancelListener on the same cancel.
 */
package com.draroren.xqjyp.widget.dialog;

public interface DialogCancelListener2 {
	void onCancel(ListDialogBuilder builder);
}
