/*
 * Receives the builder, the adapter item, its row view and position.
 */
package com.draroren.xqjyp.widget.dialog;

import android.view.View;

public interface ItemClickListener {
	void onItemClick(ListDialogBuilder builder, Object item, View view, int position);
}
