/*
 * Shows PictureBean images in a grid with optional checkboxes and tracks which pictures the user
 * ticks. The tick state lives on each bean through isDelete and setDelete. A separate selected
 * list, returned by getSelectedPictures, is updated on every checkbox click. setShowCheckBox takes
 * effect only when getView next runs for a cell.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.PictureBean;
import com.draroren.app.util.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PictureChooseAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;

	private List<PictureBean> pictures;
	/**
	 * Holds the ticked beans in the order they were clicked. It starts empty and is handed out by
	 * reference.
	 */
	private List<PictureBean> selected;
	
	private boolean showCheckBox;
	public List<PictureBean> getSelectedPictures() {
		return selected;
	}

	public void setShowCheckBox(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}

	public PictureChooseAdapter(Context context, List<PictureBean> list, boolean show) {
		this.context = context;
		this.pictures = list;
		this.showCheckBox = show;
		selected = new ArrayList<PictureBean>();
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return pictures.size();
	}

	@Override
	public Object getItem(int position) {
		return pictures.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PictureChooseViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.growth_pic_item, parent,
					false);
			holder = new PictureChooseViewHolder();
			holder.picView = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_choose);
			convertView.setTag(holder);
		} else {
			holder = (PictureChooseViewHolder) convertView.getTag();
		}
		final PictureBean picture = pictures.get(position);
		String p = picture.getIsrc();
		Picasso.with(context).load(p).into(holder.picView);
		// The image is resized on every getView via ViewUtils, with 0.32f for both dimensions.
		ViewUtils.setViewSize(context, holder.picView, 0.32f, 0.32f);
		if (showCheckBox) {
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		// Restores the tick from the bean so a reused cell does not keep another picture's state.
		holder.checkBox.setChecked(picture.isDelete());
		// A final copy of the holder for the anonymous listener, which cannot capture the
		// non-final local.
		final PictureChooseViewHolder h = holder;
		// A fresh listener on each getView ties the checkbox to this position's bean, not to
		// whichever bean the reused view showed before.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the bean's flag first, and the checkbox and the list follow it. An
				// unticked picture becomes ticked and is appended to selected; a ticked one is
				// unticked and removed if present.
				picture.setDelete(!picture.isDelete());
				h.checkBox.setChecked(picture.isDelete());
				if (picture.isDelete()) {
					selected.add(picture);
				} else {
					if (selected.contains(picture)) {
						selected.remove(picture);
					}
				}
			}
		});
		return convertView;
	}
	
	private class PictureChooseViewHolder {
		ImageView picView;
		CheckBox checkBox;
	}
}
