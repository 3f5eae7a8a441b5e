/*
 * Shows a full-screen result list for one header type taken from the intent, which also supplies
 * the header text. This activity owns a MiniAudioController that it shares with the
 * FavoritesAdapter and an ObjectContextMenu. The adapter calls back through ObjectMenuListener to
 * open the item menu or to report favorite changes. The list is reloaded on each onStart and
 * whenever a favorite changes, and the controller is unbound in onDestroy.
 */
package com.rallelor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallelor.adapter.FavoritesAdapter;
import com.rallelor.audioplayer.MiniAudioController;
import com.rallelor.model.Track;
import com.rallelor.ui.ObjectContextMenu;
import com.rallelor.ui.ObjectMenuListener;
import com.rallelor.ui.UiUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import raagani.com.R;

public class SearchViewAllActivity2 extends BaseActivity
        implements ObjectMenuListener {

    private FavoritesAdapter adapter = null;
    /**
     * Defaults to 0 when the intent has no HEADER_TYPE extra. onStart and onFavoriteChanged both
     * reload the list with this value.
     */
    private int headerType = 0;
    private ObjectContextMenu trackHelper;
    private MiniAudioController player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_view_all);

        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchViewAllActivity2.this.finish();
            }
        });

        TextView txt = findViewById(R.id.headerText);
        Intent intent = getIntent();
        txt.setText(intent.getStringExtra("HEADER_TEXT"));
        headerType = intent.getIntExtra("HEADER_TYPE", 0);

        RecyclerView recyclerView = findViewById(R.id.resultsList_view);
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        // One controller per activity, passed to both the adapter and the context menu; onDestroy
        // unbinds it.
        player = new MiniAudioController(this.getApplicationContext(), this);
        adapter = new FavoritesAdapter(
                this.getApplicationContext(), this, this, player);
        recyclerView.setAdapter(adapter);

        SlidingUpPanelLayout slidingUpPanelLayout = findViewById(R.id.sliding_layout);
        // The sliding panel is switched off here.
        slidingUpPanelLayout.setEnabled(false);

        trackHelper = new ObjectContextMenu(getApplicationContext(), this, player);
        // Only remove-from-queue is fixed off. Add-to-queue is switched per item in
        // showObjectMenu.
        trackHelper.setShowRemoveQueue(false);
        trackHelper.initViews();

    }


    @Override
    public void onDestroy() {
        // Unbinds the controller before the activity's own teardown.
        player.unbind();
        super.onDestroy();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Reloading on every start picks up favorites that changed in other screens while this one
        // was stopped.
        adapter.loadFavorites(headerType, false);
        player.refreshCurrentTrack();
    }


    // Headset button toggles playback
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        int keyaction = event.getKeyCode();
        // The headset key is consumed even when player is null; every other key goes to the
        // default handling.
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
        // Re-queries the whole list with the same header type rather than updating a single row.
        this.adapter.loadFavorites(headerType, false);
    }


    @Override
    public void showObjectMenu(Object item, int objectType, int queueIndex) {
        // The item, queue index and type are stored on the menu before it opens, so its actions
        // apply to this selection.
        trackHelper.setSelectedObject(item);
        trackHelper.setQueueIndex(queueIndex);
        trackHelper.setObjectType(objectType);

        // Type 2 shows add-to-queue and type 3 hides it. Any other value leaves the title and
        // icon from the previous selection, but the menu still slides in.
        switch (objectType) {
            case 2:
                trackHelper.showAddQueue();
                // Type 2 items are cast to Track. The heart icon is red when getFavorite is 1,
                // otherwise plain.
                trackHelper.getTitleView().setText(((Track) trackHelper.getSelectedObject()).getTitle());
                if (((Track) trackHelper.getSelectedObject()).getFavorite() == 1) {
                    trackHelper.getFavIcon().setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_add_to_favorites_24_red));
                } else {
                    trackHelper.getFavIcon().setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_add_to_favorites_24));
                }
                break;
            case 3:
                trackHelper.hideAddQueue();
                trackHelper.getTitleView().setText(((Track) trackHelper.getSelectedObject()).getTitle());
                if (((Track) trackHelper.getSelectedObject()).getFavorite() == 1) {
                    trackHelper.getFavIcon().setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_add_to_favorites_24_red));
                } else {
                    trackHelper.getFavIcon().setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_add_to_favorites_24));
                }
                break;
        }
        // Slides the menu's layout in whichever branch ran, or none.
        UiUtils.slideIn(this, trackHelper.getContextLayout());

    }
}
