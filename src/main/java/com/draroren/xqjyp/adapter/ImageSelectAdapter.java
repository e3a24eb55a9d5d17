/*
 * Feeds a grid of image paths. Each cell shows a thumbnail and a ToggleButton whose checked state
 * mirrors whether the path is in the selected list. getView creates or recycles the cell, shows a
 * default drawable for placeholder paths and sets the toggle. The adapter itself handles every
 * toggle click and passes the position, its path and the new state to the OnImageToggleListener.
 * The selected list is only read here, so changes made to it elsewhere show on the next getView.
 */
package com.draroren.xqjyp.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.exception.ResponseException;
import com.draroren.app.util.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;

public class ImageSelectAdapter extends BaseAdapter implements OnClickListener {
	public interface OnImageToggleListener {
		
		public void onToggle(ToggleButton toggle, int position, String src, boolean selected);
		
	}

	private ResponseException error;
	private ArrayList<String> paths;
	private OnImageToggleListener toggleListener;
	private ArrayList<String> selectedPaths;
	private Context context;
	private DisplayMetrics metrics;

	/**
	 * The context must be an Activity, because it is cast in order to read the default display's
	 * metrics into metrics.
	 */
	public ImageSelectAdapter(Context c, ArrayList<String> p,
			ArrayList<String> selectedPaths) {
		this.context = c;
		this.paths = p;
		this.selectedPaths = selectedPaths;
		metrics = new DisplayMetrics();

		Activity act = (Activity) this.context;
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String path;
		ImageViewHolder holder;
		if (convertView == null) {
			holder = new ImageViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.select_imageview, parent, false);
			holder.image = (ImageView) convertView
					.findViewById(R.id.image_view);
			holder.toggle = (ToggleButton) convertView
					.findViewById(R.id.toggle_button);
			convertView.setTag(holder);
		} else {
			holder = (ImageViewHolder) convertView.getTag();
		}

		// A missing list, or a position past its end, falls back to a placeholder name containing
		// "default".
		if (paths == null || paths.size() <= position) {
			path = "camera_default";
		} else {
			path = paths.get(position);
		}
		// Any path containing "default", including the fallback above, shows the default_pic
		// drawable without loading a file.
		if (path.contains("default")) {
			holder.image.setImageResource(R.drawable.default_pic);
		} else {
			try {
				ImageLoader.getInstance(context).display(holder.image, path,
						R.drawable.default_pic, 100, 100);
			} catch (IOException e) {
				// A failed load is wrapped in ResponseException, kept in error, and its message is
				// shown in a long toast.
				error = new ResponseException(e);
				Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG)
						.show();
			}
		}

		// The position is stored in the toggle's tag because one listener, this adapter, serves
		// all toggles, and onClick reads it back.
		holder.toggle.setTag(position);
		holder.toggle.setOnClickListener(this);
		// Both states are set because a recycled cell keeps its old checked state.
		if (isSelected(path)) {
			holder.toggle.setChecked(true);
		}else{
			holder.toggle.setChecked(false);
		}

		return convertView;
	}

	/**
	 * Does a linear scan with equals. A null selected list counts as nothing selected.
	 */
	private boolean isSelected(String path) {
		if (selectedPaths == null) {
			return false;
		}

		for (int i = 0; i < selectedPaths.size(); i++) {
			if (selectedPaths.get(i).equals(path)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		if (v instanceof ToggleButton) {
			ToggleButton toggle = (ToggleButton) v;
			// ToggleButton flips its checked state before the click listener runs, so isChecked
			// below is already the new state.
			int position = (Integer) toggle.getTag();
			// Skips the callback when no listener is set or when the tagged position no longer
			// fits in paths.
			if (paths != null && toggleListener != null
					&& position < paths.size()) {
				toggleListener.onToggle(toggle, position, paths.get(position),
						toggle.isChecked());
			}
		}
	}

	public void setToggleListener(OnImageToggleListener toggleListener) {
		this.toggleListener = toggleListener;
	}

	private class ImageViewHolder {
		public ImageView image;
		public ToggleButton toggle;
	}

}
