/*
 * Launches the app through AppTest and checks the first start: the database version, the home
 * lists and tabs, and the saved language taking effect at start. It also checks that a database at
 * an older version is replaced while its favourite marks are set again.
 */
package com.rallelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.rallelor.database.DatabaseManager;

import org.junit.Test;

import raagani.com.R;

/** J1: app start. */
public class AppStartTest extends AppTest {

    @Test
    public void firstStartCopiesTheCatalogueAndShowsHome() {
        HomeActivity home = launchHome();

        // Version 9 is the one the same value is checked against after the outdated database in
        // the last test is replaced.
        assertEquals(9, database().getVersion());
        RecyclerView categories = home.findViewById(R.id.categoryList);
        click(categories, 0, R.id.categoryName);
        assertEquals(3, categories.getAdapter().getItemCount());
        assertEquals("Classical", ((TextView) categories.getLayoutManager().findViewByPosition(0)
                .findViewById(R.id.categoryName)).getText().toString());
        assertEquals(8, ((RecyclerView) home.findViewById(R.id.RecyclerView)).getAdapter().getItemCount());
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        assertEquals("Home", tabs.getTabAt(0).getText().toString());
        assertEquals("New albums", tabs.getTabAt(1).getText().toString());
        assertNotNull(home.findViewById(R.id.trackInfo));
    }

    @Test
    public void theSavedLanguageAppliesAtStart() {
        // commit writes at once, so the language is stored before the app's onCreate runs again
        // below.
        app.getSharedPreferences("RALLELOR_PREFS", 0).edit().putString("lang", "hi").commit();
        app.onCreate();
        HomeActivity home = launchHome();
        assertEquals("शास्त्रीय", texts(home.findViewById(R.id.categoryList), R.id.categoryName).get(0));
    }

    @Test
    public void anOutdatedDatabaseIsReplacedAndItsFavoritesMarkedAgain() throws Exception {
        SQLiteDatabase old = database();
        // Sets three marks on the old database: a favourite album, a favourite track and a changed
        // title. Version 8 then makes it outdated for the next open.
        old.execSQL("UPDATE ALBUM SET FAVORITE = 1 WHERE _id = 2");
        old.execSQL("UPDATE TRACK SET FAVORITE = 1 WHERE _id = 201");
        old.execSQL("UPDATE ALBUM SET TITLE = 'stale' WHERE _id = 1");
        old.setVersion(8);
        // Closes the helper and clears the singletons, so the next getInstance opens the database
        // afresh as a new process would.
        endProcess();

        DatabaseManager.getInstance(app);

        assertEquals(9, database().getVersion());
        // The title is back to "Morning Ragas", so the database was replaced rather than kept. The
        // next two checks show album 2 and track 201 are favourites again.
        assertEquals("Morning Ragas", queryString("SELECT TITLE FROM ALBUM WHERE _id = 1"));
        assertEquals("1", queryString("SELECT FAVORITE FROM ALBUM WHERE _id = 2"));
        assertEquals("1", queryString("SELECT FAVORITE FROM TRACK WHERE _id = 201"));
        // No other album picked up a favourite mark during the replacement.
        assertEquals("0", queryString("SELECT COUNT(*) FROM ALBUM WHERE FAVORITE = 1 AND _id <> 2"));
    }
}
