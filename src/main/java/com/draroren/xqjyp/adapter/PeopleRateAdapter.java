/*
 * Lists parents' ratings in a RecyclerView. Each people_rate_lv_item row shows an avatar loaded
 * from a server path, a name, a sex label and a RatingBar set to the bean's average.
 * onCreateViewHolder and onBindViewHolder delegate to createItemViewHolder and bindItem. Row
 * clicks go to the optional PeopleRateItemClickListener with the position at which the row was
 * bound.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.PeopleRateBean;
import com.draroren.xqjyp.widget.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PeopleRateAdapter extends RecyclerView.Adapter {
	private Context context;
	private List<PeopleRateBean> items;
	private PeopleRateItemClickListener listener;

	public PeopleRateAdapter(Context context, List<PeopleRateBean> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		bindItem((RateViewHolder)viewHolder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	public RateViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.people_rate_lv_item, parent, false);
		
		return new RateViewHolder(itemView);
	}

	/**
	 * position is final so the click handler created below can report it; it is the index at bind
	 * time.
	 */
	public void bindItem(RateViewHolder holder, final int position) {
		PeopleRateBean bean = items.get(position);
		// The server path is appended to a fixed base URL, and default_avatar shows while loading.
		Picasso.with(context)
		.load("http://server.example" + bean.getParentsavatar()).placeholder(R.drawable.default_avatar)
		.into(holder.avatarView);
		holder.nameView.setText(bean.getParentsname());
		// Sex 0 shows R.string.female, and any other value, such as 1, shows R.string.male.
		if (bean.getParentssex() == 0) {
			holder.sexView.setText(R.string.female);
		} else {
			holder.sexView.setText(R.string.male);
		}
		// The bean's average goes straight to setRating, so fractional values such as 3.5 are
		// passed on unchanged.
		holder.ratingBar.setRating(bean.getXing_avg());
		// A new listener replaces the old one on each bind, so a reused row reports its current
		// bound position. While no listener is set, clicks do nothing.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(v, position);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
	
	/**
	 * Static, so it holds no reference to the adapter; child views are found once per inflated
	 * row.
	 */
	public static class RateViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public CircleImageView avatarView;
        public TextView nameView;
        public TextView sexView;
        public RatingBar ratingBar;

        public RateViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            avatarView = (CircleImageView) rootView.findViewById(R.id.iv_parent_avatar);
            nameView = (TextView) rootView.findViewById(R.id.tv_parent_name);
            sexView = (TextView) rootView.findViewById(R.id.tv_parent_sex);
            ratingBar = (RatingBar) rootView.findViewById(R.id.rb_parent);
        }
    }
	
	public void setOnItemClickListener(PeopleRateItemClickListener listener) {
		this.listener = listener;
	}
	
	public interface PeopleRateItemClickListener {
		void onItemClick(View view, int position);
	}
}
