/*
 * Hosts the movie tabs: a TabLayout follows a ViewPager whose pages come from FragmentPageAdapter
 * through the child fragment manager, so those pages live inside this fragment. The host activity
 * must be MainActivity, as the cast used to set the title requires. An offscreen limit of 4 keeps
 * up to four pages on each side of the current one alive, so switching tabs doesn't destroy their
 * views or reload their lists.
 */
package com.bribetec.uplay.moviesPackage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bribetec.uplay.MainActivity;
import com.bribetec.uplay.R;
import com.google.android.material.tabs.TabLayout;

public class MoviesMainFragment extends Fragment {
    private static final String TAG = "MoviesMainFragment";

    private ViewPager viewPager;
    private TabLayout tabLayout;

    public MoviesMainFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_movies_main, container, false);

        ((MainActivity)getActivity()).setActionBarTitle("Movies");
        tabLayout = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.view_pager);
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new FragmentPageAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }

}
