/*
 * Base for screens with a navigation drawer. onCreate inflates the drawer layout, fills a
 * RecyclerView with seven entries built by DrawerAdapter from parallel title and icon arrays, and
 * keeps the DrawerLayout and main content frame in fields. The titles and icons are matched by
 * index, so their orders must agree. The options menu is the shared main menu.
 */
package com.rallelor;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.FrameLayout;

import com.rallelor.adapter.DrawerAdapter;

import raagani.com.R;

public class DrawerActivity extends BaseActivity {

    ActionBarDrawerToggle drawerToggle;
    DrawerLayout drawerLayout;
    FrameLayout mainContentLayout ;
    /**
     * Seven icons in the same order as the seven titles built in onCreate: language, share,
     * rating, bug report, contact, about and exit.
     */
    private final int[] menuIcons = new int[]{
            R.drawable.ic_language_white_24dp,
            R.drawable.share,
            R.drawable.rating,
            R.drawable.ic_bug_report_white_24dp,
            R.drawable.message,
            R.drawable.ic_about_white,
            R.drawable.exit
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer_base);

        mainContentLayout = findViewById(R.id.main_content_layout);

        // Fixed at seven entries; adding an entry means growing this array and menuIcons together
        // and keeping the same order.
        String[] menuTitles = new String[7];

        menuTitles[0] = getApplicationContext().getResources().getString(R.string.displayLanguage);
        menuTitles[1] = getApplicationContext().getResources().getString(R.string.share);
        menuTitles[2] = getApplicationContext().getResources().getString(R.string.rateApp);
        menuTitles[3] = getApplicationContext().getResources().getString(R.string.reportBug);
        menuTitles[4] = getApplicationContext().getResources().getString(R.string.contactUs);
        menuTitles[5] = getApplicationContext().getResources().getString(R.string.appInfo);
        menuTitles[6] = getApplicationContext().getResources().getString(R.string.exit);

        RecyclerView recyclerView;                            // Declaring RecyclerView
        RecyclerView.Adapter adapter;
        RecyclerView.LayoutManager layoutManager;                   // Declaring Layout Manager

        recyclerView = findViewById(R.id.RecyclerView);           // Assigning the RecyclerView Object to the xml View

        recyclerView.setHasFixedSize(true);                                     // The RecyclerView's size does not depend on its content

        // The activity itself is passed to the adapter along with the two parallel arrays.
        adapter = new DrawerAdapter(getApplicationContext(), this, menuTitles, menuIcons);    // Adapter with the menu titles and icons

        recyclerView.setAdapter(adapter);                                 // Setting the adapter to RecyclerView

        layoutManager = new LinearLayoutManager(this);                 // Creating a layout Manager

        recyclerView.setLayoutManager(layoutManager);

        drawerLayout = findViewById(R.id.DrawerLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
}
