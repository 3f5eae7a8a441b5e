/*
 * Stand-in for the media engine the app was built against (no registry serves it). It keeps the
 * names the app calls and does only what they need: nothing is decoded or drawn.
 */
package com.a.a.a;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.a.a.a.e.h;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The player. States: 1 idle, 2 preparing, 3 buffering, 4 ready, 5 ended. Listeners hear on the
 * thread that made the player. Preparing keeps the position and opens each renderer's source on
 * a worker thread (a failure reports state 1, then the error); while ready and playing, the
 * position follows SystemClock.uptimeMillis() and playback ends at the duration when one is known.
 */
public final class i {

    /** Player listener. */
    public interface c {
        void a();

        void a(h_2 error);

        void a(boolean playWhenReady, int state);
    }

    /** Factory. */
    public static final class b {
        public static i a(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new i();
        }
    }

    private final Handler handler;
    private final CopyOnWriteArrayList<c> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endOfMedia = new Runnable() {
        @Override
        public void run() {
            positionMs = f();
            setState(5);
        }
    };
    private int state = 1;
    private boolean playWhenReady;
    private long durationMs = -1;
    private long positionMs;
    private long playingSinceMs;
    private int generation;

    private i() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void a(c listener) {
        listeners.add(listener);
    }

    /** Prepares: opens each renderer's source through its data source on a worker thread. */
    public void a(aa... renderers) {
        final int prepared = ++generation;
        positionMs = f();
        durationMs = -1;
        setState(2);
        final h[] sources = new h[renderers.length];
        for (int r = 0; r < renderers.length; r++) {
            sources[r] = ((n) renderers[r]).a;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                long duration = -1;
                IOException failure = null;
                try {
                    for (h source : sources) {
                        duration = Math.max(duration, source.a());
                    }
                } catch (IOException e) {
                    failure = e;
                }
                final long openedDuration = duration;
                final IOException error = failure;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (prepared != generation) {
                            return;
                        }
                        if (error != null) {
                            setState(1);
                            for (c listener : listeners) {
                                listener.a(new h_2(error));
                            }
                        } else {
                            durationMs = openedDuration;
                            setState(4);
                        }
                    }
                });
            }
        }, "media-engine-prepare").start();
    }

    /** Sets play-when-ready. */
    public void a(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        positionMs = f();
        this.playWhenReady = playWhenReady;
        playingSinceMs = SystemClock.uptimeMillis();
        for (c listener : listeners) {
            listener.a(playWhenReady, state);
        }
        scheduleEnd();
        for (c listener : listeners) {
            listener.a();
        }
    }

    public boolean b() {
        return playWhenReady;
    }

    /** Seeks to a position in ms. */
    public void a(long positionMs) {
        this.positionMs = durationMs > 0 ? Math.min(positionMs, durationMs) : positionMs;
        playingSinceMs = SystemClock.uptimeMillis();
        if (state == 5) {
            setState(4);
        } else {
            scheduleEnd();
        }
    }

    /** Stops: back to idle, a new prepare is needed. */
    public void c() {
        generation++;
        positionMs = f();
        setState(1);
    }

    /** Releases the player. */
    public void d() {
        c();
        listeners.clear();
    }

    /** Duration in ms, -1 while unknown. */
    public long e() {
        return durationMs;
    }

    /** Position in ms. */
    public long f() {
        if (state != 4 || !playWhenReady) {
            return positionMs;
        }
        long position = positionMs + SystemClock.uptimeMillis() - playingSinceMs;
        return durationMs > 0 ? Math.min(position, durationMs) : position;
    }

    /** Buffered percentage: all of a ready source. */
    public int g() {
        return state == 4 || state == 5 ? 100 : 0;
    }

    private void setState(int newState) {
        if (newState == 4 && state != 4) {
            playingSinceMs = SystemClock.uptimeMillis();
        }
        state = newState;
        scheduleEnd();
        for (c listener : listeners) {
            listener.a(playWhenReady, newState);
        }
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endOfMedia);
        if (state == 4 && playWhenReady && durationMs > 0) {
            handler.postDelayed(endOfMedia, Math.max(0, durationMs - f()));
        }
    }
}
