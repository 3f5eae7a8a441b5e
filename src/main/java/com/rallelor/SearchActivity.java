/*
 * Live search screen. Every edit in the search box, and the keyboard's search action, calls
 * SearchAdapter.search with the trimmed text, 0 and true. Results appear in a vertical
 * RecyclerView. SearchAdapter gets this activity along with the player. showObjectMenu fills the
 * ObjectContextMenu for a chosen track and slides it in. One MiniAudioController is shared by the
 * adapter and the context menu, refreshed in onStart and unbound in onDestroy.
 */
package com.rallelor;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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

public class SearchActivity extends BaseActivity implements ObjectMenuListener {
	/**
	 * AudioController is used for handling audioTracks
	 */
	private MiniAudioController audioPlayer;
	/**
	 * Used to lend control to the sliding layout..basically the context menu
	 * that appears
	 */
	private ObjectContextMenu favoriteController;
	private SearchAdapter resultsAdapter;
	/**
	 * The clear button's listener reads this field only when clicked, so it can be registered
	 * before the field is assigned.
	 */
	private EditText searchText;

	@Override
	public void onDestroy() {
		audioPlayer.unbind();
		super.onDestroy();
	}

	/**
	 * Favorite changes are ignored here, and the results are not reloaded.
	 */
	@Override
	public void onFavoriteChanged(Object currentObject, int objectType) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
			if (audioPlayer != null)
				audioPlayer.togglePlayPause();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Same flow as the favorites screen. Types 2 and 3 must carry a Track because of the casts.
	 * Type 2 shows add-to-queue and type 3 hides it, and a favorite value of 1 gives the red icon.
	 * Drawables here are loaded with the activity as context.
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
							ContextCompat.getDrawable(SearchActivity.this,
									R.drawable.ic_add_to_favorites_24_red));
				} else {
					favoriteController.getFavIcon()
							.setImageDrawable(
									ContextCompat.getDrawable(SearchActivity.this,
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
							ContextCompat.getDrawable(SearchActivity.this,
									R.drawable.ic_add_to_favorites_24_red));
				} else {
					favoriteController.getFavIcon()
							.setImageDrawable(
									ContextCompat.getDrawable(SearchActivity.this,
											R.drawable.ic_add_to_favorites_24));
				}
				break;
		}
		UiUtils.slideIn(SearchActivity.this,
				favoriteController.getContextLayout());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		ImageView back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ImageView clearSearch = findViewById(R.id.clearSearch);
		clearSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Setting empty text fires afterTextChanged, which runs a search with an empty
				// string.
				searchText.setText("");
			}
		});
		searchText = findViewById(R.id.searchText);
		int color = ContextCompat.getColor(this, R.color.grey);
		searchText.setHintTextColor(color);
		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every change. For example, typing "  rain " searches for "rain", with 0
				// as the type and true as the last argument.
				resultsAdapter.search(searchText.getText().toString().trim(),
						0, true);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action is handled. It clears focus and hides the
				// keyboard before searching. Other actions return false, so the default handling
				// applies.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchText.clearFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(searchText.getWindowToken(),
								0);
					}
					resultsAdapter.search(searchText.getText().toString()
							.trim(), 0, true);
					return true;
				}
				return false;
			}
		});
		// Focusing the box and asking for a visible soft input opens the keyboard as soon as the
		// screen appears.
		searchText.requestFocus();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		final RecyclerView recyclerView = findViewById(R.id.resultsList_view);
		// With nested scrolling off, the list does not pass its scrolls to an enclosing scrolling
		// parent.
		recyclerView.setNestedScrollingEnabled(false);
		LinearLayoutManager linearLayout = new LinearLayoutManager(this);
		linearLayout.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayout);
		audioPlayer = new MiniAudioController(getApplicationContext(), this);
		// The adapter gets the app context, this activity twice and the shared player, which it
		// uses for playback and for menu requests.
		resultsAdapter = new SearchAdapter(getApplicationContext(), this, this,
				audioPlayer);
		recyclerView.setAdapter(resultsAdapter);
		// Disable sliding layout
		SlidingUpPanelLayout slidingUpPanelLayout = findViewById(R.id.sliding_layout);
		slidingUpPanelLayout.setEnabled(false);
		// Uses the same player as the adapter, so the context menu and the result rows drive one
		// controller.
		favoriteController = new ObjectContextMenu(getApplicationContext(),
				this, audioPlayer);
		favoriteController.setShowRemoveQueue(false);
		favoriteController.initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Refreshes the mini player each time the screen becomes visible.
		audioPlayer.refreshCurrentTrack();
	}
}
