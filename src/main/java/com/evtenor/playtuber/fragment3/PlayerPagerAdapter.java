/*
 * Adapts a fixed list of fragments for a FragmentStatePagerAdapter: page i is fragments.get(i),
 * and its title is the i-th entry of a built-in title array.
 */
package com.evtenor.playtuber.fragment3;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evtenor.playtuber.fragment.BaseFragment;

import java.util.List;

public class PlayerPagerAdapter  extends FragmentStatePagerAdapter{
	private List<BaseFragment> fragments;
    /**
     * Only positions 0 to 3 have a title, so the fragment list is read in this same order.
     */
    private final String[] titles ={"Playing","Info","Comment", "Related"};

	public PlayerPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
		super(fm);
		this.fragments =fragments;
	}
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}
	@Override
	public int getCount() {
		return fragments.size();
	}
	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
