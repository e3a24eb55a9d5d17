/*
 * Lists theme stories, each row showing a formatted time, the theme text, an optional picture from
 * the media host and a delete button. Creation goes through inflateThemeStory and binding through
 * bindThemeStory. Taps on the delete button report the bound position to the delete listener, and
 * taps on the rest of the row report the holder's position to the item listener. Both listeners
 * must be registered before the first tap because neither call is null-checked.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.ThemeStoryBean;
import com.draroren.app.util.AppUtil;
import com.draroren.app.util.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ThemeStoryAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * May be null, in which case getItemCount reports zero rows.
     */
    private List<ThemeStoryBean.ThemeStoryEntity> themeStories;
    private OnThemeStoryItemClickListener itemClickListener;
    private OnThemeStoryDeleteListener deleteListener;

    public ThemeStoryAdapter(Context context,List<ThemeStoryBean.ThemeStoryEntity> themeStories){
        this.context = context;
        this.themeStories = themeStories;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateThemeStory(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindThemeStory((ThemeStoryViewHolder) holder, position);
    }

    public ThemeStoryViewHolder inflateThemeStory(ViewGroup parent, int viewType){

        View view = LayoutInflater.from(context).inflate(R.layout.theme_story_rv_item,parent,false);
        ThemeStoryViewHolder viewHolder = new ThemeStoryViewHolder(view);
        return viewHolder;

    }

    public void bindThemeStory(ThemeStoryViewHolder vh, final int position){

        ThemeStoryBean.ThemeStoryEntity themeStory = themeStories.get(position);
        // add_time is turned into a string by concatenation before formatting.
        vh.timeView.setText(AppUtil.formatDate("" + themeStory.getAdd_time()));
        vh.themeView.setText(themeStory.getTheme());
        // The picture is loaded and sized only when a path exists. Rows without one have any
        // pending load cancelled and the picture cleared.
        if(!TextUtils.isEmpty(themeStory.getPicurl())){

            // The stored path is appended directly to the host.
            Picasso.with(context).load("http://media.example" + themeStory.getPicurl()).into(vh.picView);
            // Sizing happens only in this branch, so rows without a picture keep whatever size
            // their recycled view last had.
            ViewUtils.setViewSize(context, vh.picView, 1.0f, 0.5f);
        } else {
            Picasso.with(context).cancelRequest(vh.picView);
            vh.picView.setImageDrawable(null);
        }
        // Replaced on every bind and captures this bind's position. A tap on the button goes here
        // rather than to the row listener.
        vh.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onDeleteClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return themeStories == null ? 0 : themeStories.size();
    }

    public void setOnItemClickListener(OnThemeStoryItemClickListener listener){
        itemClickListener = listener;
    }

    public void setOnDeleteListener(OnThemeStoryDeleteListener listener){
        this.deleteListener = listener;
    }

    class ThemeStoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView timeView;
        TextView themeView;
        FrameLayout deleteButton;
        ImageView picView;
        LinearLayout clickSeeAllView;

        public ThemeStoryViewHolder(View itemView) {
            super(itemView);

            timeView = (TextView) itemView.findViewById(R.id.tv_theme_story_time);
            themeView = (TextView) itemView.findViewById(R.id.tv_theme_story_theme);
            deleteButton = (FrameLayout) itemView.findViewById(R.id.btn_theme_story_delete);
            picView = (ImageView) itemView.findViewById(R.id.iv_theme_story_pic);
            clickSeeAllView = (LinearLayout) itemView.findViewById(R.id.ll_theme_story_click_see_all);

            // The row itself is the tap target for the item listener.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the holder's current position, which can differ from the position captured
            // by the delete listener after rows shift.
            itemClickListener.onItemClick(v, getPosition());
        }
    }

    public interface OnThemeStoryItemClickListener{
        void onItemClick(View v, int position);
    }

    /**
     * Receives the delete button view and the row position from the last bind.
     */
    public interface OnThemeStoryDeleteListener{
        void onDeleteClick(View view, int position);
    }
}
