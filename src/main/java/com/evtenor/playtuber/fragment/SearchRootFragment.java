/*
 * Hosts a SearchFragment as a child fragment and passes its back-press answer up through canExit.
 */
package com.evtenor.playtuber.fragment;

import android.view.View;

import com.evtenor.playtuber.R;

public class SearchRootFragment extends BaseFragment {
	private SearchFragment screen;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_root_search;
	}

	@Override
	protected void initViews(View v) {
		screen = new SearchFragment();
		getChildFragmentManager().beginTransaction().add(R.id.fragment_root_search, screen).commit();
	}

	public boolean canExit() {
		// The screen field is set only in initViews, so calling this before then throws a
		// NullPointerException.
		return screen.handleBackPress();
	}
}
