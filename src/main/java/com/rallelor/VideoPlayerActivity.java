/*
 * Plays one track's video on a SurfaceView from a URL built from AppConfig's videoKey and the
 * track id, and stores how far the viewer got in the track database. Lifecycle callbacks call
 * loadMedia, which picks the URL and content type, and preparePlayer, which builds a Player around
 * a source factory and starts it from the track's saved position. Player callbacks come back
 * through onPlayerStateChanged, onPlayerError and onVideoSizeChanged to update the loading dialog,
 * the buttons and the surface size. A bound AudioService is paused when it connects and resumed in
 * stopAndFinish and onDestroy, while audio focus is taken in onStart and given up in onDestroy.
 * Popup menus let the viewer pick video or audio tracks and choose whether playback continues when
 * the activity leaves the foreground.
 */
package com.rallelor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.a.a.a.a.b;
import com.a.a.a.d.f;
import com.a.a.a.uri.k;
import com.a.a.a.uri.x;
import com.a.a.a.h_2;
import com.a.a.a.p;
import com.a.a.a.q;
import com.a.a.a.s;
import com.rallelor.app.AppConfig;
import com.rallelor.audioplayer.AudioService;
import com.rallelor.database.Database;
import com.rallelor.model.Track;
import com.rallelor.player.DashSource;
import com.rallelor.player.EventListener;
import com.rallelor.player.Player;
import com.rallelor.player.ProgressiveSource;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Locale;

import raagani.com.R;

/**
 * The activity is its own listener for audio focus, surface, clicks, the b.b_2 callback and player
 * events, so all of these run on this instance and share its fields.
 */
public class VideoPlayerActivity extends Activity
    implements AudioManager.OnAudioFocusChangeListener, SurfaceHolder.Callback, View.OnClickListener,
        b.b_2, Player.Listener {
    /**
     * One CookieManager is shared by every instance of the activity, and onCreate installs it as
     * the process-wide default CookieHandler.
     */
    private static final CookieManager cookieManager;
    private b audioCapabilitiesReceiver;
    private boolean fullscreen = false;
    /**
     * True while the player still needs start(). It is set for a new player and after an error,
     * cleared once preparePlayer starts the player, and also decides whether the retry button is
     * visible.
     */
    private boolean pendingPrepare;
    /**
     * Taken from the player when state 4 is reached, and 0 until then.
     */
    private long duration = 0;
    /**
     * Written by releasePlayer and copied into the track by onSourceChanged, so a rebuilt player
     * resumes where the old one stopped.
     */
    private long playbackPosition;

    /**
     * Width over height of the video, set by setVideoAspect and reused by onConfigurationChanged
     * to refit the surface after a rotation.
     */
    private float aspectRatio = 0;
    /**
     * adaptiveFailed makes loadMedia fall back to the mp4 URL, and adaptiveEnabled marks that the
     * adaptive URL is in use, so a generic error triggers that fallback only once.
     */
    private boolean adaptiveFailed = false;
    private boolean adaptiveEnabled = false;

    private Player player;
    private EventListener eventListener;

    private Track track;

    private boolean hasAudioFocus = false;
    private SurfaceView surfaceView;
    private View controlsLayout;
    private VideoController playbackControls;
    private AudioManager audioManager;
    private ImageView closeButton;
    private ImageView videoControlsButton;
    private ImageView audioControlsButton;
    private ImageView retryButton;
    private ProgressDialog loadingDialog;

    // AudioService variables
    private AudioService audioService;
    /**
     * Set when the bind is requested and again on connect, and cleared on disconnect and after
     * unbinding, so onDestroy unbinds at most once.
     */
    private boolean serviceBound = false;
    private boolean resumeAudioLater = false; // Did we pause the audio service for this video?

    /**
     * When true, leaving the foreground keeps the player playing instead of releasing it. It is
     * toggled from the first entry of the audio popup.
     */
    private boolean backgroundAudio;

    private Uri mediaUri;
    /**
     * Comes from inferContentType, and createMediaSource accepts only 3 and 0.
     */
    private int mediaType;

    static {
        cookieManager = new CookieManager();
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that sent
        // them.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private static int inferContentType(Uri uri, String type) {
        // A non-empty type reaches x.g with a leading dot. loadMedia passes an empty type, so the
        // URI's last path segment is used instead, such as "dash.mpd" or "mp4.mp4".
        return x.g(!TextUtils.isEmpty(type) ? ("." + type) : uri.getLastPathSegment());
    }

    private String buildTrackLabel(s format) {
        // A format with g set is labelled with the auto string alone. Otherwise the label is the
        // track name plus details in parentheses, and which details appear depends on whether k.b
        // or k.a accepts format.b_3.
        if (format.g) {
            return getResources().getString(R.string.auto);
        } else {
            String trackName;
            if (k.b(format.b_3)) {
                // Example: a = "1", 1280x720 and c = 128000 give the track string followed by " 1
                // (1280x720, 128kb)".
                trackName = getTrackName(format) + " (" + joinNonEmpty(getResolution(format), getBitrateLabel(format)) + ")";
            } else if (k.a(format.b_3)) {
                // Language and channel info are joined first, so an "en" track with 2 channels at
                // 44100 Hz and no bitrate ends in "(en, 2", the ch string, ", 44100Hz)".
                trackName = getTrackName(format) + " (" + joinNonEmpty(joinNonEmpty(getLanguage(format), getAudioInfo(format)), getBitrateLabel(format)) + ")";
            } else {
                trackName = getTrackName(format) + " (" + joinNonEmpty(getLanguage(format), getBitrateLabel(format)) + ")";
            }
            if (trackName.length() == 0) {
                trackName = getResources().getString(R.string.unknown);
            }
            return trackName;
        }
    }

    private static String joinNonEmpty(String left, String right) {
        // Empty parts are dropped: ("", "128kb") gives "128kb", ("en", "") gives "en", and ("en",
        // "128kb") gives "en, 128kb".
        return left.length() == 0 ? right : (right.length() == 0 ? left : left + ", " + right);
    }

    private static String getResolution(s format) {
        // A -1 in either h or i leaves the resolution out, while h = 1280 and i = 720 give
        // "1280x720".
        return format.h != -1 && format.i != -1 ? format.h + "x" + format.i : "";
    }

    private static String getLanguage(s format) {
        // "und" is treated like a missing language, so it never shows in a label.
        return !TextUtils.isEmpty(format.u) && !"und".equals(format.u)
                ? format.u : "";
    }

    private String getTrackName(s format) {
        // A null a gives an empty name, so the label starts with the space before the parenthesis.
        return format.a == null ? "" : getResources().getString(R.string.track) + " " + format.a;
    }

    private String getAudioInfo(s format) {
        // Both p and q must differ from -1. For example, p = 2 and q = 48000 give "2", the ch
        // string, then ", 48000Hz".
        return format.p != -1 && format.q != -1 ? format.p + getResources().getString(R.string.ch) + ", " + format.q + "Hz" : "";
    }

    private static String getBitrateLabel(s format) {
        // c is divided by 1000 and formatted with no decimals in the US locale, so 128000 gives
        // "128kb" and 95500 rounds to "96kb".
        return format.c == -1 ? "" : String.format(Locale.US, "%.0fkb", format.c / 1000f);
    }

    /****
     * Custom media controls
     ***/

    private void releasePlayer (){
        // The position is read before release so onSourceChanged can copy it into the track. The
        // event listener is detached and dropped with the player, and a call with no player does
        // nothing.
        if(this.player != null){
            playbackPosition = player.getPosition();
            player.release();
            player = null;
            eventListener.detach();
            eventListener = null;
        }
    }

    // Rebuilds the player, keeping its play-when-ready state
    private void onSourceChanged(com.a.a.a.a.a audioCapabilities) {
        // Reached through a(...). With no player yet, there is nothing to rebuild.
        Player player = this.player;
        if (player == null) {
            return;
        }

        // Both flags are read before releasePlayer sets player to null. resetPosition is passed on
        // to prepare on the new player.
        boolean playWhenReady = player.getPlayWhenReady();
        boolean resetPosition = player.shouldResetPosition();

        // releasePlayer stores the position, and the new player starts from it.
        releasePlayer();
        track.setLastPosition(playbackPosition);
        preparePlayer(resetPosition);
        // this.player is the instance preparePlayer just built, not the local copy taken above.
        this.player.setPlayWhenReady(playWhenReady);
    }

    private boolean hasTracks(int trackType) {
        Player player = this.player;
        // A null player counts as having no tracks, which hides the matching control button.
        return player != null && player.getTrackCount(trackType) > 0;
    }

    private boolean onTrackSelected(MenuItem item, int trackType) {
        Player player = this.player;
        if (player == null) {
            return false;
        }

        // Only group 1 holds track entries. Ids start at 2 for track 0, so subtracting 2 gives the
        // track index, and the off entry (id 1) gives -1.
        if (item.getGroupId() == 1) {
            player.selectTrack(trackType, item.getItemId() - 2);
            return true;
        } else {
            return false;
        }
    }

    private void showProgress(String message) {
        // One dialog is created lazily and reused. It cannot be cancelled by the viewer, so only
        // hideProgress removes it.
        if(loadingDialog == null){
            loadingDialog = new ProgressDialog(this, R.style.ProgressTheme);
            loadingDialog.setCancelable(false);
        }
        message = message + "...";
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    private void hideProgress() {
        // Does nothing if no dialog exists yet or it is already dismissed.
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    private void updateControls() {
        // Track type 0 drives the video button and type 1 the audio button, matching the types the
        // two popups pass to populateTrackMenu.
        retryButton.setVisibility(pendingPrepare ? View.VISIBLE: View.INVISIBLE);
        videoControlsButton.setVisibility(hasTracks(0) ? View.VISIBLE : View.INVISIBLE);
        audioControlsButton.setVisibility(hasTracks(1) ? View.VISIBLE : View.INVISIBLE);
        closeButton.setVisibility(View.VISIBLE);
    }

    private void toggleControls() {
        // Hiding also hides the overlay layout with the close and track buttons, and showing goes
        // through showControls so both appear together.
        if(playbackControls.isShowing()){
            playbackControls.hide();
            controlsLayout.setVisibility(View.INVISIBLE);
        }else{
            showControls();
        }
    }

    private void showControls() {
        // The controller and the overlay layout are shown together here, just as toggleControls
        // and onConfigurationChanged hide them together.
        playbackControls.show(0);
        controlsLayout.setVisibility(View.VISIBLE);
    }

    private void setVideoAspect(int width, int height){
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);

        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // Example: a 1920x1080 video has a ratio of 1.778. On a 1080x2340 screen (ratio 0.46) the
        // video is wider, so the surface becomes 1080 wide and 607 high.
        aspectRatio = (float)width / height;

        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        // A video wider than the screen fills the width and scales the height; otherwise it fills
        // the height and scales the width.
        if(aspectRatio >  ((float)screenWidth / screenHeight)){
            params.width = screenWidth;
            params.height = (int)(screenWidth / aspectRatio);
        }else{
            params.width = (int)(screenHeight * aspectRatio);
            params.height = screenHeight;
        }
        surfaceView.setLayoutParams(params);
    }

    public boolean isFullscreen(){
        // Holds the last fit computed in onConfigurationChanged, or the last toggleFullscreen
        // call.
        return fullscreen;
    }

    public void toggleFullscreen () {
        // Only the requested orientation changes here. The rotation then reaches
        // onConfigurationChanged, which resizes the surface and sets fullscreen again from the new
        // fit.
        if (fullscreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            fullscreen = false;
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            fullscreen = true;
        }
    }

    private void savePosition(){
        // Does nothing once the player is released. Until state 4 has set duration, duration is
        // still 0, so any position stores 0.
        if(player != null) {
            // duration is recorded when state 4 is entered. Reaching or passing it stores 0,
            // so the track opens from the start next time. Otherwise the current position is kept
            // for resuming.
            if (player.getPosition() >= duration) {
                track.setLastPosition(0);
            } else {
                track.setLastPosition(player.getPosition());
            }
            // The track row is updated through the database's track provider on every pause as
            // well as on close.
            Database.getInstance(getApplicationContext()).getTrackProvider().updateLastPosition(track);
        }
    }

    private void handleBackground(){
        // Without background audio the player is released, and onResume rebuilds it because player
        // is then null. With background audio the player is told to keep playing.
        if(!backgroundAudio)
            releasePlayer();
        else if(player!= null)
            player.setPlayWhenReady(true);
    }

    private void stopAndFinish(){
        // The position must be saved before releasePlayer drops the player, and the paused audio
        // service resumes before the activity finishes.
        hideProgress();
        savePosition();
        releasePlayer();
        resumeAudioForVideo();
        finish();
    }

    /****
     * Called when an error occurs. This can be either due to a loading failure from source or device decoding issue
     */

    private void onPlaybackError(Exception e){
        String errorString;
        // An f maps to one of three strings: one when x.a is below JELLY_BEAN_MR2, one when its a
        // equals 1, and a general one otherwise.
        if (e instanceof f) {
            f drmError = (f) e;

            if (x.a < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                errorString = getString(R.string.error_drm_not_supported);
            } else if (drmError.a == 1) {
                errorString = getString(R.string.error_drm_unsupported_scheme);
            } else {
                errorString = getString(R.string.error_drm_unknown);
            }
        } else if (e instanceof h_2
                && e.getCause() instanceof p.a) {
            // A null c picks the querying message for a q.b cause, the secure-decoder message
            // naming a when b is set, or else the no-decoder message naming a. A non-null c is
            // named in the instantiating message.
            p.a decoderInitializationError = (p.a) e.getCause();
            if (decoderInitializationError.c == null) {
                if (decoderInitializationError.getCause() instanceof q.b) {
                    errorString = getString(R.string.error_querying_decoders);
                } else if (decoderInitializationError.b) {
                    errorString = getString(R.string.error_no_secure_decoder, decoderInitializationError.a);
                } else {
                    errorString = getString(R.string.error_no_decoder, decoderInitializationError.a);
                }
            } else {
                errorString = getString(R.string.error_instantiating_decoder, decoderInitializationError.c);
            }
        } else if(adaptiveEnabled){
            Toast.makeText(getApplicationContext(), "Unable to play adaptive video. Loading normal...", Toast.LENGTH_LONG).show();
            adaptiveFailed = true;
            adaptiveEnabled = false;
            releasePlayer();
            loadMedia();
            errorString = null;
        }else{
            errorString = "Unable to load video. Please try again or inform the application admin.";
        }

        if (errorString != null) {
            Toast.makeText(getApplicationContext(), errorString, Toast.LENGTH_LONG).show();
        }
        // Runs on every path, the fallback included, so the retry button shows and the controls
        // open.
        pendingPrepare = true;
        updateControls();
        showControls();
    }

    private void onPlayerStateChange(boolean playWhenReady, int playbackState){
        // State 5 opens the controls first, and the switch below then finishes the activity.
        if(playbackState == 5){
            showControls();
        }
        switch (playbackState) {
            // States 1 and 4 close the loading dialog that preparePlayer opened.
            case 1:
                hideProgress();
                break;
            case 4:
                hideProgress();
                // The duration is the reference that savePosition compares against.
                duration = player.getDuration();
                break;
            case 5:
                stopAndFinish();
                break;
            default:
                break;
        }
        // Runs after every state change, so button visibility follows the track counts and
        // pendingPrepare.
        updateControls();
    }

    /**
     *
     * This creates / Prepares a new Player and Media source from mediaUri attribute
     */

    private Player.SourceFactory createMediaSource() {
        // x.a builds the user agent from this context and the app name, and both source types
        // receive it.
        String userAgent = x.a(this, getString(R.string.app_name));
        Player.SourceFactory sourceFactory;

        // Case 3 builds a DashSource from the Uri and case 0 a ProgressiveSource from its string
        // form. Any other type throws, so loadMedia has to yield one of these two.
        switch (mediaType) {
            case 3:
                sourceFactory = new DashSource (this, userAgent, mediaUri);
                break;
            case 0:
                sourceFactory = new ProgressiveSource(this, userAgent, mediaUri.toString(), null);
                break;
            default: {
                throw new IllegalStateException("Unsupported type: " + mediaType);
            }
        }
        return sourceFactory;
    }

    private void preparePlayer(boolean playbackControlsState) {
        // A player is created only when none exists. It registers this activity and the event
        // listener for all three listener kinds, starts at the track's saved position, and hands
        // its media player to the controller.
        if (player == null) {
            player = new Player(createMediaSource());
            player.addListener(this);
            playbackPosition = track.getLastPosition();
            player.setStartPosition(playbackPosition);
            pendingPrepare = true;
            playbackControls.setMediaPlayer(player.getMediaPlayer());
            playbackControls.setEnabled(true);
            eventListener = new EventListener();
            eventListener.attach();
            player.addListener((Player.Listener) eventListener);
            player.addListener((Player.StateListener) eventListener);
            player.addListener((Player.ErrorListener) eventListener);
        }

        // start() runs once for each new player, and again when onPlaybackError has set
        // pendingPrepare and the retry button calls back in.
        if (pendingPrepare) {
            player.start();
            pendingPrepare = false;
            updateControls();
        }
        // The surface and prepare run on every call, so retries and rebuilds reattach the holder's
        // current surface. The dialog shown here closes on state 1 or 4 or in stopAndFinish.
        player.setSurface(surfaceView.getHolder().getSurface());
        player.prepare(playbackControlsState);
        showProgress(getResources().getString(R.string.loading));
    }

    private void loadMedia(){
        String mediaURL = "";
        // The mp4 URL is used when the track has no adaptive content or an adaptive attempt
        // already failed. Otherwise adaptiveEnabled is set and streamFormat picks the file name.
        if(track.getAdaptiveContent() == 0 || adaptiveFailed){
            mediaURL = (AppConfig.getInstance().videoKey +"/" +track.getId() +"/mp4.mp4");
        }else {
            adaptiveEnabled = true;
            // A streamFormat other than "HLS" or "DASH" leaves mediaURL empty.
            switch (AppConfig.getInstance().streamFormat) {
                case "HLS":
                    // Create a url for HLS type streaming
                    mediaURL = (AppConfig.getInstance().videoKey +"/" +track.getId() +"/hls.mpd");
                    break;
                case "DASH":
                    // Create a url for DASH type streaming
                    mediaURL = (AppConfig.getInstance().videoKey +"/" +track.getId()+"/dash.mpd");
                    break;
            }
        }

        // Example: videoKey K and track id 42 give "K/42/mp4.mp4", and its last segment decides
        // the content type.
        mediaUri = Uri.parse(mediaURL);
        mediaType = inferContentType(mediaUri, "");

        // An existing player is only paused, so a rebuild needs releasePlayer first, as
        // onPlaybackError and onNewIntent do.
        if(player == null){
            preparePlayer(true);
        }else{
            player.setPlayWhenReady(false);
        }
    }

    /****
     * Player Listener Events
     */

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {
        // Each size report refits the surface and stores the new ratio for later rotations.
        setVideoAspect(width, height);
    }

    /****
     * AudioFocus Listener Event
     */

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only a lasting loss acts: it pauses the player and clears hasAudioFocus so the next
        // onStart asks again. A gain or a transient loss leaves playback as it is.
        switch (focusChange){
            case AudioManager.AUDIOFOCUS_GAIN:
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time, so the video stops playing
                hasAudioFocus = false;
                if (player != null) {
                    player.setPlayWhenReady(false);
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but its ok to keep playing
                // at an attenuated level. We Do Nothing.
                break;
        }
    }

    /****
     *
     * Main Listener Event to handle surfaceView Changes
     */

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Do Nothing
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // A surface created while a player exists is attached at once, and preparePlayer attaches
        // it for a player built later.
        if (player != null) {
            player.setSurface(surfaceHolder.getSurface());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The player stops using the destroyed surface and gets a new one from surfaceCreated.
        if(player != null){
            player.clearSurface();
        }
    }

    @Override
    public void onClick(View view) {
        // Retry reuses the current player if there is one, and with pendingPrepare set by an
        // error, preparePlayer starts it again. Close saves the position and finishes through
        // stopAndFinish.
        if(view == retryButton){
            preparePlayer(true);
        }else if(view == closeButton){
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.stoppingVideo), Toast.LENGTH_LONG).show();
            stopAndFinish();
        }
    }

    @Override
    public void onPlayerError(Exception e) {
        onPlaybackError(e);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        onPlayerStateChange(playWhenReady,playbackState);
    }

    @Override
    public void a(com.a.a.a.a.a audioCapabilities) {
        onSourceChanged(audioCapabilities);
    }
    /****
     *
     * Custom Popup menu to show video and audio options and to toggle
     * audio after exiting app
     */

    private void populateTrackMenu(PopupMenu popupMenu, final PopupMenu.OnMenuItemClickListener clickListener, final int trackType){
        // Nothing is added without a player or when the type has no tracks, so the popup then
        // shows only what the caller put in it.
        Player player = this.player;
        if (player == null) {
            return;
        }
        final int trackCount = player.getTrackCount(trackType);
        if (trackCount == 0) {
            return;
        }

        // The caller's listener gets the first chance. Only when it is absent or returns false is
        // the item handled as a track choice.
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                return (clickListener != null && clickListener.onMenuItemClick(menuItem))
                        || onTrackSelected(menuItem, trackType);
            }
        });
        String offString = getResources().getString(R.string.off);
        // Track types 0, 1 and 2 each get their own "off" wording. Any other type keeps the generic
        // one.
        switch (trackType){
            case 0:
                offString = getResources().getString(R.string.offVideo);
                break;
            case 1:
                offString = getResources().getString(R.string.offAudio);
                break;
            case 2:
                offString = getResources().getString(R.string.offText);
                break;
        }
        Menu menu = popupMenu.getMenu();
        // In group 1 the off entry has id 1 and track i has id i+2, so two tracks give ids 1, 2
        // and 3.
        menu.add(1, 1, 0, offString);
        for (int i = 0; i < trackCount; i++) {
            menu.add(1, i + 2, 0, buildTrackLabel(player.getTrackFormat(trackType, i)));
        }

        // Group 1 becomes single-choice, and getSelectedTrack plus 2 finds the entry to check, so
        // a selected index of -1 checks the off entry.
        menu.setGroupCheckable(1, true, true);
        menu.findItem(player.getSelectedTrack(trackType) + 2).setChecked(true);
    }

    public void showVideoPopup(View view) {
        PopupMenu popup;

        popup = new PopupMenu(this, view);
        // Video tracks are type 0. No extra listener is passed, since only track entries are
        // added.
        populateTrackMenu(popup, null, 0);
        popup.show();
    }

    public void showAudioPopup (View view) {
        PopupMenu popup;

        popup = new PopupMenu(this, view);
        final Menu popupMenu = popup.getMenu();

        // The background entry uses group Menu.NONE and id 0, outside group 1, so onTrackSelected
        // never treats it as a track. populateTrackMenu adds the type 1 tracks after it.
        popupMenu.add(Menu.NONE, 0, 0, R.string.enable_background_audio);
        final MenuItem backgroundItem = popupMenu.findItem(0);
        backgroundItem.setCheckable(true);
        backgroundItem.setChecked(backgroundAudio);

        populateTrackMenu(popup, new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item == backgroundItem) {
                    // The check mark is set from backgroundAudio each time the popup opens, so
                    // flipping the field here carries over to the next opening.
                    backgroundAudio = !item.isChecked();
                    return true;
                }
                return false;
            }
        }, 1);

        popup.show();
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);

        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        // Uses the same fit as setVideoAspect with the stored ratio. Filling the height counts as
        // fullscreen and filling the width does not, and the controller and overlay are hidden
        // after each change.
        if(aspectRatio >  ((float)screenWidth / screenHeight)){
            params.width = screenWidth;
            params.height = (int)(screenWidth / aspectRatio);
            fullscreen = false;
        }else{
            params.width = (int)(screenHeight * aspectRatio);
            params.height = screenHeight;
            fullscreen = true;
        }
        surfaceView.setLayoutParams(params);
        if(playbackControls != null && playbackControls.isShowing()){
            playbackControls.hide();
        }
        controlsLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Setting Screen layout for video player
        setContentView(R.layout.activity_video_player);

        View rootView = findViewById(R.id.root);
        // Every touch is consumed: a press toggles the controls, and a release is reported as a
        // click on the root view.
        rootView.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            toggleControls();
                        }else if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                            view.performClick();
                        }
                        return true;
                    }
                }
        );
        rootView.setOnKeyListener(
                new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                        // Back, escape and menu are returned unhandled, so the activity's default
                        // handling applies. All other keys go to the controller.
                        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_MENU){
                            return false;
                        }else{
                            return playbackControls.dispatchKeyEvent(keyEvent);
                        }
                    }
                }
        );

        controlsLayout = findViewById(R.id.stream_controls_layout);

        //Getting Video Surface for hosting video
        surfaceView = findViewById(R.id.surface_view);
        // The activity receives the surface lifecycle callbacks that attach the surface to the
        // player or clear it.
        surfaceView.getHolder().addCallback(this);

        playbackControls = new VideoController(this);
        playbackControls.setAnchorView((ViewGroup) rootView);

        closeButton = findViewById(R.id.close_Video);
        closeButton.setOnClickListener(this);

        // Get playback control buttons
        videoControlsButton = findViewById(R.id.video_controls);
        audioControlsButton = findViewById(R.id.audio_controls);
        retryButton = findViewById(R.id.retry_button);
        retryButton.setOnClickListener(this);

        // The shared manager is installed only when another handler is in place, so repeated
        // creation keeps one default.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        // Once the connection arrives, any audio the service is playing is paused.
        bindAudioService();

        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        // Created with this activity as both context and listener. a() is called here, and
        // onDestroy calls b() on the same object.
        audioCapabilitiesReceiver = new b(this, this);
        audioCapabilitiesReceiver.a();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Getting intent data
        Intent intent = getIntent();
        if(intent != null){
            // A missing extra gives track id 0. With a null intent, track keeps its previous
            // value.
            long trackId = intent.getLongExtra("trackId", 0);
            track = new Track(getApplicationContext(), trackId);
        }else{
            Log.w("VideoPlayerActivity", "Intent object is null");
        }

        if(!this.hasAudioFocus){
            // Focus is requested only while it is not held. A refusal is logged and loading still
            // goes ahead.
            int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
                // We Got focus !
                hasAudioFocus = true;
            }else{
                Log.w("VideoPlayerActivity", "Could not get Audio focus...");
            }
        }
        // On API levels above M, media loads here and is released in onStop. Otherwise
        // onResume and onPause do it. Keep these four checks in step.
        if (x.a > Build.VERSION_CODES.M) {
            loadMedia();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On newer levels this loads only when the player is null, as after onNewIntent released
        // it while the activity was only paused.
        if (x.a <= Build.VERSION_CODES.M || player == null){
            loadMedia();
        }
    }

    @Override
    public void onPause() {
        // play your music from background
        savePosition();
        // savePosition runs first on every pause, while the player still exists. On the older
        // levels handleBackground may then release the player.
        playbackControls.hide();
        super.onPause();
        if (x.a <= Build.VERSION_CODES.M) {
            handleBackground();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (x.a > Build.VERSION_CODES.M) {
            handleBackground();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The position is reset and the new intent stored. Its track is loaded here, because an
        // activity in front only pauses and resumes, and onResume loads the media again.
        releasePlayer();
        playbackPosition = 0;
        setIntent(intent);
        track = new Track(getApplicationContext(), intent.getLongExtra("trackId", 0));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // release every component instantiated
        hideProgress();
        audioCapabilitiesReceiver.b();
        releasePlayer();
        // Leaving by the back key resumes the paused audio too, and the focus taken in onStart is
        // given up.
        resumeAudioForVideo();
        audioManager.abandonAudioFocus(this);
        // Unbinds only when a bind was recorded, and clears the flag so a second call does not
        // unbind again.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    private void bindAudioService() {
        Intent intent = new Intent(this, AudioService.class);
        // With flags 0 this bind does not create AudioService; serviceConnection is called once
        // the service exists.
        bindService(intent, serviceConnection, 0);
        serviceBound = true;
    }

    private void pauseAudioForVideo() {
        // Only a service that is playing is paused, and resumeAudioLater records that this
        // activity paused it.
        if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.PLAYING) {
            audioService.pause();
            resumeAudioLater = true;
        }
    }

    private void resumeAudioForVideo() {
        // Resumes only audio this activity paused that is still paused, then clears the mark, so
        // the second call from stopAndFinish followed by onDestroy does nothing.
        if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.PAUSED
                && resumeAudioLater) {
            audioService.play();
            resumeAudioLater = false;
        }
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // pauseAudioForVideo runs as soon as the service reference is available, so the
            // service's audio stops while the video screen is open.
            AudioService.LocalBinder binder = (AudioService.LocalBinder) service;
            serviceBound = true;
            audioService = binder.getService();

            // Pause audio when video starts
            pauseAudioForVideo();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing resumeAudioLater means a later reconnect starts with no pending resume.
            serviceBound = false;
            resumeAudioLater = false;
        }
    };

}
