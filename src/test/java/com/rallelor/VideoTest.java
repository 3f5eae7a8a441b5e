/*
 * Robolectric tests of VideoPlayerActivity. They cover the controls and popup items for a plain
 * MP4 track and for an adaptive track with a manifest, switching representations, rebuilding on an
 * HDMI audio plug and falling back when there is no manifest. They also cover saving and resuming
 * the position, pausing the app's AudioService while a video plays, and the touch, fullscreen and
 * background-audio controls. Time moves by idling the main looper for a duration, which advances
 * SystemClock.uptimeMillis, so a playing position grows by about that amount. The activity's
 * player and playbackControls fields are read by reflection, so renaming them breaks these tests.
 */
package com.rallelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

import com.rallelor.audioplayer.AudioService.PlaybackState;
import com.rallelor.device.Device;
import com.rallelor.model.Track;
import com.rallelor.player.Player;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import raagani.com.R;

/** J11: the video player. */
public class VideoTest extends AppTest {

    /**
     * Starts the home screen, then builds the player for trackId and runs its create, start and
     * resume, and waits until the latest dialog, the loading one, is hidden. A dialog must have
     * been shown by then, since getLatestDialog otherwise gives null and the condition throws.
     */
    private ActivityController<VideoPlayerActivity> open(long trackId) {
        launchHome();
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(app, VideoPlayerActivity.class).putExtra("trackId", trackId)).setup();
        Device.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        return controller;
    }

    /**
     * Opens the video or the audio popup anchored on its controls and lists the most recent
     * popup's items in order, with each checked one prefixed by "* ", for example "* Track v240
     * (426x240, 400kb)".
     */
    private static List<String> popup(VideoPlayerActivity activity, boolean video) {
        if (video) {
            activity.showVideoPopup(activity.findViewById(R.id.video_controls));
        } else {
            activity.showAudioPopup(activity.findViewById(R.id.audio_controls));
        }
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            items.add((menu.getItem(i).isChecked() ? "* " : "") + menu.getItem(i).getTitle());
        }
        return items;
    }

    /**
     * Calls the click listener of the most recent popup directly, so no view is clicked; only the
     * first item whose title matches exactly is used, and no match fails with an AssertionError.
     */
    private static void pick(String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (item.getTitle().toString().equals(title)) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                return;
            }
        }
        throw new AssertionError("no item " + title);
    }

    /**
     * Builds a new Track for the id on each call and returns its last position in ms, which the
     * tests below expect the player to have saved on pause and close.
     */
    private long lastPosition(long trackId) {
        return new Track(app, trackId).getLastPosition();
    }

    @Test
    public void plainTrackLoadsTheMp4AndHidesTrackButtons() {
        // Track 302 is a plain one: the latest dialog is the loading ProgressDialog, and the
        // video, audio and retry controls all stay invisible.
        VideoPlayerActivity activity = open(302).get();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.video_controls).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.audio_controls).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.retry_button).getVisibility());
    }

    @Test
    public void adaptiveTrackOffersTheManifestsRepresentationsAndSwitchesWhilePlaying() {
        // Track 301 has a manifest, so the video controls show; the menu lists "Video off" and
        // three representations, with v240 checked at first.
        VideoPlayerActivity activity = open(301).get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_controls).getVisibility());
        assertEquals(List.of("Video off", "* Track v240 (426x240, 400kb)", "Track v480 (854x480, 1200kb)",
                "Track v720 (1280x720, 2500kb)"), popup(activity, true));
        // Ten seconds of looper time put the position at 10000 ms or more, so the switch below has
        // a position to keep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Player player = ReflectionHelpers.getField(activity, "player");
        long before = player.getPosition();
        pick("Track v720 (1280x720, 2500kb)");
        // The switch is done once the v720 file has been requested and the player no longer has a
        // position reset pending; the position then must not have gone back.
        Device.await(() -> server.requests().contains("/mapps/video/301/v720.mp4") && !player.shouldResetPosition());
        assertTrue(before >= 10000 && player.getPosition() >= before);
        // Index 3 is v720, since index 0 is "Video off".
        assertEquals("* Track v720 (1280x720, 2500kb)", popup(activity, true).get(3));

        // A new HDMI output rebuilds the player, which carries on from where it was.
        long playing = player.getPosition();
        app.sendBroadcast(new Intent(AudioManager.ACTION_HDMI_AUDIO_PLUG));
        // Compared by identity: the activity's player field must now point to a new object.
        Device.await(() -> ReflectionHelpers.getField(activity, "player") != player);
        assertTrue(((Player) ReflectionHelpers.getField(activity, "player")).getPosition() >= playing);
        // After the rebuild, the audio popup lists "Background audio" and "Audio off" ahead of the
        // manifest's two audio tracks, with a-hi checked.
        assertEquals(List.of("Background audio", "Audio off", "* Track a-hi (hi, 2ch, 44100Hz, 128kb)",
                "Track a-en (en, 2ch, 48000Hz, 96kb)"), popup(activity, false));
    }

    @Test
    public void adaptiveTrackWithoutManifestFallsBackToMp4() {
        // Track 203 is adaptive but has no manifest: a toast says so, the loading dialog is
        // awaited again, and the activity stays open without video controls.
        VideoPlayerActivity activity = open(203).get();
        assertEquals("Unable to play adaptive video. Loading normal...", ShadowToast.getTextOfLatestToast());
        Device.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.video_controls).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closeAndPauseSaveThePositionAndReopeningResumesThere() {
        ActivityController<VideoPlayerActivity> controller = open(302);
        // Thirty seconds of playback, then a pause: the saved position is 30000 to 30999 ms, so
        // pausing saves the position at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        controller.pause();
        long paused = lastPosition(302);
        assertTrue(paused >= 30000 && paused < 31000);
        controller.resume();
        // No looper time passes between resume and close, so the position saved on close stays
        // below 31000 and is not below the paused one.
        controller.get().findViewById(R.id.close_Video).performClick();
        assertEquals("Stopping video", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
        long closed = lastPosition(302);
        assertTrue(closed >= paused && closed < 31000);

        // A fresh activity for the same track plays another 5 s. A saved value from closed+5000 up
        // to closed+5999 shows it resumed from the saved position; for example, 30400 saved gives
        // 35400 to 36399.
        VideoPlayerActivity again = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(app, VideoPlayerActivity.class).putExtra("trackId", 302L)).setup().get();
        Device.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        again.findViewById(R.id.close_Video).performClick();
        assertTrue(lastPosition(302) >= closed + 5000 && lastPosition(302) < closed + 6000);
    }

    @Test
    public void audioPausesWhileTheVideoPlaysAndResumesOnClose() {
        launchHome();
        // Track 201 plays in the app's AudioService first; opening a video must pause it, and
        // closing must set it playing again.
        audioService.playTrack(new Track(app, 201));
        Device.await(() -> audioService.getPlaybackState() == PlaybackState.PLAYING);
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(app, VideoPlayerActivity.class).putExtra("trackId", 302L)).setup().get();
        Device.await(() -> audioService.getPlaybackState() == PlaybackState.PAUSED);
        activity.findViewById(R.id.close_Video).performClick();
        assertEquals(PlaybackState.PLAYING, audioService.getPlaybackState());

        ActivityController<VideoPlayerActivity> again = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(app, VideoPlayerActivity.class).putExtra("trackId", 302L)).setup();
        Device.await(() -> audioService.getPlaybackState() == PlaybackState.PAUSED);
        // The second way out is a back press followed by the rest of the lifecycle down to
        // destroy, and it must also set audio playing again.
        again.get().onBackPressed();
        again.pause().stop().destroy();
        assertEquals(PlaybackState.PLAYING, audioService.getPlaybackState());
    }

    @Test
    public void aNewIntentInFrontPlaysItsTrack() {
        ActivityController<VideoPlayerActivity> controller = open(302);
        // An activity in front is paused, handed the intent and resumed.
        controller.pause().newIntent(new Intent(app, VideoPlayerActivity.class).putExtra("trackId", 301L)).resume();
        // The request for track 301's manifest shows the running activity played the track from
        // the intent it was handed.
        Device.await(() -> server.requests().contains("/mapps/video/301/dash.mpd"));
    }

    @Test
    public void touchFullscreenAndBackgroundAudioControls() {
        VideoPlayerActivity activity = open(301).get();
        View root = activity.findViewById(R.id.root);
        View controls = activity.findViewById(R.id.stream_controls_layout);
        long now = SystemClock.uptimeMillis();
        // Touches the middle of the root view; the second identical touch must flip the controls'
        // visibility from whatever the first one left.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, root.getWidth() / 2, root.getHeight() / 2, 0));
        int first = controls.getVisibility();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, root.getWidth() / 2, root.getHeight() / 2, 0));
        assertEquals(first == View.VISIBLE ? View.INVISIBLE : View.VISIBLE, controls.getVisibility());

        // Finds the fullscreen button among playbackControls' children; the loop keeps the last
        // Button child, and with no Button it stays null and getText fails.
        VideoController videoController = ReflectionHelpers.getField(activity, "playbackControls");
        Button fullscreen = null;
        for (int i = 0; i < videoController.getChildCount(); i++) {
            if (videoController.getChildAt(i) instanceof Button) {
                fullscreen = (Button) videoController.getChildAt(i);
            }
        }
        assertEquals("Fullscreen", fullscreen.getText().toString());
        fullscreen.performClick();
        // Fullscreen asks for sensor landscape and relabels the button; the second click goes back
        // to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals("Exit fullscreen", fullscreen.getText().toString());
        fullscreen.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // Background audio is the first audio item and starts unchecked; it is checked after
        // picking it.
        assertEquals("Background audio", popup(activity, false).get(0));
        pick("Background audio");
        assertEquals("* Background audio", popup(activity, false).get(0));
    }
}
