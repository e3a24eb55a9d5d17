/*
 * Binds HomeInfoBean entries to home_gv_item cells, each with a text and an icon. The icon comes
 * from infoImage through Picasso when that is non-null, and from the infoImageRid resource
 * otherwise. An id of -1 marks a cell that is emptied and given the home_grid_sel background.
 * Clicks forward to the HomeItemClickListener with the holder's current position.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.HomeInfoBean;
import com.draroren.app.util.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter {

	private List<HomeInfoBean> items;
	private HomeItemClickListener listener;

	/**
	 * The context argument is not stored; views get their context from the parent or from the icon
	 * view.
	 */
	public HomeAdapter(Context context, List<HomeInfoBean> items) {
		this.items = items;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		bindItem((HomeViewHolder) viewHolder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	public void bindItem(HomeViewHolder viewHolder, int position) {
		HomeInfoBean item = items.get(position);
		if (item.id != -1) {
			viewHolder.contentView.setText(item.infoText);
			// The icon is resized on every bind via ViewUtils, with 0.12f for both dimensions.
			ViewUtils.setViewSize(viewHolder.iconView.getContext(),
					viewHolder.iconView, 0.12f, 0.12f);
			if (item.infoImage != null) {
				Picasso.with(viewHolder.iconView.getContext())
						.load(item.infoImage).into(viewHolder.iconView);
			} else {
				// Cancels any Picasso request still pending on this recycled ImageView; otherwise
				// a late load from an earlier row could replace the resource icon set next.
				Picasso.with(viewHolder.iconView.getContext()).cancelRequest(viewHolder.iconView);
				viewHolder.iconView.setImageResource(item.infoImageRid);
			}
		} else {
			// For id -1, the text and image are cleared and the backgrounds are set.
			viewHolder.contentView.setText(null);
			// The same cancel keeps a late load from filling this emptied cell.
			Picasso.with(viewHolder.iconView.getContext()).cancelRequest(viewHolder.iconView);
			viewHolder.iconView.setImageDrawable(null);
			viewHolder.contentView.setBackgroundResource(R.drawable.home_grid_sel);
			viewHolder.iconView.setBackgroundResource(R.drawable.home_grid_sel);
		}
	}

	public HomeViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.home_gv_item, parent, false);
		return new HomeViewHolder(itemView);
	}

	public void setOnItemClickListener(HomeItemClickListener listener) {
		this.listener = listener;
	}

	class HomeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		TextView contentView;
		ImageView iconView;

		public HomeViewHolder(View itemView) {
			super(itemView);
			contentView = (TextView) itemView.findViewById(R.id.tv_home_content);
			iconView = (ImageView) itemView.findViewById(R.id.iv_home_icon);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// setOnItemClickListener must have been called first, because listener is used without
			// a null check.
			listener.onItemClick(v, getPosition());
		}
	}

	public interface HomeItemClickListener {
		void onItemClick(View view, int position);
	}
}
