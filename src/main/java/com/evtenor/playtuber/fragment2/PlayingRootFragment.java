/*
 * Supplies only a layout for the Playing tab; initViews binds nothing because the page has no
 * views of its own to wire.
 */
package com.evtenor.playtuber.fragment2;

import android.view.View;

import com.evtenor.playtuber.R;
import com.evtenor.playtuber.fragment.BaseFragment;

/**
 * Playing tab of MainActivity: an empty page, the player (framePlaying) covers it at full size.
 */
public class PlayingRootFragment extends BaseFragment {

    @Override
    protected void initViews(View v) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_root_playing;
    }
}
