/*
 * Album detail screen. loadAlbum builds the Album from the "albumId" extra, and onStart fills the
 * header, favorite icon and track list from it. onStart also starts a background track reload
 * through fetchTracksIfStale, and onResult receives both that reload and the outcome of a like.
 * Scrolling fades in the toolbar and moves the album title into it once the header title leaves
 * the view. Play-all and queue-all hand the track list to a MiniAudioController, which a row's
 * ObjectContextMenu shares. A like raises the count at once, and onResult rolls it back on
 * failure.
 */
package com.rallelor;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.rallelor.adapter.AudioTrackAdapter;
import com.rallelor.app.AppConfig;
import com.rallelor.app.Rallelor;
import com.rallelor.audioplayer.MiniAudioController;
import com.rallelor.model.Album;
import com.rallelor.model.Track;
import com.rallelor.c.model.TaskCallback;
import com.rallelor.database.Database;
import com.rallelor.task.LibraryLoaderTask;
import com.rallelor.task.LikeAlbumTask;
import com.rallelor.ui.ObjectContextMenu;
import com.rallelor.ui.ObjectMenuListener;
import com.rallelor.ui.UiUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import raagani.com.R;

public class AudioTrackListActivity extends BaseActivity implements NestedScrollView.OnScrollChangeListener, TaskCallback, ObjectMenuListener {

    private NestedScrollView scrollView;
    /**
     * Replaced by loadAlbum on each new intent; onStart reads every header field from it.
     */
    private Album album = null;
    private AudioTrackAdapter tracksAdapter = null;
    /**
     * Set from the album in onStart and again whenever a LibraryLoaderTask result arrives; the
     * play and queue buttons hand over whatever list is current at tap time.
     */
    private ArrayList<Track> tracks = null;
    private TextView toolbarTitleText;
    private Toolbar toolbar;
    private ImageView albumArtView;
    private TextView albumTitleText;
    private TextView companyText;
    private TextView labelText;
    private ImageView favButton;
    private ImageView likeButton;
    /**
     * Starts false for each instance; it is not loaded from the album or the database.
     */
    private boolean liked = false;
    /**
     * Kept only for the home button, which passes both names on to the album list screen.
     */
    private String categoryName;
    private String categoryNameHi;
    private RecyclerView tracksListView;
    private TextView noTracksText;
    private TextView noLikesText;
    private MiniAudioController player;
    private ObjectContextMenu trackItemController;

    private void loadAlbum(Intent intent){
        // A missing extra yields id 0, which is still passed to Album.
        Long albumId = intent.getLongExtra("albumId", 0L);
        album = new Album(getApplicationContext(),albumId);
        categoryName = album.getCategory();
        categoryNameHi = album.getCategoryHi();
    }

    // reloads the album's tracks at most once an hour
    private void fetchTracksIfStale() {
        long now = new Date().getTime();
        // Expects the application cache to hold a HashMap under "TRACK" that maps album ids to the
        // time, in milliseconds, of their last load.
        HashMap entityCache = (HashMap) ((Rallelor) getApplicationContext()).getCache().get("TRACK");
        // With no entry, the last load is set 3,600,001 ms before now, just over the limit, so the
        // check below always starts a load.
        long lastFetchTime = now - 3600000L - 1;
        if (entityCache.containsKey(album.getId())) {
            lastFetchTime = (Long) entityCache.get(album.getId());
        }
        long currentTime = new Date().getTime();
        // Example: an entry 30 minutes old gives about 1,800,000 ms, which is not over 3,600,000,
        // so nothing loads. At 61 minutes a load starts.
        if (currentTime - lastFetchTime > 3600000L) {
            LibraryLoaderTask libraryLoaderTask;
            libraryLoaderTask = new LibraryLoaderTask( getApplicationContext(), this);
            libraryLoaderTask.execute("2", String.valueOf(album.getId()));
            // The time is recorded when the load starts, not when it completes, so the next load
            // waits an hour whatever the outcome.
            entityCache.put(album.getId(), currentTime);
            ((Rallelor) getApplicationContext()).getCache().put("TRACK", entityCache);
        }
    }

    @Override
    public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Example: with a 200 px header, scrollY 100 gives 0.5 and an alpha of (int) 127.5 = 127.
        // From scrollY 200 onward the alpha stays 255.
        float headerHeight = getResources().getDimension(R.dimen.headerHeight);
        float alphaFactor = scrollY / headerHeight;

        alphaFactor = alphaFactor > 1 ? 1 : alphaFactor;

        int headerAlpha = (int) ((255) * (alphaFactor));
        toolbar.setBackgroundColor(ColorUtils.setAlphaComponent(ContextCompat.getColor(AudioTrackListActivity.this, R.color.b0), headerAlpha));

        Rect scrollBounds = new Rect();
        // getHitRect fills scrollBounds, then getLocalVisibleRect overwrites it with the title's
        // visible part and returns whether any of it shows.
        scrollView.getHitRect(scrollBounds);
        if (albumTitleText.getLocalVisibleRect(scrollBounds)) {
            // Any portion of the album title, even a single pixel, is within the visible window
            toolbarTitleText.setText("");
        } else {
            // NONE of the album title is within the visible window
            toolbarTitleText.setText(albumTitleText.getText());
        }
    }

    @Override
    public void onFavoriteChanged(Object object, int objectType) {

    }

    @Override
    public void showObjectMenu(Object object, int objectType, int queueIndex) {
        trackItemController.setSelectedObject(object);
        trackItemController.setQueueIndex(queueIndex);
        trackItemController.setObjectType(objectType);
        trackItemController.getTitleView().setText(((Track) trackItemController.getSelectedObject()).getTitle());
        if (((Track) trackItemController.getSelectedObject()).getFavorite() == 1)
            trackItemController.getFavIcon().setImageDrawable(ContextCompat.getDrawable(AudioTrackListActivity.this, R.drawable.ic_add_to_favorites_24_red));
        else
            trackItemController.getFavIcon().setImageDrawable(ContextCompat.getDrawable(AudioTrackListActivity.this, R.drawable.ic_add_to_favorites_24));
        UiUtils.slideIn(this, trackItemController.getContextLayout());
    }


    @Override
    public void onResult(Object object, Integer status) {
        // The two tasks are told apart by the type of the object passed back; the status matters
        // only for the like.
        if(object instanceof LibraryLoaderTask){
            // Re-reads the tracks from the album into the adapter, which onStart creates right
            // after it starts the load.
            tracks = album.getAudioTracks();
            tracksAdapter.setTracks(tracks);
            noTracksText.setText(tracks.size() + " " + getResources().getString(R.string.tracks));
            noLikesText.setText(album.getLikes() + " " + getResources().getString(R.string.likes));
        }else if(object instanceof LikeAlbumTask) {
            // Any status other than 1 counts as a failure: the count raised by the click handler
            // is undone, liked is cleared so the user can try again, and an error dialog is shown.
            if (status.intValue() != 1) {
                album.setLikes(album.getLikes() - 1);
                liked = false;
                Log.e("SongListActivity", "Failed to post Like for the album : " + album.getId());
                ((Rallelor)getApplicationContext()).createLikeErrorDialog(this).show();
            } else {
                // The like is stored locally only after the server accepted it. If storing fails,
                // the count is rolled back and liked is cleared, so the user can tap again.
                boolean like= Database.getInstance(getApplicationContext()).getAlbumProvider().setLikes(album);
                if(!like) {
                    album.setLikes(album.getLikes() - 1);
                    liked = false;
                    Log.e("SongListActivity", "Failed to doLike for the album : " + album.getId());
                    return;
                }
                // liked stays true, so further taps on the like button do nothing for this
                // activity instance.
                likeButton.setBackgroundResource(R.drawable.circle_miti);
                noLikesText.setText(album.getLikes() + " " + getResources().getString(R.string.likes));
            }
        }
    }

    @Override
    public boolean restartActivity() {
        // Only reports whether the activity is already finishing; nothing is reloaded.
        return isFinishing();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Here super.onCreate runs first, so the locale is applied before the layout is inflated.
        super.onCreate(savedInstanceState);
        loadAlbum(getIntent());
        setContentView(R.layout.activity_audio_track_list);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(AudioTrackListActivity.this, R.color.transparent));
        setSupportActionBar(toolbar);
        if (null != getSupportActionBar()) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        toolbarTitleText = findViewById(R.id.toolbarTitle);
        scrollView = findViewById(R.id.scrollView);
        scrollView.setOnScrollChangeListener(this);
        albumArtView = findViewById(R.id.albumArt);
        albumTitleText = findViewById(R.id.albumTitle);
        companyText = findViewById(R.id.company);
        labelText = findViewById(R.id.label);

        final TextView playAllText = findViewById(R.id.playAllText);
        // Both play-all controls send the same list, so a tap before any tracks are set passes
        // whatever tracks holds at that moment.
        playAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                player.playTracks(tracks);
            }
        });

        ImageView playImage = findViewById(R.id.playAll);
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.playTracks(tracks);
            }
        });

        ImageView queueImage = findViewById(R.id.queueAll);
        queueImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast with the new queue size appears only when the controller reports that
                // the tracks were queued.
                if(player.queueTracks(tracks))
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.queue) + " ( " + player.getQueueSize() + " )", Toast.LENGTH_LONG).show();
            }
        });

        likeButton = findViewById(R.id.likeAlbum);
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!liked) {
                    // The count is raised before the request, and liked is set so that a second
                    // tap sends no second like. onResult undoes both if the LikeAlbumTask reports
                    // a failure.
                    liked = true;
                    album.setLikes(album.getLikes() + 1);
                    Database.getInstance(getApplicationContext()).getAlbumProvider().likeAlbum(AudioTrackListActivity.this, album);
                }
            }
        });

        tracksListView = findViewById(R.id.tracks_list_view);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        tracksListView.setLayoutManager(llm);
        tracksListView.setNestedScrollingEnabled(false);
        noTracksText = findViewById(R.id.noTracks);
        noLikesText = findViewById(R.id.noLikes);

        SlidingUpPanelLayout slidingUpPanelLayout = findViewById(R.id.sliding_layout);
        // The panel cannot be dragged on this screen, and the clickable dragView takes the taps
        // made on it.
        slidingUpPanelLayout.setEnabled(false);

        LinearLayout dragView = findViewById(R.id.dragView);
        dragView.setClickable(true);

        //current playback queue
        player = new MiniAudioController(getApplicationContext(), this);

        favButton = findViewById(R.id.favAlbum);
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between 1 and 0, writes the new value to the database and swaps the
                // icon; any value other than 1 is treated as not favorite and becomes 1.
                if (album.getFavorite() == 1) {
                    album.setFavorite(0);
                    Database.getInstance(getApplicationContext()).getAlbumProvider().setAlbumFavorite(album, 0);
                    favButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_add_to_favorites_24));
                } else {
                    album.setFavorite(1);
                    Database.getInstance(getApplicationContext()).getAlbumProvider().setAlbumFavorite(album, 1);
                    favButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_add_to_favorites_24_red));
                }
            }
        });

        // Built with the remove-from-queue entry turned off, and it shares the controller used by
        // the play buttons.
        trackItemController = new ObjectContextMenu(getApplicationContext(), this, player);
        //show/hide queue/All links based on current activity
        trackItemController.setShowRemoveQueue(false);
        trackItemController.initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }


    @Override
    public void onDestroy() {
        player.unbind();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The headset button toggles playback and is consumed even with no controller; every other
        // key falls through.
        if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
            if (null != player)
                player.togglePlayPause();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(final Intent intent) {
        // Only the album and the stored intent change here; the header, list and icon are redrawn
        // the next time onStart runs.
        loadAlbum(intent);
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.menu_item_search:
                intent = new Intent(this, SearchActivity.class);
                break;
            case R.id.menu_item_favorites:
                intent = new Intent(this, FavoritesActivityTabbed.class);
                break;
            case R.id.menu_item_share:
                intent = ((Rallelor) getApplicationContext()).createShareIntent();
                break;
            case android.R.id.home:
                // Home opens the album list for this album's category instead of finishing,
                // passing both category names and the AUDIO content type.
                intent = new Intent(this, AlbumListActivity.class);
                intent.putExtra("category",categoryName);
                intent.putExtra("categoryHi",categoryNameHi);
                intent.putExtra("CONTENT_TYPE", "AUDIO");
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Same art URL scheme as the player screen: fixed host, configured thumbnail key, album
        // image path.
        String imageUrl = "https://media.example/" + AppConfig.getInstance().thumbnailKey + "/" + album.getImageUrl();

        Picasso.with(this).load(imageUrl).placeholder(ContextCompat.getDrawable(this, R.drawable.background_field_opt)).fit().centerCrop().into(albumArtView);
        albumTitleText.setText(album.getTitle());
        companyText.setText(getResources().getString(R.string.company) + ": "+album.getCompany());
        labelText.setText(getResources().getString(R.string.label) + ": "+album.getLabel());

        // The favorite icon follows the album, so one loaded in onNewIntent shows its own state.
        if (album.getFavorite() == 1) {
            favButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_add_to_favorites_24_red));
        } else {
            favButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_add_to_favorites_24));
        }
        // The list first shows what the album already holds; a reload started by
        // fetchTracksIfStale replaces it later in onResult.
        tracks = album.getAudioTracks();
        fetchTracksIfStale();
        tracksAdapter = new AudioTrackAdapter(getApplicationContext(),this, this, tracks, player);
        tracksListView.setAdapter(tracksAdapter);
        noTracksText.setText(tracks.size() + " " + getResources().getString(R.string.tracks));
        noLikesText.setText(album.getLikes() + " " + getResources().getString(R.string.likes));
        player.refreshCurrentTrack();
    }

}
