package com.rallelor.audioplayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;

import com.rallelor.model.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * <h1>Abstract <code>AudioController</code> to interact with {@link AudioService}.</h1>
 * This utility abstracts the internals of controlling the {@link AudioService} into
 * a simpler and generic interface that can be used by multiple UIs without their breaking.
 *
 *@see MiniAudioController
 *@see FullAudioController
 */
public abstract class AudioController {
    private final String tag;
    private AudioService service = null;
    private boolean serviceBound = false;
    final Activity activity;
    final Context context;
    PlaybackListener listener;



    /**
     * Binding is asynchronous, so the service stays null until onServiceConnected runs. Calls made
     * straight after construction are dropped with a warning or return their default values.
     */
    AudioController(Context context, Activity activity) {
        // Class name plus the activity's local class name, so log lines from controllers in
        // different activities can be told apart.
        tag = getClass().getName() + ":" + activity.getLocalClassName();

        this.context = context;
        this.activity = activity;
        bindToService();

        // These plain action names are matched literally in the receiver's switch below. An action
        // added here also needs a case there, or it reaches the default branch and only logs a
        // warning.
        IntentFilter filter = new IntentFilter();
        filter.addAction("PREPARING");
        filter.addAction("BUFFERING");
        filter.addAction("PLAYING");
        filter.addAction("ENDED");
        filter.addAction("PAUSE");
        filter.addAction("PLAY");
        filter.addAction("NEXT");
        filter.addAction("PREVIOUS");
        filter.addAction("STOP");
        filter.addAction("ERROR");
        filter.addAction("QUEUE_MODIFIED");
        // System broadcast when audio output is about to switch to the loudspeaker. The receiver
        // answers it by pausing.
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction(Intent.ACTION_MEDIA_BUTTON);

        // The receiver is registered on the given context. It stays active until unbind
        // unregisters it from that same context.
        context.registerReceiver(receiver,filter);

    }

    /**
     * <p>
     * Bind to the Service for the controller and start interaction with it.
     * </p>
     */
    private void bindToService() {
        Intent playIntent = new Intent(context, AudioService.class);
        // BIND_AUTO_CREATE creates the service if it is not running yet.
        context.bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * <p>
     * Unbind from the {@link AudioService}.
     * </p>
     */
    public void unbind() {
        // Unbinds whether or not onServiceConnected has run yet, and stops the broadcasts.
        context.unbindService(serviceConnection);
        context.unregisterReceiver(receiver);
    }

    /**
     * <p>
     * <code>AudioController</code> contains an abstract method called {@code updateTrack(Track)}.
     * Any class extending this controller must implements the method with the details of updates
     * that need to be performed based on the information of the current track. Not implemented, if
     * don't have a use case.
     * </p>
     *
     * @param track the current {@link Track} to be updated.
     */
    protected abstract void updateTrack(Track track);

    /**
     * <p>
     * <code>AudioController</code> contains an abstract method called {@code updateProgress()}.
     * Any class extending this controller must implements the method with the details of updates
     * that need to be performed based the progress of the audio being played back. Not implemented,
     * if don't have a use case.
     * </p>
     */
    protected abstract void updateProgress();

    /**
     * <p>
     * <code>AudioController</code> contains an abstract method called {@code updateControls()}.
     * Any class extending this controller must implements the method with the details of updates
     * that need to be performed based the state of the playback. Not implemented,
     * if don't have a use case.
     * </p>
     */
    protected abstract void updateControls();



    /**
     * <p>
     * Play given the given track.
     * </p>
     *
     * @param track non null track object that needs to be played.
     * @return {@code true} if the track was succesfully queued for play,
     * {@code false} otherwize.
     */
    public boolean playTrack(Track track) {
        // A null track returns false without logging. A missing service logs a warning and also
        // returns false.
        if (track != null) {
            if (serviceBound && service != null) {
                return service.playTrack(track);
            }
            Log.w(tag, "Service is null or not bound. Can't play audio track...");
        }
        return false;
    }

    /**
     * <p>
     * Add a given track to the playback queue.
     * </p>
     *
     * @param track non null object to be added to the queue.
     * @return {@code true} if the track was successfully added to the queue.
     */
    public boolean addToQueue(Track track) {
        if(track == null) {
            Log.w(tag, "Track object is null. Can't add audio track to service queue.");
            return false;
        } else if (!serviceBound || service == null) {
            Log.w(tag, "Service is null or not bound. Can't add audio track to service queue.");
            return false;
        } else {
            return service.addToQueue(track);
        }
    }

    /**
     * <p>
     * Remove the track at the given position from the playback queue.
     * </p>
     *
     * @param position the queue index of the track to be removed.
     */
    public void removeFromQueue(int position) {
        if (serviceBound && service != null) {
            service.removeFromQueue(position);
        } else {
            Log.w(tag, "Service is null or not bound. Can't add remove audio track from service queue.");
        }
    }

    /**
     * <p>
     * Set the playback repeat state.
     * </p>
     *
     * @param repeat set to {@code true} to turn on repeat mode.
     */
    void setRepeat(boolean repeat) {
        // This and the other transport calls below check only the service reference, not
        // serviceBound. Before the first connection they do nothing.
        if(service != null) {
            service.setRepeat(repeat);
        }
    }

    /**
     * <p>
     * Pause the audio playback and update the audio controller.
     * </p>
     *
     * @return {@code true} if the audio was paused successfully.
     */
    boolean pause() {
        // True means the request was handed to the service, not that playback has already stopped.
        // updateControls reads the state immediately afterwards.
        boolean retVal = false;
        if (service != null) {
            service.pause();
            updateControls();
            retVal = true;
        }
        return retVal;
    }

    /**
     * <p>
     * Set the position of the audio playback to start at the given time in milliseconds.
     * </p>
     *
     * @param timeLocationInMillis time, in milli-seconds where the play back should start.
     */
    void seekTo(int timeLocationInMillis) {
        if (service != null) {
            service.seekTo(timeLocationInMillis);
        }
    }

    /**
     * <p>
     * Play the next available track, if one exists.
     * </p>
     */
    void skipNext() {
        if (service != null) {
            service.playNext();
        }
    }

    /**
     *
     * <p>
     * Play the previous available track, if one exists.
     * </p>
     */
    void skipPrevious() {
        if (service != null) {
            service.playPrevious();
        }
    }

    /**
     * <p>
     * Get the buffer percent of the audio being played.
     * This value can be used to identify the amount of playback the user
     * can seek ahead for without buffering.
     * </p>
     *
     * @return percentage of the data that has been buffered by the service.
     */
    int getBufferPercent() {
        // 0 while no service is bound.
        return (serviceBound && service != null)?service.getBufferPercent():0;
    }

    /**
     * <p>
     * Returns the duration of the current track being played.
     * </p>
     * @return The duration of the current audio track being
     * played, in milliseconds.
     */
    long getDuration() {
        // 0 while no service is bound.
        return (serviceBound && service != null)?service.getDuration():0;
    }

    /**
     * <p>
     * Returns the position in the current track being played.
     * </p>
     * @return The position in the current track being
     * played, in milliseconds.
     */
    long getPosition() {
        // 0 while no service is bound.
        return (serviceBound && service != null)?service.getPosition():0;
    }

    /**
     * <p>
     * Returns the current state of the playback.
     * </p>
     *
     * @return Integer constant representing the state of the playback.
     * @see com.rallelor.audioplayer.AudioService.PlaybackState
     */
    AudioService.PlaybackState getState() {
        // Null while no service is connected. updateControls maps null to UNKNOWN, and
        // togglePlayPause then does nothing.
        return (service != null)?service.getPlaybackState():null;
    }

    /**
     * <p>
     * Returns the current track.
     * </p>
     *
     * @return current {@link Track} being played, null if there is none.
     */
    public Track getCurrentTrack() {
        return (serviceBound && service != null)?service.getCurrentTrack():null;
    }

    /**
     * <p>
     * Provides the current position of the queue of tracks.
     * </p>
     *
     * @return return current position in queue of tracks.
     */
    public int getCursorPosition() {
        return (serviceBound && service != null)?service.getCursorPosition():1;
    }

    /**
     * <p>
     * Returns the queue of tracks maintained by the service.
     * </p>
     *
     * @return ArrayList of {@link Track} that has been queued for play.
     */
    public ArrayList<Track> getQueue() {
        // May return null. getQueueSize counts a null queue as 0.
        return service != null ? service.getQueue() : null;
    }



    /**
     * <p>
     * Play the audio at a given position in the playback queue.
     * </p>
     *
     * @param position the queue index at which the audio should be played.
     */
    public void playAtPosition(int position) {
        if (serviceBound && service != null) {
            service.playQueueIndex(position);
        } else {
            Log.w(tag, "playAtPosition()...Service is null or not bound. Can't play audio track...");
        }
    }

    /**
     * <p>
     * Set the queue of {@link Track} that should be maintained by
     * the playback service.
     * </p>
     *
     * @param tracks non null list of {@link Track}.
     * @param position the queue index at which the audio should be played.
     */
    public void queueAndPlay(ArrayList<Track> tracks, int position) {
        // A null or empty list is ignored silently, without reaching the service or logging.
        if (tracks != null && tracks.size() > 0) {
            if (serviceBound && service != null) {
                service.setQueueAt(tracks, position);
            } else {
                Log.w(tag, "queueAndStart(<list>)...Service is null or not bound. Can't play audio tracks list.");
            }
        }
    }

    /**
     * <p>
     * Set the queue of {@link Track} that should be maintained by
     * the playback service.
     * </p>
     *
     * @param tracks non null list of {@link Track}.
     * @return {@code true} if the queue was successfully set
     * to be managed by the service.
     */
    public boolean queueTracks(ArrayList<Track> tracks) {
        // A null or empty list returns false without logging.
        if (tracks == null || tracks.size() <= 0) {
            return false;
        } else if (serviceBound && service != null) {
            service.setQueue(tracks);
            return true;
        } else {
            Log.w(tag, "queue(<list>)...Service is null or not bound. Can't queue audio tracks list.");
            return false;
        }
    }

    /**
     * <p>
     * Immediately play the playback queue of {@link Track}.
     * </p>
     *
     * @param tracks the non null queue of {@link Track} that should be played.
     */
    public void playTracks(ArrayList<Track> tracks) {
        if (tracks != null && tracks.size() > 0) {
            if (serviceBound && service != null) {
                service.playQueue(tracks);
            } else {
                Log.w(tag, "queueAndStart(<list>)...Service is null or not bound. Can't play audio tracks list.");
            }
        }
    }

    /**
     * <p>
     * Get the size of the playback queue of {@link Track}.
     * </p>
     *
     * @return 0 if the queue is empty, else returns the exact size of the queue.
     */
    public int getQueueSize() {
        int size = 0;
        if (serviceBound && service != null) {
            List tracks = service.getQueue();
            size = tracks != null ? tracks.size() : 0;
        } else {
            Log.w(tag, "queueSize()...Service is null or not bound. Can't get queue size.");
        }
        return size;
    }

    /**
     * <p>
     * Clear the playback queue of {@link Track} which are not being played.
     * </p>
     */
    public void clearQueue() {
        if (serviceBound && service != null) {
            service.clearQueue();
        } else {
            Log.w(tag, "Service is null or not bound. Can't clear service queue.");
        }
    }

    /**
     * <p>
     * Refresh the audio controller and update the track information.
     * </p>
     */
    public void refreshCurrentTrack() {
        if (service != null) {
            updateTrack(service.getCurrentTrack());
        }
    }

    /**
     * <p>
     * Resume the audio playback and update the audio controller.
     * </p>
     *
     * @return {@code true} if the audio was resumed successfully.
     */
    boolean play() {
        // Logged at info level, unlike the warnings elsewhere.
        if (!serviceBound || service == null) {
            Log.i(tag, "...Service is not bound or Service handle is null. Can't play...");
            return false;
        } else {
            service.play();
            updateControls();
            return true;
        }
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void togglePlayPause() {
        // Only PLAYING and PAUSED toggle. In any other state, or with no service, a media button
        // press has no effect.
        if (getState() == AudioService.PlaybackState.PLAYING) {
            pause();
        } else if (getState() == AudioService.PlaybackState.PAUSED) {
            play();
        }
    }

    /**
     * Callbacks from the controller to its host activity. The listener may be null, and the shown
     * callers check this before use except in FullAudioController.updateTrack.
     */
    public interface PlaybackListener {
        public void onTrackChanged();
        public void onQueueChanged();
        public void restartActivity();
    }

    //listener to handle and interact with AudioService
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            //get service
            AudioService.LocalBinder audioBinder = (AudioService.LocalBinder) binder;
            // Both fields are set before any update method runs, so those methods see a live
            // service.
            serviceBound = true;
            service = audioBinder.getService();
            /**to handle all the stuff that needs to be done once audio service has been bound.**/
            AudioService.PlaybackState playbackState = service.getPlaybackState();
            // The UI is only refreshed when a track is already playing or paused, for example when
            // an activity binds to a service that is playing already.
            if (playbackState == AudioService.PlaybackState.PLAYING || playbackState == AudioService.PlaybackState.PAUSED) {
                updateProgress();
                updateTrack(service.getCurrentTrack());
            }

            if (listener != null) {
                // Called on every connection, including reconnects after the service was
                // restarted.
                listener.restartActivity();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(tag, "onServiceDisconnected()...setting serviceboundflag off...");
            // The service reference is kept. Methods that check only service != null keep calling
            // it.
            serviceBound = false;
        }
    };

    //broadcast receiver to synchronize between activity and playback
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast arriving while unbound triggers a new bind and is then dropped. The UI
            // catches up in onServiceConnected.
            if (!serviceBound || service == null) {
                bindToService();
                return;
            }
            switch(action) {
                // Buffering is deliberately ignored here.
                case "BUFFERING":
                    break;
                // Falls through on purpose, so PLAYING refreshes both the progress and the
                // controls.
                case "PLAYING":
                    updateProgress();
                case "PLAY":
                case "PAUSE":
                case "ENDED":
                case "ERROR":
                    updateControls();
                    break;
                case "NEXT":
                case "PREVIOUS":
                case "PREPARING":
                    // All three refresh from the service's current track rather than from anything
                    // carried in the intent.
                    updateTrack(service.getCurrentTrack());
                    break;
                case "STOP":
                    Log.i(tag, "Broadcast received: Stop");
                    updateControls();
                    break;
                case "QUEUE_MODIFIED":
                    if (listener != null) {
                        listener.onQueueChanged();
                    }
                    break;
                case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                    Log.i(tag, "Broadcast received: Audio Becomming Noisy");
                    pause();
                    break;
                case (Intent.ACTION_MEDIA_BUTTON):
                    Log.i(tag, "Broadcast received: Action Media Button");
                    // A headset-hook press toggles play and pause once, on its key-down, as the
                    // service's media session does.
                    KeyEvent key = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    if (key != null && key.getAction() == KeyEvent.ACTION_DOWN && key.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
                        AudioController.this.togglePlayPause();
                    }
                    break;
                default:
                    Log.w(tag, "Unknown Broadcast received: " + action);
            }
        }
    };
}
