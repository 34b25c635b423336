/*
 * Favorites tab container: once the view exists it places a FavoriteFragment in its root layout,
 * and canExit passes the back press on to that screen.
 */
package com.evtenor.playtuber.fragment;

import android.view.View;

import com.evtenor.playtuber.R;

public class FavoriteRootFragment extends BaseFragment {
	private FavoriteFragment screen;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_root_favorite;
	}

	@Override
	protected void initViews(View v) {
		screen = new FavoriteFragment();
		getChildFragmentManager().beginTransaction().add(R.id.fragment_root_favorite, screen).commit();
	}

	public boolean canExit() {
		return screen.handleBackPress();
	}
}
