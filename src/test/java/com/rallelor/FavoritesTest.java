/*
 * Checks the favorites screens: the tabbed lists of favorite albums, audio tracks and video
 * tracks, play all and queue all from the audio tab, unfavoriting through the track menu, a tab
 * after the activity is recreated, and the single-type view all list. Each test launches home
 * first and then marks favorites straight in the database with markFavorites, before opening the
 * screen under test.
 */
package com.rallelor;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.rallelor.audioplayer.AudioService.PlaybackState;
import com.rallelor.device.Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import raagani.com.R;

/** J14: favorites in tabs, play and queue all, removal through the track menu; one type's favorites. */
public class FavoritesTest extends AppTest {

    /**
     * Marks album 2, audio tracks 201 and 202, and video track 301 as favorites.
     */
    private void markFavorites() {
        database().execSQL("UPDATE ALBUM SET FAVORITE = 1 WHERE _id = 2");
        database().execSQL("UPDATE TRACK SET FAVORITE = 1 WHERE _id IN (201, 202, 301)");
    }

    @Test
    public void tabsListFavoritesPlayQueueAndRefreshOnRemoval() {
        launchHome();
        markFavorites();
        FavoritesActivityTabbed favorites = launch(FavoritesActivityTabbed.class, new Intent(app, FavoritesActivityTabbed.class));
        TabLayout tabs = favorites.findViewById(R.id.tab_layout);
        assertEquals(List.of("Evening Bhajans"), texts(favorites.findViewById(R.id.favAlbumsList), R.id.albumTitle));

        tabs.getTabAt(1).select();
        // A tab's list is created only once the tab is picked, so the view is null until then.
        Device.await(() -> favorites.findViewById(R.id.favAudioTracksList) != null);
        assertEquals(List.of("Aarti", "Kirtan"), texts(favorites.findViewById(R.id.favAudioTracksList), R.id.trackTitle));
        favorites.findViewById(R.id.playAllLayout).performClick();
        Device.await(() -> audioService.getPlaybackState() == PlaybackState.PLAYING);
        // Play all starts the first listed favorite, 201.
        assertEquals(201, audioService.getCurrentTrack().getId());
        favorites.findViewById(R.id.queueAllLayout).performClick();
        assertEquals("Queue ( 2 )", ShadowToast.getTextOfLatestToast());

        tabs.getTabAt(2).select();
        Device.await(() -> favorites.findViewById(R.id.favVideoTracksList) != null);
        RecyclerView videos = favorites.findViewById(R.id.favVideoTracksList);
        assertEquals(List.of("Temple Dawn"), texts(videos, R.id.trackTitle));
        click(videos, 0, R.id.menuArt);
        favorites.findViewById(R.id.favLayout).performClick();
        // Unfavoriting the only video empties the adapter at once and writes 0 to the database.
        assertEquals(0, videos.getAdapter().getItemCount());
        assertEquals("0", queryString("SELECT FAVORITE FROM TRACK WHERE _id = 301"));
    }

    @Test
    public void aTabShownAgainAfterRecreationRefreshesOnRemoval() {
        launchHome();
        markFavorites();
        // A controller is used so recreate can replace the activity after tab 2 was picked.
        ActivityController<FavoritesActivityTabbed> controller = Robolectric.buildActivity(FavoritesActivityTabbed.class,
                new Intent(app, FavoritesActivityTabbed.class)).setup();
        ((TabLayout) controller.get().findViewById(R.id.tab_layout)).getTabAt(2).select();
        Device.await(() -> true);
        controller.recreate();
        Device.await(() -> true);
        // Views are looked up on the new instance through controller.get(), not on the first one.
        RecyclerView videos = controller.get().findViewById(R.id.favVideoTracksList);
        click(videos, 0, R.id.menuArt);
        controller.get().findViewById(R.id.favLayout).performClick();
        assertEquals(0, videos.getAdapter().getItemCount());
    }

    @Test
    public void viewAllListsOneTypeOfFavorites() {
        launchHome();
        markFavorites();
        // HEADER_TYPE 2 limits the list to favorite audio tracks.
        SearchViewAllActivity2 all = launch(SearchViewAllActivity2.class, new Intent(app, SearchViewAllActivity2.class)
                .putExtra("HEADER_TEXT", "Audio tracks").putExtra("HEADER_TYPE", 2));
        RecyclerView list = all.findViewById(R.id.resultsList_view);
        assertEquals(List.of("Aarti", "Kirtan"), texts(list, R.id.trackTitle));

        click(list, 1, R.id.menuArt);
        all.findViewById(R.id.favLayout).performClick();
        // Unfavoriting row 1 removes it from the list at once.
        assertEquals(List.of("Aarti"), texts(list, R.id.trackTitle));
    }
}
