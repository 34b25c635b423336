/*
 * Searches for song lyrics and shows either a list of matches or the text of one song. The first
 * query comes from the "songName" intent extra. searchLyrics and fetchLyric each run network work
 * on a new thread that writes lyricList or lyricText, then posts code 11 or 12 to a UI-thread
 * handler that redraws the view. The searching flag blocks list taps and the search button while a
 * request runs. clickBackState tracks whether lyric text (1) or the list (0) is showing, which
 * sets what the back button does. The list, the state and the text are saved and restored when the
 * activity is recreated.
 */
package com.evtenor.playtuber;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.playtuber.adapter.LyricsAdapter;
import com.evtenor.playtuber.entity.Lyric;
import com.evtenor.playtuber.service.LyricFetcher;
import com.evtenor.playtuber.util.AppInfo;
import com.evtenor.playtuber.util.AppUtils;
import com.evtenor.playtuber.util.LyricApiClient;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class LricActivity extends Activity implements View.OnClickListener {

	private LinearLayout layoutLyrics;
	private ImageView backButton, searchButton;
	private EditText searchEdit;
	private RelativeLayout listLyricLayout, textLyricLayout;
	/**
	 * Replaced as a whole by the search thread and read on the UI thread after code 11. List item
	 * positions index into it.
	 */
	public ArrayList<Lyric> lyricList;
	private ListView lyricListView;
	private View loadingView;
	private View noResultView;
	private TextView lyricTextView;
	/**
	 * Static, so it is shared by every instance and keeps its value after the activity ends. 0
	 * means the list is showing and 1 means lyric text is showing.
	 */
	public static int clickBackState = 0;
	public LyricsAdapter lyricAdapter;
	private Context context;
	/**
	 * Written by the fetch thread, shown on code 12 and kept across recreation.
	 */
	String lyricText;
	private InputMethodManager inputMethodManager;
	/**
	 * Set when a request starts and cleared only when the handler receives code 11 or 12.
	 */
	private boolean searching = false;

	String songName = "";

	/**
	 * Called from the worker threads and carries the result code under the "message1" key.
	 */
	public void sendMessageCode(int code) {
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putInt("message1", code);
		msg.setData(b);
		handler.sendMessage(msg);
	}

	// 11: search results are ready, 12: lyric text is ready
	final Handler handler = new Handler() {
		// The handler was created with the no-argument constructor on the main thread, so this
		// runs on the UI thread. Codes other than 11 and 12 are ignored.
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			int code = b.getInt("message1");

			if (code == 11) {
				searching = false;
				showLyricList();
			} else if (code == 12) {
				searching = false;
				showLyricText();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lyrics);
		context = this;
		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		noResultView = findViewById(R.id.layoutNoResult);
		layoutLyrics = (LinearLayout) findViewById(R.id.layout_lyrics);
		searchEdit = (EditText) findViewById(R.id.edittext_search_lyric);
		lyricTextView = (TextView) findViewById(R.id.tv_lyrics);
		textLyricLayout = (RelativeLayout) findViewById(R.id.relay_textview_lyric);
		listLyricLayout = (RelativeLayout) findViewById(R.id.relay_listview_lyric);
		backButton = (ImageView) findViewById(R.id.img_back_lyric);
		searchButton = (ImageView) findViewById(R.id.img_search_lyric);
		loadingView = findViewById(R.id.layoutLoading);
		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);

		lyricListView = (ListView) findViewById(R.id.listview_lyrics);
		lyricList = new ArrayList<Lyric>();
		setupSearch();

		Intent myIntent = getIntent();
		// This value is both the initial search box text and the first query on a fresh start.
		songName = myIntent.getStringExtra("songName");
		searchEdit.setText(songName);

		// A fresh start searches the network. Recreation redraws from saved state without a
		// request.
		if (savedInstanceState == null) {
			searchLyrics(songName);
		} else {

			lyricList = savedInstanceState.getParcelableArrayList("listLyrics");
			clickBackState = savedInstanceState.getInt("isCLickBackLyric");
			lyricText = savedInstanceState.getString("lyricForSong");

			showLyricList();
			// showLoading hides the list, then showLyricText shows the text and hides loading
			// again, so the net result is the text visible and the list hidden.
			if (clickBackState == 1) {
				backButton.setImageResource(R.drawable.ic_launcher);
				showLoading();
				showLyricText();
			}
		}

        findViewById(R.id.btnRingtone).setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("listLyrics", lyricList);
		outState.putInt("isCLickBackLyric", clickBackState);
		outState.putString("lyricForSong", lyricText);
	}

	String searchText = "";

	public void setupSearch() {
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Any editor action submits the current text. Unlike the search button, this path
				// does not check searching.
				searchText = searchEdit.getText().toString();
				if (!TextUtils.isEmpty(searchText)) {
					searchLyrics(searchText);
				}
				// getCurrentFocus can return null. The exception is swallowed and the keyboard
				// simply stays open.
				try {
					if (inputMethodManager.isActive()) {
						inputMethodManager.hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(), 0);
					}
				} catch (Exception e) {

				}

				return true;
			}
		});
	}

	public void searchLyrics(final String keyword) {
		// Loading stays visible until showLyricList hides it on code 11.
		loadingView.setVisibility(View.VISIBLE);
		searching = true;

		new Thread(new Runnable() {

			public void run() {
				// The result replaces the list even when it is null; showLyricList treats null
				// like an empty list.
				lyricList = LyricFetcher.fetchLyrics(context, keyword);
				sendMessageCode(11);
			}
		}).start();

	}

	public void fetchLyric(final String url) {
		// The list is hidden at once; the item-click caller shows the loading view through
		// showLoading.
		listLyricLayout.setVisibility(View.GONE);
		searching = true;

		new Thread(new Runnable() {

			@Override
			public void run() {

				LyricApiClient httpClient = new LyricApiClient();
				// a failed request shows no text rather than the previous song's
				lyricText = "";

				// The URL is the base URL with the item's url appended. An empty response leaves
				// lyricText as "" and still posts 12.
				String data = httpClient.get(AppInfo.getBaseUrl("")
						+ url);

				if (!TextUtils.isEmpty(data)) {

					try {
						JSONObject jsonObject = new JSONObject(data);
						lyricText = jsonObject.getString("lyric");
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
				sendMessageCode(12);

			}
		}).start();
	}

	public void showLyricText() {
		textLyricLayout.setVisibility(View.VISIBLE);
		// Lets long lyrics scroll inside the TextView itself.
		lyricTextView.setMovementMethod(new ScrollingMovementMethod());
		lyricTextView.setText(lyricText);
		loadingView.setVisibility(View.GONE);
	}

	public void showLyricList() {
		loadingView.setVisibility(View.GONE);
		textLyricLayout.setVisibility(View.GONE);
		listLyricLayout.setVisibility(View.VISIBLE);

		// The no-result view appears when the list is null or empty.
		if (lyricList != null && lyricList.size() > 0) {
			noResultView.setVisibility(View.GONE);
		} else {
			noResultView.setVisibility(View.VISIBLE);
		}

		// A new adapter over the current list is set on each call, so a new search result replaces
		// the old rows.
		lyricAdapter = new LyricsAdapter(context, lyricList);
		lyricListView.setAdapter(lyricAdapter);
		lyricAdapter.notifyDataSetChanged();
		lyricListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int pos, long id) {

						// Taps are ignored while a request runs, so a second tap cannot start a
						// parallel fetch. Setting state 1 makes the back button return to this
						// list.
						if (!searching) {
							fetchLyric(lyricList.get(pos).getUrl());
							backButton.setImageResource(R.drawable.ic_launcher);
							clickBackState = 1;
							showLoading();

						}

					}
				});
		lyricListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves touches to the ListView's own scrolling and item clicks.
				return false;
			}
		});
	}

	public void showLoading() {
		listLyricLayout.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.img_back_lyric:
			// State 0 leaves the screen with the slide-out animation. State 1 hides the text and
			// shows the existing list again without a new search.
			if (clickBackState == 0) {
				layoutLyrics.setVisibility(View.GONE);
                clickBackState = 0;
                this.finish();
                overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_right);
			} else if (clickBackState == 1) {
				backButton.setImageResource(R.drawable.ic_launcher);
				textLyricLayout.setVisibility(View.GONE);
				listLyricLayout.setVisibility(View.VISIBLE);
				clickBackState = 0;
			}

			break;
		case R.id.img_search_lyric:

			// With empty text no search starts, but the lyrics layout is still shown and the text
			// panel hidden.
			if (!searching) {
				searchText = searchEdit.getText().toString();
				if (!TextUtils.isEmpty(searchText)) {
					searchLyrics(searchText);
				}
				layoutLyrics.setVisibility(View.VISIBLE);
				textLyricLayout.setVisibility(View.GONE);
				try {
					if (inputMethodManager.isActive()) {
						inputMethodManager.hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(), 0);
					}
				} catch (Exception e) {

				}

			}
			break;

        case R.id.btnRingtone:
            // The address is fixed and is not built from the current song or the search text.
            String url = "http://app.toneshub.com/?cid=YOUR_CLIENT_ID&artist=Artist+Name&song=Song+Title";
            AppUtils.openUrl(this, url);
            break;

		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {

        // System Back always leaves the screen, even in state 1, unlike the on-screen back button.
        super.onBackPressed();
        this.overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_right);
	}
}
