package com.draroren.xqjyp.music;

import android.media.MediaPlayer;

/**
 * The one background music player; PlayerService pauses it for a phone call and resumes it after.
 */
public class MusicPlayer {
    private static MusicPlayer instance;

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Set only when pause() stopped a playing track, so resume() restarts only that track.
     */
    private boolean paused = false;

    public static synchronized MusicPlayer getInstance() {
        if (instance == null) {
            instance = new MusicPlayer();
        }
        return instance;
    }

    public void pause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            paused = true;
        }
    }

    public void resume() {
        if (paused) {
            mediaPlayer.start();
            paused = false;
        }
    }

    public void release() {
        synchronized (MusicPlayer.class) {
            if (instance == this) {
                instance = null;
            }
        }
        mediaPlayer.release();
    }
}
