/*
 * Robolectric tests of how the album list and album screens take data from the content server into
 * the local database. They also check that the sync keeps the local FAVORITE and LAST_POSITION
 * columns, and how likes and favorites are written. Each test drives the app through AppTest's
 * helpers (launchHome, launch, click, texts, queryString) and the server field, then checks both
 * the views and the ALBUM or TRACK rows. Device.await runs the main looper until background work
 * has shown its result.
 */
package com.rallelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.rallelor.device.Device;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import raagani.com.R;

/** J5: album sync; J6 and J7: track sync, like and favorite of an album, a clip opening the player. */
public class SyncTest extends AppTest {

    /**
     * Clicks the audioLink view inside row 0 of the home screen's category list, then takes the
     * activity that click started; it must be an AlbumListActivity or the cast fails.
     */
    private AlbumListActivity openClassicalAudio(HomeActivity home) throws Exception {
        click(home.findViewById(R.id.categoryList), 0, R.id.audioLink);
        return (AlbumListActivity) followStartedActivity(home);
    }

    /**
     * Opens the home screen first, then the given album screen with albumId as an extra; the
     * parameter is a long, so a plain literal such as 7 is still stored as a long extra.
     */
    private <A extends BaseActivity> A openAlbum(Class<A> type, long albumId) {
        launchHome();
        return launch(type, new Intent(app, type).putExtra("albumId", albumId));
    }

    @Test
    public void albumListSyncsItsCategoryOnceAnHour() throws Exception {
        HomeActivity home = launchHome();
        // Album 1 is marked favorite before the first sync, so the check below shows the sync did
        // not overwrite this local column.
        database().execSQL("UPDATE ALBUM SET FAVORITE = 1 WHERE _id = 1");
        AlbumListActivity albums = openClassicalAudio(home);
        RecyclerView list = albums.findViewById(R.id.albums_list_view);
        // Waits for the last expected title, since the list fills only when the background fetch
        // reports back.
        Device.await(() -> texts(list, R.id.albumTitle).contains("Night Ragas"));
        assertEquals(List.of("Morning Ragas (Remastered)", "Night Ragas"), texts(list, R.id.albumTitle));
        // queryString gives null here, so this category's sync gave album 7 no title.
        assertEquals(null, queryString("SELECT TITLE FROM ALBUM WHERE _id = 7"));
        assertEquals("1", queryString("SELECT FAVORITE FROM ALBUM WHERE _id = 1"));

        // Album 6 changes on the server with a higher VERSION, so a second sync would have
        // something new; the unchanged titles below show no sync ran within the hour.
        server.album(6).put("TITLE", "Night Ragas II").put("VERSION", 2);
        AlbumListActivity again = openClassicalAudio(home);
        // No await condition can prove that a fetch did not happen, so settle only lets any
        // started fetch report back before the titles are read.
        Device.settle();
        assertEquals(List.of("Morning Ragas (Remastered)", "Night Ragas"),
                texts(again.findViewById(R.id.albums_list_view), R.id.albumTitle));
    }

    @Test
    public void audioAlbumSyncsTracksAndTakesLikesAndFavorites() {
        launchHome();
        // Local-only track state is set before the screen opens; the concatenated query below
        // reads both columns as one string, "1 5000", to show the track sync kept them.
        database().execSQL("UPDATE TRACK SET FAVORITE = 1, LAST_POSITION = 5000 WHERE _id = 102");
        AudioTrackListActivity screen = launch(AudioTrackListActivity.class,
                new Intent(app, AudioTrackListActivity.class).putExtra("albumId", 1L));
        RecyclerView tracks = screen.findViewById(R.id.tracks_list_view);
        Device.await(() -> texts(tracks, R.id.trackTitle).contains("Raga Yaman"));
        assertEquals(List.of("Raga Bhairav", "Raga Todi (Live)", "Raga Yaman"), texts(tracks, R.id.trackTitle));
        assertEquals("1 5000", queryString("SELECT FAVORITE || ' ' || LAST_POSITION FROM TRACK WHERE _id = 102"));

        TextView likes = screen.findViewById(R.id.noLikes);
        screen.findViewById(R.id.likeAlbum).performClick();
        // The like goes to the server, so the view is awaited; afterwards the same count must be
        // in both the local ALBUM row and the server's album record.
        Device.await(() -> likes.getText().toString().equals("13 likes"));
        assertEquals("13", queryString("SELECT LIKES FROM ALBUM WHERE _id = 1"));
        assertEquals(13, server.album(1).get("LIKES").asInt());

        // Favorite is checked right after each click with no await, so each toggle reaches the
        // database before performClick returns; two clicks set it to 1 and then back to 0.
        screen.findViewById(R.id.favAlbum).performClick();
        assertEquals("1", queryString("SELECT FAVORITE FROM ALBUM WHERE _id = 1"));
        screen.findViewById(R.id.favAlbum).performClick();
        assertEquals("0", queryString("SELECT FAVORITE FROM ALBUM WHERE _id = 1"));
    }

    @Test
    public void likeOnAnAlbumTheServerLacksIsRolledBack() {
        // The server has no album 7, so the like request fails; the error dialog is awaited, then
        // both the shown count and the stored LIKES must be back at 1.
        AudioTrackListActivity screen = openAlbum(AudioTrackListActivity.class, 7);
        screen.findViewById(R.id.likeAlbum).performClick();
        Device.await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Error", String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));
        assertEquals("1 likes", ((TextView) screen.findViewById(R.id.noLikes)).getText().toString());
        assertEquals("1", queryString("SELECT LIKES FROM ALBUM WHERE _id = 7"));
    }

    @Test
    public void videoAlbumSyncsClipsTakesLikesAndOpensThePlayer() throws Exception {
        server.album(3).put("VERSION", 1);
        VideoTrackListActivity screen = openAlbum(VideoTrackListActivity.class, 3);
        RecyclerView clips = screen.findViewById(R.id.tracks_list_view);
        assertEquals(List.of("Temple Dawn", "Temple Dusk"), texts(clips, R.id.trackTitle));
        assertEquals("Company: Dhun Films", ((TextView) screen.findViewById(R.id.company)).getText().toString());
        assertEquals("Label: Dhun", ((TextView) screen.findViewById(R.id.label)).getText().toString());

        screen.findViewById(R.id.likeAlbum).performClick();
        // The like is confirmed by polling the ALBUM row rather than the count view; 4 is the
        // stored count once it lands.
        Device.await(() -> "4".equals(queryString("SELECT LIKES FROM ALBUM WHERE _id = 3")));
        screen.findViewById(R.id.favAlbum).performClick();
        assertEquals("1", queryString("SELECT FAVORITE FROM ALBUM WHERE _id = 3"));

        // Row 1 is the second clip, "Temple Dusk"; its titleLayout click starts the player, whose
        // intent is read but not run and must carry trackId 302 as a long, with 0 being
        // getLongExtra's default when it is missing.
        click(clips, 1, R.id.titleLayout);
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(302, player.getLongExtra("trackId", 0));
        assertTrue(screen.findViewById(R.id.noLikes) != null);
    }
}
