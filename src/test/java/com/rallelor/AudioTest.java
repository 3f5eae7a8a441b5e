/*
 * Exercises the audio features under Robolectric: play all and queue all from an album's track
 * list, the media notification and its actions, seeking, repeat, saving and restoring the queue,
 * removing queue entries, the full player screen, the track context menu, the headset key and a
 * playback error. Most tests start from openSyncedAlbum, then drive the shared audioService field
 * and check its state, its queue and the views of both screens. Private helpers wait on the
 * service state, read the notification posted under id 111, and feed a notification action's
 * intent straight back into the service.
 */
package com.rallelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rallelor.audioplayer.AudioService;
import com.rallelor.audioplayer.FullAudioController;
import com.rallelor.audioplayer.AudioService.PlaybackState;
import com.rallelor.device.Device;
import com.rallelor.model.Track;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import raagani.com.R;

/** J6 play and queue, J8 audio playback, J9 mini player, J10 full player, J15 track menu, J20 headset key. */
public class AudioTest extends AppTest {

    /**
     * Launches home before the track list, then waits until lastTrack shows among the list's
     * titles, so a test starts only once the album's rows are filled in; lastTrack must be the
     * title of a row the album really gets.
     */
    private AudioTrackListActivity openSyncedAlbum(long albumId, String lastTrack) {
        launchHome();
        AudioTrackListActivity screen = launch(AudioTrackListActivity.class,
                new Intent(app, AudioTrackListActivity.class).putExtra("albumId", albumId));
        // The list fills after launch, so asserting at once could see an empty list.
        Device.await(() -> texts(screen.findViewById(R.id.tracks_list_view), R.id.trackTitle).contains(lastTrack));
        return screen;
    }

    private void awaitState(PlaybackState state) {
        Device.await(() -> audioService.getPlaybackState() == state);
    }

    /**
     * Requires both the expected id and PLAYING, so a track that is current but still preparing
     * does not end the wait.
     */
    private void awaitTrack(long trackId) {
        Device.await(() -> audioService.getCurrentTrack().getId() == trackId
                && audioService.getPlaybackState() == PlaybackState.PLAYING);
    }

    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(111);
    }

    /** The device delivers a notification action's intent to the service. */
    private void press(String actionTitle) throws Exception {
        // Actions are matched by their visible title, so "Pause" and "Play" are found only while
        // the notification shows that label.
        for (Notification.Action action : notification().actions) {
            if (action.title.toString().equals(actionTitle)) {
                // The PendingIntent is not sent; the Intent saved inside it is read from the
                // shadow and passed to onStartCommand with flags 0 and start id 1.
                Intent intent = shadowOf(action.actionIntent).getSavedIntent();
                audioService.onStartCommand(intent, 0, 1);
                // An always-true condition lets the await return at once, after whatever pending
                // work Device.await runs before checking.
                Device.await(() -> true);
                return;
            }
        }
        // Reached only when no action carries that title, which fails the test.
        throw new AssertionError("no action " + actionTitle);
    }

    /**
     * Maps tracks to ids in queue order so queues compare as plain lists.
     */
    private static List<Long> ids(List<Track> tracks) {
        List<Long> ids = new ArrayList<>();
        for (Track track : tracks) {
            ids.add(track.getId());
        }
        return ids;
    }

    @Test
    public void playAllPlaysTheAlbumWithNotificationAndMiniPlayer() {
        AudioTrackListActivity screen = openSyncedAlbum(1, "Raga Yaman");
        screen.findViewById(R.id.playAll).performClick();
        // Play all starts the album's first track, 101.
        awaitTrack(101);

        assertEquals(240000, audioService.getDuration());
        Notification notification = notification();
        assertEquals("Raga Bhairav", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Asha Rao - Morning Ragas", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        List<String> actions = new ArrayList<>();
        for (Notification.Action action : notification.actions) {
            actions.add(action.title.toString());
        }
        // The second action reads "Pause" while playing; the other three keep their order.
        assertEquals(List.of("Previous", "Pause", "Next", "Cancel"), actions);
        Device.await(() -> ((TextView) screen.findViewById(R.id.trackInfo)).getText().toString()
                .equals("Raga Bhairav - Morning Ragas"));
        // The play/pause view keeps its current drawable id as its tag, which is how the icon is
        // read here.
        assertEquals(R.drawable.ic_media_pause, screen.findViewById(R.id.playPause).getTag());

        // A second album screen is opened while the first album still plays, so queue all must
        // append instead of replacing.
        AudioTrackListActivity other = launch(AudioTrackListActivity.class,
                new Intent(app, AudioTrackListActivity.class).putExtra("albumId", 2L));
        other.findViewById(R.id.queueAll).performClick();
        // The toast counts the whole queue: three tracks from album 1 plus two from album 2 gives
        // 5.
        assertEquals("Queue ( 5 )", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(101L, 102L, 104L, 201L, 202L), ids(audioService.getQueue()));
    }

    @Test
    public void notificationActionsRepeatAndSeekDriveTheService() throws Exception {
        AudioTrackListActivity screen = openSyncedAlbum(1, "Raga Yaman");
        screen.findViewById(R.id.playAll).performClick();
        awaitTrack(101);

        press("Next");
        awaitTrack(102);
        Device.await(() -> ((TextView) screen.findViewById(R.id.trackInfo)).getText().toString().startsWith("Raga Todi"));
        press("Pause");
        assertEquals(PlaybackState.PAUSED, audioService.getPlaybackState());
        assertEquals(R.drawable.ic_media_play, screen.findViewById(R.id.playPause).getTag());
        // After the pause the same notification slot is relabelled "Play", which press finds by
        // title.
        press("Play");
        awaitState(PlaybackState.PLAYING);
        press("Previous");
        awaitTrack(101);

        SeekBar seekBar = screen.findViewById(R.id.seekBar);
        // Calls the listener directly with fromUser true, as a drag to 60000 ms would.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 60000, true);
        assertEquals(60000, audioService.getPosition());

        audioService.setRepeat(true);
        // Advancing the looper 180 s from 60 s reaches 240 s, the end of the 240000 ms track, so
        // with repeat on track 101 starts over near position 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
        awaitTrack(101);
        assertTrue(audioService.getPosition() < 1000);
        audioService.setRepeat(false);
        // With repeat off, another 240 s passes the end of track 101 and playback moves on to 102.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(240));
        awaitTrack(102);

        press("Cancel");
        assertEquals(PlaybackState.IDLE, audioService.getPlaybackState());
        // Stopping gave the focus up, so playing again asks for it again.
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The request object is kept so identity, not equality, can be compared after play.
        Object lastRequest = shadowOf(audioManager).getLastAudioFocusRequest();
        screen.findViewById(R.id.playPause).performClick();
        awaitTrack(102);
        assertNotSame(lastRequest, shadowOf(audioManager).getLastAudioFocusRequest());
    }

    @Test
    public void queueIsSavedRestoredAndFollowsRemovals() {
        AudioTrackListActivity screen = openSyncedAlbum(1, "Raga Yaman");
        screen.findViewById(R.id.playAll).performClick();
        awaitTrack(101);

        // A second service instance built by Robolectric reads back the queue saved by the first
        // one.
        AudioService next = Robolectric.setupService(AudioService.class);
        assertEquals(List.of(101L, 102L, 104L), ids(next.getQueue()));

        // Removing index 0, the playing entry, moves playback on to 102; the queue becomes 102,
        // 104, so index 1 then plays 104.
        audioService.removeFromQueue(0);
        awaitTrack(102);
        audioService.playQueueIndex(1);
        awaitTrack(104);
        // Removing the playing last entry stops playback and leaves only 102.
        audioService.removeFromQueue(1);
        assertEquals(PlaybackState.IDLE, audioService.getPlaybackState());
        assertEquals(List.of(102L), ids(audioService.getQueue()));
    }

    @Test
    public void fullPlayerShowsTheQueuePlaysATappedEntryAndClearsIt() throws Exception {
        AudioTrackListActivity screen = openSyncedAlbum(1, "Raga Yaman");
        screen.findViewById(R.id.playAll).performClick();
        awaitTrack(101);
        screen.findViewById(R.id.caret).performClick();
        AudioPlayerActivity player = (AudioPlayerActivity) followStartedActivity(screen);

        assertEquals("Raga Bhairav", ((TextView) player.findViewById(R.id.songTitle)).getText().toString());
        // The label is compared literally, spacing included.
        assertEquals("Up next ( 2 / 3)", ((TextView) player.findViewById(R.id.queueSize)).getText().toString());
        RecyclerView queue = player.findViewById(R.id.song_list_view);
        assertEquals(List.of("Raga Bhairav", "Raga Todi (Live)", "Raga Yaman"), texts(queue, R.id.trackTitle));

        // Row 2 is the third queue entry, so tapping its title layout plays 104.
        click(queue, 2, R.id.titleLayout);
        awaitTrack(104);
        Device.await(() -> ((TextView) player.findViewById(R.id.songTitle)).getText().toString().equals("Raga Yaman"));

        // Clear both empties the queue and stops playback.
        player.findViewById(R.id.clear).performClick();
        Device.await(() -> true);
        assertEquals("Queue cleared", ShadowToast.getTextOfLatestToast());
        assertEquals(0, audioService.getQueue().size());
        assertEquals(PlaybackState.IDLE, audioService.getPlaybackState());
    }

    @Test
    public void playerControlsFollowTheStateAndEndWithTheirScreen() {
        AudioTrackListActivity screen = openSyncedAlbum(1, "Raga Yaman");
        screen.findViewById(R.id.playAll).performClick();
        awaitTrack(101);
        // Threads alive and QUEUE_MODIFIED receivers registered before the full player opens are
        // recorded, so what the player adds can be counted later.
        Set<Thread> earlier = Thread.getAllStackTraces().keySet();
        int receivers = shadowOf(app).getReceiversForIntent(new Intent("QUEUE_MODIFIED")).size();
        screen.findViewById(R.id.caret).performClick();
        // A controller is built instead of following the started activity so the test can pause,
        // stop and destroy the player itself.
        ActivityController<AudioPlayerActivity> player = Robolectric.buildActivity(AudioPlayerActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup();
        Device.await(() -> true);
        View fullPlayPause = player.get().findViewById(R.id.playPause);
        // Three pause and play cycles, each of which may start a progress updater on the full
        // player.
        for (int i = 0; i < 3; i++) {
            fullPlayPause.performClick();
            awaitState(PlaybackState.PAUSED);
            fullPlayPause.performClick();
            awaitState(PlaybackState.PLAYING);
        }
        // One progress updater a controller: those started before stop.
        Device.await(() -> fullPlayerUpdaters(earlier) == 1);

        // The engine prepares again and is ready while paused: both play buttons show again.
        fullPlayPause.performClick();
        awaitState(PlaybackState.PAUSED);
        audioService.a(false, 2);
        // The full player's button must leave VISIBLE after the first call before the second call
        // is made.
        Device.await(() -> fullPlayPause.getVisibility() != View.VISIBLE);
        audioService.a(false, 4);
        Device.await(() -> true);
        assertEquals(View.VISIBLE, fullPlayPause.getVisibility());
        // The list screen's play/pause view must come back as well as the full player's.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.playPause).getVisibility());

        // After the full lifecycle, the receiver count must be back to the count taken before the
        // player opened.
        player.pause().stop().destroy();
        assertEquals(receivers, shadowOf(app).getReceiversForIntent(new Intent("QUEUE_MODIFIED")).size());
    }

    /**
     * Counts threads that are not in earlier and have any frame in a nested or anonymous class of
     * FullAudioController, whose names start with its name plus "$". The break counts each thread
     * once: a new thread with two such frames adds 1, and a new thread with none adds 0.
     */
    private static long fullPlayerUpdaters(Set<Thread> earlier) {
        long running = 0;
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (!earlier.contains(thread.getKey()) && frame.getClassName().startsWith(FullAudioController.class.getName() + "$")) {
                    running++;
                    break;
                }
            }
        }
        return running;
    }

    @Test
    public void trackMenuTogglesFavoriteAndChangesTheQueue() throws Exception {
        AudioTrackListActivity screen = openSyncedAlbum(1, "Raga Yaman");
        RecyclerView tracks = screen.findViewById(R.id.tracks_list_view);
        // Row 2 is track 104; its menu icon opens the context menu on the same screen.
        click(tracks, 2, R.id.menuArt);
        View menu = screen.findViewById(R.id.objectContextLayout);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals("Raga Yaman", ((TextView) screen.findViewById(R.id.objectTitle)).getText().toString());

        screen.findViewById(R.id.favLayout).performClick();
        // FAVORITE is stored as "1" after the first toggle and back to "0" after the second.
        assertEquals("1", queryString("SELECT FAVORITE FROM TRACK WHERE _id = 104"));
        // The menu is opened again before each action.
        click(tracks, 2, R.id.menuArt);
        screen.findViewById(R.id.favLayout).performClick();
        assertEquals("0", queryString("SELECT FAVORITE FROM TRACK WHERE _id = 104"));

        click(tracks, 2, R.id.menuArt);
        screen.findViewById(R.id.addQLayout).performClick();
        // Nothing was queued earlier in this test, so adding gives a queue of only 104.
        assertEquals(List.of(104L), ids(audioService.getQueue()));
        click(tracks, 0, R.id.menuArt);
        screen.findViewById(R.id.closeContext).performClick();
        // Advancing the looper 1 s lets delayed main-thread work run before the visibility check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, menu.getVisibility());

        screen.findViewById(R.id.caret).performClick();
        AudioPlayerActivity player = (AudioPlayerActivity) followStartedActivity(screen);
        // Row 0 of the player's queue is its only entry, so removing it empties the queue.
        click(player.findViewById(R.id.song_list_view), 0, R.id.menuArt);
        player.findViewById(R.id.remQLayout).performClick();
        assertEquals(0, audioService.getQueue().size());
    }

    @Test
    public void headsetKeyTogglesPlayback() {
        AudioTrackListActivity screen = openSyncedAlbum(1, "Raga Yaman");
        screen.findViewById(R.id.playAll).performClick();
        awaitTrack(101);
        // onKeyDown is called directly; each headset-hook press flips between PAUSED and PLAYING.
        screen.onKeyDown(KeyEvent.KEYCODE_HEADSETHOOK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        assertEquals(PlaybackState.PAUSED, audioService.getPlaybackState());
        screen.onKeyDown(KeyEvent.KEYCODE_HEADSETHOOK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        assertEquals(PlaybackState.PLAYING, audioService.getPlaybackState());
    }

    @Test
    public void trackTheServerLacksPutsTheServiceInError() {
        launchHome();
        // Track 103 is built directly from an id that album 1's list does not show, and its
        // playback must end in ERROR.
        audioService.playTrack(new Track(app, 103));
        awaitState(PlaybackState.ERROR);
    }
}
