package com.calbetor;

/**
 * Ad slot kinds. getType() is the slot id sent to the ad server as slotid.
 */
public class JMobEnum {

    public enum JMobTypeMode {
        JM_TYPE_FEED("feed"),
        JM_TYPE_F_VIDEO("feed_video"),
        JM_TYPE_C_VIDEO("fullscreen_video");

        private final String type;

        JMobTypeMode(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
