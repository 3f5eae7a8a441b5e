/*
 * Shows an app information screen whose toolbar has an up button and whose label gives the build
 * number. The shared overflow menu items open search, favorites or sharing, and up closes the
 * screen.
 */
package com.rallelor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.rallelor.app.Rallelor;

import raagani.com.R;

public class AppInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayShowTitleEnabled(false);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

        }

        TextView build = findViewById(R.id.build);
        build.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.rect_round_grey));
        // With versionCode 57, the label reads the build string followed by ": 57.9".
        build.setText(getResources().getString(R.string.build) + ": " + Rallelor.versionCode + ".9");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        Intent intent;
        switch (item.getItemId()) {

            case R.id.menu_item_search: {
                intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
                return true;
            }
            case R.id.menu_item_favorites: {
                intent = new Intent(this, FavoritesActivityTabbed.class);
                startActivity(intent);
                return true;
            }
            case R.id.menu_item_share: {
                // The share intent is built by the application object rather than here.
                intent = ((Rallelor) getApplicationContext()).createShareIntent();
                startActivity(intent);
                return true;
            }
            case android.R.id.home: {
                // Up finishes this screen, returning to whichever activity opened it.
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
