/*
 * Keeps one start timestamp, set by attach, and adds the milliseconds elapsed since it to most log
 * lines. detach logs the total but resets nothing, so a later attach starts a new count.
 */
package com.rallelor.player;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;

/**
 * Logs what a player session hears: states, errors, video sizes and source failures, each with
 * the time since attach().
 */
public class EventListener implements Player.Listener, Player.StateListener, Player.ErrorListener {

    private static final String TAG = "EventListener";
    /**
     * Zero until attach runs. Because elapsedRealtime counts from boot, any time logged before
     * attach is the time since boot.
     */
    private long sessionStartMs;

    public void attach() {
        sessionStartMs = SystemClock.elapsedRealtime();
        Log.d(TAG, "session started");
    }

    public void detach() {
        Log.d(TAG, "session ended after " + sessionTime());
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // playbackState is logged as the raw number the player reports.
        Log.d(TAG, "state [" + sessionTime() + ", " + playWhenReady + ", " + playbackState + "]");
    }

    @Override
    public void onPlayerError(Exception e) {
        Log.e(TAG, "playerFailed [" + sessionTime() + "]", e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // The only line here without the session time.
        Log.d(TAG, "videoSizeChanged [" + width + ", " + height + "]");
    }

    @Override
    public void onPlayWhenReadyCommitted() {
        Log.d(TAG, "playWhenReadyCommitted [" + sessionTime() + "]");
    }

    @Override
    public void onSourceError(IOException e) {
        Log.e(TAG, "sourceError [" + sessionTime() + "]", e);
    }

    private String sessionTime() {
        return (SystemClock.elapsedRealtime() - sessionStartMs) + " ms";
    }
}
