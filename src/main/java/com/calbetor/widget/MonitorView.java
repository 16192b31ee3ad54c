package com.calbetor.widget;

import android.content.Context;
import android.widget.FrameLayout;

import com.calbetor.feedad.FeedAd;
import com.uniplay.adsdk.entity.AdEntity;

/**
 * The view an app places for a feed ad; it holds the ad it shows.
 */
public class MonitorView extends FrameLayout {

    private AdEntity mAdEntity;
    private FeedAd feedAd;

    public MonitorView(Context context) {
        super(context);
    }

    public void setmAdEntity(AdEntity adEntity) {
        this.mAdEntity = adEntity;
    }

    public void setJMobFeedAd(FeedAd feedAd) {
        this.feedAd = feedAd;
    }
}
