/*
 * Lists the videos of one fixed playlist and hands a tapped video to any app that handles its
 * YouTube watch address. The list is fetched on a plain background thread and given to the adapter
 * on the UI thread, with a loading view shown until then.
 */
package com.evtenor.playtuber;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.evtenor.playtuber.adapter.TempVideoAdapter;
import com.evtenor.playtuber.entity.VideoYoutube;
import com.evtenor.playtuber.api.VideoFetcher;

import java.util.ArrayList;

public class TemplateActivity extends Activity implements AdapterView.OnItemClickListener {
	private TempVideoAdapter adapter;
	private ArrayList<VideoYoutube> videos;
	private ListView listView;
	private View loadingView;
	private VideoFetcher loader;
	/**
	 * The only playlist this screen loads; it is passed to VideoFetcher.fetchVideos.
	 */
	private String playlistId = "PLFgquLnL59amVKX4qxtqIHwiqj2FvYOce";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temp);

		initViews();
	}

	private void initViews() {
		loader = new VideoFetcher(this);
		loadingView = findViewById(R.id.layoutLoading);
		listView = (ListView) findViewById(R.id.listViewVideo);
		listView.setOnItemClickListener(this);

		adapter = new TempVideoAdapter(this);
		listView.setAdapter(adapter);

		loadPlaylist();
	}

	private void loadPlaylist() {
		loadingView.setVisibility(View.VISIBLE);
		new Thread(

		new Runnable() {
			@Override
			public void run() {
				// The fetch blocks, so it runs off the UI thread; the videos field is written here
				// and read in the posted runnable, which also hides the loading view.
				videos = loader.fetchVideos(playlistId);
				runOnUiThread(new Runnable() {
					public void run() {
						loadingView.setVisibility(View.GONE);
						adapter.setVideos(videos);

					}
				});
			}
		}

		).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cast relies on the adapter returning VideoYoutube items for each position.
		VideoYoutube videoYoutube = (VideoYoutube) parent.getItemAtPosition(position);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v="+videoYoutube.getVideoId()));
		startActivity(intent);
		Toast.makeText(TemplateActivity.this, "Loading", Toast.LENGTH_SHORT).show();
	}

}
