package com.calbetor.feedad;

import com.calbetor.video.jmvideoplay.JMobVideoPlayer;
import com.calbetor.widget.MonitorView;

import java.util.List;

/**
 * One loaded feed ad, as an app reads it.
 */
public interface FeedAd {

    String getTitle();

    String getDesc();

    List<String> getImageList();

    /**
     * 1: one image, 2: two or three images, 3: video.
     */
    int getDisplayMode();

    /**
     * The view the app places for the ad.
     */
    MonitorView getMonitorView();

    /**
     * The ad's video player, or null unless the ad is a video.
     */
    JMobVideoPlayer getJMobVideoPlayer();
}
