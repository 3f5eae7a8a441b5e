/*
 * Full-screen player that shows the track now playing and the playback queue as a list, driven by
 * a FullAudioController created in onCreate. The controller calls back through onTrackChanged,
 * onQueueChanged and restartActivity. Each of these re-reads the queue or current track and
 * redraws the header and the "up next" count, either through refreshQueueUi or with its own text
 * update. The queue adapter is rebuilt in every onStart, so callbacks that touch it need onStart
 * to have run first. A row's menu opens an ObjectContextMenu, and onDestroy unbinds the
 * controller.
 */
package com.rallelor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.rallelor.adapter.AudioTrackAdapter;
import com.rallelor.app.AppConfig;
import com.rallelor.app.Rallelor;
import com.rallelor.audioplayer.AudioController;
import com.rallelor.audioplayer.FullAudioController;
import com.rallelor.model.Album;
import com.rallelor.model.Track;
import com.rallelor.ui.ObjectContextMenu;
import com.rallelor.ui.ObjectMenuListener;
import com.rallelor.ui.UiUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

import raagani.com.R;

public class AudioPlayerActivity extends BaseActivity implements AudioController.PlaybackListener, ObjectMenuListener {

    private final String tag = "AudioPlayerActivity";
    private TextView albumTitleText;
    private TextView songTitleText;
    private TextView artistText;
    private RecyclerView queueListView;
    private TextView queueSizeText;
    private ImageView albumArtView;
    private ImageView caretView;
    private TextView clearButton;
    private FullAudioController audioPlayer;
    /**
     * Null until the first onStart; restartActivity and onQueueChanged call into it without
     * checking.
     */
    private AudioTrackAdapter queueAdapter = null;
    private ObjectContextMenu trackItemController;
    /**
     * Holds whatever list the controller's getQueue last returned; refreshQueueUi treats null the
     * same as an empty queue.
     */
    private ArrayList<Track> queue = null;

    /**
     * Fills the header from the controller's current track and shows the clear button and count
     * only when the queue has entries. With a null or empty queue both are hidden, and the title,
     * artist, album and art keep their previous contents.
     */
    private void refreshQueueUi() {
        int visibility = View.INVISIBLE;
        int currentTrackIndex;
        if (null != queue && queue.size() > 0) {
            Track currentTrack = audioPlayer.getCurrentTrack();
            if (null != currentTrack) {
                songTitleText.setText(currentTrack.getTitle());
                artistText.setText(currentTrack.getArtist());
                Album album = currentTrack.getAlbum();
                // The art URL joins a fixed host, the configured thumbnail key and the album's
                // image path; Picasso shows the placeholder until the image arrives, then scales
                // it to fill the view.
                String imageUrl = "https://media.example/" + AppConfig.getInstance().thumbnailKey + "/" + album.getImageUrl();
                Picasso.with(this).load(imageUrl).placeholder(ContextCompat.getDrawable(this, R.drawable.background_field_opt)).fit().centerCrop().into(albumArtView);
                albumTitleText.setText(album.getTitle());
            }
            // Example: a queue of 5 with getCursorPosition() returning 1 gives 5 - 1 - 1 = 3, shown as
            // "( 3 / 5)". With the cursor at 0 the same queue shows 4.
            currentTrackIndex = queue.size() - audioPlayer.getCursorPosition() - 1;
            queueSizeText.setText(getResources().getString(R.string.upNext) + " ( " + (currentTrackIndex) + " / " + queue.size() + ")");
            visibility = View.VISIBLE;
        }
        clearButton.setVisibility(visibility);
        queueSizeText.setVisibility(visibility);
    }

    @Override
    public void onFavoriteChanged(Object object, int objectType) {

    }

    @Override
    public void showObjectMenu(Object object, int objectType, int queueIndex) {
        // The three setters run first because the title and favorite icon below are read back out
        // of the menu's selected object.
        trackItemController.setSelectedObject(object);
        trackItemController.setQueueIndex(queueIndex);
        trackItemController.setObjectType(objectType);
        // The selected object is cast to Track, so any other object type throws ClassCastException
        // here.
        trackItemController.getTitleView().setText(((Track) trackItemController.getSelectedObject()).getTitle());
        // A favorite value of 1 gets the red icon; every other value, 0 included, gets the plain
        // one.
        if (((Track) trackItemController.getSelectedObject()).getFavorite() == 1)
            trackItemController.getFavIcon().setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_add_to_favorites_24_red));
        else
            trackItemController.getFavIcon().setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_add_to_favorites_24));
        UiUtils.slideIn(this, trackItemController.getContextLayout());
    }

    @Override
    public void restartActivity() {
        // Same list refresh as onQueueChanged, but refreshQueueUi also redraws the header and the
        // visibility of the clear button and count.
        queue = audioPlayer.getQueue();
        queueAdapter.setTracks(queue);
        refreshQueueUi();
    }

    @Override
    public void onTrackChanged() {
        refreshQueueUi();
    }

    @Override
    public void onQueueChanged() {
        // Updates only the list and the count text; the header and the visibility set by
        // refreshQueueUi stay as they were. A null or empty queue reads "( 0 / 0 )".
        queue = audioPlayer.getQueue();
        queueAdapter.setTracks(queue);
        if (null != queue && queue.size() > 0) {
            int currentTrackIndex = queue.size() - audioPlayer.getCursorPosition() - 1;
            queueSizeText.setText(getResources().getString(R.string.upNext) + " ( " + (currentTrackIndex) + " / " + queue.size() + ")");
        } else {
            queueSizeText.setText(getResources().getString(R.string.upNext) + " ( 0 / 0 )");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are found and the controller is created before super.onCreate runs at the end, so
        // BaseActivity's locale step comes after all of this.
        setContentView(R.layout.activity_audio_player);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(AudioPlayerActivity.this, R.color.transparent));

        setSupportActionBar(toolbar);
        if (null != getSupportActionBar()) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        albumArtView = findViewById(R.id.albumArt);
        albumTitleText = findViewById(R.id.albumTitle);
        songTitleText = findViewById(R.id.songTitle);
        artistText = findViewById(R.id.artist);
        queueListView = findViewById(R.id.song_list_view);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        queueListView.setLayoutManager(llm);
        queueListView.setNestedScrollingEnabled(false);

        caretView = findViewById(R.id.caret);
        clearButton = findViewById(R.id.clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through the controller; the three text fields are blanked here
                // directly, while the album art is left as it was.
                audioPlayer.clearQueue();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.queueCleared), Toast.LENGTH_LONG).show();
                songTitleText.setText("");
                albumTitleText.setText("");
                artistText.setText("");
            }
        });
        SlidingUpPanelLayout slidingUpPanelLayout = findViewById(R.id.sliding_layout);
        slidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // Only EXPANDED and COLLAPSED swap the caret; any other panel state keeps the last
                // icon.
                switch (newState) {
                    case EXPANDED: {
                        caretView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_expand_more_white_24dp));
                        break;
                    }
                    case COLLAPSED: {
                        caretView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_expand_less_white_24dp));
                        break;
                    }
                }
            }
        });

        //audio player
        audioPlayer = new FullAudioController(getApplicationContext(), this);
        // Callbacks from the controller arrive in onTrackChanged, onQueueChanged and
        // restartActivity.
        audioPlayer.setListener(this);

        trackItemController = new ObjectContextMenu(getApplicationContext(), this, audioPlayer);
        // The menu is built with its add-to-queue entry turned off and acts through the same
        // controller.
        trackItemController.setShowAddQueue(false);
        trackItemController.initViews();

        queueSizeText = findViewById(R.id.queueSize);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        audioPlayer.unbind();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The headset button toggles playback and is consumed even when there is no controller;
        // every other key goes to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
            if (null != audioPlayer)
                audioPlayer.togglePlayPause();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(final Intent intent) {
        // Only stores the intent, so getIntent returns it, and BaseActivity's relaunch reuses it;
        // nothing on screen changes.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        Intent intent;
        // Search, favorites and share each build an intent that is started after the switch; home
        // closes this screen instead.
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
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh adapter with controls enabled is built from the controller's current queue on
        // every start; refreshQueueUi then draws the header and count.
        queue = audioPlayer.getQueue();
        queueAdapter = new AudioTrackAdapter(getApplicationContext(), this, this, queue, audioPlayer);
        queueAdapter.enableControls();
        queueListView.setAdapter(queueAdapter);
        refreshQueueUi();
    }

}
