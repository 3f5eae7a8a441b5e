/*
 * Supplies the pages of a favorites tab pager, positions 0 to 2 being the albums, audio tracks and
 * video tracks fragments, and remembers which fragment instance sits at each position. getItem
 * creates a fresh fragment when the FragmentPagerAdapter superclass asks for one, and
 * instantiateItem records whatever the superclass returns so getFragment can hand out the live
 * page.
 */
package com.rallelor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.rallelor.FavAlbumsFragment;
import com.rallelor.FavAudioTracksFragment;
import com.rallelor.FavVideoTracksFragment;

public class FavoritesTabPagerAdapter extends FragmentPagerAdapter {

    private final String tag = "FavoritesTabPageAdapter";

    private final FragmentManager fragmentManager;
    private final int pageCount;

    /**
     * Filled only in instantiateItem, so getFragment returns null for a position not yet
     * instantiated.
     */
    private final SparseArray<Fragment> fragments;

    /**
     * pageCount sets how many positions the pager requests; getItem has fragments for positions 0
     * to 2.
     */
    public FavoritesTabPagerAdapter(FragmentManager fragmentManager, int pageCount) {

        super(fragmentManager);

        this.fragmentManager = fragmentManager;
        this.pageCount = pageCount;

        fragments = new SparseArray<>();
    }



    @Override
    public Fragment getItem(int position) {


        switch (position) {

            case 0:
                return new FavAlbumsFragment();
            case 1:
                return new FavAudioTracksFragment();
            case 2:
                return new FavVideoTracksFragment();


            default:
                return null;
        }
    }



    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The superclass may return a fragment it restored from the FragmentManager without
        // calling getItem, so the instance is recorded here rather than in getItem.
        Object obj = super.instantiateItem(container, position);

        if (obj instanceof Fragment) {
            fragments.put(position, (Fragment) obj);
        }

        return obj;
    }



    @Override
    public int getCount() {
        return pageCount;
    }



    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

}
