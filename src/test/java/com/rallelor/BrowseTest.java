/*
 * Checks home browsing: a category row's audio and video links open album lists filtered by
 * content type, and the new albums tab lists recent albums newest first, reading the database
 * again each time the tab is picked.
 */
package com.rallelor;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;

import java.util.List;

import raagani.com.R;

/** J3: category links; J4: new albums. */
public class BrowseTest extends AppTest {

    @Test
    public void categoryLinksOpenItsAudioOrVideoAlbums() throws Exception {
        HomeActivity home = launchHome();
        RecyclerView categories = home.findViewById(R.id.categoryList);

        // Row 1's audio link lists one album and its video link lists two, so one category gives
        // different lists by type.
        click(categories, 1, R.id.audioLink);
        AlbumListActivity audio = (AlbumListActivity) followStartedActivity(home);
        assertEquals(List.of("Evening Bhajans"), texts(audio.findViewById(R.id.albums_list_view), R.id.albumTitle));

        click(categories, 1, R.id.videoLink);
        AlbumListActivity video = (AlbumListActivity) followStartedActivity(home);
        assertEquals(List.of("Evening Bhajans", "Temple Live"),
                texts(video.findViewById(R.id.albums_list_view), R.id.albumTitle));
    }

    @Test
    public void newAlbumsTabListsRecentAlbumsNewestFirstEachTimeItIsPicked() {
        HomeActivity home = launchHome();
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        RecyclerView recent = home.findViewById(R.id.newAlbumsList);
        assertEquals(List.of("Village Songs", "Folk Stories"), texts(recent, R.id.albumTitle));

        // Setting album 3's CREATED to today makes it the newest; selecting tab 0 and then tab 1
        // again rereads the list and puts it first.
        database().execSQL("UPDATE ALBUM SET CREATED = date('now') WHERE _id = 3");
        tabs.getTabAt(0).select();
        tabs.getTabAt(1).select();
        assertEquals(List.of("Temple Live", "Village Songs", "Folk Stories"), texts(recent, R.id.albumTitle));
    }
}
