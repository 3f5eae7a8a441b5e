/*
 * Plays a queue of tracks as an Android service that clients can both bind to and start. Bound
 * clients get the instance through LocalBinder and call the queue methods, while notification
 * buttons arrive as intents and headset keys arrive as media-button events. Each play path sets
 * currentTrack from queue[cursorPosition], calls openTrack to prepare a stream URL on the player
 * wrapper, and posts notification 111. The two-argument a callback and the MediaPlayer listeners
 * then update playbackState and send action-named broadcasts. The queue is saved as
 * comma-separated track ids in shared preferences after queue changes and reloaded in onCreate,
 * and play() only starts the player while audio focus is held.
 */
package com.rallelor.audioplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.a.a.a.g.f;
import com.a.a.a.g.l;
import com.a.a.a.h_2;
import com.a.a.a.i;
import com.a.a.a.p;
import com.a.a.a.q;
import com.rallelor.HomeActivity;
import com.rallelor.app.AppConfig;
import com.rallelor.app.Rallelor;
import com.rallelor.model.Track;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import raagani.com.R;

/**
 * Service that handles media playback
 * <p> Supports the following commands:
 * PAUSE
 * STOP
 * PLAY
 * NEXT
 */

public class AudioService extends Service implements
    AudioManager.OnAudioFocusChangeListener,
    MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, i.c
{

    /**
     * Log tag for every Log call in the service.
     */
    private final String tag = "AudioService";
    /**
     * Created and activated in onCreate and released in onDestroy; its callback reacts only to the
     * headset hook key.
     */
    private MediaSessionCompat mediaSession;
    /**
     * Returned by every onBind call, so all bound clients reach this same service instance.
     */
    private final IBinder binder = new LocalBinder();

    /**
     * Looked up again before each notify call, so this field only caches the most recent lookup.
     */
    private NotificationManager notificationManager;
    private AudioManager audioManager;

    private boolean repeat = false; // when true, the current track is repeated after completion instead of moving to the next track

    /**
     * Filled from the player's buffered percentage in the buffering state, or from
     * onBufferingUpdate.
     */
    private int bufferPercent;
    /**
     * Set to 0 in openTrack and filled in once the player reports ready or prepared.
     */
    private long duration;
    private Track currentTrack;
    /**
     * Null until restoreQueue finds saved ids or a client supplies tracks; getQueue hands out this
     * list itself.
     */
    private ArrayList<Track> queue = null;
    /**
     * Index of currentTrack within queue; reset to 0 when the queue is cleared or when removal
     * leaves nothing at the cursor.
     */
    private int cursorPosition = 0;

    /**
     * UNKNOWN after onCreate. Because that is not IDLE, the first openTrack resets the player
     * before preparing.
     */
    private PlaybackState playbackState;

    /**
     * Set only when a focus request is granted, and cleared on permanent loss and when playback
     * stops and gives the focus up.
     */
    private boolean hasAudioFocus = false;

    /**
     * Built once by initPlayer during onCreate and handed to AudioPlayerWrapper.
     */
    private f dataSource;
    private AudioPlayerWrapper player;
    private com.a.a.a.g.b allocator;
    private String userAgent;

    /**
     * ERROR is set by showError and onError, and RELEASED by onDestroy; UNKNOWN is the start value
     * and also the result of an unmapped player state.
     */
    public enum PlaybackState {
        IDLE,
        BUFFERING,
        PREPARING,
        PAUSED,
        READY,
        PLAYING,
        ERROR,
        ENDED,
        RELEASED,
        UNKNOWN
    }

    /**
     * Lets a bound client call the public queue and playback methods directly on this instance.
     */
    public class LocalBinder extends Binder {
        public AudioService getService() {
            return AudioService.this;
        }
    }

    /**
     * Sends a broadcast that carries only an action name, such as "PLAYING" or "QUEUE_MODIFIED",
     * with no extras, so receivers tell events apart by action alone.
     */
    private void broadcastAction(Context context, String action) {
        Intent intent = new Intent(action);
        context.sendBroadcast(intent);
    }

    /**
     * Marks the state as ERROR, redraws notification 111 with a play button because the action is
     * null, and broadcasts "ERROR". It always returns true.
     */
    private boolean showError(String msg) {
        playbackState = PlaybackState.ERROR;
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(111, buildNotification(null));
        broadcastAction(getApplicationContext(), "ERROR");
        return true;
    }

    /**
     * Carries the current cursorPosition as "CURSOR_POSITION" so the home activity can locate the
     * playing track in the queue.
     */
    private Intent buildHomeIntent(String action){
        Intent resultIntent = new Intent(this, HomeActivity.class);
        resultIntent.putExtra("CURSOR_POSITION", this.cursorPosition);
        if(action != null){
            resultIntent.setAction(action);
        }
        return resultIntent;
    }

    /**
     * An action of "PAUSE" means playback is running, so the middle button becomes pause; any
     * other value, including null, shows play. It reads currentTrack, so callers must set that
     * first. The actions are added in a fixed order: previous is 0, play or pause is 1, next is 2
     * and cancel is 3.
     */
    private Notification buildNotification(String action){
        PendingIntent resultPendingIntent =
            PendingIntent.getActivity(
                AudioService.this,
                0,
                buildHomeIntent(null),
                PendingIntent.FLAG_UPDATE_CURRENT
            );

        Intent intentPrevious = new Intent(AudioService.this, AudioService.class);
        intentPrevious.setAction("PREVIOUS");
        // Every service PendingIntent uses request code 0, but their intents differ in action, so
        // Android treats each as a separate PendingIntent and each keeps its own command.
        PendingIntent pendingPrevious = PendingIntent.getService(AudioService.this, 0, intentPrevious, 0);

        Intent intentNext = new Intent(AudioService.this, AudioService.class);
        intentNext.setAction("NEXT");
        PendingIntent pendingNext = PendingIntent.getService(AudioService.this, 0, intentNext, 0);

        Intent intentPause = new Intent(AudioService.this, AudioService.class);
        intentPause.setAction("PAUSE");
        PendingIntent pendingPause = PendingIntent.getService(AudioService.this, 0, intentPause, 0);

        Intent intentPlay = new Intent(AudioService.this, AudioService.class);
        intentPlay.setAction("PLAY");
        PendingIntent pendingPlay = PendingIntent.getService(AudioService.this, 0, intentPlay, 0);

        Intent intentStop = new Intent(AudioService.this, AudioService.class);
        intentStop.setAction("STOP");
        PendingIntent pendingStop = PendingIntent.getService(AudioService.this, 0, intentStop, 0);

        String notificationText = currentTrack.getArtist();
        // The album title is appended only when it is non-empty. For example, the text becomes
        // "Artist - Album title".
        if(currentTrack.getAlbum().getTitle() != null && !currentTrack.getAlbum().getTitle().equals("")){
            notificationText += " - " + currentTrack.getAlbum().getTitle();
        }

        // The channel id comes from the application object and is required by
        // NotificationCompat.Builder.
        Rallelor application = (Rallelor) getApplication();
        String channelId = application.getChannelId();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
        .setSmallIcon(R.mipmap.ic_launcher)
        .setContentTitle(currentTrack.getTitle())
        .setContentText(notificationText);

        // An ongoing notification cannot be swiped away; the cancel action and the style's cancel
        // button both send STOP instead.
        builder
            .setContentIntent(resultPendingIntent)
            .setOngoing(true);

        builder.addAction(
            android.R.drawable.ic_media_previous,
            getResources().getString(R.string.previous),
            pendingPrevious
        );

        if(action != null && action.equals("PAUSE")){
            builder.addAction(
                android.R.drawable.ic_media_pause,
                getResources().getString(R.string.pause),
                pendingPause
            );
        }else{
            builder.addAction(
                android.R.drawable.ic_media_play,
                getResources().getString(R.string.play),
                pendingPlay
            );
        }

        builder.addAction(
            android.R.drawable.ic_media_next,
            getResources().getString(R.string.next),
            pendingNext
        );

        builder.addAction(
            R.drawable.delete_white,
            getResources().getString(R.string.cancel),
            pendingStop
        );

        // The compact-view indexes follow the addAction order above, so the collapsed notification
        // shows play or pause (1) and cancel (3).
        android.support.v4.media.app.NotificationCompat.MediaStyle style = new android.support.v4.media.app.NotificationCompat.MediaStyle()
        .setCancelButtonIntent(pendingStop)
        .setShowCancelButton(true)
        .setShowActionsInCompactView(new int[]{1, 3});

        builder.setStyle(style);

        return builder.build();
    }

    /**
     * Opens the given track for playback.
     * Resets the player unless it is idle, then prepares the track's URL.
     * @param track
     */
    private void openTrack(Track track) {
        // Clearing duration makes getDuration report 0 until the new track reaches the ready
        // state.
        duration = 0;
        // The player is reset only when it is not IDLE, so a player that was just stopped is
        // reused as it is.
        if(playbackState != PlaybackState.IDLE){
            player.reset();
        }
        String msg = "...Could not open file for playback.";
        try {
            String trackUrl = "";
            // When the config is enabled, audioKey itself is the base of the URL; otherwise it
            // becomes a path segment under the fixed host. For example, track id 42 with the
            // config enabled gives audioKey + "/42/x.mp3".
            if(AppConfig.getInstance().enabled){
                trackUrl = AppConfig.getInstance().audioKey + "/" + track.getId() + "/x.mp3";
            }else{
                trackUrl = "https://media.example" + "/" + "mapps" + "/" + AppConfig.getInstance().audioKey + "/" + track.getId() + "/x.mp3";
            }
            player.prepare(trackUrl);
        } catch (IllegalStateException ex) {
            msg = "...Audio Player is in illigal state.";
            Log.e(tag, msg, ex);
        } catch (IllegalArgumentException | IOException | SecurityException ex) {
            Log.e(tag, msg, ex);
        }
    }

    private void setBufferPercent(int bufferPercent) {
        this.bufferPercent = bufferPercent;
    }

    /**
     * Reads the string written by saveQueue. Empty segments and non-numeric ids are skipped, so
     * "12,x,34," yields tracks 12 and 34. When nothing is stored, queue stays as it was, and
     * cursorPosition is not restored.
     */
    private void restoreQueue(){
        SharedPreferences pref = getSharedPreferences("RALLELOR_PREFS", Context.MODE_PRIVATE);
        String queueStr = pref.getString("audio_service_queue", "");
        if(!queueStr.equals("")){
            queue = new ArrayList<>();
            String[] items = queueStr.split(",");
            for (String item : items){
                if(!item.equals("")){
                    try {
                        Track track = new Track(getApplicationContext(), Long.parseLong(item));
                        queue.add(track);
                    } catch (NumberFormatException ex){
                        Log.e(tag, ex.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Must run before any method that touches player; onCreate calls it ahead of restoreQueue.
     */
    private void initPlayer(){
        userAgent = com.a.a.a.h.x.a(getApplicationContext(), getResources().getString(R.string.app_name));
        allocator = new com.a.a.a.g.i(65536);
        dataSource = new l(getApplicationContext(), null, userAgent,true);
        player = new AudioPlayerWrapper(this, allocator, dataSource);
    }

    /**
     * Setting IDLE lets the next openTrack skip its reset. Foreground is left with its
     * notification removed, focus is given up so the next play() asks for it again, and the queue
     * and cursor are kept and saved.
     */
    private void stopPlayback(){
        player.stop();
        playbackState = PlaybackState.IDLE;
        stopForeground(true);
        broadcastAction(getApplicationContext(), "STOP");
        audioManager.abandonAudioFocus(AudioService.this);
        hasAudioFocus = false;
        saveQueue();
    }

    /**
     * Redraws the notification with a play button before choosing what plays next.
     */
    private void onTrackEnded(){
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(111, buildNotification(null));
        // With repeat on, the same track restarts from 0. Otherwise playNext runs, and it does
        // nothing after the last track.
        if(repeat){
            seekTo(0);
        }else{
            playNext();
        }
    }

    /**
     * Passes the current playbackState to the wrapper together with the target position.
     */
    public void seekTo(int position){
        player.seek(position, playbackState);
    }

    /*** Implementation of Methods below ***/

    @Override
    public void a() {
        // Do-Nothing
    }

    /**
     * Chooses a message only for errors whose cause is a p.a. When that cause's c field is
     * non-null, the message is error_instantiating_decoder. When c is null, it is
     * error_querying_decoders if the inner cause is a q.b, error_no_secure_decoder if b is true,
     * and error_no_decoder otherwise. Any other error shows no toast but still goes through
     * showError.
     */
    @Override
    public void a(h_2 error) {
        String msg;
        if (error != null && error.getCause() instanceof p.a) {
            p.a cause = (p.a) error.getCause();
            msg = getString(cause.c == null
                    ? cause.getCause() instanceof q.b ? R.string.error_querying_decoders
                    : cause.b ? R.string.error_no_secure_decoder : R.string.error_no_decoder
                    : R.string.error_instantiating_decoder);
        } else {
            msg = null;
        }
        if (msg != null) {
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        }
        showError(msg);
    }

    /**
     * Maps the player's state codes 1 to 5 onto PlaybackState and broadcasts most transitions; any
     * other code stores UNKNOWN.
     */
    @Override
    public void a(boolean playWhenReady, int state) {
        PlaybackState newState = PlaybackState.UNKNOWN;
        switch (state) {
            case 1: // idle
                newState = PlaybackState.IDLE;
                break;
            case 2: // preparing
                broadcastAction(getApplicationContext(), "PREPARING");
                newState = PlaybackState.PREPARING;
                break;
            case 3: // buffering
                setBufferPercent(this.player.getBufferedPercentage());
                broadcastAction(getApplicationContext(), "BUFFERING");
                newState = PlaybackState.BUFFERING;
                break;
            case 4: // ready
                // duration is read once the player is ready, and getDuration returns it.
                // getPosition instead reads the current position live from the player.
                this.duration = this.player.getDuration();
                // Whether the ready state counts as PLAYING or PAUSED depends on whether the
                // player is actually running at that moment.
                if(this.player.isPlaying()){
                    this.playbackState = PlaybackState.PLAYING;
                    broadcastAction(getApplicationContext(), "PLAYING");
                    // Returning here keeps PLAYING from being overwritten by newState, which is
                    // still UNKNOWN.
                    return;
                }else{
                    broadcastAction(getApplicationContext(), "PAUSE");
                    newState = PlaybackState.PAUSED;
                }
                break;
            case 5: // ended
                broadcastAction(getApplicationContext(), "ENDED");
                this.playbackState = PlaybackState.ENDED;
                onTrackEnded();
                // Returning here keeps whatever onTrackEnded set, for example after the next track
                // is opened, from being replaced by newState, which is still UNKNOWN in this case.
                return;
        }
        this.playbackState = newState;
    }

    /**
     * Duplicates are found with Track.equals. A duplicate returns false and triggers no broadcast
     * and no save.
     */
    public boolean addToQueue(Track track){
        if(queue == null){
            queue = new ArrayList<>();
        }
        if(queue.contains(track)){
            return false;
        }else{
            queue.add(track);
            broadcastAction(getApplicationContext(), "QUEUE_MODIFIED");
            saveQueue();
            return true;
        }
    }

    /**
     * Each id is followed by a comma, so ids 12 and 34 are stored as "12,34,". A null or empty
     * queue stores "", which restoreQueue ignores. apply() writes asynchronously.
     */
    public void saveQueue(){
        String queueStr = "";
        if(queue != null && queue.size() > 0){
            for (Track track : queue){
                queueStr += track.getId() + ",";
            }
        }
        SharedPreferences pref = getSharedPreferences("RALLELOR_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("audio_service_queue", queueStr);
        editor.apply();
    }

    /**
     * index must lie within the queue, because queue.get throws otherwise. The cursor is set even
     * when the queue is empty, and the queue is not saved here.
     */
    public void playQueueIndex(int index){
        cursorPosition = index;
        if(queue != null && queue.size() > 0) {
            currentTrack = queue.get(cursorPosition);
            openTrack(currentTrack);
            Notification notification = buildNotification("PAUSE");
            startForeground(111, notification);
        }
    }

    /**
     * Copies the caller's tracks into the service's own list, so later changes to the argument do
     * not touch the queue. An empty argument leaves the queue cleared but does not save, so the
     * stored queue stays as it was.
     */
    public void playQueue(ArrayList<Track> queue){
        if(this.queue != null){
            this.queue.clear();
        }else{
            this.queue = new ArrayList<>();
        }
        this.queue.addAll(queue);
        cursorPosition = 0;
        if(this.queue.size() > 0){
            currentTrack = this.queue.get(cursorPosition);
            openTrack(currentTrack);
            Notification notification = buildNotification("PAUSE");
            startForeground(111, notification);
            saveQueue();
        }
    }

    /**
     * An empty or null queue is replaced and the cursor reset. Otherwise the LinkedHashSet keeps
     * the existing order and appends only tracks not already present: [A,B] merged with [B,C]
     * becomes [A,B,C]. Nothing is opened or broadcast.
     */
    public void setQueue(ArrayList<Track> queue) {
        if(this.queue == null || this.queue.size() <= 0){
            this.queue = new ArrayList<>();
            this.queue.addAll(queue);
            this.cursorPosition = 0;
        }else{
            Set<Track> itemSet = new LinkedHashSet<>(this.queue);
            for(Track item : queue){
                itemSet.add(item);
            }
            this.queue.clear();
            this.queue.addAll(itemSet);
        }
        saveQueue();
    }

    /**
     * Use this method to load the list of tracks to queue, and play the track at given index
     * @param queue
     * @param trackIndex
     */
    public void setQueueAt(ArrayList<Track> queue, int trackIndex) {

        if(this.queue != null){
            this.queue.clear();
        }else{
            this.queue = new ArrayList<>();
        }
        this.queue.addAll(queue);
        // An out-of-range index falls back to 0; for example, trackIndex 5 with three tracks
        // starts at the first track.
        if(trackIndex > -1 && trackIndex < this.queue.size()){
            this.cursorPosition = trackIndex;
        }else{
            this.cursorPosition = 0;
        }
        if(this.queue != null && this.queue.size() > 0) {
            this.currentTrack = this.queue.get(this.cursorPosition);
            openTrack(this.currentTrack);
            Notification notificationPause = buildNotification("PAUSE");
            startForeground(111, notificationPause);
            saveQueue();
        }
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    /**
     * Start playback for given track. Adds the track to queue.
     * If already in the queue, sets the cursor position for track.
     * @param track
     * @return
     */
    public boolean playTrack(Track track) {

        // With queue [A,B], playing B moves the cursor to 1 and returns false, while playing C
        // appends it at index 2 and returns true.
        boolean isAdded = false;

        if(this.queue != null && this.queue.size() > 0){
            if(this.queue.contains(track)){
                this.cursorPosition = this.queue.indexOf(track);
            } else {
                this.cursorPosition = this.queue.size();
                this.queue.add(track);
                isAdded = true;
            }
        }else{
            this.queue = new ArrayList<>();
            this.queue.add(track);
            this.cursorPosition = 0;
            isAdded = true;
        }

        if(this.queue.size() > 0) {
            this.currentTrack = this.queue.get(this.cursorPosition);
            openTrack(this.currentTrack);
            Notification notificationPause = buildNotification("PAUSE");
            startForeground(111, notificationPause);
            saveQueue();
        }

        return isAdded;
    }

    public void play() {

        // Focus is requested only when it is not already held, for STREAM_MUSIC with
        // AUDIOFOCUS_GAIN. A transient loss keeps the flag set, so resuming afterwards needs no
        // new request.
        if(!hasAudioFocus) {
            int result = this.audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                hasAudioFocus = true;
            }else{
                Log.w(tag, "Could not get Audio focus...");
            }
        }

        if(hasAudioFocus) {
            // start resumes the prepared track. If it fails, the current track is reopened with
            // the cursor clamped to 0, and onPrepared then calls play() again to start it.
            if(this.player.start(this.playbackState)){

                this.playbackState = PlaybackState.PLAYING;

                notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(111, buildNotification("PAUSE"));

            } else if(queue != null && queue.size() > 0){

                // Guards against a cursor left outside the queue, for example by onStartCommand's
                // "CURSOR_POSITION" extra.
                if(cursorPosition < 0 || cursorPosition >= queue.size()){
                    cursorPosition = 0;
                }

                currentTrack = queue.get(cursorPosition);
                openTrack(currentTrack);
                Notification notificationPause = buildNotification("PAUSE");
                startForeground(111, notificationPause);
            }

        }else{
            Log.w(tag, "App doesn't have Audio focus. Unable to play audio playback...");
        }

    }

    /***
     * Removes an item from the queue.
     * Player state is handled as below
     * Track is removed and is not currently playing: remove item and do nothing
     * Track is removed and is currently playing: stop playback and start playing next item at same index
     * Track is removed and is currently playing and the track is the last one to play from Playlist: stop play
     * @param index
     */
    public void removeFromQueue(int index){

        // A negative index makes queue.remove throw. An index at or beyond the size removes
        // nothing but still broadcasts and saves. For example, with [A,B,C] and the cursor at 1:
        // removing 0 moves the cursor to 0, still on B; removing 1 opens C at index 1. With the
        // cursor at 2, removing 2 leaves nothing at that index, so playback stops and the cursor
        // returns to 0.
        if(queue == null || queue.isEmpty()) {
            Log.w(tag, "Queue is null or empty. can't remove audio track.");
            return;
        }

        if(index < queue.size()){
            queue.remove(index);
            if(index < cursorPosition){
                // removing the previous track
                // just decrement the cursor pos
                cursorPosition--;
            }else if(index == cursorPosition){
                // removing the current track
                // play next item at this index
                player.reset();
                if(cursorPosition <= queue.size() - 1){
                    currentTrack = queue.get(cursorPosition);
                    openTrack(currentTrack);
                }else{
                    //Nothing to play. Stop service.
                    stopPlayback();
                    cursorPosition = 0;
                }
            }
        }

        broadcastAction(getApplicationContext(), "QUEUE_MODIFIED");
        saveQueue();
    }

    /**
     * Only PLAYING leads to a pause; the notification then shows a play button. Every other state
     * except PAUSED is logged and ignored.
     */
    public void pause() {

        switch (this.playbackState){
            case PLAYING:
                this.player.pause();
                this.playbackState = PlaybackState.PAUSED;

                notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(111, buildNotification(null));
                break;
            case PAUSED:
                // do-nothing
                break;
            default:
                Log.w(tag, "...Wrong player state to call Pause operation. Current player state is "+ this.playbackState);
                break;
        }

    }

    /**
     * The pre-increment moves the cursor before the track is read. The notification is updated in
     * place, and startForeground is not called again.
     */
    public void playNext() {

        if(queue != null && cursorPosition < queue.size() - 1) {

            Track track = queue.get(++cursorPosition);
            openTrack(track);

            // currentTrack must be set before buildNotification, which reads its title and artist.
            currentTrack = queue.get(cursorPosition);

            notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(111, buildNotification("PAUSE"));
        }
    }

    /**
     * At cursor 0 nothing happens; otherwise this mirrors playNext in the other direction.
     */
    public void playPrevious(){
        if(queue != null && cursorPosition > 0) {

            Track track = queue.get(--cursorPosition);
            openTrack(track);

            currentTrack = queue.get(cursorPosition);

            notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(111, buildNotification("PAUSE"));
        }
    }

    public long getDuration(){
        return this.duration;
    }

    public AudioService.PlaybackState getPlaybackState() {
        return this.playbackState;
    }

    public int getBufferPercent() {
        return this.bufferPercent;
    }

    /**
     * Unlike duration, the position is read from the player on every call.
     */
    public long getPosition() {
        return this.player.getCurrentPosition();
    }

    public Track getCurrentTrack(){
        return this.currentTrack;
    }

    public int getCursorPosition() {
        return cursorPosition;
    }

    /**
     * Returns the live list, so a caller that changes it bypasses the broadcast and saveQueue.
     */
    public ArrayList<Track> getQueue(){
        return queue;
    }

    /**
     * If queue is null, do nothing
     * If track is playing, stop it.
     * Set the cursor pos to 0
     */
    public void clearQueue(){
        // Clears the list and broadcasts first, so receivers already see an empty queue when the
        // player is reset and stopPlayback runs.
        if(queue != null && !queue.isEmpty()){

            queue.clear();

            broadcastAction(getApplicationContext(), "QUEUE_MODIFIED");
            cursorPosition = 0;

            if(player != null){
                player.reset();
            }

            stopPlayback();

            saveQueue();

        }else{
            Log.w(tag, "Queue is null or empty. No need to do anything.");
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // do-nothing
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                pause();
                hasAudioFocus = false;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                pause();
                break;
        }

    }

    /***
     *
     * Override Methods of Service below
     *
     *****************************************************************************************/

    @Override
    public IBinder onBind(Intent intent){
        // Every bind returns the same LocalBinder.
        return binder;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        setBufferPercent(percent);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        broadcastAction(getApplicationContext(), "ENDED");
        playbackState = PlaybackState.ENDED;
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(111, buildNotification(null));
        // With repeat on, play() runs again on the same track. Otherwise the queue advances.
        if(repeat){
            play();
        }else{
            playNext();
        }
    }

    @Override
    public void onCreate(){
        super.onCreate();

        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        playbackState = PlaybackState.UNKNOWN;

        mediaSession = new MediaSessionCompat(this, "RallelorMediaSession");
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {

                KeyEvent mediaKeyEvent = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                int mediaKeyCode = mediaKeyEvent.getKeyCode();
                int keyAction = mediaKeyEvent.getAction();
                if (mediaKeyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
                    if (keyAction == KeyEvent.ACTION_DOWN) {
                        if (getPlaybackState() == AudioService.PlaybackState.PLAYING) {
                            pause();
                        } else if(getPlaybackState() == AudioService.PlaybackState.PAUSED){
                            play();
                        }
                    }
                }

                return true;
            }
        });
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);
        mediaSession.setActive(true);

        initPlayer();
        restoreQueue();

    }

    @Override
    public void onDestroy(){
        Log.i(tag, "onDestroy()...");
        this.player.release();
        this.playbackState = PlaybackState.RELEASED;
        this.audioManager.abandonAudioFocus(this);
        if(mediaSession != null){
            mediaSession.release();
        }
        saveQueue();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        playbackState = PlaybackState.ERROR;
        Log.e(tag, "onError(): Mediaplayer Error...("+what+","+extra+")");
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(111, buildNotification(null));
        broadcastAction(getApplicationContext(), "ERROR");
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        broadcastAction(getApplicationContext(), "PREPARING");
        playbackState = PlaybackState.PREPARING;
        play();
        this.duration = this.player.getDuration();
    }

    /***
     * Use an intent with this method.
     * intent requires following actions:
     * START_AUDIO_SERVICE start audio
     * STOP stop service
     * PAUSE pause on-going playback
     * PLAY play current item in queue
     * NEXT play the next item
     * PREVIOUS play the prev item
     * @param intent
     * @param flags
     * @param startId
     * @return -
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // An intent can be null when the system restarts the service; in that case no command
        // runs.
        if(intent == null){
            return START_REDELIVER_INTENT;
        }

        // The action string is first mapped to a number and then dispatched. An unknown action
        // stays at -1 and falls to default.
        int commandId = -1;

        switch (intent.getAction()){
            case "START_AUDIO_SERVICE":
                commandId = 0;
                break;
            case "STOP":
                commandId = 5;
                break;
            case "PAUSE":
                commandId = 3;
                break;
            case "PLAY":
                commandId = 4;
                break;
            case "NEXT":
                commandId = 2;
                break;
            case "PREVIOUS":
                commandId = 1;
                break;
        }

        switch (commandId) {
            case 0:
                // Replaces the queue reference with the intent's list rather than copying it. The
                // cursor comes from the extra, defaulting to 0, and the queue is not saved here.
                this.queue = intent.getParcelableArrayListExtra("PARCEL_TRACK_LIST");
                cursorPosition = intent.getIntExtra("CURSOR_POSITION", 0);
                if(this.queue != null && this.queue.size() > 0) {
                    currentTrack = queue.get(cursorPosition);
                    openTrack(currentTrack);
                    Notification notification = buildNotification("PAUSE");
                    startForeground(111, notification);
                }
                break;
            case 1:
                // The broadcast goes out even when playPrevious finds no earlier track.
                playPrevious();
                broadcastAction(getApplicationContext(), "PREVIOUS");
                break;
            case 2:
                playNext();
                broadcastAction(getApplicationContext(), "NEXT");
                break;
            case 3:
                pause();
                broadcastAction(getApplicationContext(), "PAUSE");
                break;
            case 4:
                play();
                broadcastAction(getApplicationContext(), "PLAY");
                break;
            case 5:
                stopPlayback();
                broadcastAction(getApplicationContext(), "STOP");
                break;
            default:
                break;
        }

        // START_NOT_STICKY means the system will not recreate the service on its own after killing
        // it.
        return START_NOT_STICKY;

    }

}
