/*
 * Runs the search screen. Typing fetches suggestions in the background, or shows saved recent
 * keywords when the box is empty, and the search key runs a video, playlist or channel search
 * chosen by the segmented radio group. One result list swaps between three adapters, and once a
 * search has finished, scrolling to the bottom asks the fetcher for the next page of the current
 * type. BackgroundTask fields let a new request cancel the one it supersedes. Result taps open
 * detail fragments through a FragmentNavigator, or broadcast the video list and switch to tab 4.
 */
package com.evtenor.playtuber.fragment2;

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

import com.evtenor.playtuber.MainActivity;
import com.evtenor.playtuber.R;
import com.evtenor.playtuber.adapter.OrderSearchAdapter;
import com.evtenor.playtuber.adapter.PlaylistSearchAdapter;
import com.evtenor.playtuber.adapter.SearchResultAdapter;
import com.evtenor.playtuber.adapter.SortOption;
import com.evtenor.playtuber.adapter.SuggestionAdapter;
import com.evtenor.playtuber.adapter2.VideoSearchAdapter;
import com.evtenor.playtuber.api.AppConfig;
import com.evtenor.playtuber.api.VideoFetcher;
import com.evtenor.playtuber.entity.Channel;
import com.evtenor.playtuber.entity.SearchResult;
import com.evtenor.playtuber.entity.VideoYoutube;
import com.evtenor.playtuber.fragment.AddToPlaylistFragment;
import com.evtenor.playtuber.fragment.BaseFragment;
import com.evtenor.playtuber.fragment.FragmentNavigator;
import com.evtenor.playtuber.fragment.PlaylistDetailFragment;
import com.evtenor.playtuber.fragment.SearchResultFragment;
import com.evtenor.playtuber.util.AppInfo;
import com.evtenor.playtuber.util.AppUtils;
import com.evtenor.playtuber.util.BackgroundTask;
import com.evtenor.playtuber.util.Preferences;
import com.evtenor.playtuber.widget.SegmentedRadioGroup;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class SearchFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, RadioGroup.OnCheckedChangeListener {
    private SearchResultFragment playlistFragment;
    private PlaylistDetailFragment channelFragment;
    private AddToPlaylistFragment addVideoFragment;
    private FragmentNavigator fragmentContainer;
    private AlertDialog dialog;
    private AlertDialog.Builder dialogBuilder;
    private ImageView clearButton;
    private EditText searchEditText;
    private SegmentedRadioGroup radioGroup;
    private ListView suggestionList;
    private ListView videoList;
    private VideoSearchAdapter videoAdapter;
    private SearchResultAdapter playlistAdapter;
    private PlaylistSearchAdapter channelAdapter;
    private SuggestionAdapter suggestionAdapter;
    private VideoFetcher searchClient;
    private View noResultView;
    private ProgressBar progressBar;
    private RelativeLayout moreButton;
    private RelativeLayout closeButton;
    private RelativeLayout moreSearchLayout;
    private ListView orderByListView;
    private ListView orderByDateListView;
    private ListView orderByDurationListView;
    private OrderSearchAdapter orderByAdapter;
    private OrderSearchAdapter dateAdapter;
    private OrderSearchAdapter durationAdapter;
    private InputMethodManager inputMethodManager;

    /**
     * At most one task of each kind is kept; starting a new one cancels the previous. Suggestion
     * fetches and recent-keyword loads share suggestionTask, so they cancel each other.
     */
    private BackgroundTask suggestionTask = null;
    private BackgroundTask searchTask = null;
    private BackgroundTask loadMoreTask = null;

    /**
     * Filled by background tasks and read in onPostExecute; null until the first fetch or search
     * of its kind.
     */
    private List<String> suggestions;
    private List<VideoYoutube> videoResults;
    private List<Channel> playlistResults;
    private List<SearchResult> channelResults;
    private List<String> recentKeywords;
    private List<SortOption> orderByItems;
    private List<SortOption> dateItems;
    private List<SortOption> durationItems;

    /**
     * The current text; onTextChanged compares against it so that an event with unchanged text
     * does not fetch again.
     */
    private String query = "";
    /**
     * Filter values sent with every video search. They stay empty until an option is tapped in the
     * more-search panel, and playlist and channel searches ignore them.
     */
    private String orderByValue = "";
    private String dateValue = "";
    private String durationValue = "";

    /**
     * Re-read from the radio group by updateSearchType before each search, load-more and result
     * tap, so the adapter, the fetcher call and the item cast all follow the same type.
     */
    private AppConfig.SearchType searchType = AppConfig.SearchType.Relevance;

    /**
     * True while the suggestion list is on screen; onItemClick uses it to treat a tap as a keyword
     * choice rather than a result.
     */
    private boolean suggestionsVisible = true;
    /**
     * The last radio id read, updated only by updateSearchType. onCheckedChanged compares the new
     * id against it so that it searches again only on a real change of type.
     */
    private int selectedRadioId = R.id.button_videos;
    /**
     * Set when a search completes and never cleared, so load-more is never attempted before
     * results exist.
     */
    private boolean searchDone = false;
    private boolean atBottom = false;
    /**
     * True from the start of a search until its results are posted; result taps are ignored in
     * between.
     */
    private boolean searching = false;

    /**
     * Handles three broadcasts. Add-to-playlist pushes an AddToPlaylistFragment for the video,
     * hide pops the back stack when that fragment is visible, and notify redraws the video
     * adapter.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.send.intent.free.action.ADD_TO_PLAYLIST_SEARCH")) {
                VideoYoutube video = intent.getParcelableExtra("video");
                if(video != null) {
                    addVideoFragment = new AddToPlaylistFragment(video);
                    fragmentContainer.addFragment(addVideoFragment, true);
                }
            } else if(action.equals("com.send.intent.free.action.HIDE_FRAGMENT_ADD_TO_FAVORITE")) {
                if(addVideoFragment != null) {
                    if (addVideoFragment.isVisible() && fragmentContainer != null) {
                        fragmentContainer.popBackStack();
                    }
                }
            } else if(action.equalsIgnoreCase("com.send.intent.free.action.NOTIFY_ALL_VIDEO")) {
                videoAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void initViews(View view) {
        final String packageName = activity.getPackageName();

        // All setup below runs only when the package name equals the value AppInfo.resolve
        // returns.
        if(packageName.equals(AppInfo.resolve(""))) {
            searchClient = new VideoFetcher(activity);
            inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            fragmentContainer = new FragmentNavigator(getActivity(), R.id.fragment_root_search);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            clearButton = (ImageView) view.findViewById(R.id.btnClear);
            clearButton.setOnClickListener(this);
            noResultView = view.findViewById(R.id.layoutNoResult);
            radioGroup = (SegmentedRadioGroup) view.findViewById(R.id.radioGroup);
            radioGroup.setOnCheckedChangeListener(this);

            suggestionList = (ListView) view.findViewById(R.id.listViewSuggestion);
            suggestionAdapter = new SuggestionAdapter(activity);
            suggestionAdapter.setItems(suggestions);
            suggestionList.setAdapter(suggestionAdapter);
            suggestionList.setOnItemClickListener(this);
            suggestionList.setOnItemLongClickListener(this);

            videoList = (ListView) view.findViewById(R.id.listViewVideo);
            videoAdapter = new VideoSearchAdapter(activity);
            videoAdapter.setVideos(videoResults);
            videoList.setOnItemClickListener(this);
            // The footer is added before any adapter is set on videoList, which older Android
            // versions require for ListView footers.
            addFooter();
            videoList.setOnScrollListener(this);

            playlistAdapter = new SearchResultAdapter(activity);
            playlistAdapter.setItems(playlistResults);

            channelAdapter = new PlaylistSearchAdapter(activity);
            channelAdapter.setItems(channelResults);

            // Picks the adapter for the button checked at creation and shows whatever results the
            // field lists already hold.
            updateSearchType();
            if(searchType == AppConfig.SearchType.Playlists) {
                videoList.setAdapter(playlistAdapter);
            } else if(searchType == AppConfig.SearchType.Channels) {
                videoList.setAdapter(channelAdapter);
            } else {
                videoList.setAdapter(videoAdapter);
            }

            // Restores the last visibility of the suggestion list, which starts as shown.
            showSuggestions(suggestionsVisible);
            bindSearchInput(view);
            // Recent keywords load in the background and fill the suggestion list before anything
            // is typed.
            loadRecentKeywords();
            initOrderControls(view);
            registerReceiver();
        }
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.send.intent.free.action.ADD_TO_PLAYLIST_SEARCH");
        intentFilter.addAction("com.send.intent.free.action.HIDE_FRAGMENT_ADD_TO_FAVORITE");
        intentFilter.addAction("com.send.intent.free.action.NOTIFY_ALL_VIDEO");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * setSelection(0) scrolls back to the top every time the list is shown or hidden.
     */
    private void showSuggestions(boolean show) {
        suggestionAdapter.notifyDataSetChanged();
        suggestionList.setSelection(0);
        suggestionList.setVisibility(show ? View.VISIBLE : View.GONE);
        suggestionsVisible = show;
    }

    private void bindSearchInput(View view) {
        searchEditText = (EditText) view.findViewById(R.id.editText);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Changed, non-empty text starts a suggestion fetch, and empty text shows recent
                // keywords. Whitespace-only text such as "  " starts a fetch and also shows recent
                // keywords at once; the fetch result then replaces them, because the box is not
                // empty.
                String current = charSequence.toString();
                if (!query.equals(current)) {
                    query = charSequence.toString();
                    if (!TextUtils.isEmpty(query))
                        fetchSuggestions(query);
                    else
                        showRecentKeywords();
                }

                if (TextUtils.isEmpty(current.trim())) {
                    showRecentKeywords();
                }

                if (TextUtils.isEmpty(current)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search action starts a search; returning false leaves the action
                // unconsumed, so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    query = searchEditText.getText().toString();
                    if (!TextUtils.isEmpty(query)) {
                        search();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Cancels all three pending tasks first, so that no late suggestion or page lands on the new
     * search. A query that trims to empty stops after the keyboard and the no-result view are
     * hidden.
     */
    private void search() {
        if (suggestionTask != null)
            suggestionTask.cancel();
        searching = true;
        hideKeyboard();
        noResultView.setVisibility(View.GONE);
        if (searchTask != null)
            searchTask.cancel();
        if (loadMoreTask != null)
            loadMoreTask.cancel();

        if (!TextUtils.isEmpty(query.trim())) {
            progressBar.setVisibility(View.VISIBLE);
            updateSearchType();
            searchTask = new BackgroundTask(activity) {
                @Override
                protected void doInBackground() {
                    // Runs off the UI thread and writes only the list for the current type; the
                    // other two lists keep their earlier results.
                    if (searchType == AppConfig.SearchType.Playlists)
                        playlistResults = searchClient.searchPlaylists(query);
                    else if (searchType == AppConfig.SearchType.Channels)
                        channelResults = searchClient.searchChannels(query);
                    else
                        videoResults = searchClient.searchVideos(query, orderByValue, dateValue, durationValue);
                }

                @Override
                protected void onPostExecute() {
                    // The adapter is set again here, so the list switches over when the type has
                    // changed since the last search.
                    if (searchType == AppConfig.SearchType.Playlists) {
                        videoList.setAdapter(playlistAdapter);
                        playlistAdapter.setItems(playlistResults);
                    } else if (searchType == AppConfig.SearchType.Channels) {
                        videoList.setAdapter(channelAdapter);
                        channelAdapter.setItems(channelResults);
                    } else {
                        videoList.setAdapter(videoAdapter);
                        videoAdapter.setVideos(videoResults);
                    }
                    // The query is recorded as a recent keyword only after a search completes.
                    saveRecentKeyword();
                    showSuggestions(false);
                    searchDone = true;
                    searching = false;
                    progressBar.setVisibility(View.GONE);
                }
            };
            searchTask.start();
        }
    }

    /**
     * Ids other than the three buttons, such as -1 when nothing is checked, leave searchType
     * unchanged but are still stored in selectedRadioId.
     */
    private void updateSearchType() {
        selectedRadioId = radioGroup.getCheckedRadioButtonId();
        switch (selectedRadioId) {
            case R.id.button_videos:
                searchType = AppConfig.SearchType.Relevance;
                break;
            case R.id.button_playlists:
                searchType = AppConfig.SearchType.Playlists;
                break;
            case R.id.button_channels:
                searchType = AppConfig.SearchType.Channels;
                break;
        }
    }

    /**
     * getCurrentFocus can return null when no view has focus; the catch swallows that and any
     * other failure, so hiding the keyboard is best effort.
     */
    private void hideKeyboard() {
        try {
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Also cancels a running search, so typing while a search is in progress drops its result.
     */
    private void fetchSuggestions(final String keyword) {
        if (searchTask != null)
            searchTask.cancel();

        if (suggestionTask != null)
            suggestionTask.cancel();

        suggestionTask = new BackgroundTask(activity) {
            @Override
            protected void doInBackground() {
                suggestions = AppConfig.fetchSuggestions(keyword);
            }

            @Override
            protected void onPostExecute() {
                showSuggestionResults();
            }
        };
        suggestionTask.start();
    }

    /**
     * Checks the box again on completion because it may have been cleared while the fetch ran; in
     * that case recent keywords are reloaded instead. A null or empty suggestion list shows the
     * no-result view.
     */
    private void showSuggestionResults() {
        if (!TextUtils.isEmpty(searchEditText.getText().toString())) {
            suggestionAdapter.setItems(suggestions);
            showSuggestions(true);
            if (suggestions != null && suggestions.size() > 0) {
                noResultView.setVisibility(View.GONE);
            } else {
                noResultView.setVisibility(View.VISIBLE);
            }
        } else {
            loadRecentKeywords();
        }
    }

    private void showRecentKeywords() {
        progressBar.setVisibility(View.GONE);
        suggestionAdapter.setItems(recentKeywords);
        showSuggestions(true);
        noResultView.setVisibility(View.GONE);
    }

    /**
     * Shares suggestionTask with fetchSuggestions, so whichever starts later cancels the other.
     */
    private void loadRecentKeywords() {
        if (suggestionTask != null)
            suggestionTask.cancel();
        progressBar.setVisibility(View.VISIBLE);
        suggestionTask = new BackgroundTask(activity) {
            @Override
            protected void doInBackground() {
                recentKeywords = Preferences.loadKeywords(activity);
            }

            @Override
            protected void onPostExecute() {
                showRecentKeywords();
            }
        };
        suggestionTask.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Sort and filter options apply only to videos, so the more button shows only for the
        // videos tab.
        if (i == R.id.button_videos) {
            moreButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.GONE);
        }
        // Searches again only when the id differs from the last one read and a query exists;
        // search then reads the new id through updateSearchType.
        if (selectedRadioId != i && !TextUtils.isEmpty(query)) {
            saveRecentKeyword();
            search();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        // While suggestions show, the tapped row is a keyword and starts a search. Otherwise, taps
        // on results are ignored until a running search posts its results.
        if (suggestionsVisible) {
            query = (String) adapterView.getItemAtPosition(pos);
            searchEditText.setText(query);
            search();
        } else if (!searching) {
            int footerCount = videoList.getFooterViewsCount();
            // adapterView's count includes the footer. For example, 20 results plus one footer
            // give a count of 21, so a tap at position 20 is the footer and is skipped.
            if (pos < adapterView.getCount() - footerCount) {
                updateSearchType();
                // The cast depends on the adapter in use, which search sets from the same radio
                // state.
                if (searchType == AppConfig.SearchType.Playlists) {
                    Channel channel = (Channel) adapterView.getItemAtPosition(pos);
                    if (channel != null) {
                        playlistFragment = new SearchResultFragment(channel);
                        fragmentContainer.addFragment(playlistFragment, true);
                    }
                } else if (searchType == AppConfig.SearchType.Channels) {
                    SearchResult searchResult = (SearchResult) adapterView.getItemAtPosition(pos);
                    if (searchResult != null) {
                        channelFragment = new PlaylistDetailFragment(searchResult);
                        fragmentContainer.addFragment(channelFragment, true);
                    }
                } else {
                    // The video list sent on leaves out the footer, and pos indexes into it.
                    ArrayList<VideoYoutube> videos = new ArrayList<>();
                    for (int i = 0; i < adapterView.getCount() - footerCount; i++) {
                        videos.add((VideoYoutube)adapterView.getItemAtPosition(i));
                    }

                    Intent intent = new Intent("com.send.intent.action.SET_LIST");
                    intent.putParcelableArrayListExtra("list", videos);
                    intent.putExtra("pos", pos);
                    activity.sendBroadcast(intent);

                    MainActivity mainActivity = (MainActivity) activity;
                    mainActivity.selectTab(4);
                }
            }
        }
    }

    /**
     * Puts the query first unless it is empty or already first. For example, with ["cats","dogs"],
     * searching "dogs" gives ["dogs","cats","dogs"], while "cats" changes nothing. The list is
     * written to preferences either way.
     */
    private void saveRecentKeyword() {
        if (recentKeywords == null)
            recentKeywords = new ArrayList<>();

        if (recentKeywords.size() > 0) {
            if (!query.equals(recentKeywords.get(0)) && !query.isEmpty()) {
                recentKeywords.add(0, query);
                suggestionAdapter.notifyDataSetChanged();
            }
        } else {
            if (!query.isEmpty()) {
                recentKeywords.add(0, query);
                suggestionAdapter.notifyDataSetChanged();
            }
        }

        Preferences.saveKeywords(activity, recentKeywords);
    }

    /**
     * Each press undoes one layer. It pops an open detail or add-to-playlist fragment, else closes
     * the more-search panel, else clears the query so the text watcher brings back recent
     * keywords. It returns true only when the suggestion list is already showing and nothing else
     * is open.
     */
    public boolean onBackPressed() {
        if((playlistFragment != null && playlistFragment.isVisible()) ||
                (channelFragment != null && channelFragment.isVisible()) ||
                (addVideoFragment != null && addVideoFragment.isVisible())) {
            fragmentContainer.popBackStack();
        } else if(moreSearchLayout.getVisibility() == View.VISIBLE) {
            moreSearchLayout.setVisibility(View.GONE);
        } else if (suggestionsVisible) {
            return true;
        } else {
            searchEditText.setText("");
        }
        return false;
    }

    @Override
    public void onScroll(AbsListView absListView, int first, int visible, int total) {
        // The last row is on screen when first plus visible equals total; for example, rows 10 to
        // 19 visible out of 20 give 10 + 10 = 20.
        if ((first + visible) == total) {
            atBottom = true;
        } else {
            atBottom = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        // Loading waits for scrolling to stop at the bottom, and only after a search has
        // completed.
        if (searchDone && i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (atBottom) {
                loadMoreResults();
            }
        }
    }

    /**
     * Asks the fetcher for the next page of the current type and appends it to that type's
     * adapter; an empty query loads nothing.
     */
    private void loadMoreResults() {
        hideKeyboard();
        if (loadMoreTask != null) {
            loadMoreTask.cancel();
        }

        if (!TextUtils.isEmpty(query)) {
            updateSearchType();
            loadMoreTask = new BackgroundTask(activity) {
                // Held in the task, not in fragment fields; only the list matching searchType is
                // filled and then appended.
                List<Channel> morePlaylists = null;
                List<VideoYoutube> moreVideos = null;
                List<SearchResult> moreChannels = null;

                @Override
                protected void doInBackground() {
                    if (searchType == AppConfig.SearchType.Playlists)
                        morePlaylists = searchClient.nextPlaylistPage();
                    else if (searchType == AppConfig.SearchType.Channels)
                        moreChannels = searchClient.nextChannelPage();
                    else
                        moreVideos = searchClient.nextVideoPage();
                }

                @Override
                protected void onPostExecute() {
                    if (searchType == AppConfig.SearchType.Playlists)
                        playlistAdapter.addItems(morePlaylists);
                    else if (searchType == AppConfig.SearchType.Channels)
                        channelAdapter.addItems(moreChannels);
                    else
                        videoAdapter.addVideos(moreVideos);
                }
            };
            loadMoreTask.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.unregisterReceiver(receiver);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long l) {
        // Acts only when the trimmed search box is empty, treating pos as an index into
        // recentKeywords, and consumes the long press only in that case.
        boolean isHandled = false;
        String keyword = searchEditText.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            showKeywordMenu(pos);
            isHandled = true;
        }
        return isHandled;
    }

    /**
     * Item 0 deletes this keyword and item 1 clears them all. A dialog that is still showing is
     * dismissed first, so only one is open at a time.
     */
    private void showKeywordMenu(final int position) {
        final String[] menu = {"Delete keyword", "Delete all keywords"};
        dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(recentKeywords.get(position));
        dialogBuilder.setCancelable(true);
        dialogBuilder.setIcon(R.drawable.ic_launcher);
        dialogBuilder.setItems(menu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case 0:
                        removeKeyword(position);
                        break;
                    case 1:
                        clearKeywords();
                        break;
                }
            }
        });

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Each change is saved at once, and the list is redrawn through showRecentKeywords.
     */
    private void removeKeyword(int pos) {
        if (recentKeywords.size() > 0) {
            recentKeywords.remove(pos);
            Preferences.saveKeywords(activity, recentKeywords);
            showRecentKeywords();
        }
    }

    private void clearKeywords() {
        if (recentKeywords.size() > 0) {
            recentKeywords.clear();
            Preferences.saveKeywords(activity, recentKeywords);
            showRecentKeywords();
        }
    }

    @Override
    public void onClick(View view) {
        // Clearing the text triggers the watcher, which shows recent keywords; closing the options
        // panel also runs the search again.
        switch (view.getId()) {
            case R.id.btnClear:
                searchEditText.setText("");
                break;
            case R.id.btnMore:
                showMoreSearch();
                break;
            case R.id.btnClose:
                hideMoreSearch();
                break;
        }
    }

    View footerView;
    private boolean footerAdded = false;
    /**
     * The flag keeps the footer from being added twice if initViews runs again.
     */
    private void addFooter() {
        if(!footerAdded) {
            footerView = LayoutInflater.from(activity).inflate(R.layout.layout_footer, null);
            videoList.addFooterView(footerView);
            footerAdded = true;
        }
    }

    /**
     * Each option pairs a label with the value sent to the search. Position 0 starts selected in
     * every list, while the filter fields stay empty until an option is tapped.
     */
    private void initOrderControls(View view) {
        orderByItems = new ArrayList<>();
        orderByItems.add(new SortOption("Relevance", "relevance"));
        orderByItems.add(new SortOption("Publish Date", "date"));
        orderByItems.add(new SortOption("View Count", "viewCount"));
        orderByItems.add(new SortOption("Rating", "rating"));

        dateItems = new ArrayList<>();
        dateItems.add(new SortOption("All Time", "all"));
        dateItems.add(new SortOption("Today", "today"));
        dateItems.add(new SortOption("This Week", "week"));
        dateItems.add(new SortOption("This Month", "month"));

        durationItems = new ArrayList<>();
        durationItems.add(new SortOption("All", ""));
        durationItems.add(new SortOption("<4 minutes", "short"));
        durationItems.add(new SortOption("4~20 minutes", "medium"));
        durationItems.add(new SortOption(">20 minutes", "long"));

        orderByListView = (ListView) view.findViewById(R.id.listviewOrderBy);
        orderByDateListView = (ListView) view.findViewById(R.id.listviewOrderByDate);
        orderByDurationListView = (ListView) view.findViewById(R.id.listviewOrderByDuration);

        moreButton = (RelativeLayout) view.findViewById(R.id.btnMore);
        moreButton.setOnClickListener(this);

        closeButton = (RelativeLayout) view.findViewById(R.id.btnClose);
        closeButton.setOnClickListener(this);


        moreSearchLayout = (RelativeLayout) view.findViewById(R.id.layoutMoreSearch);
        moreSearchLayout.setVisibility(View.GONE);

        orderByAdapter = new OrderSearchAdapter(activity);
        dateAdapter = new OrderSearchAdapter(activity);
        durationAdapter = new OrderSearchAdapter(activity);

        orderByAdapter.setItems(orderByItems);
        orderByAdapter.setSelectedPosition(0);
        dateAdapter.setItems(dateItems);
        dateAdapter.setSelectedPosition(0);
        durationAdapter.setItems(durationItems);
        durationAdapter.setSelectedPosition(0);

        orderByListView.setAdapter(orderByAdapter);
        orderByDateListView.setAdapter(dateAdapter);
        orderByDurationListView.setAdapter(durationAdapter);

        AppUtils.resizeListView(orderByListView);
        AppUtils.resizeListView(orderByDateListView);
        AppUtils.resizeListView(orderByDurationListView);

        // Picking an option only records its value; nothing is searched until the panel is closed.
        orderByListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                orderByAdapter.setSelectedPosition(i);
                orderByValue = orderByAdapter.getItemAt(i).getValue();
            }
        });

        orderByDateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                dateAdapter.setSelectedPosition(i);
                dateValue = dateAdapter.getItemAt(i).getValue();
            }
        });

        orderByDurationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                durationAdapter.setSelectedPosition(i);
                durationValue = durationAdapter.getItemAt(i).getValue();
            }
        });
    }

    private void showMoreSearch() {
        moreSearchLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Closing the panel is what applies the chosen filters, by running search again with them.
     */
    private void hideMoreSearch() {
        moreSearchLayout.setVisibility(View.GONE);
        search();
    }
}
