/*
 * History tab container: once the view exists it places a HistoryFragment in its root layout, and
 * canExit passes the back press on to that screen.
 */
package com.evtenor.playtuber.fragment;

import android.view.View;

import com.evtenor.playtuber.R;

public class HistoryRootFragment extends BaseFragment {
	private HistoryFragment screen;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_root_history;
	}

	@Override
	protected void initViews(View v) {
		screen = new HistoryFragment();
		getChildFragmentManager().beginTransaction().add(R.id.fragment_root_history, screen).commit();
	}

	public boolean canExit() {
		return screen.handleBackPress();
	}
}
