/*
 * Shows the videos of one Playlist in a drag-sort list: a row dragged by its handle can be
 * reordered and a flung row is removed, and both changes go to the adapter together with the
 * playlist. Videos are read from VideoRepository on a plain thread and handed to the adapter on
 * the UI thread, both at start and whenever the refresh broadcast arrives. Tapping a row queues
 * the whole list in the player service, starting at that row. The playlist is kept across
 * recreation through the saved instance state.
 */
package com.evtenor.playtuber.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.evtenor.playtuber.MainActivityPlayer;
import com.evtenor.playtuber.PlayerService;
import com.evtenor.playtuber.R;
import com.evtenor.playtuber.adapter.VideoListAdapter;
import com.evtenor.playtuber.dragsortlistview.DragSortController;
import com.evtenor.playtuber.dragsortlistview.DragSortListView;
import com.evtenor.playtuber.entity.Playlist;
import com.evtenor.playtuber.entity.VideoYoutube;
import com.evtenor.playtuber.history.VideoRepository;
import com.evtenor.playtuber.util.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class VideoListFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private VideoRepository videoStore;

	private DragSortListView dragList;
	private VideoListAdapter adapter;
	private List<VideoYoutube> videos;
	private Random random = new Random();
	/**
	 * Set by the constructor or by restoreState, then passed to the repository, the adapter and
	 * every move or remove.
	 */
	private Playlist playlist;

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL")) {
				loadVideos();
				
			} 
		}
	};

	/**
	 * A drop back onto its own slot changes nothing, so the adapter is not called.
	 */
	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				adapter.moveItem(from, to, playlist);
			}
		}
	};

	private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			adapter.removeItem(which, playlist);				 
		}
	};

	/**
	 * The system recreates fragments through this no-argument constructor, and restoreState then
	 * supplies the playlist.
	 */
	public VideoListFragment() {
	}

	public VideoListFragment(Playlist playlist) {
		this.playlist = playlist;
	}

	// a fragment that the system recreates gets its playlist back from its saved state
	@Override
	protected void restoreState(Bundle savedInstanceState) {
		playlist = (Playlist) savedInstanceState.getSerializable("playlist");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The playlist is stored as a Serializable under "playlist", the same key restoreState
		// reads.
		outState.putSerializable("playlist", playlist);
	}

	@Override
	protected void initViews(View view) {
		// Views are only set up when running under the expected package
		if (activity.getPackageName().equals(AppInfo.getPackageName(""))) {
			videoStore = new VideoRepository(activity);

			dragList = (DragSortListView) view
					.findViewById(R.id.listViewVideo);
			adapter = new VideoListAdapter(activity, this.playlist);
			dragList.setAdapter(adapter);
			dragList.setOnItemClickListener(this);

			// A drag starts as soon as a finger goes down on the row's drag handle, and a fling
			// removes the row through removeListener.
			DragSortController controller = new DragSortController(dragList);
			controller.setDragHandleId(R.id.drag);
			controller.setRemoveEnabled(true);
			controller.setRemoveMode(DragSortController.FLING_REMOVE);
			controller.setDragStartMode(DragSortController.DRAG_ON_DOWN);

			dragList.setFloatViewManager(controller);
			// The controller must also receive the list's touches, or drags and flings would never
			// start.
			dragList.setOnTouchListener(controller);
			dragList.setDragEnabled(true);
			dragList.setDropListener(dropListener);

			dragList.setRemoveListener(removeListener);

			loadVideos();

			registerRefreshReceiver();
		}
	}

	private void registerRefreshReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(refreshReceiver, filter);
		}
	}

	/**
	 * Each call starts a new thread to run the repository query. The adapter is updated through
	 * runOnUiThread because views may only be changed on the UI thread.
	 */
	private void loadVideos() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				videos = videoStore.getPlaylistVideos(playlist);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.setItems(videos);
					}
				});
			}
		}).start();
	}

	@Override
	public void onClick(View view) {
	}



	@Override
	protected int getLayoutId() {
		return R.layout.fragment_video;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pairs with registerRefreshReceiver in initViews.
		activity.unregisterReceiver(refreshReceiver);
	}

	/**
	 * Queues every row of the list and starts playback at the tapped position; if the player
	 * service is null, the tap does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (getPlayerService() != null) {
			ArrayList<VideoYoutube> list = new ArrayList<VideoYoutube>();
						
			for (int i = 0; i < parent.getCount(); i++) {
				list.add((VideoYoutube) parent.getItemAtPosition(i));
			}
			
			getPlayerService().setPlaylist(list, position);
			
			((MainActivityPlayer) activity).selectTab(4);
			return;
		}
	}
 
	private PlayerService getPlayerService() {
		return ((MainActivityPlayer) activity).playerService;
	}
}
