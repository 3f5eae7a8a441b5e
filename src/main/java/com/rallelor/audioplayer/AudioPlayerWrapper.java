/*
 * Drives playback through one of two player objects, chosen once at construction: a MediaPlayer
 * below Android 6.0 (API 23), otherwise an `i` built by i.b.a. Every method tests mPlayer with
 * instanceof and forwards to the matching calls, so the wrapper keeps no playback state of its
 * own. Seek and start take the caller's AudioService.PlaybackState and act only in the states each
 * branch allows. A source is loaded with prepare, after which start, pause, seek and stop apply,
 * and release ends use of the player.
 */
package com.rallelor.audioplayer;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.a.a.a.aa;
import com.a.a.a.e.e_2;
import com.a.a.a.e.h;
import com.a.a.a.g.f;
import com.a.a.a.i;
import com.a.a.a.n;
import com.a.a.a.o;

import java.io.IOException;

/**
 * This is a wrapper class for object which is being used to play audio. This wrapper class wraps
 * Media player and Exo player. Exo player will be used on Android 6.0 and later,
 * and Media player is being used in lesser versions.
 */

 class AudioPlayerWrapper {

    /**
     * Typed Object because it holds either player. Any value that is not a MediaPlayer is cast to
     * i in the else branches.
     */
    private final Object mPlayer;
    /**
     * Set only on the i path and read only by prepare. Both fields stay null when a MediaPlayer is
     * used.
     */
    private f dataSource;
    private com.a.a.a.g.b allocator;
    private final String tag = "AudioPlayerWrapper";

    /**
     * audioService receives the MediaPlayer's prepared, completion, buffering and error callbacks,
     * or is passed to the i's a(...) call on the other path.
     */
    public AudioPlayerWrapper(AudioService audioService,  com.a.a.a.g.b allocator,  f dataSource){
        // For example, API 22 takes this branch, and API 23 or higher takes the else branch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mPlayer = new MediaPlayer();
            ((MediaPlayer) mPlayer).setOnPreparedListener(audioService);
            ((MediaPlayer) mPlayer).setOnCompletionListener(audioService);
            ((MediaPlayer) mPlayer).setOnBufferingUpdateListener(audioService);
            ((MediaPlayer) mPlayer).setOnErrorListener(audioService);
            ((MediaPlayer) mPlayer).setAudioStreamType(AudioManager.STREAM_MUSIC);
        } else {
            mPlayer = i.b.a(1,1000, 5000);
            ((i) mPlayer).a(audioService);
            this.allocator = allocator;
            this.dataSource = dataSource;
        }
    }

    /**
     * A released MediaPlayer cannot be used again, so no other method should be called after this
     * on that path.
     */
    public void release() {

        if (mPlayer instanceof MediaPlayer) {
            ((MediaPlayer) mPlayer).release();
        } else {
            ((i) mPlayer).d();
        }

    }
    public void seek(int progress, AudioService.PlaybackState mState) {
        if (mPlayer instanceof MediaPlayer) {
            // The accepted states differ by path: the MediaPlayer seeks while PREPARING but not
            // BUFFERING, and the i seeks while BUFFERING but not PREPARING. Any other state only
            // logs a warning, and the seek is dropped.
            switch (mState) {
                case PREPARING:
                case PAUSED:
                case PLAYING:
                case ENDED:
                    ((MediaPlayer) mPlayer).seekTo(progress);
                    break;
                default:
                    Log.w(tag, "wrong media player state to call Seek operation. Current player state is "
                            + mState);
            }

        } else {
            switch (mState) {
                case PLAYING:
                case PAUSED:
                case ENDED:
                case BUFFERING:
                    ((i) mPlayer).a(progress);
                    break;
                default:
                    Log.w(tag, "wrong exo player state to call Seek operation. Current player state is "
                            + mState);
            }
        }
    }


    /**
     * On the MediaPlayer path this returns before preparation finishes, and audioService's
     * onPrepared marks the end. The other path ends with a(true), the call start also makes and
     * pause makes with false.
     */
    public void prepare(String url) throws IOException {
        // On the MediaPlayer path, setDataSource needs an idle player. A new player, reset() or
        // stop() gives one, since stop() here also resets.
        if (mPlayer instanceof i) {
            Uri uri = Uri.parse(url);

              /* Prepare the sample source and its renderer. */

            h sampleSource =
                    new h(uri, dataSource, allocator, 8 * 1024 * 1024,
                            new e_2[]{new com.a.a.a.e.b.c()});

            // The renderer reads from sampleSource and is passed as the only element of the aa
            // array.
            n renderer
                    = new n(sampleSource, o.a);

            ((i) mPlayer).a(new aa[]{renderer});
            ((i) mPlayer).a(true);
        } else {
            ((MediaPlayer) mPlayer).setDataSource(url);
            ((MediaPlayer) mPlayer).prepareAsync();
        }
    }

    /**
     * Returns true only when a start call was actually made. On the MediaPlayer path ENDED is
     * accepted and playback starts again from the beginning. On the i path, ENDED and PLAYING
     * return false without a log.
     */
    public boolean start(AudioService.PlaybackState mState) {
        if (mPlayer instanceof MediaPlayer) {
            switch (mState) {
                case PREPARING:
                case PAUSED:
                case ENDED:
                    ((MediaPlayer) mPlayer).start();
                    return true;
                case PLAYING:
                    Log.d(tag, "...Media Player has already started. Request ignored");
                    return false;
                default:
                    Log.w(tag, "...Wrong media player state to call Start operation. Current player state is "
                            + mState);
                    return false;
            }
        } else {
            if ((mState == AudioService.PlaybackState.PAUSED)
                    || (mState == AudioService.PlaybackState.BUFFERING)
                    || (mState == AudioService.PlaybackState.PREPARING)
                    || (mState == AudioService.PlaybackState.READY)) {
                ((i) mPlayer).a(true);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * c() is the call stop makes, and a(0L) is the call seek makes, so this stops and then moves
     * the position to 0.
     */
    public void reset() {
        // After MediaPlayer.reset the player is idle, so prepare must run again before start.
        if (mPlayer instanceof MediaPlayer) {
            ((MediaPlayer) mPlayer).reset();
        } else {
            ((i) mPlayer).c();
            ((i) mPlayer).a(0L);
        }
    }

    public void pause() {
        if (mPlayer instanceof MediaPlayer) {
            ((MediaPlayer) mPlayer).pause();
        } else {
            ((i) mPlayer).a(false);
        }
    }

    /**
     * The MediaPlayer is reset right after stopping, which leaves it idle so the next prepare can
     * set a new URL directly.
     */
    public void stop() {
        if (mPlayer instanceof MediaPlayer) {
            ((MediaPlayer) mPlayer).stop();
            ((MediaPlayer) mPlayer).reset();
        } else {
            ((i) mPlayer).c();
        }
    }

    public boolean isPlaying() {
        if (mPlayer instanceof MediaPlayer) {
            return ((MediaPlayer) mPlayer).isPlaying();
        } else {
            return ((i) mPlayer).b();
        }
    }

    public long getCurrentPosition() {
        if (mPlayer instanceof MediaPlayer) {
           return ((MediaPlayer) mPlayer).getCurrentPosition();
        } else {
            return ((i) mPlayer).f();
        }
    }

    public long getDuration() {
        if (mPlayer instanceof MediaPlayer) {
            return ((MediaPlayer) mPlayer).getDuration();
        } else {
            return  ((i) mPlayer).e();
        }
    }

    /**
     * The MediaPlayer path always reports 0. Its buffering progress reaches audioService through
     * the listener set in the constructor instead.
     */
    public int getBufferedPercentage(){
        if (mPlayer instanceof MediaPlayer) {
            return 0;
        } else {
            return ((i) mPlayer).g();
        }
    }
}
