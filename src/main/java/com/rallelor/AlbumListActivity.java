/*
 * Lists the albums of one category in a vertical list, filtered by content type, and starts a
 * library reload when the category's cached load time is over an hour old. The category, its
 * alternative label and the content type come from intent extras, read in onCreate and again in
 * onNewIntent. queryAlbums turns them into a cursor that the adapter shows. refreshAlbumsIfStale
 * runs a LibraryLoaderTask with this activity as its TaskCallback, and onResult queries again and
 * swaps the new cursor into the adapter. A MiniAudioController stays bound for the activity's life
 * and answers the headset button.
 */
package com.rallelor;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.rallelor.adapter.AlbumAdapter;
import com.rallelor.app.Rallelor;
import com.rallelor.audioplayer.MiniAudioController;
import com.rallelor.c.model.TaskCallback;
import com.rallelor.database.AlbumProvider;
import com.rallelor.database.Database;
import com.rallelor.task.LibraryLoaderTask;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.Date;
import java.util.HashMap;

import raagani.com.R;

public class AlbumListActivity extends BaseActivity implements TaskCallback {

    private final String tag = "AlbumListActivity";
    private String category;
    /**
     * This label is shown instead of category when the app reports isHindi and the extra is
     * present and not the text "null".
     */
    private String highlightCategory;
    /**
     * "AUDIO" and "VIDEO" select a filtered query; any other value lists every album of the
     * category.
     */
    private String contentType;
    private RecyclerView albumsList;
    private TextView categoryView;
    private AlbumAdapter adapter;
    private LinearLayoutManager layoutManager;
    private MiniAudioController player;
    /**
     * The list's scroll state is saved in onPause and restored in onResume, and is kept only in
     * this field.
     */
    private Parcelable listState;
    private Cursor cursor = null;
    /**
     * Row count of the latest cursor, reset by every query.
     */
    private int count = 0;
    private final String stateKey = "KEY_ALBUM_LIST_STATE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayShowTitleEnabled(false);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

        }
        categoryView = findViewById(R.id.category);
        albumsList = findViewById(R.id.albums_list_view);
        albumsList.setFocusable(false);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        albumsList.setLayoutManager(layoutManager);
        // The extras must be read before queryAlbums, which switches on contentType and binds
        // category.
        Intent i = getIntent();
        category = i.getStringExtra("category");
        highlightCategory = i.getStringExtra("categoryHi");
        contentType = i.getStringExtra("CONTENT_TYPE");
        cursor = queryAlbums();
        count = cursor.getCount();
        adapter = new AlbumAdapter(getApplicationContext(), this, cursor);
        // Display options are set before setAdapter. Audio lists show titles and all others show
        // subtitles.
        adapter.disableBadges();
        adapter.hideSeparators();
        if (contentType.equals("AUDIO")) {
            adapter.enableTitles();
        } else {
            adapter.enableSubtitles();
        }
        albumsList.setAdapter(adapter);

        SlidingUpPanelLayout slidingUpPanelLayout = findViewById(R.id.sliding_layout);
        slidingUpPanelLayout.setEnabled(false);
        player = new MiniAudioController(getApplicationContext(), this);

        // This runs last because the task reports through onResult, which swaps a cursor into the
        // adapter built above.
        refreshAlbumsIfStale();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        player.unbind();
        super.onDestroy();
    }

    private Cursor queryAlbums() {
        AlbumProvider albumProvider;
        Cursor cursor = null;
        // Each branch fetches only the _id column sorted by title. The audio and video branches
        // also require their flag column to equal "1".
        switch (contentType) {
            case "AUDIO": {
                albumProvider = Database.getInstance(getApplicationContext()).getAlbumProvider();
                cursor = albumProvider.queryAlbums(
                        new String[]{"_id"},
                        "CATEGORY = ? AND AUDIO = ?",
                        new String[]{category, "1"},
                        "TITLE ASC");

                break;
            }
            case "VIDEO": {
                albumProvider = Database.getInstance(getApplicationContext()).getAlbumProvider();
                cursor = albumProvider.queryAlbums(
                        new String[]{"_id"},
                        "CATEGORY = ? AND VIDEO = ?",
                        new String[]{category, "1"},
                        "TITLE ASC");

                break;
            }
            default: {
                albumProvider = Database.getInstance(getApplicationContext()).getAlbumProvider();
                cursor = albumProvider.queryAlbums(
                        new String[]{"_id"},
                        "CATEGORY = ?",
                        new String[]{category},
                        "TITLE ASC");
                break;
            }
        }

        return cursor;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Re-reads the extras, shows the new category's label as onStart does, and queries again.
        category = intent.getStringExtra("category");
        highlightCategory = intent.getStringExtra("categoryHi");
        contentType = intent.getStringExtra("CONTENT_TYPE");
        categoryView.setText(((Rallelor) getApplication()).isHindi() && highlightCategory != null && !highlightCategory.equals("null") ? highlightCategory : category);
        cursor = queryAlbums();
        count = cursor.getCount();
        // The adapter check keeps a new intent arriving before setup from failing.
        if (adapter != null) {
            adapter.swapCursor(cursor);
        }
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
                intent = ((Rallelor) getApplicationContext()).createShareIntent();
                startActivity(intent);
                return true;
            }
            case android.R.id.home: {
                // Up opens HomeActivity instead of finishing this screen.
                intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Same label rule as onNewIntent: the alternative label wins only when Hindi is on and the
        // extra is a real value.
        if (((Rallelor) getApplication()).isHindi() && highlightCategory!=null && !highlightCategory.equals("null")) {
            categoryView.setText(highlightCategory);
        } else {
            categoryView.setText(category);
        }
        // The mini player re-reads the current track on every start, so changes made elsewhere
        // show up.
        player.refreshCurrentTrack();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scroll position is saved when leaving so that onResume can put the list back where
        // it was.
        listState = albumsList.getLayoutManager().onSaveInstanceState();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listState != null)
            layoutManager.onRestoreInstanceState(listState);
    }

    @Override
    public void onResult(Object o, Integer code) {
        // Both arguments are ignored; the query simply runs again with the current category and
        // filter.
        cursor = queryAlbums();
        count = cursor.getCount();
        if (adapter != null) {
            adapter.swapCursor(cursor);
        }
    }

    @Override
    public boolean restartActivity() {
        return isFinishing();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int action = event.getKeyCode();
        // The headset button is consumed even when there is no player, so it never reaches the
        // base class.
        if (action ==  KeyEvent.KEYCODE_HEADSETHOOK) {
            if(player != null){
                player.togglePlayPause();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Reloads the category's albums when the last load is more than an hour old
    private void refreshAlbumsIfStale() {
        long lastRefreshtime;
        long currentTime = (new Date()).getTime();
        // The cache maps each category to the time its last load started, with an hour (3,600,000
        // ms) as the limit.
        long threshold = 60 * 60 * 1000;
        HashMap<String, Long> caches = (HashMap<String, Long>) ((Rallelor) getApplicationContext()).getCache().get("ALBUM");
        if (caches.containsKey(category)) {
            lastRefreshtime = caches.get(category);
        } else {
            // For a category not yet loaded, a time 3,600,001 ms back is assumed, so the check
            // below passes and a load starts.
            lastRefreshtime = currentTime - threshold - 1;
        }
        currentTime = (new Date()).getTime();
        long msSinceLastRefresh = currentTime - lastRefreshtime;
        if (msSinceLastRefresh > threshold) {
            LibraryLoaderTask task = new LibraryLoaderTask(getApplicationContext(), this);
            task.execute("1", category);
            // The time is stored when the task starts, so another visit within the hour skips
            // loading even if the task is still running.
            caches.put(category, currentTime);
            ((Rallelor) getApplicationContext()).getCache().put("ALBUM", caches);
        }
    }


}
