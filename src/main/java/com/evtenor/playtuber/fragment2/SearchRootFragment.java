/*
 * Hosts one SearchFragment as a child fragment and passes back presses to it, so the search screen
 * decides whether back is consumed before the activity acts.
 */
package com.evtenor.playtuber.fragment2;

import android.view.View;

import com.evtenor.playtuber.R;
import com.evtenor.playtuber.fragment.BaseFragment;

/**
 * Search tab of MainActivity: holds fragment2.SearchFragment in the container that its overlays
 * navigate in.
 */
public class SearchRootFragment extends BaseFragment {
    private SearchFragment searchFragment;

    /**
     * Each initViews call adds a new SearchFragment. handleBackPress needs this to have run first,
     * or searchFragment is still null.
     */
    @Override
    protected void initViews(View v) {
        searchFragment = new SearchFragment();
        getChildFragmentManager().beginTransaction().add(R.id.fragment_root_search, searchFragment).commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_root_search;
    }

    /**
     * Lets the search screen handle back first; true when MainActivity should show its options.
     */
    public boolean handleBackPress() {
        return searchFragment.onBackPressed();
    }
}
