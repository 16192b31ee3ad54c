package com.calbetor.listener;

/**
 * Told when a played video has ended, so that what it showed may be cleared.
 */
public interface VideoClearListener {

    void CanClear();
}
