/*
 * Feeds the main view pager: page N is the fragment at index N of the list given to the
 * constructor, and its tab label is entry N of a fixed array.
 */
package com.evtenor.playtuber.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evtenor.playtuber.fragment.BaseFragment;

import java.util.List;

public class MainPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Indexed in step with fragments, so every page has a title only while the list holds at most
     * four fragments.
     */
    private final String[] titles = {"Search", "Favorite", "History", "Player"};

    private List<BaseFragment> fragments = null;

    public MainPagerAdapter(FragmentManager fm, List<BaseFragment> list) {
        super(fm);
        this.fragments = list;
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        return this.fragments != null ? this.fragments.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles[position];
    }

}
