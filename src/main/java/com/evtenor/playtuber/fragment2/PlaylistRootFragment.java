/*
 * Reuses the shared playlist tab, changing only which screen a tapped playlist opens, and gives
 * MainActivity the inherited canExit check as handleBackPress.
 */
package com.evtenor.playtuber.fragment2;

import com.evtenor.playtuber.entity.Playlist;
import com.evtenor.playtuber.fragment.BaseFragment;

/**
 * Playlist tab of MainActivity: the local playlists with their counts; a tap opens
 * LocalPlaylistFragment over the list.
 */
public class PlaylistRootFragment extends com.evtenor.playtuber.fragment.PlaylistRootFragment {
    /**
     * Each tap builds a new LocalPlaylistFragment for that playlist.
     */
    @Override
    protected BaseFragment open(Playlist playlist) {
        return new LocalPlaylistFragment(playlist);
    }

    /**
     * Closes an opened playlist first; true when MainActivity should show its options.
     */
    public boolean handleBackPress() {
        return canExit();
    }
}
