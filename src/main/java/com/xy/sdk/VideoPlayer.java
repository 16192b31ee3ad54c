package com.xy.sdk;

/**
 * The ad video's player, as the package's trackers see it.
 */
final class VideoPlayer {

    /**
     * The state of a video when an event is reported; times in seconds.
     */
    static final class PlaybackState {

        private final double duration;
        private final double currentTime;
        private final int type;
        private final boolean autoplay;
        private final int status;

        PlaybackState(double duration, double currentTime, int type, boolean autoplay, int status) {
            this.duration = duration;
            this.currentTime = currentTime;
            this.type = type;
            this.autoplay = autoplay;
            this.status = status;
        }

        double getDuration() {
            return duration;
        }

        double getCurrentTime() {
            return currentTime;
        }

        int getType() {
            return type;
        }

        boolean isAutoplay() {
            return autoplay;
        }

        int getStatus() {
            return status;
        }
    }
}
