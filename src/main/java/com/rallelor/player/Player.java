package com.rallelor.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.widget.MediaController;

import com.a.a.a.aa;
import com.a.a.a.h_2;
import com.a.a.a.i;
import com.a.a.a.s;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Video player over the media engine. start() builds the renderers of the source factory on a
 * worker thread and hands them to the engine; listeners hear the engine's states (1 idle,
 * 2 preparing, 3 buffering, 4 ready, 5 ended) and errors on the thread that made the player.
 * Track types: 0 video, 1 audio, 2 text.
 */
public class Player implements i.c {

    /** Builds what the engine plays, and lists the tracks of each type. */
    public interface SourceFactory {
        /** Runs on a worker thread. */
        aa[] buildRenderers(int[] selectedTracks) throws IOException;

        List<s> getFormats(int trackType);
    }

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    /** Hears the engine commit a play-when-ready change. */
    public interface StateListener {
        void onPlayWhenReadyCommitted();
    }

    /** Hears a source that could not be built, such as a manifest that did not load. */
    public interface ErrorListener {
        void onSourceError(IOException e);
    }

    private final SourceFactory sourceFactory;
    private final i engine = i.b.a(2, 1000, 5000);
    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final int[] selectedTracks = {0, 0, 0};
    private int state = 1;
    private long startPosition;
    private boolean started;
    private boolean released;

    public Player(SourceFactory sourceFactory) {
        this.sourceFactory = sourceFactory;
        engine.a(this);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void addListener(StateListener listener) {
        stateListeners.add(listener);
    }

    public void addListener(ErrorListener listener) {
        errorListeners.add(listener);
    }

    public void setStartPosition(long positionMs) {
        startPosition = positionMs;
    }

    /** Builds the source's renderers and prepares the engine with them. */
    public void start() {
        started = true;
        final int[] selection = selectedTracks.clone();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final aa[] renderers = sourceFactory.buildRenderers(selection);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!released) {
                                engine.a(renderers);
                            }
                        }
                    });
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!released) {
                                for (ErrorListener listener : errorListeners) {
                                    listener.onSourceError(e);
                                }
                                a(engine.b(), 1);
                                a(new h_2(e));
                            }
                        }
                    });
                }
            }
        }, "player-source").start();
    }

    /** Starts from the start position, playing once ready when playWhenReady is set. */
    public void prepare(boolean playWhenReady) {
        engine.a(startPosition);
        engine.a(playWhenReady);
    }

    public boolean shouldResetPosition() {
        return state != 4;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        engine.a(playWhenReady);
    }

    public boolean getPlayWhenReady() {
        return engine.b();
    }

    public long getPosition() {
        return engine.f();
    }

    /** Duration in ms, -1 while unknown. */
    public long getDuration() {
        return engine.e();
    }

    public void release() {
        released = true;
        engine.d();
        listeners.clear();
    }

    public int getTrackCount(int trackType) {
        return sourceFactory.getFormats(trackType).size();
    }

    public s getTrackFormat(int trackType, int index) {
        return sourceFactory.getFormats(trackType).get(index);
    }

    public int getSelectedTrack(int trackType) {
        return selectedTracks[trackType];
    }

    /**
     * index -1 turns the type off. A new video track reports its size. Once started, a changed
     * selection is built and prepared again, and the engine carries on from its position.
     */
    public void selectTrack(int trackType, int index) {
        boolean changed = selectedTracks[trackType] != index;
        selectedTracks[trackType] = index;
        if (started && changed) {
            start();
        }
        if (trackType == 0 && index >= 0) {
            s format = getTrackFormat(0, index);
            for (Listener listener : listeners) {
                listener.onVideoSizeChanged(format.h, format.i, 0, 1f);
            }
        }
    }

    /** The engine draws nothing, so the surface is not kept. */
    public void setSurface(Surface surface) {
    }

    public void clearSurface() {
    }

    public MediaController.MediaPlayerControl getMediaPlayer() {
        return new MediaController.MediaPlayerControl() {
            @Override
            public void start() {
                engine.a(true);
            }

            @Override
            public void pause() {
                engine.a(false);
            }

            @Override
            public int getDuration() {
                return (int) engine.e();
            }

            @Override
            public int getCurrentPosition() {
                return (int) engine.f();
            }

            @Override
            public void seekTo(int positionMs) {
                engine.a((long) positionMs);
            }

            @Override
            public boolean isPlaying() {
                return engine.b() && state == 4;
            }

            @Override
            public int getBufferPercentage() {
                return engine.g();
            }

            @Override
            public boolean canPause() {
                return true;
            }

            @Override
            public boolean canSeekBackward() {
                return true;
            }

            @Override
            public boolean canSeekForward() {
                return true;
            }

            @Override
            public int getAudioSessionId() {
                return 0;
            }
        };
    }

    @Override
    public void a() {
        for (StateListener listener : stateListeners) {
            listener.onPlayWhenReadyCommitted();
        }
    }

    @Override
    public void a(h_2 error) {
        for (Listener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    @Override
    public void a(boolean playWhenReady, int state) {
        boolean nowReady = state == 4 && this.state != 4;
        this.state = state;
        if (nowReady && selectedTracks[0] >= 0 && getTrackCount(0) > 0) {
            selectTrack(0, selectedTracks[0]);
        }
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
