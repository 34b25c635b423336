/*
 * Drives a search screen: typing fetches suggestions in the background, and a search runs from the
 * keyboard's search action, a suggestion tap, a tab change or closing the filter panel. Scrolling
 * to the end of the results pages in more. One ListView shows videos, playlists or channels by
 * swapping adapters, and updateSearchType reads the checked radio button into searchType before
 * each search, page load and result tap. The suggestion list doubles as the history list, and
 * suggestionsVisible decides whether a tap means "search this text" or "open this result".
 * Background work runs through BackgroundTask objects kept in three fields, so a newer request can
 * cancel the one it replaces.
 */
package com.evtenor.playtuber.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.playtuber.MainActivityPlayer;
import com.evtenor.playtuber.PlayerService;
import com.evtenor.playtuber.R;
import com.evtenor.playtuber.adapter.OrderSearchAdapter;
import com.evtenor.playtuber.adapter.PlaylistSearchAdapter;
import com.evtenor.playtuber.adapter.SearchAdapter;
import com.evtenor.playtuber.adapter.SearchResultAdapter;
import com.evtenor.playtuber.adapter.SortOption;
import com.evtenor.playtuber.adapter.SuggestionAdapter;
import com.evtenor.playtuber.api.AppConfig;
import com.evtenor.playtuber.api.AppConfig.SearchType;
import com.evtenor.playtuber.api.VideoFetcher;
import com.evtenor.playtuber.entity.Channel;
import com.evtenor.playtuber.entity.SearchResult;
import com.evtenor.playtuber.entity.VideoYoutube;
import com.evtenor.playtuber.util.AppInfo;
import com.evtenor.playtuber.util.AppUtils;
import com.evtenor.playtuber.util.BackgroundTask;
import com.evtenor.playtuber.util.Preferences;
import com.evtenor.playtuber.widget.SegmentedRadioGroup;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, 
	AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * suggestionTask is shared by loadSuggestions and loadHistory, so starting either cancels
	 * whichever of the two is still pending.
	 */
	private BackgroundTask suggestionTask = null;
	private BackgroundTask searchTask = null;
	private BackgroundTask moreTask = null;

	/**
	 * Holds the current search text; onTextChanged compares new text against it so that unchanged
	 * text does not start another suggestion fetch.
	 */
	private String query = "";
	/**
	 * Relevance is the value used for the videos tab, matching the default checkedId below.
	 */
	private SearchType searchType = SearchType.Relevance;

	/**
	 * While true, list taps are treated as picking a suggestion or history entry; onItemClick and
	 * handleBackPress both branch on it.
	 */
	private boolean suggestionsVisible = true;
	/**
	 * Holds the tab id from the last updateSearchType call; onCheckedChanged compares the newly
	 * checked id against it to decide whether to search again.
	 */
	private int checkedId = R.id.button_videos;

	private FragmentNavigator fragmentNavigator;
	private VideoFetcher searchApi;

	private InputMethodManager inputMethodManager;

	private EditText searchEditText;
	private ImageView clearButton;
	private View noResultView;

	private ProgressBar progressBar;
	private ListView suggestionList;
	private ListView videoList;

	private RelativeLayout moreSearchLayout;
	private RelativeLayout moreButton;
	private RelativeLayout closeButton;
	private AlertDialog.Builder dialogBuilder;
	private AlertDialog dialog;

	/**
	 * Result lists are filled by background tasks and handed to the adapters; playlist results are
	 * Channel items and channel results are SearchResult items, matching what each adapter takes.
	 */
	private List<String> suggestions;
	private List<String> history;
	private List<VideoYoutube> videos;
	private List<Channel> playlists;  
	private List<SearchResult> channels; 
	
	private SuggestionAdapter suggestionAdapter;
	private SearchAdapter videoAdapter;
	private SearchResultAdapter playlistAdapter;
	private PlaylistSearchAdapter channelAdapter;
	private OrderSearchAdapter orderByAdapter;
	private OrderSearchAdapter orderByDateAdapter;
	private OrderSearchAdapter orderByDurationAdapter;
	private SegmentedRadioGroup radioGroup;
	
	private SearchResultFragment playlistFragment;	
	private PlaylistDetailFragment channelFragment;
	private AddToPlaylistFragment addToPlaylistFragment;
	
	/**
	 * Scroll paging is allowed only once a first search has finished.
	 */
	private boolean hasSearched = false;
	private boolean atBottom = false;
	/**
	 * Set when performSearch starts and cleared when its results arrive; onItemClick ignores
	 * result taps in between.
	 */
	private boolean searching = false;
	

	private ListView orderByList;
	private ListView orderByDateList;
	private ListView orderByDurationList;
	private List<SortOption> orderByItems;
	private List<SortOption> dateItems;
	private List<SortOption> durationItems;
	
	/**
	 * These filter values are passed only to video searches. They start empty rather than as the
	 * first row's value, so searchVideos gets empty filters until a row is tapped.
	 */
	private String orderBy = "";
	private String orderByDate = "";
	private String orderByDuration = "";
		
	/**
	 * Reacts to three app actions. One pushes an AddToPlaylistFragment for the "video" extra. One
	 * pops that fragment, but only while it is visible. One redraws the video list.
	 */
	private BroadcastReceiver mSearchReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("com.send.intent.free.action.ADD_TO_PLAYLIST_SEARCH")) {
				VideoYoutube video = intent.getParcelableExtra("video");
				if(video != null){
					addToPlaylistFragment = new AddToPlaylistFragment(video);
					fragmentNavigator.addFragment(addToPlaylistFragment, true); 
				}
			}
			else if(action.equals("com.send.intent.free.action.HIDE_FRAGMENT_ADD_TO_FAVORITE")) {
				if(addToPlaylistFragment != null && addToPlaylistFragment.isVisible() && fragmentNavigator != null) {
					fragmentNavigator.popBackStack();
				}
			}
			else if(action.equalsIgnoreCase("com.send.intent.free.action.NOTIFY_ALL_VIDEO")) {
				videoAdapter.notifyDataSetChanged();
			}
		}
	};
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_search;
	}

	@Override
	protected void initViews(View view) {
		// Views are only set up when running under the expected package
		if (activity.getPackageName().equals(AppInfo.getPackageName(""))) {
			searchApi = new VideoFetcher(activity);
			
			inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			
			// Detail screens are pushed into the fragment_root_search container through this
			// navigator and popped again by handleBackPress or the receiver.
			fragmentNavigator = new FragmentNavigator(getActivity(), R.id.fragment_root_search);

			progressBar = (ProgressBar)view.findViewById(R.id.progressBar);

			clearButton = (ImageView)view.findViewById(R.id.btnClear);
			clearButton.setOnClickListener(this);

			noResultView = view.findViewById(R.id.layoutNoResult);

			radioGroup = (SegmentedRadioGroup)view.findViewById(R.id.radioGroup);
			radioGroup.setOnCheckedChangeListener(this);

			suggestionList = (ListView)view.findViewById(R.id.listViewSuggestion);
			suggestionAdapter = new SuggestionAdapter(activity);
			suggestionAdapter.setItems(suggestions);
			suggestionList.setAdapter(suggestionAdapter);
			suggestionList.setOnItemClickListener(this);
			suggestionList.setOnItemLongClickListener(this);

			videoList = (ListView)view.findViewById(R.id.listViewVideo);
			videoAdapter = new SearchAdapter(activity);		
			videoAdapter.setVideos(videos);
			videoList.setOnItemClickListener(this);

			// The footer counts as a list row, so onItemClick subtracts getFooterViewsCount to
			// tell result rows from the footer.
			View v = LayoutInflater.from(activity).inflate(R.layout.layout_footer, null);
			videoList.addFooterView(v);
			videoList.setOnScrollListener(this);
			
			playlistAdapter = new SearchResultAdapter(activity);
			playlistAdapter.setItems(playlists);
			
			channelAdapter = new PlaylistSearchAdapter(activity);
			channelAdapter.setItems(channels);
			
			// Picks the adapter from the tab that is already checked, before any search has run.
			updateSearchType();
			if (searchType == SearchType.Playlists) {
				videoList.setAdapter(playlistAdapter);
			}
			else if (searchType == SearchType.Channels) {
				videoList.setAdapter(channelAdapter);
			}
			else {
				videoList.setAdapter(videoAdapter); 
			}
			
			setSuggestionsVisible(suggestionsVisible);

			bindSearchEditText(view);
			// Fills the suggestion list with saved history so the screen opens on past searches.
			loadHistory();
			
			bindFilters(view);
			
			// Registered here and unregistered in onDestroy; on Android 13 and later
			// RECEIVER_NOT_EXPORTED keeps other apps' broadcasts from reaching it.
			registerSearchReceiver(); 
		}
	}
	
	private void registerSearchReceiver() {
		IntentFilter filter = new IntentFilter();
        filter.addAction("com.send.intent.free.action.ADD_TO_PLAYLIST_SEARCH");
        filter.addAction("com.send.intent.free.action.HIDE_FRAGMENT_ADD_TO_FAVORITE"); 
        filter.addAction("com.send.intent.free.action.NOTIFY_ALL_VIDEO");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(mSearchReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(mSearchReceiver, filter);
		}
	}

	/**
	 * Besides toggling visibility, this redraws the adapter and scrolls back to the first row, so
	 * a newly loaded list is always shown from its top.
	 */
	private void setSuggestionsVisible(boolean visible) {
		suggestionAdapter.notifyDataSetChanged();
		suggestionList.setSelection(0);
		suggestionList.setVisibility(visible ? View.VISIBLE : View.GONE);

		suggestionsVisible = visible;
	}

	private void bindSearchEditText(View view) {
		searchEditText = (EditText) view.findViewById(R.id.editText);
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// If the text differs from query, non-empty text fetches suggestions and empty
				// text shows history. For whitespace-only text such as "  ", suggestions are
				// requested and history is also shown straight away by the trim check below.
				String text = s.toString();
				if (!query.equals(text)) {
					query = s.toString();
					
					if (!TextUtils.isEmpty(query)){
						loadSuggestions(query);
					} else {
						showHistory();
					}
				}
				
				if (TextUtils.isEmpty(text.trim())) {
					showHistory();
				}

				if (TextUtils.isEmpty(text)) {
					clearButton.setVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The query is re-read from the box because a blank box must not search. Returning
				// false leaves the key event to the default editor handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					query = searchEditText.getText().toString();
					if (!TextUtils.isEmpty(query)) {
						performSearch(); 
					}
				}

				return false;
			}
		});
	}

	/**
	 * Cancels every pending suggestion, search and paging task first, so no older result can
	 * arrive after this search has begun.
	 */
	private void performSearch() {
		if (suggestionTask != null) {
			suggestionTask.cancel();
		}
		
		searching = true;
		
		hideKeyboard();
		noResultView.setVisibility(View.GONE);

		if (searchTask != null) {
			searchTask.cancel();
		}
		if (moreTask != null) {
			moreTask.cancel();
		}

		if (!TextUtils.isEmpty(query.trim())) {
			progressBar.setVisibility(View.VISIBLE);

			// searchType is refreshed here, and both doInBackground and onPostExecute branch on
			// it, so the fetch and the adapter swap agree on the result kind.
			updateSearchType();
			searchTask = new BackgroundTask(activity) {
				@Override
				protected void doInBackground() {
					if (searchType == SearchType.Playlists) {
						playlists = searchApi.searchPlaylists(query);
					}
					else if (searchType == SearchType.Channels) {
						channels = searchApi.searchChannels(query);
					}
					else {
						// The three filter values apply only to video searches; playlist and
						// channel searches use the query alone.
						videos = searchApi.searchVideos(query, orderBy, orderByDate, orderByDuration);
					}
				}

				@Override
				protected void onPostExecute() {
					// The adapter is swapped on every search because the previous search may have
					// used a different result kind.
					if (searchType == SearchType.Playlists) {
						videoList.setAdapter(playlistAdapter);
						playlistAdapter.setItems(playlists);
					}
					else if (searchType == SearchType.Channels) {
						videoList.setAdapter(channelAdapter);
						channelAdapter.setItems(channels);
					}
					else {
						videoList.setAdapter(videoAdapter);
						videoAdapter.setVideos(videos);
					}
					
					// Only searches that reach onPostExecute are recorded here. Hiding the
					// suggestions afterwards makes the next list tap open a result.
					saveHistory();
					setSuggestionsVisible(false);

					hasSearched = true;
					searching = false;
					
					progressBar.setVisibility(View.GONE);
				}
			};

			searchTask.start();
		}
	}

	/**
	 * A checked id matching none of the three cases, such as -1 when no button is checked, leaves
	 * searchType and its previous value unchanged.
	 */
	private void updateSearchType() {
		checkedId = radioGroup.getCheckedRadioButtonId();
		switch (checkedId) {
			case R.id.button_playlists: {
				searchType = SearchType.Playlists;
				break;
			}
			case R.id.button_videos: {
				searchType = SearchType.Relevance;
				break;
			}
			case R.id.button_channels: {
				searchType = SearchType.Channels; 
				break;
			}
		}
	}

	/**
	 * getCurrentFocus can return null when no view has focus; any exception is swallowed and the
	 * keyboard is simply left as it is.
	 */
	private void hideKeyboard() {
		try {
			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Also cancels a running search, so typing after a search has started stops it. The parameter
	 * shadows the query field with the same text.
	 */
	private void loadSuggestions(final String query) {
		if (searchTask != null) {
			searchTask.cancel();
		}

		if (suggestionTask != null) {
			suggestionTask.cancel();
		}

		suggestionTask = new BackgroundTask(activity) {
			@Override
			protected void doInBackground() {
				suggestions = AppConfig.fetchSuggestions(query);
			}

			@Override
			protected void onPostExecute() {
				onSuggestionsLoaded();
			}
		};

		suggestionTask.start();
	}

	/**
	 * The box is checked again because it may have been cleared while the fetch ran; in that case
	 * history is reloaded instead. The no-result view shows when suggestions is null or empty.
	 */
	private void onSuggestionsLoaded() {
		if (!TextUtils.isEmpty(searchEditText.getText().toString())) {
			suggestionAdapter.setItems(suggestions);
			
			setSuggestionsVisible(true);

			if (suggestions != null && suggestions.size() > 0) {
				noResultView.setVisibility(View.GONE);
			} else {
				noResultView.setVisibility(View.VISIBLE);
			}
		} else {
			loadHistory();
		}
	}

	/**
	 * Also hides the progress bar that loadHistory or performSearch may have left showing.
	 */
	private void showHistory() {
		progressBar.setVisibility(View.GONE);

		suggestionAdapter.setItems(history);
		setSuggestionsVisible(true);

		noResultView.setVisibility(View.GONE);
	}

	private void loadHistory() {
		if (suggestionTask != null) {
			suggestionTask.cancel();
		}

		progressBar.setVisibility(View.VISIBLE);
		suggestionTask = new BackgroundTask(activity) {
			@Override
			protected void doInBackground() {
				history = Preferences.loadSearchHistory(activity);
			}

			@Override
			protected void onPostExecute() {
				showHistory();
			}
		};

		suggestionTask.start();
	}

	/**
	 * The parameter shadows the field, so this.checkedId still holds the previous tab. Example:
	 * switching from videos to playlists with query "cats" finds the ids differ and searches
	 * again, and performSearch then stores the new id. The filter button shows only on the videos
	 * tab.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.button_videos) {
			moreButton.setVisibility(View.VISIBLE);
		}
		else {
			moreButton.setVisibility(View.GONE);
		}
		
		if (this.checkedId != checkedId && !TextUtils.isEmpty(query)) {
			// Saving here and again after the search does not add "cats" twice, because
			// saveHistory skips a query that already sits at the head of the list.
			saveHistory();
			performSearch();
		}
	}

	/**
	 * One listener serves both lists. Query is set before setText, so the watcher sees equal text
	 * and does not fetch suggestions for the tapped entry.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (suggestionsVisible) {
			query = (String)parent.getItemAtPosition(position);
			searchEditText.setText(query);
			performSearch();
		}
		else if (!searching) {
			int footerCount = videoList.getFooterViewsCount();

			// With 20 results plus the footer, getCount is 21; positions 0 to 19 are handled and a
			// tap on the footer at 20 is ignored.
			if (position < parent.getCount() - footerCount) { 
				updateSearchType(); 
				
				if(searchType == SearchType.Playlists) {
					Channel item = (Channel) parent.getItemAtPosition(position);
					if(item != null){
						playlistFragment = new SearchResultFragment(item);
						fragmentNavigator.addFragment(playlistFragment, true); 
					}
				}
				else {
					if(searchType == SearchType.Channels) {
						SearchResult item = (SearchResult) parent.getItemAtPosition(position);
						if(item != null){
							channelFragment = new PlaylistDetailFragment(item);
							fragmentNavigator.addFragment(channelFragment, true); 
						}
					}
					else { 	
						// Builds a queue of every loaded video except the footer and starts
						// playback at the tapped position; if the player service is null, the tap
						// does nothing.
						if (getPlayerService() != null) {				
							ArrayList<VideoYoutube> items = new ArrayList<VideoYoutube>();
							for (int i = 0; i < parent.getCount() - footerCount; i++) {
								items.add((VideoYoutube)parent.getItemAtPosition(i));
							}
							
							getPlayerService().setPlaylist(items, position);
							
							((MainActivityPlayer) activity).selectTab(4);
							return;
						}
					}
				}
			}
		}
	} 

	/**
	 * History is newest first, and a query is added only when it is not empty and differs from the
	 * head. Example: [b, a] with query a becomes [a, b, a]. The list is written to preferences on
	 * every call, even when nothing changed.
	 */
	private void saveHistory() {
		if (history == null) {
			history = new ArrayList<String>();
		}

		if (history.size() > 0) {
			if (!query.equals(history.get(0)) && !query.isEmpty()) {
				history.add(0, query);
				suggestionAdapter.notifyDataSetChanged();
			}
		}
		else {
			if(!query.isEmpty()){
				history.add(0, query);
				suggestionAdapter.notifyDataSetChanged();
			}
		}
		
		Preferences.saveSearchHistory(activity, history); 
	}

	/**
	 * Unwinds one level per press: first a pushed detail fragment, then the filter panel (closed
	 * without searching, unlike the close button), then the results. Clearing the text brings
	 * history back through the watcher. Returns true only when the suggestion list was already
	 * showing; every other branch acts here and returns false.
	 */
	public boolean handleBackPress() {
		boolean result = false;
		
		if (playlistFragment != null && playlistFragment.isVisible() || 
			channelFragment != null && channelFragment.isVisible() ||
			addToPlaylistFragment != null && addToPlaylistFragment.isVisible()) {
			fragmentNavigator.popBackStack();
		}
		else if(moreSearchLayout.getVisibility() == View.VISIBLE) {
			moreSearchLayout.setVisibility(View.GONE); 
		}
		else {
			if(suggestionsVisible) { 
				result = true;
			}
			else {
				searchEditText.setText(""); 
			}
		}

		return result;
	}

	/**
	 * The footer is part of totalItemCount. Example: first 15, visible 6 and total 21 reach the
	 * end, so atBottom becomes true.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			atBottom = true;
		} else {
			atBottom = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging waits until scrolling has stopped at the bottom, so a fling past the end starts
		// one page load, not one per scroll callback.
		if (hasSearched && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && atBottom) {
			loadMoreVideos();
		}
	}

	/**
	 * Asks searchApi for the next page of the current result kind and appends it to the matching
	 * adapter. Unlike performSearch, it cancels only an earlier paging task.
	 */
	private void loadMoreVideos() {
		hideKeyboard();

		if (moreTask != null) {
			moreTask.cancel();
		}

		if (!TextUtils.isEmpty(query)) {
			updateSearchType(); 
			
			moreTask = new BackgroundTask(activity) {
				// The page is kept in task fields so that the result fetched in doInBackground
				// reaches onPostExecute.
				List<Channel> morePlaylists = null; 
				List<VideoYoutube> moreVideos = null; 
				List<SearchResult> moreChannels = null; 
				
				@Override
				protected void doInBackground() {
					if (searchType == SearchType.Playlists) {
						morePlaylists = searchApi.nextPlaylistPage();
					}
					else if (searchType == SearchType.Channels) {
						moreChannels = searchApi.nextChannelPage(); 
					}
					else {
						moreVideos = searchApi.nextVideoPage(); 
					}
				}

				@Override
				protected void onPostExecute() {
					if (searchType == SearchType.Playlists) {
						playlistAdapter.addItems(morePlaylists); 
					}
					else if (searchType == SearchType.Channels) {
						channelAdapter.addItems(moreChannels); 
					}
					else {
						videoAdapter.addVideos(moreVideos); 
					}
				}
			};
			
			moreTask.start();		
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.unregisterReceiver(mSearchReceiver);
	}

	/**
	 * Reads the service field from the host activity; it can be null, so callers check it before
	 * use.
	 */
	private PlayerService getPlayerService() {
		return ((MainActivityPlayer) activity).playerService;
	}
 
	/**
	 * Only registered on the suggestion list. Acting only when the box is blank means the list is
	 * showing history, so position indexes history directly.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		boolean result = false;

		if (TextUtils.isEmpty(searchEditText.getText().toString().trim())) {
			showHistoryDialog(position);
			result = true;
		}

		return result;
	}

	/**
	 * The dialog title is the pressed entry. Choice 0 deletes only that entry and choice 1 clears
	 * all of them. A dialog still open from an earlier long press is dismissed before the new one
	 * is shown.
	 */
	private void showHistoryDialog(final int position) {
		String[] items = { "Delete keyword", "Delete all keywords" };

		dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setTitle(history.get(position));
		dialogBuilder.setCancelable(true);
		dialogBuilder.setIcon(R.drawable.ic_launcher);
		dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0: {
						deleteHistoryItem(position);
						break;
					}
	
					case 1: {
						clearHistory();
						break;
					}
				}
			}
		});

		if(dialog != null&& dialog.isShowing()) {
			dialog.dismiss();
		}
		
		dialog = dialogBuilder.create();
		dialog.show();
	}

	/**
	 * Both deleting and clearing save the changed list at once and redraw it through showHistory.
	 */
	private void deleteHistoryItem(int position) {
		if (history.size() > 0) {
			history.remove(position);
			
			Preferences.saveSearchHistory(activity, history);
			showHistory();
		}
	}

	private void clearHistory() {
		if (history.size() > 0) {
			history.clear();
			Preferences.saveSearchHistory(activity, history);
			showHistory();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btnClear: {
				// Emptying the box lets the text watcher hide this button and show history.
				searchEditText.setText(""); 
				break;
			}
			case R.id.btnMore: {
				showMoreSearch(); 
				break;
			}
			case R.id.btnClose: {
				hideMoreSearch(); 
				break;
			}
		}
	}
	
	/**
	 * Builds the three filter lists, each starting with its first row marked as selected. Tapping
	 * a row only stores that row's value in orderBy, orderByDate or orderByDuration. Nothing is
	 * searched until the close button calls hideMoreSearch.
	 */
	private void bindFilters(View view) {
		orderByItems = new ArrayList<SortOption>();
		orderByItems.add(new SortOption("Relevance", "relevance"));
		orderByItems.add(new SortOption("Publish Date","date"));
		orderByItems.add(new SortOption("View Count", "viewCount"));
		orderByItems.add(new SortOption("Rating", "rating"));
		
		dateItems = new ArrayList<SortOption>();
		dateItems.add(new SortOption("All Time", "all"));
		dateItems.add(new SortOption("Today", "today"));
		dateItems.add(new SortOption("This Week", "week"));
		dateItems.add(new SortOption("This Month", "month"));
		
		durationItems = new ArrayList<SortOption>();
		durationItems.add(new SortOption("All", ""));
		durationItems.add(new SortOption("<4 minutes", "short"));
		durationItems.add(new SortOption("4~20 minutes", "medium"));
		durationItems.add(new SortOption(">20 minutes", "long"));
		
		orderByList = (ListView)view.findViewById(R.id.listviewOrderBy);
		orderByDateList = (ListView)view.findViewById(R.id.listviewOrderByDate);
		orderByDurationList = (ListView)view.findViewById(R.id.listviewOrderByDuration);
		
		moreButton = (RelativeLayout)view.findViewById(R.id.btnMore);
		moreButton.setOnClickListener(this);
		
		closeButton = (RelativeLayout)view.findViewById(R.id.btnClose);
		closeButton.setOnClickListener(this);
		
		moreSearchLayout = (RelativeLayout)view.findViewById(R.id.layoutMoreSearch);
		moreSearchLayout.setVisibility(View.GONE); 
		
		orderByAdapter = new OrderSearchAdapter(activity); 
		orderByDateAdapter = new OrderSearchAdapter(activity); 
		orderByDurationAdapter = new OrderSearchAdapter(activity); 
		
		orderByAdapter.setItems(orderByItems); 
		orderByAdapter.setSelectedPosition(0); 
		orderByDateAdapter.setItems(dateItems); 
		orderByDateAdapter.setSelectedPosition(0); 
		orderByDurationAdapter.setItems(durationItems); 
		orderByDurationAdapter.setSelectedPosition(0); 
		
		orderByList.setAdapter(orderByAdapter); 
		orderByDateList.setAdapter(orderByDateAdapter); 
		orderByDurationList.setAdapter(orderByDurationAdapter); 
		
		AppUtils.resizeListView(orderByList); 
		AppUtils.resizeListView(orderByDateList);
		AppUtils.resizeListView(orderByDurationList);
		
		orderByList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				orderByAdapter.setSelectedPosition(position);
				orderBy = orderByAdapter.getItemAt(position).getValue();
			}
			
		});
		
		orderByDateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				orderByDateAdapter.setSelectedPosition(position);
				orderByDate = orderByDateAdapter.getItemAt(position).getValue();
			}
			
		});
		
		orderByDurationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				orderByDurationAdapter.setSelectedPosition(position);
				orderByDuration = orderByDurationAdapter.getItemAt(position).getValue();
			}
			
		});
	}
	
	private void showMoreSearch() {
		moreSearchLayout.setVisibility(View.VISIBLE); 
	}

	/**
	 * Closing the panel through this button applies the chosen filters by searching again; with a
	 * blank query performSearch only cancels pending tasks.
	 */
	private void hideMoreSearch() {
		moreSearchLayout.setVisibility(View.GONE); 
		performSearch(); 
	}
}
