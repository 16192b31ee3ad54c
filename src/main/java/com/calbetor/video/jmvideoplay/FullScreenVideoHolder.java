/*
 * Static hand-off of a single player, shared by the whole process. A set replaces the previous
 * player, and the reference lives until cleared.
 */
package com.calbetor.video.jmvideoplay;

/**
 * Hands the full-screen player from the loader to AdVideoActivity.
 */
public class FullScreenVideoHolder {

    private static JMobVideoPlayer fullScreenVideo;

    public static void setFullScreenVideo(JMobVideoPlayer player) {
        fullScreenVideo = player;
    }

    public static JMobVideoPlayer getFullScreenVideo() {
        return fullScreenVideo;
    }

    public static void clearFullScreenVideo() {
        fullScreenVideo = null;
    }
}
