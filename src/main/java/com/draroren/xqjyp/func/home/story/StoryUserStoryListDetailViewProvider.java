/*
 * Binds a StoryUserStoryListDetail to a row with its title and formatted add time, plus an avatar
 * that is the same for every row: the path given to the constructor, loaded with Picasso after a
 * fixed host prefix. Each row shows default_avatar while the image loads.
 */
package com.draroren.xqjyp.func.home.story;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.app.util.AppUtil;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.StoryUserStoryListDetail;
import com.squareup.picasso.Picasso;

import me.drakeet.multitype.ItemViewBinder;

/**
 * One recording in RatingRecordActivity's list: the reader's avatar, the story title and the date.
 */
public class StoryUserStoryListDetailViewProvider extends ItemViewBinder<StoryUserStoryListDetail, StoryUserStoryListDetailViewProvider.ViewHolder> {
    /**
     * A path shared by all rows; it is appended to the host prefix at bind time.
     */
    private String avatar;

    public StoryUserStoryListDetailViewProvider(String avatar) {
        this.avatar = avatar;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_story_user_story, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull StoryUserStoryListDetail story) {
        holder.titleText.setText(story.getTitle());
        // addtime goes to AppUtil.formatDate as stored, without parsing here.
        holder.timeText.setText(AppUtil.formatDate(story.getAddtime()));
        // Picasso loads into the holder's ImageView, so a recycled row's new request takes the
        // place of the old one.
        Picasso.with(holder.avatarView.getContext()).load("http://server.example" + avatar)
                .placeholder(R.drawable.default_avatar).into(holder.avatarView);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView titleText;
        TextView timeText;

        ViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_story_avatar);
            titleText = (TextView) itemView.findViewById(R.id.tv_story_title);
            timeText = (TextView) itemView.findViewById(R.id.tv_story_time);
        }
    }
}
