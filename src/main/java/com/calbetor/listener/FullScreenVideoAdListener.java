package com.calbetor.listener;

/**
 * Tells the app how a full-screen video ad load, or its playback, went.
 */
public interface FullScreenVideoAdListener {

    void onFullScreenVideoAdReady();

    void onFullScreenVideoAdFail(String message);
}
