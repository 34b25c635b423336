package com.evtenor.playtuber.fragment;

import com.evtenor.playtuber.entity.Channel;
import com.evtenor.playtuber.entity.SearchResult;

/**
 * A searched playlist's videos, shown and played by the channel screen: the playlist's title and id
 * (held in Channel as SearchResultAdapter shows them) become the name and id that screen reads.
 */
public class SearchResultFragment extends PlaylistDetailFragment {

	public SearchResultFragment(Channel playlist) {
		super(toSearchResult(playlist));
	}

	private static SearchResult toSearchResult(Channel playlist) {
		SearchResult playlistRef = new SearchResult();
		playlistRef.setChannelName(playlist.getChannelId());
		playlistRef.setVideoId(playlist.getTitle());
		playlistRef.setThumbnailUrl(playlist.getTitle());
		return playlistRef;
	}
}
