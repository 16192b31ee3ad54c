package com.calbetor.video.jmvideoplay;

import android.media.MediaPlayer;

/**
 * Keeps the one MediaPlayer that ad videos play in; a new one releases the one before.
 */
public class MediaPlayerManager {

    private static final MediaPlayerManager INSTANCE = new MediaPlayerManager();

    private MediaPlayer mediaPlayer;

    public static MediaPlayerManager instance() {
        return INSTANCE;
    }

    public synchronized MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    synchronized MediaPlayer newMediaPlayer() {
        releaseMediaPlayer();
        mediaPlayer = new MediaPlayer();
        return mediaPlayer;
    }

    public synchronized void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
