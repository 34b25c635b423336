/*
 * Playing tab container: once the view exists it places the fragment3 PlayingFragment in its root
 * layout, and canExit returns whatever that screen's handleBack returns.
 */
package com.evtenor.playtuber.fragment;

import android.view.View;

import com.evtenor.playtuber.R;
import com.evtenor.playtuber.fragment3.PlayingFragment;

public class PlayingRootFragment extends BaseFragment {
	private PlayingFragment screen;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_root_playing;
	}

	@Override
	protected void initViews(View v) {
		screen = new PlayingFragment();
		getChildFragmentManager().beginTransaction().add(R.id.fragment_root_playing, screen).commit();
	}

	public boolean canExit() {
		return screen.handleBack();
	}
}
