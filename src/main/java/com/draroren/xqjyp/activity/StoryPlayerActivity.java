/*
 * Plays one audio story. Its URL, title and text come from the intent extras "url", "title" and
 * "content". A single button toggles between play and pause: the first start loads the URL into
 * AudioPlayer together with the seek bar, and later starts resume. When playback completes, the
 * button label returns to play. The player is released when the activity is destroyed.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.widget.AudioPlayer;

/**
 * 故事播放界面
 */
public class StoryPlayerActivity extends BaseActivity {

	private Context context;
	/**
	 * 返回按钮对应的目标
	 */
	private String backTarget;
	private String storyUrl;
	private String title;
	private String content;

	private AudioPlayer player;
	private SeekBar seekBar;
	private Button playButton;
	private TextView contentView;
	/**
	 * Stays true until the first pause. While it is true, pressing play loads the URL again before
	 * playing.
	 */
	private boolean atStart = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.story_player);
		context = this;
		backTarget = getIntent().getStringExtra("back");
		storyUrl = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		content = getIntent().getStringExtra("content");
		initViews();
		bindListeners();

	}

	private void initViews() {
		showBackButton("");
		setToolbarTitle(title);

		contentView = (TextView) findViewById(R.id.tv_story_content);
		playButton = (Button) findViewById(R.id.btn_play);
		seekBar = (SeekBar) findViewById(R.id.sb_story);

		player = new AudioPlayer();
		contentView.setText(content);
	}

	private void bindListeners() {
		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The play or pause decision reads the underlying MediaPlayer state, not the
				// button label.
				if (player.mediaPlayer.isPlaying()) {
					player.pause();
					atStart = false;
					playButton.setText(R.string.play);
				} else {
					if (atStart) {
						player.setDataSource(storyUrl, seekBar);
						player.play();
					} else {
						player.play();
					}
					playButton.setText(R.string.pause);

				}
			}
		});

		// Completion only resets the label; atStart keeps its value, so the next press reloads the
		// URL only if the story was never paused.
		player.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				playButton.setText(R.string.play);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Released and nulled once, so a repeated onDestroy does not release the player twice.
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
