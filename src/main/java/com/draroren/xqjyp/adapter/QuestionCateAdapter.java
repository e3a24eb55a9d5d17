/*
 * Binds QuestionCateBean entries to question_cate_rv_item rows showing a cover image, the class
 * name as title and the class info as description. Cover paths are appended to a fixed server base
 * and loaded with Picasso. An empty path instead triggers a separate load whose placeholder is
 * default_avatar. Row clicks go through each holder to the QuestionCateItemClickListener with the
 * holder's current position.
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
import com.draroren.xqjyp.entity.QuestionCateBean;
import com.squareup.picasso.Picasso;

import java.util.List;

public class QuestionCateAdapter extends RecyclerView.Adapter {
	private Context context;
	private List<QuestionCateBean> items;
	private QuestionCateItemClickListener listener;
	
	public QuestionCateAdapter(Context context, List<QuestionCateBean> items) {
		this.context = context;
		this.items = items;
	}


	@Override
	public int getItemCount() {
		return items.size();
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		bindItem((QuestionCateViewHolder)viewHolder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	public void bindItem(QuestionCateViewHolder viewHolder, int position) {
		QuestionCateBean bean = items.get(position);
		viewHolder.descView.setText(bean.getClassInfo());
		viewHolder.titleView.setText(bean.getClassName());
		// getClassPic must not be null because equals is called on it; only the empty string takes
		// the else branch.
		if (!bean.getClassPic().equals("")) {
			Picasso.with(context)
			.load("http://server.example" + bean.getClassPic())
			.placeholder(R.drawable.default_avatar)
			.into(viewHolder.coverView);
		} else {
			// Loads a constant string instead of a server path; default_avatar is shown as the
			// placeholder meanwhile.
			Picasso.with(context)
			.load("lalslsl")
			.placeholder(R.drawable.default_avatar)
			.into(viewHolder.coverView);
		}
	}

	public QuestionCateViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.question_cate_rv_item, parent, false);
		return new QuestionCateViewHolder(itemView);
	}
	

	/**
	 * Not static, so onClick can use the adapter's listener field.
	 */
	class QuestionCateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public ImageView coverView;
		public TextView titleView;
		public TextView descView;
		
		public QuestionCateViewHolder(View itemView) {
			super(itemView);
			coverView = (ImageView) itemView.findViewById(R.id.iv_cate);
			titleView = (TextView) itemView.findViewById(R.id.tv_cate_title);
			descView = (TextView) itemView.findViewById(R.id.tv_cate_descrip);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Needs setOnItemClickListener called before any click, since listener is used without
			// a null check.
			listener.onItemClick(v, getPosition());
		}
	}

	
	public void setOnItemClickListener(QuestionCateItemClickListener listener) {
		this.listener = listener;
	}
	
	public interface QuestionCateItemClickListener {
		void onItemClick(View view, int position);
	}
}
