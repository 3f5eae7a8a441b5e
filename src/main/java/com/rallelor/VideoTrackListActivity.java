/*
 * Album detail screen for video tracks. onStart rebuilds the Album from the albumId extra, shows
 * its art, text, counts and tracks, and may start a server reload through loadTracksIfStale. Task
 * results arrive in onResult: a LibraryLoaderTask result refreshes the track list from the album,
 * and a LikeAlbumTask result confirms or rolls back the like started by the like button. As the
 * header scrolls away, the toolbar fades from transparent to solid and takes on the album title. A
 * MiniAudioController is shared with the context menu and unbound in onDestroy.
 */
package com.rallelor;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.rallelor.adapter.VideoTrackAdapter;
import com.rallelor.app.AppConfig;
import com.rallelor.app.Rallelor;
import com.rallelor.audioplayer.MiniAudioController;
import com.rallelor.database.AlbumProvider;
import com.rallelor.database.Database;
import com.rallelor.model.Album;
import com.rallelor.model.Track;
import com.rallelor.c.model.TaskCallback;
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

public class VideoTrackListActivity extends BaseActivity implements
        NestedScrollView.OnScrollChangeListener, TaskCallback, ObjectMenuListener {


    private VideoTrackAdapter adapter = null;
    /**
     * Replaced in onStart and again after each LibraryLoaderTask result. After the first
     * assignment the adapter gets the new list through setTracks.
     */
    private ArrayList<Track> tracks = null;
    /**
     * Gates the like button. The click sets it, and only onResult clears it when a like fails.
     */
    private boolean liked = false;
    private NestedScrollView scrollView = null;
    private TextView company;
    private TextView label;
    private TextView albumTitle;
    private ImageView albumArt;
    private ImageView likeButton;
    private RecyclerView tracksList;
    private TextView noTracksText;
    private TextView noLikesText;
    private ObjectContextMenu trackHelper;
    private TextView toolbarTitle;
    private Toolbar toolbar;
    private MiniAudioController player;
    private ImageView favButton;
    /**
     * Rebuilt on every onStart, so the click handlers and onResult act on the album from the
     * current intent.
     */
    private Album album;
    /**
     * Kept for the up button, which reopens the album list for this category.
     */
    private String category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_track_list);

        toolbar = findViewById(R.id.toolbar);
        // Starts transparent; onScrollChange raises the alpha as the header scrolls away.
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        toolbarTitle = findViewById(R.id.toolbarTitle);

        scrollView = findViewById(R.id.scrollView);
        scrollView.setOnScrollChangeListener(this);

        albumArt = findViewById(R.id.albumArt);
        albumTitle = findViewById(R.id.albumTitle);
        company = findViewById(R.id.company);
        label = findViewById(R.id.label);
        likeButton = findViewById(R.id.likeAlbum);
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A like is sent only while no like is pending or has succeeded in this activity.
                // onResult clears the flag again if the request or the local save fails.
                if (!liked) {
                    liked = true;
                    // The count is raised before the request goes out, and onResult lowers it by
                    // one again on either kind of failure.
                    album.setLikes(album.getLikes() + 1);
                    AlbumProvider provider = Database.getInstance(getApplicationContext()).getAlbumProvider();
                    provider.likeAlbum(VideoTrackListActivity.this, album);
                }
            }
        });

        tracksList = findViewById(R.id.tracks_list_view);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        tracksList.setLayoutManager(llm);
        tracksList.setNestedScrollingEnabled(false);

        noTracksText = findViewById(R.id.noTracks);
        noLikesText = findViewById(R.id.noLikes);

        SlidingUpPanelLayout slidingUpPanelLayout = findViewById(R.id.sliding_layout);
        slidingUpPanelLayout.setEnabled(false);

        player = new MiniAudioController(getApplicationContext(), this);

        favButton = findViewById(R.id.favAlbum);
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between 1 and 0 in the model and the database together, and swaps the
                // icon to match: red means favorite.
                if (album.getFavorite() == 1) {
                    album.setFavorite(0);
                    Database.getInstance(getApplicationContext()).getAlbumProvider()
                            .setAlbumFavorite(album, 0);
                    favButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),
                            R.drawable.ic_add_to_favorites_24));
                } else {
                    album.setFavorite(1);
                    Database.getInstance(getApplicationContext()).getAlbumProvider()
                            .setAlbumFavorite(album, 1);
                    favButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),
                            R.drawable.ic_add_to_favorites_24_red));
                }
            }
        });

        trackHelper = new ObjectContextMenu(getApplicationContext(), this, player);
        trackHelper.setShowAddQueue(false);
        trackHelper.setShowRemoveQueue(false);
        trackHelper.initViews();
    }


    // Reloads the album's tracks from the server at most once per hour
    private void loadTracksIfStale() {
        // With no stored entry, lastLoadTime becomes now minus 3,600,001 ms, so the gap is
        // 3,600,001 and is greater than 3,600,000, and the first visit loads. An entry stored 30
        // minutes ago gives 1,800,000, so no load happens.
        long currentTime = new Date().getTime();
        long lastLoadTime = currentTime - 1 - 60*60*1000;
        // The per-album times live in the application cache under TRACK, so they outlast this
        // activity and every instance of it shares them.
        HashMap<Object, Long> timeMap = (HashMap<Object, Long>) ((Rallelor)
                this.getApplicationContext()).getCache().get("TRACK");
        if (timeMap.containsKey(album.getId())) {
            lastLoadTime = timeMap.get(album.getId());
        }

        currentTime = new Date().getTime();
        if ((currentTime - lastLoadTime) > 1*60*60*1000) {
            new LibraryLoaderTask(this.getApplicationContext(), VideoTrackListActivity.this).execute(
                    "2",
                    String.valueOf(album.getId()));
            // The time is recorded when the task starts, not when it finishes, so a load that
            // fails still blocks another attempt for an hour.
            timeMap.put(album.getId(), currentTime);
            ((Rallelor)this.getApplicationContext()).getCache().put("TRACK", timeMap);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }


    @Override
    public void onDestroy() {
        player.unbind();
        super.onDestroy();
    }


    @Override
    @SuppressLint("StringFormatInvalid")
    protected void onStart() {
        super.onStart();

        // A missing extra yields album id 0.
        Long albumId = this.getIntent().getLongExtra("albumId", 0);
        // Built in onStart rather than onCreate, so after onNewIntent the next start shows the
        // newly requested album.
        album = new Album(this.getApplicationContext(), albumId);

        category = album.getCategory();

        String imageUrl = "https://thumbnails.example/" +
                AppConfig.getInstance().thumbnailKey + "/" + album.getImageUrl();
        Picasso.with(this)
                .load(imageUrl)
                .placeholder(ContextCompat.getDrawable(this, R.drawable.background_field_opt))
                .fit()
                .centerCrop()
                .into(albumArt);

        albumTitle.setText(album.getTitle());
        company.setText(getResources().getString(R.string.company) + ": " + album.getCompany());
        label.setText(getResources().getString(R.string.label) + ": " + album.getLabel());

        // The adapter first gets the tracks the album returns now. If loadTracksIfStale starts a
        // reload, onResult swaps in the refreshed list later.
        tracks = album.getVideoTracks();
        loadTracksIfStale();

        adapter = new VideoTrackAdapter(getApplicationContext(), this, this, tracks);
        tracksList.setAdapter(adapter);
        noTracksText.setText( tracks.size() +" Clips");
        noLikesText.setText( album.getLikes() +" Likes");

        player.refreshCurrentTrack();
    }


    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        Rect scrollBounds = new Rect();
        scrollView.getHitRect(scrollBounds);

        float height = UiUtils.dpToPx(this,
                getResources().getDimension(R.dimen.headerHeight));
        // Worked example: with a header height of 300 px, scrollY 150 gives 0.5 and alpha
        // (int)127.5 = 127. scrollY 600 gives 2, capped to 1, so alpha is 255 and the toolbar is
        // fully opaque.
        float alphaFactor = scrollY/height;
        if (alphaFactor > 1.0f) alphaFactor = 1.0f;
        float alpha = 255 * alphaFactor;
        int color = ColorUtils.setAlphaComponent(
                ContextCompat.getColor(this, R.color.b0),
                (int) alpha);
        toolbar.setBackgroundColor(color);

        // While any part of albumTitle is visible within the scroll view's bounds, the toolbar
        // title stays empty. Once it scrolls out, the toolbar shows the album title.
        if (albumTitle.getLocalVisibleRect(scrollBounds)) {
            toolbarTitle.setText("");
        } else {
            toolbarTitle.setText(albumTitle.getText());
        }
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent lets the next onStart read the new albumId.
        setIntent(intent);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up starts AlbumListActivity with this album's category and CONTENT_TYPE VIDEO
                // instead of only finishing this screen.
                intent = new Intent(this, AlbumListActivity.class);
                intent.putExtra("category", category);
                intent.putExtra("CONTENT_TYPE", "VIDEO");
                break;
            case R.id.menu_item_search:
                intent = new Intent(this, SearchActivity.class);
                break;
            case R.id.menu_item_favorites:
                intent = new Intent(this, FavoritesActivityTabbed.class);
                break;
            case R.id.menu_item_share:
                intent = ((Rallelor)this.getApplicationContext()).createShareIntent();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        // Only the four handled items reach this point; every other item has already returned
        // through super.
        startActivity(intent);
        return true;
    }


    // Headset button toggles playback
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        int keyaction = event.getKeyCode();
        if (keyaction == KeyEvent.KEYCODE_HEADSETHOOK) {
            if (player != null) {
                player.togglePlayPause();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onFavoriteChanged(Object item, int objectType) {

    }


    @Override
    public void showObjectMenu(Object item, int objectType, int queueIndex) {
        trackHelper.setSelectedObject(item);
        trackHelper.setQueueIndex(queueIndex);
        trackHelper.setObjectType(objectType);

        // Every selected item is cast to Track here, whatever its objectType.
        trackHelper.getTitleView().setText(((Track) trackHelper.getSelectedObject()).getTitle());
        if (((Track) trackHelper.getSelectedObject()).getFavorite() == 1) {
            trackHelper.getFavIcon().setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_add_to_favorites_24_red));
        } else {
            trackHelper.getFavIcon().setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_add_to_favorites_24));
        }
        UiUtils.slideIn(this, trackHelper.getContextLayout());
    }


    @Override
    public void onResult(Object source, Integer result) {
        // The result value is not checked. After any LibraryLoaderTask result, the tracks are read
        // from the album again and both counts are redrawn.
        if (source instanceof LibraryLoaderTask) {
            tracks = album.getVideoTracks();
            adapter.setTracks(tracks);
            noTracksText.setText( tracks.size() +" Tracks");
            noLikesText.setText( album.getLikes() +" Likes");

        } else if (source instanceof LikeAlbumTask) {
            // A like counts only if the server returns 1 and the local save succeeds. Either
            // failure undoes the earlier +1 and clears liked, so the button stays usable.
            if (result == 1) {
                // On server success, the already raised count is saved locally, and the button
                // background changes only if that save returns true.
                if (Database.getInstance(getApplicationContext()).getAlbumProvider().setLikes(album)) {
                    likeButton.setBackgroundResource(R.drawable.circle_miti);
                } else {
                    album.setLikes(album.getLikes() - 1);
                    liked = false;
                    Log.e("VideoTrackListActivity", "Failed to doLike for the album : " + album.getId());
                }
            } else {
                album.setLikes(album.getLikes() - 1);
                liked = false;
                Log.e("VideoTrackListActivity", "Failed to post Like for the album : " + album.getId());
                // Only a server-side failure shows the error dialog; a failed local save is only
                // logged.
                Rallelor app = (Rallelor) this.getApplicationContext();
                app.createLikeErrorDialog(this).show();
            }
        }
    }


    @Override
    public boolean restartActivity() {
        // Reports whether this activity is finishing.
        return this.isFinishing();
    }

}
