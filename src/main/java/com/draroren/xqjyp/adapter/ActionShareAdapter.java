/*
 * Shows a list of ActionShareBean items in a RecyclerView, one row per item with a cover image, a
 * title and a start-to-end date line. RecyclerView calls onCreateViewHolder and onBindViewHolder,
 * which hand off to createItem and bindItem. The holder reports row taps to the listener given to
 * setListener. The list passed to the constructor is kept by reference and read on every count and
 * bind.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.ActionShareBean;
import com.draroren.app.util.AppUtil;
import com.draroren.app.util.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ActionShareAdapter extends RecyclerView.Adapter<ActionShareAdapter.ActionShareViewHolder> {
	
	private Context context;
	private List<ActionShareBean> items;
	private LayoutInflater inflater;
	/**
	 * Receives row taps. It must be set before the first tap, because onClick calls it without a
	 * check.
	 */
	private OnItemClickListener listener;
	
	public ActionShareAdapter(Context context, List<ActionShareBean> items) {
		
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(this.context);
		
	}
	
	class ActionShareViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		
		public ImageView cover;
		public TextView title, date;
		public ActionShareViewHolder(View itemView) {
			super(itemView);
			cover = (ImageView) itemView.findViewById(R.id.iv_cover);
			title = (TextView) itemView.findViewById(R.id.tv_action_title);
			date = (TextView) itemView.findViewById(R.id.tv_action_date);
			// The holder is its own click listener, so the row position is looked up at tap time
			// rather than fixed when the row is bound.
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			listener.onItemClick(view, getPosition());
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(ActionShareViewHolder holder, int position) {
		bindItem(holder, position);
	}

	@Override
	public ActionShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItem(parent, viewType);
	}
	
	public void bindItem(ActionShareViewHolder holder, int position) {
		
		ActionShareBean item = items.get(position);
		
		// With no picture URL, the holder's earlier Picasso request is cancelled and the image is
		// cleared. This keeps a recycled row from keeping, or later receiving, the cover of a
		// different item.
		if (!TextUtils.isEmpty(item.getPicurl())) {
			Picasso.with(context).load(item.getPicurl()).into(holder.cover);
			ViewUtils.setViewSize(context, holder.cover, 1.0f, 0.5f);
		} else {
			Picasso.with(context).cancelRequest(holder.cover);
			holder.cover.setImageDrawable(null);
		}
		
		holder.title.setText(item.getTitle());
		// Both timestamps become strings by concatenation before formatting. The line joins the
		// start label, the formatted start, the separator character and the formatted end.
		String begin = "活动时间 : " + AppUtil.formatTimestampDate(item.getStartdate() + "");
		String end = AppUtil.formatTimestampDate(item.getEnddate() + "");
		holder.date.setText(begin + "至" + end);
		
	}
	
	/**
	 * The second parameter receives the view type from onCreateViewHolder and is not used. Every
	 * row inflates the same layout without attaching it to parent, since RecyclerView attaches it
	 * itself.
	 */
	public ActionShareViewHolder createItem(ViewGroup parent, int position) {
		return new ActionShareViewHolder(inflater.inflate(R.layout.action_share_lv_item, parent, false));
	}
	
	public void setListener(OnItemClickListener listener) {
		this.listener = listener;
	}
	
	public interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}
	
}
