/*
 * Plain settings object for a full-screen video ad load. Unset fields keep Java defaults, so the
 * video plays with sound unless setMute(true) is called.
 */
package com.calbetor.slot;

import android.content.Context;

/**
 * What an app asks of a full-screen video ad load.
 */
public class FullScreenAdSlot {

    private String appId;
    private Context context;
    private boolean mute;
    private int adImageWidth;
    private int adImageHeight;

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

    public boolean getMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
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
}
