/*
 * Checks the language choice, the navigation drawer entries, the app info screen, and the options
 * menu and up navigation of each screen. drawerEntry clicks a drawer row and returns the intent
 * that row started; chooseLanguage opens the language screen through that intent, picks a language
 * and follows the home screen it starts. assertMenu clicks the same three menu items on any screen
 * and then checks up by the finishing state or by the parent intent's class and category.
 */
package com.rallelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;

import raagani.com.R;

/** J16 language, J17 drawer, J18 app info, J19 options menu and up. */
public class ScreensTest extends AppTest {

    private Intent drawerEntry(HomeActivity home, int position) {
        // The drawer is laid out first so its rows exist for findViewByPosition.
        RecyclerView drawer = layOut(home.findViewById(R.id.RecyclerView));
        drawer.getLayoutManager().findViewByPosition(position).performClick();
        // Returns the next intent the home screen started, or null if the click started none.
        return shadowOf(home).getNextStartedActivity();
    }

    private HomeActivity chooseLanguage(HomeActivity home, int languageView) throws Exception {
        LanguageActivity language = (LanguageActivity) launch(LanguageActivity.class, drawerEntry(home, 1));
        language.findViewById(languageView).performClick();
        // Picking a language must finish the language screen and start a new home screen, which is
        // returned.
        assertTrue(language.isFinishing());
        return (HomeActivity) followStartedActivity(language);
    }

    @Test
    public void hindiIsSavedAndShowsHindiNamesUntilEnglishIsChosen() throws Exception {
        HomeActivity hindi = chooseLanguage(launchHome(), R.id.langHi);
        // The choice is stored under "lang" in RALLELOR_PREFS.
        assertEquals("hi", app.getSharedPreferences("RALLELOR_PREFS", 0).getString("lang", ""));
        assertEquals(List.of("शास्त्रीय", "भक्ति", "लोक"), texts(hindi.findViewById(R.id.categoryList), R.id.categoryName));
        ((TabLayout) hindi.findViewById(R.id.tab_layout)).getTabAt(1).select();
        assertEquals(List.of("गाँव के गीत", "लोक कथाएँ"), texts(hindi.findViewById(R.id.newAlbumsList), R.id.albumTitle));

        HomeActivity english = chooseLanguage(hindi, R.id.langEn);
        assertEquals("en", app.getSharedPreferences("RALLELOR_PREFS", 0).getString("lang", ""));
        assertEquals(List.of("Classical", "Devotional", "Folk"), texts(english.findViewById(R.id.categoryList), R.id.categoryName));
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndIntents() {
        HomeActivity home = launchHome();
        // Drawer positions: 1 language, 2 share, 3 store rating, 4 bug report, 5 feedback, 6 app
        // info.
        assertEquals(LanguageActivity.class.getName(), drawerEntry(home, 1).getComponent().getClassName());
        Intent share = drawerEntry(home, 2);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=raagani.com"));
        assertEquals("market://details?id=raagani.com", drawerEntry(home, 3).getDataString());
        for (int entry = 4; entry <= 5; entry++) {
            Intent chooser = drawerEntry(home, entry);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("support@media-server.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            // Entries 4 and 5 send to the same address and differ only in subject.
            assertEquals(entry == 4 ? "Rallelor bug report" : "Rallelor feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
        }
        Intent info = drawerEntry(home, 6);
        AppInfoActivity appInfo = launch(AppInfoActivity.class, info);
        assertEquals("Build: 1.9", ((TextView) appInfo.findViewById(R.id.build)).getText().toString());
    }

    /**
     * up is null to skip the home button, "finish" when up must finish the screen, and otherwise
     * the parent intent's short class name, a space and its category extra.
     */
    private void assertMenu(Activity screen, String up) {
        shadowOf(screen).clickMenuItem(R.id.menu_item_search);
        assertEquals(SearchActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        shadowOf(screen).clickMenuItem(R.id.menu_item_favorites);
        assertEquals(FavoritesActivityTabbed.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        shadowOf(screen).clickMenuItem(R.id.menu_item_share);
        assertEquals(Intent.ACTION_SEND, shadowOf(screen).getNextStartedActivity().getAction());
        if (up != null) {
            shadowOf(screen).clickMenuItem(android.R.id.home);
            if (up.equals("finish")) {
                assertTrue(screen.isFinishing());
            } else {
                Intent parent = shadowOf(screen).getNextStartedActivity();
                assertEquals(up, parent.getComponent().getShortClassName() + " " + parent.getStringExtra("category"));
            }
        }
    }

    @Test
    public void optionsMenuAndUpOnEachScreen() {
        assertMenu(launchHome(), null);
        // The home intent carries no category, so the expected text ends in "null".
        assertMenu(launch(AlbumListActivity.class, new Intent(app, AlbumListActivity.class)
                .putExtra("category", "Folk").putExtra("CONTENT_TYPE", "AUDIO")), "com.rallelor.HomeActivity null");
        // Album 4's up leads to the Folk album list and video album 3's to the Devotional one.
        assertMenu(launch(AudioTrackListActivity.class, new Intent(app, AudioTrackListActivity.class).putExtra("albumId", 4L)),
                "com.rallelor.AlbumListActivity Folk");
        assertMenu(launch(VideoTrackListActivity.class, new Intent(app, VideoTrackListActivity.class).putExtra("albumId", 3L)),
                "com.rallelor.AlbumListActivity Devotional");
        for (Class<? extends Activity> type : List.of(AudioPlayerActivity.class, FavoritesActivityTabbed.class,
                LanguageActivity.class, AppInfoActivity.class)) {
            assertMenu(launch(type, new Intent(app, type)), "finish");
        }
        // These screens have their own back view instead of an up item; it must finish them.
        for (Class<? extends Activity> type : List.of(SearchActivity.class, SearchViewAllActivity.class, ArtistContentActivity.class)) {
            Activity screen = launch(type, new Intent(app, type));
            screen.findViewById(R.id.back).performClick();
            assertTrue(screen.isFinishing());
        }
    }
}
