/*
 * Shows all results for one search section. It reads HEADER_TEXT, HEADER_TYPE and SEARCH_TEXT from
 * the Intent that opened it and puts the header text at the top. It then runs SearchAdapter.search
 * once with that text, that type and false. Tapping a result's menu goes through showObjectMenu,
 * which fills the shared context menu and slides it in. The MiniAudioController is refreshed in
 * onStart and unbound in onDestroy.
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

import com.rallelor.adapter.SearchAdapter;
import com.rallelor.audioplayer.MiniAudioController;
import com.rallelor.model.Track;
import com.rallelor.ui.ObjectContextMenu;
import com.rallelor.ui.ObjectMenuListener;
import com.rallelor.ui.UiUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import raagani.com.R;

public class SearchViewAllActivity extends BaseActivity implements
		ObjectMenuListener {
	private final String logTag = SearchViewAllActivity.class.getSimpleName();
	/**
	 * AudioController is used for handling audioTracks
	 */
	private MiniAudioController audioPlayer;
	/**
	 * Used to lend control to the sliding layout..basically the context menu
	 * that appears
	 */
	private ObjectContextMenu favoriteController;

	@Override
	public void onDestroy() {
		audioPlayer.unbind();
		super.onDestroy();
	}

	/**
	 * Favorite changes are ignored, and the list is not reloaded.
	 */
	@Override
	public void onFavoriteChanged(Object currentObject, int objectType) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The headset button toggles play and pause and is always consumed.
		if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
			if (audioPlayer != null)
				audioPlayer.togglePlayPause();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Types 2 and 3 cast the object to Track and fill its title and favorite icon. Type 2 shows
	 * add-to-queue and type 3 hides it. A favorite value of 1 gives the red icon. Other types only
	 * slide the menu in.
	 */
	@Override
	public void showObjectMenu(Object currentObject, int objectType,
			int trackIndex) {
		favoriteController.setSelectedObject(currentObject);
		favoriteController.setQueueIndex(trackIndex);
		favoriteController.setObjectType(objectType);
		switch (objectType) {
			case 2 :
				favoriteController.showAddQueue();
				favoriteController.getTitleView().setText(
						((Track) favoriteController.getSelectedObject())
								.getTitle());
				if (((Track) favoriteController.getSelectedObject())
						.getFavorite() == 1) {
					favoriteController.getFavIcon().setImageDrawable(
							ContextCompat.getDrawable(SearchViewAllActivity.this,
									R.drawable.ic_add_to_favorites_24_red));
				} else {
					favoriteController
							.getFavIcon()
							.setImageDrawable(
									ContextCompat.getDrawable(SearchViewAllActivity.this,
											R.drawable.ic_add_to_favorites_24));
				}
				break;
			case 3 :
				favoriteController.hideAddQueue();
				favoriteController.getTitleView().setText(
						((Track) favoriteController.getSelectedObject())
								.getTitle());
				if (((Track) favoriteController.getSelectedObject())
						.getFavorite() == 1) {
					favoriteController.getFavIcon().setImageDrawable(
							ContextCompat.getDrawable(SearchViewAllActivity.this,
									R.drawable.ic_add_to_favorites_24_red));
				} else {
					favoriteController
							.getFavIcon()
							.setImageDrawable(
									ContextCompat.getDrawable(SearchViewAllActivity.this,
											R.drawable.ic_add_to_favorites_24));
				}
				break;
		}
		UiUtils.slideIn(SearchViewAllActivity.this,
				favoriteController.getContextLayout());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_view_all);
		ImageView back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		TextView headerText = findViewById(R.id.headerText);
		Intent i = getIntent();
		headerText.setText(i.getStringExtra("HEADER_TEXT"));
		// When HEADER_TYPE is absent the type is 0, the same value the live search screen always
		// passes.
		int headerType = i.getIntExtra("HEADER_TYPE", 0);
		// getStringExtra returns null when SEARCH_TEXT is absent, and that value goes to search
		// unchanged.
		String searchString = i.getStringExtra("SEARCH_TEXT");
		final RecyclerView recyclerView = findViewById(R.id.resultsList_view);
		recyclerView.setNestedScrollingEnabled(false);
		LinearLayoutManager linearLayout = new LinearLayoutManager(this);
		linearLayout.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayout);
		// Created before the adapter, because the adapter takes it as an argument.
		audioPlayer = new MiniAudioController(getApplicationContext(), this);
		SearchAdapter resultsAdapter = new SearchAdapter(getApplicationContext(),
				this, this, audioPlayer);
		recyclerView.setAdapter(resultsAdapter);
		// A single search runs after the adapter is attached, with the passed type and false as
		// the last argument. The live search screen passes 0 and true instead.
		resultsAdapter.search(searchString, headerType, false);
		// Disable sliding layout
		SlidingUpPanelLayout slidingUpPanelLayout = findViewById(R.id.sliding_layout);
		slidingUpPanelLayout.setEnabled(false);
		// Built after the player it shares, and set up the same way as on the live search screen.
		favoriteController = new ObjectContextMenu(getApplicationContext(),
				this, audioPlayer);
		favoriteController.setShowRemoveQueue(false);
		favoriteController.initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Refreshes the mini player whenever the screen becomes visible.
		audioPlayer.refreshCurrentTrack();
	}
}
