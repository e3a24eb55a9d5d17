/*
 * Lists photo groups keyed by a string, one row per key, and each row holds a grid of that key's
 * image paths with selection toggles. The constructor copies the map keys into dates, sorted in
 * descending order, and getView reads rows in that order. Every row builds its own
 * ImageSelectAdapter over the same shared selected list, so all grids take their checked state
 * from one list. Grid toggles are forwarded to the single OnAlbumImageToggleListener.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

public class AlbumAdapter extends BaseAdapter {
	
	public interface OnAlbumImageToggleListener {
		public void onToggle(ToggleButton toggle, int row, int column, String src, boolean selected);
	}

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holds the map keys in descending String order. It stays null when the map is empty, which
	 * getItem checks before indexing.
	 */
	private String[] dates;
	private HashMap<String, ArrayList<String>> albums;
	// 已选择的图片
	private ArrayList<String> selected;
	private OnAlbumImageToggleListener listener;
	
	public AlbumAdapter(Context context, HashMap<String, ArrayList<String>> albums, ArrayList<String> selected) {
		
		this.context = context;
		this.albums = albums;
		inflater = LayoutInflater.from(this.context);
		this.selected = selected;
		if (albums.keySet().size() > 0) {
			dates = new String[albums.keySet().size()];
			int count = 0;
			for (String date : albums.keySet()) {
				dates[count] = date;
				count++;
			}
			// Reverse natural order puts the key that compares greater first; for example, keys
			// "a" and "b" become ["b", "a"].
			Arrays.sort(dates, Collections.reverseOrder());
		}
		
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int position) {
		
		if (null == dates || dates.length <= 0) return null;
		
		return albums.get(dates[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Declared final, together with position, so the anonymous toggle listener below can
		// capture them.
		final ArrayList<String> photos = albums.get(dates[position]);
		AlbumViewHolder holder;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.album_lv_item, parent, false);
			holder = new AlbumViewHolder();
			holder.date = (TextView) convertView.findViewById(R.id.tv_pic_date);
			holder.grid = (NoScrollGridView) convertView.findViewById(R.id.gv_pic);
			convertView.setTag(holder);
		} else {
			holder = (AlbumViewHolder) convertView.getTag();
		}
		
		holder.date.setText(dates[position]);
		// A fresh ImageSelectAdapter is made on every bind, even for a recycled row, so the grid
		// never shows a previous key's photos.
		holder.adapter = new ImageSelectAdapter(context, photos, selected);
		holder.grid.setAdapter(holder.adapter);
		// 为ImageSelectAdapter设置ToggleButton选择事件监听器
		holder.adapter.setToggleListener(new ImageSelectAdapter.OnImageToggleListener() {
			
			@Override
			public void onToggle(ToggleButton toggle, int i, String src, boolean selected) {
				// The image index inside the grid goes into the first int argument and this row's
				// position into the second. The path is re-read from photos and the state from the
				// toggle itself, not taken from the callback's arguments.
				listener.onToggle(toggle, i, position, photos.get(i), toggle.isChecked());
			}
		});
		
		return convertView;
	}
	
	private class AlbumViewHolder {
		public TextView date;
		public NoScrollGridView grid;
		public ImageSelectAdapter adapter;
	}
	
	public void setListener(OnAlbumImageToggleListener listener) {
		this.listener = listener;
	}
	
}
