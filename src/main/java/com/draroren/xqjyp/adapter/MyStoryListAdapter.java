/*
 * Shows a list of stories, each with a title, date, expandable text body and audio, and plays that
 * audio through one AudioPlayer the adapter creates. bindStory fills a row and puts a click
 * handler on its play button. The handler expands the tapped row's body, collapses the one
 * expanded before, and then either switches the player to the tapped story or toggles pause and
 * play on the current one. Four pieces of state link these taps across rows and rebinds:
 * playingPosition, the static isPlaying flag, and the currentBody and playingButton views.
 */
package com.draroren.xqjyp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.MyStoryListBean;
import com.draroren.app.util.AppUtil;
import com.draroren.xqjyp.widget.AudioPlayer;
import com.draroren.xqjyp.widget.PlayerUnableSeekBar;

import java.util.List;

public class MyStoryListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<MyStoryListBean.MyStoryBean> stories;
    /**
     * The expanded body of the row last tapped or rebound as current; a tap hides it before
     * expanding its own row.
     */
    private LinearLayout currentBody = null;

    /**
     * Static, so every instance of this adapter shares one flag; it records whether the tap logic
     * last left audio running.
     */
    private static boolean isPlaying;
    /**
     * Adapter position of the story loaded into the player; it is -1 until the first tap, so no
     * row starts out expanded.
     */
    private int playingPosition = -1;
    /**
     * Button of the row whose story is loaded; it is reset to the play icon when another story
     * takes over.
     */
    private ImageView playingButton = null;
    private RecyclerView recyclerView;
    private Activity activity;
    private AudioPlayer player;

    public MyStoryListAdapter(List<MyStoryListBean.MyStoryBean> stories, Context context, RecyclerView
            recyclerView, Activity activity) {
        super();
        this.stories = stories;
        this.context = context;
        this.recyclerView = recyclerView;
        this.activity = activity;
        player = new AudioPlayer();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStoryHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindStory((ViewHolder) holder, position);
    }

    public ViewHolder createStoryHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.my_story_list_rv_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    public void bindStory(final ViewHolder holder, final int position) {
        final MyStoryListBean.MyStoryBean story = stories.get(position);
        holder.tvStoryNewTitleList.setText(story.getTitle());
        holder.tvStoryNewTime.setText(AppUtil.formatDate(story.getAddtime()));
        // Recycled holders keep their old visibility and icons, so every bind sets both, and only
        // the row at playingPosition stays expanded.
        boolean isCurrent = position == playingPosition;
        holder.llStoryBody.setVisibility(isCurrent ? View.VISIBLE : View.GONE);
        // The stop icon appears only on the current row while the player reports playing, so a
        // paused current row shows the play icon.
        holder.ivBtnPlay.setImageResource(isCurrent && player.isPlaying()
                ? R.drawable.btn_mystory_stop : R.drawable.btn_mystory_play);
        if (isCurrent) {
            holder.tvStoryNewTitle.setText(story.getTitle());
            holder.tvStoryNewContent.setText(story.getContent());
            // After a scroll, re-pointing the shared views to this holder lets later taps collapse
            // and reset the row that is actually on screen.
            currentBody = holder.llStoryBody;
            playingButton = holder.ivBtnPlay;
        }
        holder.ivBtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapses the row expanded before, which may be this same row; the lines below
                // show it again.
                if (currentBody != null) {
                    currentBody.setVisibility(View.GONE);
                }
                holder.tvStoryNewTitle.setText(story.getTitle());
                holder.tvStoryNewContent.setText(story.getContent());
                holder.llStoryBody.setVisibility(View.VISIBLE);
                currentBody = holder.llStoryBody;

                // The listener removes itself on its first callback, so each tap runs it once,
                // after the next layout pass.
                holder.llStoryContainer.getViewTreeObserver().addOnGlobalLayoutListener(new
                        ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        holder.llStoryContainer.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        // measurements are taken after layout, their results are not used further
                        recyclerView.getChildAt(position);
                        holder.llStoryContainer.getHeight();
                        getScreenHeight(activity);
                        getStatusBarHeight();
                        com.xiasuhuei321.loadingdialog.view.SizeUtils.dip2px(context, 49.0F);
                    }
                });

                // Switching stories: with story 2 playing, a tap on story 5 pauses the player and
                // puts the play icon back on story 2's button before story 5 is loaded below.
                if (isPlaying && playingPosition != position) {
                    isPlaying = false;
                    player.pause();
                    if (playingButton != null) {
                        playingButton.setImageResource(R.drawable.btn_mystory_play);
                    }
                }

                // A different story, or the first tap ever (playingPosition is -1), loads the
                // tapped story's audio with this row's seek bar and starts it.
                if (playingPosition != position) {
                    playingButton = holder.ivBtnPlay;
                    holder.ivBtnPlay.setImageResource(R.drawable.btn_mystory_stop);
                    player.setDataSource("http://app.example" + story.getVideo_path(), holder.skbProgress);
                    player.setPlayButton(playingButton, R.drawable.btn_mystory_play);
                    player.play();
                    isPlaying = true;
                } else {
                    // The same story was tapped again, so the player's own state replaces the
                    // flag, because the player may have stopped without a tap, for example at the
                    // end of the clip.
                    isPlaying = player.isPlaying();
                    if (!isPlaying) {
                        // A finished clip is loaded again and played from the start instead of
                        // toggled. Returning early skips only the playingPosition assignment,
                        // which already equals position.
                        if (player.isFinished()) {
                            holder.ivBtnPlay.setImageResource(R.drawable.btn_mystory_stop);
                            player.setDataSource("http://app.example" + story.getVideo_path(), holder.skbProgress);
                            player.setPlayButton(playingButton, R.drawable.btn_mystory_play);
                            player.play();
                            isPlaying = true;
                            return;
                        }
                    }
                    // Otherwise playOrPause flips the player; the icon shows play after pausing
                    // and stop after resuming, and the flag flips to match.
                    player.playOrPause();
                    if (isPlaying) {
                        holder.ivBtnPlay.setImageResource(R.drawable.btn_mystory_play);
                    } else {
                        holder.ivBtnPlay.setImageResource(R.drawable.btn_mystory_stop);
                    }
                    isPlaying = !isPlaying;
                }
                // This is recorded last so that the comparisons above still see the story that was
                // loaded before.
                playingPosition = position;
            }
        });
    }

    @Override
    public int getItemCount() {
        return stories.size();
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_story_new_title)
        TextView tvStoryNewTitle;
        @BindView(R.id.tv_story_new_content)
        TextView tvStoryNewContent;
        @BindView(R.id.ll_story_body)
        LinearLayout llStoryBody;
        @BindView(R.id.iv_btn_play)
        ImageView ivBtnPlay;
        @BindView(R.id.tv_story_new_title_list)
        TextView tvStoryNewTitleList;
        @BindView(R.id.tv_story_new_time)
        TextView tvStoryNewTime;
        @BindView(R.id.skbProgress)
        PlayerUnableSeekBar skbProgress;
        @BindView(R.id.ll_story_container)
        LinearLayout llStoryContainer;

        ViewHolder(View convertView) {
            super(convertView);
            ButterKnife.bind(this, convertView);
        }

    }

    /**
     * Height in pixels, as Display.getSize reports it for the activity's default display.
     */
    public static int getScreenHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point.y;
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status bar dimension by name; getIdentifier returns 0 when it is
        // absent, and the result then stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Pauses only the player; isPlaying, playingPosition and the button icons keep their values.
     */
    public void pausePlayback() {
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Releases the AudioPlayer created in the constructor; nothing in the adapter creates another
     * one.
     */
    public void releasePlayer() {
        if (player != null) {
            player.release();
        }
    }
}
