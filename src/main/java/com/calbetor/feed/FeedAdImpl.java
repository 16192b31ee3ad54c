/*
 * Plain holder for one loaded feed ad. The loader fills it through the setters and apps read it
 * through the FeedAd getters; the setters are not part of that interface.
 */
package com.calbetor.feed;

import com.calbetor.feedad.FeedAd;
import com.calbetor.video.jmvideoplay.JMobVideoPlayer;
import com.calbetor.widget.MonitorView;

import java.util.ArrayList;
import java.util.List;

/**
 * The FeedAd that FeedAdLoader fills in.
 */
public class FeedAdImpl implements FeedAd {

    private String title;
    private String desc;
    /**
     * Starts as an empty list, so getImageList returns null only if setImageList was given null.
     */
    private List<String> imageList = new ArrayList<>();
    /**
     * Stays 0 until set, which is outside the 1, 2 and 3 that FeedAd documents.
     */
    private int displayMode;
    private MonitorView monitorView;
    /**
     * Left null for image ads; the loader test expects null here for a non-video ad.
     */
    private JMobVideoPlayer videoPlayer;

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public List<String> getImageList() {
        return imageList;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    @Override
    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    @Override
    public MonitorView getMonitorView() {
        return monitorView;
    }

    public void setMonitorView(MonitorView monitorView) {
        this.monitorView = monitorView;
    }

    @Override
    public JMobVideoPlayer getJMobVideoPlayer() {
        return videoPlayer;
    }

    public void setJMobVideoPlayer(JMobVideoPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;
    }
}
