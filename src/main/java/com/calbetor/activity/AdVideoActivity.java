/*
 * Puts the full-screen video ad on screen and closes the activity when it ends. The player
 * normally comes from FullScreenVideoHolder. If the holder is empty, one is built from the
 * AdEntity in the intent as a full-screen player (no FeedAd, mode 0), so it starts by itself once
 * attached. The player is then taken off any earlier parent, given a finish-on-end listener and
 * made the whole content view.
 */
package com.calbetor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.calbetor.video.jmvideoplay.FullScreenVideoHolder;
import com.calbetor.video.jmvideoplay.JMobVideoPlayer;
import com.uniplay.adsdk.entity.AdEntity;
import com.uniplay.adsdk.parser.ParserTags;

/**
 * Shows the full-screen video ad in the player that FullScreenVideoHolder holds, and closes when
 * the video ends.
 */
public class AdVideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this has to run ahead of the
        // content being set below.
        if (getIntent().hasExtra(ParserTags.fsv)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        JMobVideoPlayer player = FullScreenVideoHolder.getFullScreenVideo();
        if (player == null) {
            // The holder is empty when the process was restarted; the ad comes with the intent.
            AdEntity adEntity = (AdEntity) getIntent().getSerializableExtra(ParserTags.adentity);
            if (adEntity == null) {
                finish();
                return;
            }
            player = new JMobVideoPlayer(this);
            player.setAdEntity(adEntity, null, 0);
            // Putting the new player in the holder lets a later lookup find it instead of building
            // another.
            FullScreenVideoHolder.setFullScreenVideo(player);
        }
        // A view can have only one parent, and setContentView would throw if the player were still
        // inside an earlier layout.
        if (player.getParent() != null) {
            ((ViewGroup) player.getParent()).removeView(player);
        }
        player.setEndListener(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
        setContentView(player, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
