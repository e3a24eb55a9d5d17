/*
 * Binds one ParentStory to a row showing the parent's name and a rate control, and forwards taps
 * to two optional listeners set by the host screen. Both listeners receive the row's position
 * looked up at tap time, and the speaker listener also gets the row view and its name TextView.
 * With no listener set, taps do nothing.
 */
package com.draroren.xqjyp.func.home.story;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.StoryDetailBean;

import me.drakeet.multitype.ItemViewBinder;

/**
 * One parent's recording in StoryDetailActivity: tapping the row plays it, "评分" rates it.
 */
public class StorySpeakerViewProvider extends ItemViewBinder<StoryDetailBean.ParentStory, StorySpeakerViewProvider.ViewHolder> {

    public interface OnSpeakerClickListener {
        void onClick(View view, TextView title, int position);
    }

    public interface OnRateClickListener {
        void onClick(View view, int position);
    }

    /**
     * Used only to resolve the black color resource on each bind.
     */
    private Context context;
    private OnSpeakerClickListener speakerClickListener;
    private OnRateClickListener rateClickListener;

    public StorySpeakerViewProvider(Context context) {
        this.context = context;
    }

    public void setOnSpeakerClickListener(OnSpeakerClickListener listener) {
        this.speakerClickListener = listener;
    }

    public void setOnRateClickListener(OnRateClickListener listener) {
        this.rateClickListener = listener;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_story_speaker, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull final ViewHolder holder, @NonNull StoryDetailBean.ParentStory story) {
        holder.nameText.setText(story.getParentsname());
        // Reset on every bind, so a color put on a reused row's name through the title argument
        // doesn't carry over to the next item it shows.
        holder.nameText.setTextColor(context.getResources().getColor(R.color.black));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (speakerClickListener != null) {
                    // getPosition(holder) is read when tapped, not captured at bind, so it stays
                    // right after rows are inserted or removed above.
                    speakerClickListener.onClick(holder.itemView, holder.nameText, getPosition(holder));
                }
            }
        });
        holder.rateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rateClickListener != null) {
                    // The rate listener gets the tapped rate view itself, not the whole row.
                    rateClickListener.onClick(v, getPosition(holder));
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView rateText;

        ViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_speaker_name);
            rateText = (TextView) itemView.findViewById(R.id.tv_speaker_rate);
        }
    }
}
