/*
 * Lists content for one artist, named by the ARTIST_NAME extra, and offers a slide-in context menu
 * for its tracks. One MiniAudioController is shared by the adapter and the ObjectContextMenu. It
 * is unbound in onDestroy and refreshes its current track on each start, and the headset button
 * toggles play and pause. When showObjectMenu is called back through ObjectMenuListener, it loads
 * the chosen object into the menu, fills the title and favorite icon, and slides the menu into
 * view.
 */
package com.rallelor;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallelor.adapter.ArtistContentAdapter;
import com.rallelor.audioplayer.MiniAudioController;
import com.rallelor.model.Track;
import com.rallelor.ui.ObjectContextMenu;
import com.rallelor.ui.ObjectMenuListener;
import com.rallelor.ui.UiUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import raagani.com.R;

public class ArtistContentActivity extends BaseActivity implements ObjectMenuListener {

    private final String tag = "ArtistContentActivity";
    private MiniAudioController player;
    private ObjectContextMenu presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist_content);
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView artistName = findViewById(R.id.artistName);
        artistName.setText(getIntent().getStringExtra("ARTIST_NAME"));

        RecyclerView resultView = findViewById(R.id.resultsList_view);
        resultView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        resultView.setLayoutManager(layoutManager);
        player = new MiniAudioController(getApplicationContext(), this);
        // The player is created before the adapter and the menu so that both use the same
        // controller. The adapter gets the artist name as it is displayed.
        ArtistContentAdapter adapter = new ArtistContentAdapter(getApplicationContext(), this, artistName.getText().toString(), this, player);
        resultView.setAdapter(adapter);

        SlidingUpPanelLayout slidingUpPanelLayout = findViewById(R.id.sliding_layout);
        slidingUpPanelLayout.setEnabled(false);

        presenter = new ObjectContextMenu(getApplicationContext(), this, player);
        // Remove-from-queue is turned off before initViews builds the menu's views.
        presenter.setShowRemoveQueue(false);
        presenter.initViews();
    }

    @Override
    public void onDestroy() {
        player.unbind();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int action = event.getKeyCode();
        // The headset button toggles playback and is consumed whether or not a player exists.
        if (action == KeyEvent.KEYCODE_HEADSETHOOK) {
            if (player != null) {
                player.togglePlayPause();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        player.refreshCurrentTrack();
    }

    @Override
    public void onFavoriteChanged(Object object, int objectType) {

    }

    @Override
    public void showObjectMenu(Object object, int objectType, int queueIndex) {
        // The selection, queue index and type are stored first, so the menu's actions apply to
        // this object.
        presenter.setSelectedObject(object);
        presenter.setQueueIndex(queueIndex);
        presenter.setObjectType(objectType);

        switch (objectType) {
            // Types 2 and 3 are both treated as Track: 2 hides add-to-queue and 3 shows it. A
            // favorite value of 1 picks the red icon, and any other type leaves the title and icon
            // from the previous call.
            case 2: {
                presenter.hideAddQueue();
                presenter.getTitleView().setText(((Track) presenter.getSelectedObject()).getTitle());
                if (((Track) presenter.getSelectedObject()).getFavorite()==1) {
                    presenter.getFavIcon().setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_add_to_favorites_24_red));
                } else {
                    presenter.getFavIcon().setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_add_to_favorites_24));
                }
                break;
            }
            case 3: {
                presenter.showAddQueue();
                presenter.getTitleView().setText(((Track) presenter.getSelectedObject()).getTitle());
                if (((Track) presenter.getSelectedObject()).getFavorite()==1) {
                    presenter.getFavIcon().setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_add_to_favorites_24_red));
                } else {
                    presenter.getFavIcon().setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_add_to_favorites_24));
                }
                break;
            }
        }
        // The menu slides in only after its views have been updated.
        UiUtils.slideIn(this, presenter.getContextLayout());
    }
}
