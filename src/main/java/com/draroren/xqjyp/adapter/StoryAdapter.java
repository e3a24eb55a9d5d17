/*
 * Lists stories with a cover, title, publisher, date and an action label whose text depends on the
 * view mode given at construction. Each bind clears the holder through resetHolder before filling
 * it. The action label reports the row position and story id to the delete listener, while row
 * taps and long presses go to the click listener. addStory appends to the shared list and notifies
 * the insertion, and getStories hands out that same list.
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
import com.draroren.xqjyp.entity.StoryBean;
import com.draroren.app.util.AppUtil;
import com.draroren.app.util.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class StoryAdapter extends RecyclerView.Adapter {

    /**
     * Taken only by addStory, so it serialises concurrent appends but not the reads made by
     * counting or binding.
     */
    private final Object lock = new Object();
    private Context context;
    private ArrayList<StoryBean> stories;
    private OnStoryDeleteListener deleteListener;
    private OnStoryClickListener storyClickListener;
    /**
     * Fixed at construction: 0 gives the action the delete label and 1 gives it the
     * add_to_baby_story label.
     */
    private int viewMode;

    public StoryAdapter(Context context, ArrayList<StoryBean> stories,int viewMode) {
        this.context = context;
        this.stories = stories;
        this.viewMode = viewMode;
    }

    @Override
    public int getItemCount() {
        return stories.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateStory(parent, viewType);
    }

    public void setOnStoryDeleteListener(OnStoryDeleteListener listener) {
        this.deleteListener = listener;
    }

    public void setOnStoryClickListener(OnStoryClickListener listener) {
        this.storyClickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindStory((StoryViewHolder) holder, position);
    }

    public StoryViewHolder inflateStory(ViewGroup parent, int viewType) {

        // Inflates with the parent's context rather than the stored one.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.story_lv_item, parent, false);

        StoryViewHolder viewHolder = new StoryViewHolder(view);
        return viewHolder;
    }

    public void bindStory(final StoryViewHolder vh, final int position) {

        final StoryBean story = stories.get(position);
        // Clearing first matters for modes other than 0 and 1: with mode 2 no case matches, so the
        // label stays empty instead of showing a recycled row's text.
        resetHolder(vh);
        switch (viewMode){
            case 0:
                vh.deleteView.setText(R.string.delete);
                break;
            case 1:
                vh.deleteView.setText(R.string.add_to_baby_story);
        }
        ViewUtils.setViewSize(context, vh.coverView, 1.0f, 0.5f);
        Picasso.with(context).load(story.getImage())
                .placeholder(R.drawable.story_default).into(vh.coverView);
        vh.titleView.setText(story.getTitle());
        vh.publisherView.setText(story.getPublisher());
        // The date is turned into a string by concatenation before formatting.
        vh.dateView.setText(AppUtil.formatTimestampDate("" + story.getDate()));

        // Captures the position and id from this bind. If rows shift without a rebind, the
        // reported position is the old one while the id still names the story.
        vh.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null)
                    deleteListener.onDelete(position, story.getId());
            }
        });

        // Row listeners are attached only when a click listener exists at bind time, so rows bound
        // before setOnStoryClickListener get them on their next bind.
        if (storyClickListener != null) {

            vh.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    storyClickListener.onItemClick(vh.rootView, position);
                }
            });
            vh.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    storyClickListener.onItemLongClick(vh.rootView, position);
                    // Returning true consumes the long press, so lifting the finger does not also
                    // deliver onItemClick.
                    return true;
                }
            });
        }
    }



    public static class StoryViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public TextView titleView, publisherView, dateView, deleteView;
        public final View rootView;

        public StoryViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.coverView = (ImageView) view.findViewById(R.id.iv_cover);
            this.titleView = (TextView) view.findViewById(R.id.tv_title);
            this.publisherView = (TextView) view.findViewById(R.id.tv_publisher);
            this.dateView = (TextView) view.findViewById(R.id.tv_date);
            this.deleteView = (TextView) view.findViewById(R.id.tv_delete);
        }
    }

    public interface OnStoryDeleteListener {
        public void onDelete(int position, int id);
    }

    public interface OnStoryClickListener {
        public void onItemLongClick(View view, int position);

        public void onItemClick(View view, int position);
    }

    /**
     * Protected so a subclass can clear extra views. It empties every text and the cover.
     */
    protected void resetHolder(StoryViewHolder holder) {
        holder.deleteView.setText(null);
        holder.coverView.setImageDrawable(null);
        holder.titleView.setText(null);
        holder.publisherView.setText(null);
        holder.dateView.setText(null);
    }

    public boolean addStory(StoryBean story) {
        synchronized (lock) {
            // The size before adding is the new item's index: with 5 stories the new one lands at
            // position 5.
            int lastPos = stories.size();
            boolean res = stories.add(story);
            // ArrayList.add returns true, so the insertion is notified on every call.
            if (res) {
                notifyItemInserted(lastPos);
            }
            return res;
        }
    }

    /**
     * Returns the backing list itself, so changes made through it reach the adapter without any
     * notify call.
     */
    public ArrayList<StoryBean> getStories() {
        return stories;
    }
}
