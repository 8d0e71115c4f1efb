/*
 * Gives each tab position a new fragment and a label from titles; getCount ties the number of tabs
 * to the length of that array.
 */
package com.bribetec.uplay.moviesPackage;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The four movie tabs of MoviesMainFragment; the tab strip takes its labels from getPageTitle.
 */
public class FragmentPageAdapter extends FragmentPagerAdapter {
    /**
     * The order of the labels must match the cases in getItem, or tabs get wrong labels.
     */
    private final String[] titles = {"All", "New", "Animation", "Collection"};

    public FragmentPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new MoviesAllFragment();
            case 1:
                return new MoviesNewFragment();
            case 2:
                return new MoviesAnimationFragment();
            // Covers position 3; any other position outside 0 to 2 also gets the collection tab.
            default:
                return new MoviesCollectionFragment();
        }
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        return titles[position];
    }
}
