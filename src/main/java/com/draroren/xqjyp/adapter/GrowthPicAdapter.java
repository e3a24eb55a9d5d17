/*
 * Shows a grid of picture paths as square thumbnails, each a quarter of the screen width, computed
 * once in the constructor. A path equal to "camera_default" draws a bundled camera drawable
 * instead of a file. Other paths load from local storage when the file exists, and missing files
 * get the error drawable directly. Clicks go from each holder to the OnItemClickListener with the
 * holder's current position.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.draroren.xqjyp.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class GrowthPicAdapter extends RecyclerView.Adapter {
	
	private Context context;
	private ArrayList<String> paths;
	private OnItemClickListener listener;
	/**
	 * Thumbnail side in pixels, fixed at construction, so a later change in display width does not
	 * update it.
	 */
	private final int itemSize;
	
	public GrowthPicAdapter(Context context, ArrayList<String> paths) {
		this.context = context;
		this.paths = paths;
		WindowManager wm = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = 0;
		// Display.getSize exists from API 13; older devices fall back to getWidth.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			wm.getDefaultDisplay().getSize(size);
			width = size.x;
		} else {
			width = wm.getDefaultDisplay().getWidth();
		}
		// A 1080-pixel-wide screen gives 270-pixel cells.
		itemSize = width / 4;
	}
	
	/**
	 * Replaces only the list reference; no change notification is sent from here.
	 */
	public void setPaths(ArrayList<String> paths) {
		this.paths = paths;
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return paths.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		bindItem((GrowthPicViewHolder)viewHolder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	public void bindItem(GrowthPicViewHolder viewHolder, int position) {
		String path = paths.get(position);
		// Clears the old bitmap first so a recycled holder does not show the previous image while
		// the new one loads.
		viewHolder.picView.setImageDrawable(null);
		// "camera_default" is a marker entry, not a file path.
		if (path.equals("camera_default")) {
			Picasso.with(context).load(R.drawable.camera_default)
					.placeholder(R.drawable.mis_default_error)
					.resize(itemSize, itemSize).centerCrop()
					.into(viewHolder.picView);
		} else {
			File file = new File(path);
			// Checked before loading so a file that no longer exists gets the error drawable at
			// once.
			if (file.exists()) {
				Picasso.with(context).load(file).placeholder(R.drawable.mis_default_error)
						.resize(itemSize, itemSize).centerCrop()
						.into(viewHolder.picView);
			} else {
				viewHolder.picView.setImageResource(R.drawable.mis_default_error);
			}
		}
	}
	
	public GrowthPicViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.growth_pic_item, parent, false);
		return new GrowthPicViewHolder(itemView);
	}
	
	class GrowthPicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		
		ImageView picView;

		public GrowthPicViewHolder(View itemView) {
			super(itemView);
			picView = (ImageView) itemView.findViewById(R.id.iv_pic);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Requires setOnItemClickListener before any click, as listener is called without a
			// null check.
			listener.onItemClick(v, getPosition());
		}
	}
	
	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}
}
