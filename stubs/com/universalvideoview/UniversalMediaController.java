// Stand-in for UniversalVideoView's controller (com.universalvideoview), not served: a bar with a back
// button, the title, play/pause and full screen for the UniversalVideoView it is attached to.
package com.universalvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UniversalMediaController extends FrameLayout {

    private final TextView title;
    private final Button playButton;
    private final Button scaleButton;
    private UniversalVideoView videoView;
    private OnBackButtonClick backListener;

    public UniversalMediaController(Context context) {
        this(context, null);
    }

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bar is built in code with only back, title, play/pause and full-screen buttons, and
        // it stays visible; the library's controller also has a seek bar and playback times, and
        // it hides itself after a timeout.
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x99000000);
        Button back = new Button(context);
        back.setText("返回");
        title = new TextView(context);
        title.setTextColor(0xFFFFFFFF);
        playButton = new Button(context);
        scaleButton = new Button(context);
        bar.addView(back);
        bar.addView(title, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(playButton);
        bar.addView(scaleButton);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backListener != null) {
                    backListener.onBackClick();
                }
            }
        });
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView == null) {
                    return;
                }
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
            }
        });
        scaleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView != null) {
                    videoView.setFullscreen(!videoView.isFullscreen());
                }
            }
        });
        updatePlayState();
        updateScaleState(false);
    }

    void setVideoView(UniversalVideoView videoView) {
        this.videoView = videoView;
        updatePlayState();
    }

    void updatePlayState() {
        playButton.setText(videoView != null && videoView.isPlaying() ? "暂停" : "播放");
    }

    void updateScaleState(boolean fullscreen) {
        scaleButton.setText(fullscreen ? "退出全屏" : "全屏");
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setOnBackClick(OnBackButtonClick listener) {
        backListener = listener;
    }

    public interface OnBackButtonClick {
        void onBackClick();
    }
}
