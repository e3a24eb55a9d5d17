/*
 * Plays one lesson video in a frame kept at a 720:405 ratio, with a two-tab pager below it holding
 * the lesson text and its question list, all fed by extras from the launching intent. The playback
 * position lives in seekPosition. It is captured when playback is paused (in onPause or by handler
 * message 1), carried across recreation through the saved state, and reapplied by seekTo in
 * onResume. Fullscreen changes arrive through the video view's onScaleChange callback, which
 * stretches the video layout and hides the bottom part. Back leaves fullscreen before it closes
 * the screen. The static weak reference lets the static handler reach the latest created instance.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.fragment.ParentSchoolCommentFragment;
import com.draroren.xqjyp.fragment.ParentSchoolDetailContentFragment;
import com.draroren.xqjyp.widget.HorizontalScrollTabView;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ParentSchoolDetailActivity extends BaseFragmentActivity implements UniversalVideoView.VideoViewCallback {

    private String videoUrl,content,title;
    /**
     * seekPosition is the position handed back to seekTo on resume; videoHeight stays 0 until the
     * posted sizing runnable has run.
     */
    private int seekPosition,videoHeight;
    /**
     * Mirrors the last value reported to onScaleChange, and onBackPressed reads it to choose
     * between leaving fullscreen and closing.
     */
    private boolean isFullscreen=false;
    private UniversalVideoView videoView;
    private UniversalMediaController mediaController;
    private View bottomLayout,videoLayout;
    private HorizontalScrollTabView tabView;
    private ViewPager viewPager;
    /**
     * Both are -1 when the intent lacks the extra; they are passed unchanged to the comment
     * fragment.
     */
    private int detailId,categoryId;
    private ContentPagerAdapter pagerAdapter;
    private TextView contentText;

    private Context context;
    public ParentSchoolDetailActivity self;
    /**
     * Replaced in every onCreate, so it points at the most recently created instance; being weak,
     * it does not keep a finished activity in memory.
     */
    public static WeakReference<ParentSchoolDetailActivity> activityRef = new WeakReference<>(null);
    /**
     * Each instance makes its own handler, but the handler acts through activityRef, so a message
     * reaches the latest created activity rather than necessarily the one that owns this handler.
     */
    public Handler playbackHandler = new PlaybackHandler(); // starts or pauses the video by message code

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.parent_school_detail);
        self = this;
        // Set before any message can be handled, so the handler finds this instance.
        activityRef = new WeakReference<>(this);

        detailId = getIntent().getIntExtra("id", -1);
        categoryId = getIntent().getIntExtra("cateId", -1);
        videoUrl = getIntent().getStringExtra("url");
        content = getIntent().getStringExtra("content");
        title = getIntent().getStringExtra("title");

        this.context = this;
        // initViews must run first, because initListeners attaches listeners to videoView and
        // mediaController, which are only looked up there.
        initViews();
        initListeners();
    }

    private void initViews() {
        videoLayout = this.findViewById(R.id.video_layout);
        bottomLayout = this.findViewById(R.id.bottom_layout);
        videoView = (UniversalVideoView) this.findViewById(R.id.videoView);
        mediaController = (UniversalMediaController) this.findViewById(R.id.media_controller);
        videoView.setMediaController(mediaController);

        // The path is set inside the posted runnable, so it is applied only after layout has given
        // videoLayout a width.
        setupVideoSize();

        videoView.setVideoViewCallback(this);

        videoView.start();
        mediaController.setTitle(title);

        tabView = (HorizontalScrollTabView) this.findViewById(R.id.scroll_view);
        // The tab count of 2 must match getCount in the adapter, or the tabs and pages fall out of
        // step.
        tabView.setTabNum(2);
        viewPager = (ViewPager) this.findViewById(R.id.view_pager);
        tabView.setViewPager((ViewPager) viewPager);
        tabView.setAnim(true);

        List<String> list = new ArrayList<>();
        list.add(this.getResources().getString(R.string.detail));
        list.add(this.getResources().getString(R.string.question));
        tabView.setAllTitle(list);
        pagerAdapter = new ContentPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        contentText = (TextView) this.findViewById(R.id.tv_school_detail);
        // The same content string also reaches the detail fragment through the adapter.
        contentText.setText(content);
    }

    private void initListeners() {
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Log.d("ParentSchoolDetail", "onCompletion ");
            }




        });

        mediaController.setOnBackClick(new UniversalMediaController.OnBackButtonClick() {
            @Override
            public void onBackClick() {
                // The controller's back button closes the screen outright, even in fullscreen,
                // unlike the system back key.
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("ParentSchoolDetail","onPause ");
        // The position is only recorded while playing; if playback is already paused, seekPosition
        // keeps the value from the earlier pause.
        if (videoView != null && videoView.isPlaying()) {
            seekPosition = videoView.getCurrentPosition();
            Log.d("ParentSchoolDetail","onPause mSeekPosition=" + seekPosition);
            videoView.pause();
        }
    }

    private void setupVideoSize() {
        videoLayout.post(new Runnable() {
            @Override
            public void run() {
                int width = videoLayout.getWidth();
                // The height is derived from the measured width, e.g. width 1080 gives
                // 1080*405/720 = 607.5, which the cast truncates to 607.
                videoHeight = (int) ((width * 405f) / 720f);
                ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = videoHeight;
                videoLayout.setLayoutParams(params);
                // The path is set after the layout height is fixed, so the video opens in its
                // final frame.
                videoView.setVideoPath(videoUrl);
                videoView.requestFocus();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("ParentSchoolDetail", "onSaveInstanceState Position=" + videoView.getCurrentPosition());
        // This stores seekPosition, the value captured at the last pause, not the live position
        // logged above.
        outState.putInt("SEEK_POSITION_KEY", seekPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
        // getInt yields 0 when the key is absent, which makes playback restart from the beginning.
        seekPosition = outState.getInt("SEEK_POSITION_KEY");
        Log.d("ParentSchoolDetail", "onRestoreInstanceState Position=" + seekPosition);
    }

    @Override
    public void onScaleChange(boolean isFullscreen) {
        this.isFullscreen = isFullscreen;
        if (isFullscreen) {
            ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoLayout.setLayoutParams(layoutParams);
            bottomLayout.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Restores the height computed in setupVideoSize; it would be 0 if that runnable had
            // not run yet.
            layoutParams.height = this.videoHeight;
            videoLayout.setLayoutParams(layoutParams);
            bottomLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        videoLayout.performClick();
        videoView.performClick();
        // On first launch seekPosition is 0, so playback starts at the beginning; after a pause it
        // resumes where it stopped.
        videoView.seekTo(seekPosition);
        videoView.start();
    }


    @Override
    public void onStart(MediaPlayer mediaPlayer) {
        Log.d("ParentSchoolDetail","onStart UniversalVideoView callback");
    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {
        Log.d("ParentSchoolDetail", "onBufferingStart UniversalVideoView callback");
    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {
        Log.d("ParentSchoolDetail", "onBufferingEnd UniversalVideoView callback");
    }

    /**
     * Nothing is done here; the position is captured in onPause and by handler message 1 instead.
     */
    @Override
    public void onPause(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onBackPressed() {
        if (this.isFullscreen) {
            // The first back press only leaves fullscreen; a later press, with isFullscreen false,
            // closes the screen.
            videoView.setFullscreen(false);
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Being static, the handler holds no implicit link to an activity and reaches one only through
     * activityRef; any message code other than 0 or 1 is ignored.
     */
    private static class PlaybackHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0: { // start playback
                    // Does nothing when no activity is referenced or its video view has not been
                    // created yet.
                    if (activityRef.get() != null && activityRef.get().videoView != null) {
                        activityRef.get().videoView.start();
                    }
                    break;
                }
                case 1: { // pause playback and remember the position
                    if (activityRef.get() != null && activityRef.get().videoView != null && activityRef.get().videoView.isPlaying()) {
                        // The position is stored before pausing, so the next onResume seeks back
                        // to it.
                        activityRef.get().seekPosition = activityRef.get().videoView.getCurrentPosition();
                        activityRef.get().videoView.pause();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * As an inner class, the adapter reads content, detailId and categoryId from the enclosing
     * activity when it builds pages.
     */
    public class ContentPagerAdapter extends FragmentPagerAdapter {

        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int i) {
            switch (i)
            {
                case 0:
                    return new ParentSchoolDetailContentFragment(content);
                case 1:
                    return new ParentSchoolCommentFragment(detailId,categoryId);
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int i) {
            // These titles are hard-coded, separately from the resource strings given to tabView.
            switch (i)
            {
                case 0:
                    return "详情";
                case 1:
                    return "问答";
                default:
                    return "";
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
