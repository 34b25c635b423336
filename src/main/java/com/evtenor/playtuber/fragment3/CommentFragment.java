/*
 * Shows the comments of one video in a list, fetched page by page through VideoFetcher.
 * loadComments fetches the first page once the views exist and a video id is set, and setVideoId
 * reloads only when the id changes. When the list comes to rest scrolled to its bottom,
 * loadMoreComments appends the next page. canLoadMore is cleared when a paging load starts and set
 * again when a load ends, and the footer row stays attached while more pages may follow. A single
 * BackgroundTask is kept in loadTask: each new load cancels the running one, and onDestroy cancels
 * it too.
 */
package com.evtenor.playtuber.fragment3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtenor.playtuber.R;
import com.evtenor.playtuber.api.Comment;
import com.evtenor.playtuber.api.VideoFetcher;
import com.evtenor.playtuber.fragment.BaseFragment;
import com.evtenor.playtuber.util.BackgroundTask;
import com.evtenor.playtuber.util.Preferences;

import java.util.ArrayList;

public class CommentFragment extends BaseFragment implements AbsListView.OnScrollListener {
	ArrayList<Comment> comments;
	private VideoFetcher	repository;
	private boolean created = false;
    private String videoId = "";
    private CommentAdapter adapter;
	private InputMethodManager inputMethodManager;
	private ListView listView;
	private ProgressBar progressBar;
	private TextView noDataView;

	@Override
	protected void initViews(View v) {
        // The repository must exist before loadComments runs below, because the fetch task reads
        // it.
        this.repository = new VideoFetcher(this.activity);
		this.inputMethodManager = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		findViews(v);
        // loadComments does nothing until created is true, so an id passed to setVideoId before
        // the views existed is only stored, and this call is what loads it.
        this.created = true;
        loadComments();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.comment_ic_view;
	}

	public void setVideoId(String newVideoId) {
		// videoId starts as "", so the first non-empty id always triggers a load and a repeated id
		// does not. A null id is stored, and loadComments then skips it.
		if (!this.videoId.equals(newVideoId)) {
			this.videoId = newVideoId;
			loadComments();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loadTask != null) {
			loadTask.cancel();
		}
	}

	private void findViews(View v) {
		listView = (ListView) v.findViewById(R.id.lvComment);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		this.adapter = new CommentAdapter(this.activity);
		listView.setOnScrollListener(this);
		noDataView = (TextView) v.findViewById(R.id.tvNodata);
		noDataView.setText("No comment");
	}

	/**
	 * Swaps a fresh empty list into the adapter and attaches the adapter to the list view. After
	 * the show/hide pair the footer is detached, whatever its state before.
	 */
	private void prepareList() {
		if (this.progressBar.getVisibility() == View.GONE) {
			this.progressBar.setVisibility(View.VISIBLE);
		}
		this.noDataView.setText("");
		showFooter();
		this.comments = new ArrayList<>();
		if (this.adapter != null) {
			adapter.setComments(comments);
			this.listView.setAdapter(adapter);
		}
		hideFooter();
	}
	BackgroundTask													loadTask;

	public void loadComments() {
		this.comments = new ArrayList<>();

		// Ids of three characters or fewer are ignored. In that case only the comments field is
		// reset and no request is made.
		if (created && videoId != null && videoId.length() >3) {

			progressBar.setVisibility(View.VISIBLE);

			if (loadTask != null) {
				loadTask.cancel();
			}

			prepareList();
			
			loadTask = new BackgroundTask(activity) {

				@Override
				protected void doInBackground() {
					comments = repository.getComments(videoId, Preferences.getApiKey(activity));
				}

				@Override
				protected void onPostExecute() {
					super.onPostExecute();
					adapter.setComments(comments);
					// This is set even after a short first page. loadMoreComments then uses the
					// adapter count to decide whether to fetch.
					canLoadMore = true;
					if (comments.size() > 0) {
						noDataView.setText("");
					} else {
						noDataView.setText("No comment for video");
					}

					// 25 is the page size of a comment request
					if (comments.size() >= 25 - 1) {
						// With the threshold at 24, a first page of 24 or 25 comments keeps the
						// footer, while a page of 10 leaves it removed, as prepareList left it.
						showFooter();
					}

					progressBar.setVisibility(View.GONE);
				}
			};
			loadTask.start();
		}
	}

	boolean			canLoadMore	= false;

	public void loadMoreComments() {
		// Cleared first so that scroll events during this load start no second one. In the two
		// early branches nothing sets it back, so paging stays off until loadComments runs again.
		canLoadMore = false;
		if (created) {
			if(repository == null){
				Log.e(  "YouCommentFragment", "loadMoreComment()----> : 111111111");
			}else if (25 - 1> adapter.getCount()) {
				Log.e(  "YouCommentFragment", "loadMoreComment()----> :25-----2-----"+adapter.getCount());
				hideFooter();
			}else{
				if (loadTask != null) {
					loadTask.cancel();
				}
				
				loadTask = new BackgroundTask(activity) {
					private ArrayList<Comment> newComments = new ArrayList<>();
					@Override
					protected void doInBackground() {
						// No video id is passed, so which comments come back depends on the state
						// of the same repository instance that served getComments.
						newComments = repository.getMoreComments();
					}

					@Override
					protected void onPostExecute() {
						super.onPostExecute();
						adapter.appendComments(newComments);
						canLoadMore = true;
						// A page shorter than 24 marks the end, and the footer is removed.
						if (25 - 1> newComments.size()) {
							hideFooter();
						}
					}
				};
				loadTask.start();
			}
		}

	}
	boolean	footerAdded	= false;
	private View footerView;

	@SuppressLint("InflateParams")
	public void showFooter() {
		// The guard keeps at most one footer attached. Each show inflates a new footer view.
		if (! footerAdded) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			footerView = inflater.inflate(R.layout.layout_footer, null, false);
			listView.addFooterView(footerView);
			footerAdded = true;
		}
	}

	public void hideFooter() {
		if (footerAdded) {
			listView.removeFooterView(footerView);
			footerAdded = false;
		}
	}
	private boolean atBottom = false;
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// This compares against totalItemCount, which includes the footer row. An empty list also
		// counts as at the bottom, because 0 + 0 == 0.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			atBottom = true;
		} else {
			atBottom = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging starts only once scrolling settles at the bottom, not during a fling, and only
		// when no page load is pending.
		if (atBottom && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && canLoadMore) {
			loadMoreComments();
		}
	}
}
