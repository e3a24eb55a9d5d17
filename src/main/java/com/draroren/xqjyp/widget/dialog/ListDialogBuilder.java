/*
 * Builds and shows an AlertDialog whose only content is a ListView over the given adapter, and
 * reports taps, showing and cancelling to listeners that receive the builder itself. The setters
 * only store values; build() turns them into a new ListView and dialog, and show() builds on first
 * use. Listener fields are read when each event fires, so listeners set after build still take
 * effect, while adapter and cancelable only apply at the next build.
 */
package com.draroren.xqjyp.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 列表选择对话框：setAdapter 给出各项，点击一项回调 ItemClickListener
 */
public class ListDialogBuilder {

	private final Context context;
	private ListAdapter adapter;
	/**
	 * Defaults to true, so back presses and touches outside the dialog cancel it unless this is
	 * set to false before build.
	 */
	private boolean cancelable = true;
	private ItemClickListener itemClickListener;
	private DialogShowListener showListener;
	private DialogCancelListener cancelListener;
	private DialogCancelListener2 cancelListener2;
	private AlertDialog dialog;

	private ListDialogBuilder(Context context) {
		this.context = context;
	}

	public static ListDialogBuilder newDialog(Context context) {
		return new ListDialogBuilder(context);
	}

	public ListDialogBuilder setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		return this;
	}

	public ListDialogBuilder setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}

	public ListDialogBuilder setItemClickListener(ItemClickListener listener) {
		this.itemClickListener = listener;
		return this;
	}

	public ListDialogBuilder setShowListener(DialogShowListener listener) {
		this.showListener = listener;
		return this;
	}

	public ListDialogBuilder setCancelListener(DialogCancelListener listener) {
		this.cancelListener = listener;
		return this;
	}

	public ListDialogBuilder setCancelListener2(DialogCancelListener2 listener) {
		this.cancelListener2 = listener;
		return this;
	}

	public ListDialogBuilder build() {
		ListView listView = new ListView(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (itemClickListener != null) {
					// Passes the adapter's item at the tapped position, so the listener gets the
					// data object and not only the index.
					itemClickListener.onItemClick(ListDialogBuilder.this, parent.getItemAtPosition(position), view, position);
				}
			}
		});
		// Each build replaces the dialog field, so show and dismiss no longer reach a dialog made
		// by an earlier build.
		dialog = new AlertDialog.Builder(context).setView(listView).setCancelable(cancelable).create();
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				if (showListener != null) {
					showListener.onShow(ListDialogBuilder.this);
				}
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				if (cancelListener != null) {
					cancelListener.onCancel(ListDialogBuilder.this);
				}
				if (cancelListener2 != null) {
					cancelListener2.onCancel(ListDialogBuilder.this);
				}
			}
		});
		return this;
	}

	public void show() {
		// Builds only when nothing has been built yet; after settings change, build() must be
		// called again for them to apply.
		if (dialog == null) {
			build();
		}
		dialog.show();
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
