/*
 * Turns a searched playlist, held as a Channel, into a SearchResult and passes it to
 * PlaylistDetailFragment's constructor. The playlist id goes into both id and playlistId.
 */
package com.evtenor.playtuber.fragment;

import com.evtenor.playtuber.entity.Channel;
import com.evtenor.playtuber.entity.SearchResult;

/**
 * A searched playlist's videos, shown and played by the channel screen: the playlist's title and id
 * become the name and id that screen reads.
 */
public class SearchResultFragment extends PlaylistDetailFragment {

	public SearchResultFragment(Channel playlist) {
		super(toSearchResult(playlist));
	}

	private static SearchResult toSearchResult(Channel playlist) {
		SearchResult playlistRef = new SearchResult();
		playlistRef.setChannelName(playlist.getTitle());
		playlistRef.setId(playlist.getPlaylistId());
		playlistRef.setPlaylistId(playlist.getPlaylistId());
		return playlistRef;
	}
}
