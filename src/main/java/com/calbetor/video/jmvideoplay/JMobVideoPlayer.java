/*
 * Plays an ad video in its own SurfaceView. All players share one MediaPlayer through
 * MediaPlayerManager, and starting one releases the player of any other view. Each callback
 * therefore first checks that this view still owns the shared player (isCurrent), so events from a
 * replaced player are ignored. The surface callbacks attach or detach the display whenever the
 * surface comes and goes. Detaching from the window saves the position; reaching the end saves 0,
 * so the next play starts over.
 */
package com.calbetor.video.jmvideoplay;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.calbetor.feedad.FeedAd;
import com.calbetor.listener.FullScreenVideoAdListener;
import com.calbetor.listener.VideoClearListener;
import com.uniplay.adsdk.DownloadService;
import com.uniplay.adsdk.entity.AdEntity;
import com.uniplay.adsdk.utils.MD5;
import com.uniplay.adsdk.utils.PreferencesHelper;

import java.io.File;

/**
 * Plays an ad's video: the cached file when it is there, else its url. It starts by itself once
 * shown when autoplay is set or when it is the full-screen player, otherwise on a tap. The
 * position is kept in PlayProgressStore when it stops and resumed from there.
 */
public class JMobVideoPlayer extends FrameLayout implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private AdEntity adEntity;
    private FeedAd feedAd;
    private int mode;
    private String path;
    private boolean autoPlay;
    private boolean mute;
    /**
     * True by default, so playback resumes from the saved position unless switched off.
     */
    private boolean userCurrent = true;
    private VideoClearListener clearListener;
    private FullScreenVideoAdListener fullScreenVideoAdListener;
    private Runnable endListener;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;

    public JMobVideoPlayer(Context context) {
        super(context);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping does nothing while this view already owns the playing player, or when no
                // video url was given.
                if (path != null && !isCurrent()) {
                    play();
                }
            }
        });
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    /**
     * Whether playback resumes from the saved position (true) or starts from the beginning.
     */
    public void setUserCurrent(boolean userCurrent) {
        this.userCurrent = userCurrent;
    }

    public void setClearListener(VideoClearListener clearListener) {
        this.clearListener = clearListener;
    }

    public void setFullScreenVideoAdListener(FullScreenVideoAdListener listener) {
        this.fullScreenVideoAdListener = listener;
    }

    /**
     * Run when the video has played to its end.
     */
    public void setEndListener(Runnable endListener) {
        this.endListener = endListener;
    }

    /**
     * Mode 0 with no FeedAd is the full-screen player.
     */
    public void setAdEntity(AdEntity adEntity, FeedAd feedAd, int mode) {
        this.adEntity = adEntity;
        this.feedAd = feedAd;
        this.mode = mode;
        // The cached copy is looked up under DownloadService.DL_PATH plus the MD5 of the url. A
        // null vurl leaves path null, and then neither a tap nor attaching to the window will
        // play.
        File cached = adEntity.vurl == null ? null : new File(DownloadService.DL_PATH + MD5.getMD5(adEntity.vurl));
        path = cached != null && cached.exists() ? cached.getAbsolutePath() : adEntity.vurl;
        // When the view is not yet attached, playback waits for onAttachedToWindow instead.
        if (isAttachedToWindow() && startsByItself()) {
            play();
        }
    }

    private boolean startsByItself() {
        return autoPlay || (feedAd == null && mode == 0);
    }

    private boolean isCurrent() {
        // Ownership is by identity with the manager's one player, so another view calling
        // newMediaPlayer makes this false for this view.
        return mediaPlayer != null && mediaPlayer == MediaPlayerManager.instance().getMediaPlayer();
    }

    private void play() {
        try {
            // newMediaPlayer releases whatever player was playing before, including another
            // view's.
            mediaPlayer = MediaPlayerManager.instance().newMediaPlayer();
            // Listeners are set before prepareAsync so the prepared, completion and error
            // callbacks reach this view.
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setDataSource(path);
            // Without a surface yet, surfaceCreated attaches the display later.
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Only a full-screen listener hears of the failure; feed players fail silently.
            stop(false);
            fail("video play error: " + e.getMessage());
        }
    }

    /**
     * Releases the player, keeping the position it reached when asked to.
     */
    private void stop(boolean keepPosition) {
        // The shared player is released only if this view owns it, so a view never releases a
        // player another view started; the local reference is dropped either way.
        if (isCurrent()) {
            if (keepPosition) {
                PlayProgressStore.saveProgress(getContext(), path, mediaPlayer.getCurrentPosition());
            }
            MediaPlayerManager.instance().releaseMediaPlayer();
        }
        mediaPlayer = null;
    }

    private void fail(String message) {
        if (fullScreenVideoAdListener != null) {
            fullScreenVideoAdListener.onFullScreenVideoAdFail(message);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Ignores a prepare callback from a player that has since been replaced or released.
        if (mp != mediaPlayer || !isCurrent()) {
            return;
        }
        if (mute) {
            mp.setVolume(0f, 0f);
        }
        if (userCurrent) {
            // A path with nothing saved gives 0, so playback starts from the beginning.
            mp.seekTo(PlayProgressStore.getProgress(getContext(), path));
        }
        mp.start();
        // Records when this url was last played, keyed by the MD5 of the url.
        PreferencesHelper.getInstance(getContext()).savePlayVurlTime(MD5.getMD5(adEntity.vurl), System.currentTimeMillis());
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != mediaPlayer || !isCurrent()) {
            return;
        }
        // Resets the position to 0 and releases without keepPosition, so the end position is not
        // saved over the reset.
        PlayProgressStore.saveProgress(getContext(), path, 0);
        stop(false);
        // The clear listener runs before the end listener, which in AdVideoActivity finishes the
        // activity.
        if (clearListener != null) {
            clearListener.CanClear();
        }
        if (endListener != null) {
            endListener.run();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == mediaPlayer) {
            stop(false);
            fail("video play error: " + what + "," + extra);
        }
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (path != null && startsByItself() && !isCurrent()) {
            play();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Saves where playback stopped, so the next play resumes there while userCurrent is true.
        stop(true);
        super.onDetachedFromWindow();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (isCurrent()) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (isCurrent()) {
            mediaPlayer.setDisplay(null);
        }
    }
}
