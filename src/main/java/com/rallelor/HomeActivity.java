/*
 * Home screen shown inside the navigation drawer. It inflates its layout into the drawer's content
 * area and connects a drawer toggle to the toolbar. It shows two tabs, home and new albums, in a
 * ViewPager. Choosing the new-albums tab reloads that fragment's albums. A MiniAudioController
 * lives from onCreate to onDestroy, is refreshed on every onStart and is toggled by the headset
 * button.
 */
package com.rallelor;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.rallelor.adapter.TabPagerAdapter;
import com.rallelor.app.Rallelor;
import com.rallelor.audioplayer.MiniAudioController;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import raagani.com.R;

public class HomeActivity extends DrawerActivity implements
		CategoryFragment.CategoryListener, NewAlbumsFragment.OnFragmentInteractionListener {
	/**
	 * Miniplayer
	 */
	private MiniAudioController audioPlayer;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is attached to mainContentLayout, a container inherited from DrawerActivity,
		// instead of replacing the content view. This keeps the drawer around it.
		getLayoutInflater().inflate(R.layout.activity_home, mainContentLayout);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
		// The toggle ties the drawer to the toolbar icon. Adding it as a drawer listener keeps the
		// icon following the drawer, and syncState matches the icon to the drawer's current open
		// or closed state.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
				R.string.openDrawer, R.string.closeDrawer) {
		};
		drawerLayout.addDrawerListener(drawerToggle);
		drawerToggle.syncState();
		final TabLayout tabLayout = findViewById(R.id.tab_layout);
		tabLayout.addTab(tabLayout.newTab().setText(R.string.home));
		tabLayout.addTab(tabLayout.newTab().setText(R.string.new_albums));
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		final ViewPager pager = findViewById(R.id.pager);
		// Two tabs give the adapter two pages, so tab and page positions line up.
		TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(),
				tabLayout.getTabCount());
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				int position = tab.getPosition();
				pager.setCurrentItem(position);
				Fragment fragment = ((TabPagerAdapter) pager
						.getAdapter()).getFragment(position);
				// Only NewAlbumsFragment reacts, reloading its albums each time its tab is
				// selected. The first tab shown at start is not reported here, because the
				// listener is added after the tabs.
				if (fragment != null && fragment instanceof NewAlbumsFragment) {
					((NewAlbumsFragment) fragment).reloadAlbums();
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
		// Disable sliding layout
		SlidingUpPanelLayout slidingUpPanelLayout = findViewById(R.id.sliding_layout);
		slidingUpPanelLayout.setEnabled(false);
		audioPlayer = new MiniAudioController(getApplicationContext(), this);
	}

	@Override
	public void onDestroy() {
		// Releases the controller that was created with this activity in onCreate.
		audioPlayer.unbind();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The headset button toggles play and pause and is always consumed. Other keys go to the
		// base class.
		if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
			if (audioPlayer != null)
				audioPlayer.togglePlayPause();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i = null;
		// There is no case for android.R.id.home here, so the up or drawer icon falls through to
		// super.onOptionsItemSelected.
		switch (item.getItemId()) {
			case R.id.menu_item_share :
				i = ((Rallelor) getApplicationContext()).createShareIntent();
				break;
			case R.id.menu_item_search :
				i = new Intent(this, SearchActivity.class);
				break;
			case R.id.menu_item_favorites :
				i = new Intent(this, FavoritesActivityTabbed.class);
				break;

			default :
				return super.onOptionsItemSelected(item);
		}
		startActivity(i);
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Refreshes the mini player whenever the activity becomes visible again.
		audioPlayer.refreshCurrentTrack();
	}

}
