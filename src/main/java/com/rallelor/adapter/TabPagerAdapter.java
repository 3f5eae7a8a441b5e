/*
 * Supplies the pages of a home tab pager, a category fragment at position 0 and a new albums
 * fragment at position 1, and remembers which fragment instance sits at each position.
 * instantiateItem records whatever the FragmentPagerAdapter superclass returns, so getFragment can
 * return the live page, or null for a position not yet instantiated.
 */
package com.rallelor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.rallelor.CategoryFragment;
import com.rallelor.NewAlbumsFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private final String tag = "TabPageAdapter";

    private final FragmentManager fragmentManager;
    private final int pageCount;

    private final SparseArray<Fragment> fragments;

    public TabPagerAdapter(FragmentManager fragmentManager, int pageCount) {

        super(fragmentManager);

        this.fragmentManager = fragmentManager;
        // pageCount sets how many positions the pager requests; getItem has fragments for
        // positions 0 and 1.
        this.pageCount = pageCount;
        fragments = new SparseArray<>();
    }



    @Override
    public Fragment getItem(int position) {

        switch (position) {

            case 0:
                return new CategoryFragment();
            case 1:
                return new NewAlbumsFragment();

            default:
                return null;
        }
    }



    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The superclass may reuse a fragment already held by the FragmentManager without calling
        // getItem, so the instance is recorded here.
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
