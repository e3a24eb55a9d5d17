/*
 * Lists EvaluationBean names in a RecyclerView using list_knowledge_item rows and shortens names
 * longer than 14 characters. Each holder registers itself as its row's click handler. It forwards
 * clicks, with the holder's current position, to the listener from setOnItemClickListener.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.EvaluationBean;

import java.util.List;

public class EvaluationAdapter extends RecyclerView.Adapter {
	
	private Context context;
	private final Object lock = new Object();
	private KnowledgeItemClickListener listener;
	/**
	 * The wildcard lets callers pass a list of any EvaluationBean subtype; the adapter only reads
	 * from it.
	 */
	private List<? extends EvaluationBean> items;

	public EvaluationAdapter(Context context, List<? extends EvaluationBean> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		bindItem((KnowledgeViewHolder)viewHolder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	public  void bindItem(KnowledgeViewHolder viewHolder, int position) {
		String name = items.get(position).getName();
		// A 20-character name becomes its first 14 characters plus "...", 17 characters in all. A
		// name of exactly 14 characters stays whole, and a null name passes to setText unchanged.
		if (name != null && name.length() > 14) {
			name = name.substring(0, 14) + "...";
		}
		viewHolder.titleView.setText(name);
	}
	
	public KnowledgeViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.list_knowledge_item, parent, false);
		return new KnowledgeViewHolder(itemView);
	}
	
	public void setOnItemClickListener(KnowledgeItemClickListener listener) {
		this.listener = listener;
	}
	
	public interface KnowledgeItemClickListener {
		void onItemClick(View view, int position);
	}
	
	/**
	 * A non-static inner class, so onClick can reach the adapter's listener field.
	 */
	public class KnowledgeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		TextView titleView;
		TextView playView;
		
		public KnowledgeViewHolder(View itemView) {
			super(itemView);
			titleView = (TextView) itemView.findViewById(R.id.title);
			playView = (TextView) itemView.findViewById(R.id.iv_play);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// setOnItemClickListener must be called before the first click, since listener is used
			// here without a null check.
			listener.onItemClick(v, getPosition());
		}
	}
}
