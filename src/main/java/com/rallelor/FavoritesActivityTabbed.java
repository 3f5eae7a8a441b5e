/*
 * Shows the user's favorites in three tabs (album, audio track, video track) backed by a
 * ViewPager, and remembers which tab's fragment and adapter are current. The tab listener sets
 * currentAdapter and currentFragment. It runs on every tab pick, and once more after the pager's
 * first layout. onFavoriteChanged then reloads and notifies whatever that listener last stored.
 * One MiniAudioController is made in onCreate and shared with the ObjectContextMenu. It is
 * refreshed in onStart and unbound in onDestroy. showObjectMenu fills that context menu from the
 * chosen object and slides it into view.
 */
package com.rallelor;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.rallelor.adapter.FavoritesAdapter;
import com.rallelor.adapter.FavoritesTabPagerAdapter;
import com.rallelor.app.Rallelor;
import com.rallelor.audioplayer.AudioController;
import com.rallelor.audioplayer.MiniAudioController;
import com.rallelor.model.Track;
import com.rallelor.ui.ActionListener;
import com.rallelor.ui.ObjectContextMenu;
import com.rallelor.ui.ObjectMenuListener;
import com.rallelor.ui.UiUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import raagani.com.R;

/**
 * Implements the three fragment listener interfaces and ObjectMenuListener, so the fragments and
 * the context menu call back into this activity for favorite changes and menu requests.
 */
public class FavoritesActivityTabbed extends BaseActivity implements
		FavAlbumsFragment.FavAlbumsListener,
		FavAudioTracksFragment.FavAudioTracksListener,
		FavVideoTracksFragment.FavVideoTracksListener,
		ObjectMenuListener {

	private final String logTag = FavoritesActivityTabbed.class
			.getSimpleName();
	/**
	 * AudioController is used for handling audioTracks
	 */
	private MiniAudioController audioPlayer;
	/**
	 * Current fragment currently viewed within the V{@link FavoritesActivityTabbed}
	 */
	private ActionListener currentFragment;
	/**
	 * Current presenter that is currently giving data to the V{@link FavoritesActivityTabbed}
	 */
	private FavoritesAdapter currentAdapter;
	/**
	 * Used to lend control to the sliding layout..basically the context menu that appears
	 */
	private ObjectContextMenu favoriteController;

	/**
	 * Builds the screen in a set order: toolbar, then tabs, then pager and its listeners, then the
	 * audio controller, and last the context menu. The context menu needs the controller, so it is
	 * built after it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorites_tabbed);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
		final TabLayout tabLayout = findViewById(R.id.tab_layout);
		tabLayout.addTab(tabLayout.newTab().setText(R.string.album));
		tabLayout.addTab(tabLayout.newTab().setText(R.string.audioTrack));
		tabLayout.addTab(tabLayout.newTab().setText(R.string.videoTrack));
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		final ViewPager pager = findViewById(R.id.pager);
		// The adapter gets the tab count, three here, so the pager has one page per tab and tab
		// positions match page positions.
		FavoritesTabPagerAdapter adapter = new FavoritesTabPagerAdapter(
				getSupportFragmentManager(), tabLayout.getTabCount());
		pager.setAdapter(adapter);
		// Swiping a page moves the tab indicator, and picking a tab moves the pager below, so the
		// two stay in step in both directions.
		pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		final TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				int position = tab.getPosition();
				pager.setCurrentItem(position);
				// getFragment can return null. On null, or on a type not listed below,
				// currentAdapter and currentFragment keep the values from the tab picked before.
				Fragment fragment = ((FavoritesTabPagerAdapter) pager
						.getAdapter()).getFragment(position);
				if (fragment != null && fragment instanceof FavAlbumsFragment) {
					FavAlbumsFragment frag = (FavAlbumsFragment) fragment;
					currentAdapter = frag.getAdapter();
					currentFragment = frag;
				} else if (fragment != null
						&& fragment instanceof FavAudioTracksFragment) {
					FavAudioTracksFragment frag = (FavAudioTracksFragment) fragment;
					currentAdapter = frag.getAdapter();
					currentFragment = frag;
				} else if (fragment != null
						&& fragment instanceof FavVideoTracksFragment) {
					FavVideoTracksFragment frag = (FavVideoTracksFragment) fragment;
					currentAdapter = frag.getAdapter();
					currentFragment = frag;
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		};
		tabLayout.addOnTabSelectedListener(tabListener);
		// The listener does not hear the tab shown first, and a page restored after a
		// configuration change is selected before its fragment is attached. Once the pager has
		// laid out its pages, the shown tab is handed to the listener as well.
		pager.post(new Runnable() {
			@Override
			public void run() {
				// On a first launch the selected position is 0, so the album fragment and its
				// adapter become current without any tap.
				tabListener.onTabSelected(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()));
			}
		});
		// Disable sliding layout
		SlidingUpPanelLayout slidingUpPanelLayout = findViewById(R.id.sliding_layout);
		slidingUpPanelLayout.setEnabled(false);
		// The controller is given this activity, and the same instance goes to the context menu,
		// so the menu's actions and the headset key drive one player.
		audioPlayer = new MiniAudioController(getApplicationContext(), this);
		favoriteController = new ObjectContextMenu(getApplicationContext(),
				this, audioPlayer);
		favoriteController.setShowRemoveQueue(false);
		favoriteController.initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		// Returning true makes the inflated menu show in the action bar.
		return true;
	}

	@Override
	public void onDestroy() {
		// The controller was set up with this activity in onCreate, so it is unbound before the
		// activity is torn down.
		audioPlayer.unbind();
		super.onDestroy();
	}

	/**
	 * Acts on whichever tab was last picked in the tab listener: it reloads that adapter for the
	 * given object type, then lets that fragment respond.
	 */
	@Override
	public void onFavoriteChanged(Object currentObject, int objectType) {
		// currentAdapter and currentFragment stay null until the tab listener has run once, so
		// this must not be reached before the posted runnable or a tab tap. currentObject is not
		// used.
		currentAdapter.loadFavorites(objectType, false);
		currentFragment.onAction();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The headset button toggles play and pause and the key is consumed even if audioPlayer is
		// null. Every other key goes to the base class.
		if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
			if (audioPlayer != null)
				audioPlayer.togglePlayPause();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The up arrow in the toolbar closes this screen instead of opening another.
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		Intent i = null;
		// Share, search and favorites each build an Intent that is started below. Any other item
		// returns early through the base class, so startActivity never gets a null Intent.
		switch (id) {
			case R.id.menu_item_share:
				i = ((Rallelor) getApplicationContext()).createShareIntent();
				break;
			case R.id.menu_item_search:
				i = new Intent(this, SearchActivity.class);
				break;
			case R.id.menu_item_favorites:
				i = new Intent(this, FavoritesActivityTabbed.class);
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		startActivity(i);
		return true;
	}

	/**
	 * Stores the object, queue index and type on the context menu, then fills its title and
	 * favorite icon for types 2 and 3. Both of those cast the object to Track, so they must be
	 * called with a Track. Any other type skips the switch and only slides the menu in.
	 */
	@Override
	public void showObjectMenu(Object currentObject, int objectType,
			int trackIndex) {
		favoriteController.setSelectedObject(currentObject);
		favoriteController.setQueueIndex(trackIndex);
		favoriteController.setObjectType(objectType);
		switch (objectType) {
			// Type 2 shows the add-to-queue option and type 3 hides it. Otherwise the two cases
			// are the same.
			case 2 :
				favoriteController.showAddQueue();
				favoriteController.getTitleView().setText(
						((Track) favoriteController.getSelectedObject())
								.getTitle());
				// A favorite value of exactly 1 picks the red icon. Any other value, for example
				// 0, picks the plain one.
				if (((Track) favoriteController.getSelectedObject())
						.getFavorite() == 1) {
					favoriteController.getFavIcon().setImageDrawable(
							ContextCompat.getDrawable(getApplicationContext(),
									R.drawable.ic_add_to_favorites_24_red));
				} else {
					favoriteController.getFavIcon().setImageDrawable(
							ContextCompat.getDrawable(getApplicationContext(),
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
							ContextCompat.getDrawable(getApplicationContext(),
									R.drawable.ic_add_to_favorites_24_red));
				} else {
					favoriteController.getFavIcon().setImageDrawable(
							ContextCompat.getDrawable(getApplicationContext(),
									R.drawable.ic_add_to_favorites_24));
				}
				break;
		}
		UiUtils.slideIn(getApplicationContext(),
				favoriteController.getContextLayout());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the activity becomes visible, so the mini player is refreshed after
		// returning from another screen.
		audioPlayer.refreshCurrentTrack();
	}

	/**
	 * Hands the mini controller to callers through its AudioController type.
	 */
	protected AudioController getAudioController() {
		return audioPlayer;
	}
}
