/*
 * Plays one audio URL through a single MediaPlayer that is reused across sources, and shows its
 * progress on a SeekBar. Four flags track the player's state: preparing, prepared, playWhenReady
 * and finished. play() starts an async prepare the first time it is called, and the prepared
 * callback calls play() again if playback is still wanted. A Handler on the main looper refreshes
 * the bar while audio is playing. When a track completes, the bar is filled and the button is
 * given its configured icon. setDataSource resets all state, so it must be called before play().
 */
package com.draroren.xqjyp.widget;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;

/**
 * 网络音频播放：一个 MediaPlayer，进度显示在 SeekBar 上，播放完把播放按钮换回给定图标
 */
public class AudioPlayer {

	public MediaPlayer mediaPlayer;
	private SeekBar seekBar;
	private ImageView playButton;
	private int playButtonRes;
	private boolean preparing;
	private boolean prepared;
	private boolean playWhenReady;
	private boolean finished;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * After each refresh this runnable posts itself again 500 ms later, but only while the player
	 * is playing. Pausing or reaching the end of the track therefore stops the loop without any
	 * explicit cancel.
	 */
	private final Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null && prepared && seekBar != null) {
				seekBar.setMax(mediaPlayer.getDuration());
				seekBar.setProgress(mediaPlayer.getCurrentPosition());
			}
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				handler.postDelayed(this, 500);
			}
		}
	};

	public AudioPlayer() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				preparing = false;
				prepared = true;
				// If pause() ran while preparing was still in progress, playWhenReady is false
				// here, so the player becomes prepared but stays silent.
				if (playWhenReady) {
					play();
				}
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finished = true;
				playWhenReady = false;
				if (seekBar != null) {
					seekBar.setProgress(seekBar.getMax());
				}
				if (playButton != null) {
					playButton.setImageResource(playButtonRes);
				}
			}
		});
	}

	/** 换一个音频地址，进度显示在 bar 上 */
	public void setDataSource(String url, SeekBar bar) {
		// The pending refresh is removed first so it cannot move the new bar using the old track's
		// position.
		handler.removeCallbacks(progressUpdater);
		if (seekBar != null && seekBar != bar) {
			seekBar.setProgress(0);
		}
		seekBar = bar;
		playButton = null;
		// All flags are cleared together with reset(), so the next play() prepares the new source
		// from scratch.
		preparing = prepared = playWhenReady = finished = false;
		mediaPlayer.reset();
		try {
			mediaPlayer.setDataSource(url);
		} catch (Exception e) {
			e.printStackTrace();
			// A source that cannot be set is marked finished, so play() returns at once instead of
			// preparing a player that has no data.
			finished = true;
		}
	}

	/** 播放结束时 button 显示 res */
	public void setPlayButton(ImageView button, int res) {
		playButton = button;
		playButtonRes = res;
	}

	public void play() {
		if (finished) {
			return;
		}
		playWhenReady = true;
		if (prepared) {
			mediaPlayer.start();
			handler.post(progressUpdater);
		} else if (!preparing) {
			preparing = true;
			mediaPlayer.prepareAsync();
		}
	}

	public void pause() {
		playWhenReady = false;
		if (prepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		handler.removeCallbacks(progressUpdater);
	}

	public void playOrPause() {
		if (isPlaying()) {
			pause();
		} else {
			play();
		}
	}

	/** 正在播放（或已要求播放、正在缓冲） */
	public boolean isPlaying() {
		// Before preparation finishes, this counts as playing only when playback has been
		// requested: preparing true and playWhenReady true gives true, while preparing after a
		// pause() gives false.
		return prepared ? mediaPlayer.isPlaying() : preparing && playWhenReady;
	}

	public boolean isFinished() {
		return finished;
	}

	public void release() {
		handler.removeCallbacks(progressUpdater);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
