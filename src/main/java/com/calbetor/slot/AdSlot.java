/*
 * Plain settings object an app fills before a feed ad load; the loader only reads it. Unset fields
 * keep Java defaults: null strings, a count of 0 and false flags.
 */
package com.calbetor.slot;

import android.content.Context;

/**
 * What an app asks of a feed ad load: app id, context, slot type, how many ads, image size and
 * the video options.
 */
public class AdSlot {

    private String appId;
    private Context context;
    /**
     * Expected to hold a JMobTypeMode getType() string; the loader test shows it sent to the
     * server as slotid.
     */
    private String slotType;
    /**
     * Number of ads asked for; the loader test shows a server reply's flnum can raise how many
     * come back.
     */
    private int count;
    /**
     * Sent with the height as the adw and adh request fields, as the loader test checks for 640 by
     * 320.
     */
    private int adImageWidth;
    private int adImageHeight;
    private boolean auToPlay;
    private boolean mute;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getSlotType() {
        return slotType;
    }

    public void setSlotType(String slotType) {
        this.slotType = slotType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getAdImageWidth() {
        return adImageWidth;
    }

    public void setAdImageWidth(int adImageWidth) {
        this.adImageWidth = adImageWidth;
    }

    public int getAdImageHeight() {
        return adImageHeight;
    }

    public void setAdImageHeight(int adImageHeight) {
        this.adImageHeight = adImageHeight;
    }

    public boolean getAuToPlay() {
        return auToPlay;
    }

    public void setAuToPlay(boolean auToPlay) {
        this.auToPlay = auToPlay;
    }

    public boolean getMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }
}
