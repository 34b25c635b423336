/*
 * Drives VideoFetcher, AppConfig and StreamExtractor against the responses served by
 * ReplacementServer. It checks the parsed values and the paging state the fetcher keeps between
 * calls. It also checks that unknown ids or a rejected key give empty or null results rather than
 * exceptions. JUnit creates a new instance for every test, so each test gets its own fetcher with
 * no paging state left over.
 */
package com.evtenor.playtuber.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evtenor.playtuber.entity.SearchResult;
import com.evtenor.playtuber.entity.VideoYoutube;
import com.evtenor.playtuber.stubs.ReplacementServer;
import com.evtenor.playtuber.util.Preferences;
import com.evtenor.playtuber.youtube.StreamExtractor;
import com.evtenor.playtuber.youtube.StreamExtractor.VideoQuality;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoFetcherTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final VideoFetcher fetcher = new VideoFetcher(context);

	@Before
	public void serve() {
		// Runs before every test, so a key changed to a wrong value in one test is set back for
		// the next.
		ReplacementServer.start();
		Preferences.setYoutubeApiKey(context, "k3y-playtuber-test");
	}

	@Test
	public void searchByViewsPagesOnAndKeepsTheDurationFilter() {
		// Twelve matches come back as a first page of 10 and a second page of 2. A third call
		// returns an empty list once the pages are used up, and view counts keep falling across
		// the page boundary.
		List<VideoYoutube> first = fetcher.searchVideos("music", "viewCount", "all", "");
		List<VideoYoutube> second = fetcher.nextVideoPage();
		assertEquals(10, first.size());
		assertEquals(2, second.size());
		assertEquals("Moonlight Sonata Full", first.get(0).getTitle());
		assertEquals(900, first.get(0).getDuration());
		assertEquals(98, first.get(0).getLikePercent());
		assertTrue(first.get(9).getViewCount() > second.get(0).getViewCount());
		assertTrue(fetcher.nextVideoPage().isEmpty());
		// A new search replaces the previous paging state; with the week and short filters, only
		// one video matches.
		List<VideoYoutube> recentShort = fetcher.searchVideos("piano", "", "week", "short");
		assertEquals(1, recentShort.size());
		assertEquals("rainPiano01", recentShort.get(0).getVideoId());
	}

	@Test
	public void channelOpensItsUploadsAndAPlaylistItsVideos() {
		SearchResult channel = fetcher.searchChannels("lofi").get(0);
		assertEquals(4, fetcher.fetchVideos(channel.getPlaylistId()).size());
		String playlist = fetcher.searchPlaylists("jazz").get(0).getPlaylistId();
		assertEquals("Morning Sun - Solo Piano", fetcher.fetchVideos("PLFgquLnL59amVKX4qxtqIHwiqj2FvYOce").get(3).getTitle());
		assertEquals(4, fetcher.fetchVideos(playlist).size());
		// The total count and the more-videos flag follow the last fetchVideos call, the four-item
		// playlist, so there is nothing left to page.
		assertEquals(4, fetcher.getTotalCount());
		assertTrue(!fetcher.hasMoreVideos() && fetcher.fetchMoreVideos().isEmpty());
	}

	@Test
	public void relatedVideosAndComments() {
		List<VideoYoutube> related = fetcher.getRelatedVideos("rainPiano01");
		assertEquals("pianoPop010", related.get(0).getVideoId());
		// Related videos and comments page like searches: one more related video follows, and the
		// comment list has no further page.
		assertEquals(1, fetcher.getMoreRelatedVideos().size());
		List<Comment> comments = fetcher.getComments("rainPiano01", Preferences.getApiKey(context));
		assertEquals("Leo: Perfect for a rainy evening", comments.get(1).getName() + ": " + comments.get(1).getText());
		assertTrue(fetcher.getMoreComments().isEmpty());
		assertEquals("Piano Hall", fetcher.getVideoDetails(null, related.get(0)).getChannelTitle());
	}

	@Test
	public void suggestionsAndStreamsByQuality() {
		assertEquals("[study, lofi beats to study to, deep focus study mix]", AppConfig.fetchSuggestions("stud").toString());
		HashMap<VideoQuality, String> muxed = StreamExtractor.fetchMuxedStreams("lofiCat0009", ",");
		// Each quality maps to the media URL that ReplacementServer builds from the video id and a
		// format code; three muxed qualities are offered for this video.
		assertEquals(ReplacementServer.mediaUrl("lofiCat0009", "22"), muxed.get(VideoQuality.High));
		assertEquals(ReplacementServer.mediaUrl("lofiCat0009", "139"), StreamExtractor.fetchStreams("lofiCat0009", ",").get(VideoQuality.Low));
		assertEquals(3, muxed.size());
	}

	@Test
	public void unknownIdsAndAWrongKeyGiveEmptyAnswers() {
		assertTrue(fetcher.getRelatedVideos("noSuchVideo").isEmpty());
		assertTrue(fetcher.getComments("noSuchVideo", Preferences.getApiKey(context)).isEmpty());
		assertTrue(fetcher.fetchVideos("PLnoSuchList").isEmpty());
		VideoYoutube unknown = new VideoYoutube();
		unknown.setVideoId("noSuchVideo");
		assertNull(fetcher.getVideoDetails(null, unknown));
		assertTrue(StreamExtractor.fetchStreams("noSuchVideo", ",").isEmpty());
		assertTrue(fetcher.searchVideos("zzz", "", "", "").isEmpty());
		// Placed last because the wrong key stays in effect for the rest of this test; a rejected
		// key gives an empty list.
		Preferences.setYoutubeApiKey(context, "wrong");
		assertTrue(fetcher.searchVideos("music", "", "", "").isEmpty());
	}
}
