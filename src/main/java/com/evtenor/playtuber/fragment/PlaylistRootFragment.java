/*
 * Lists the local playlists, and on a tap stacks the screen that open() builds over the list in a
 * child back stack. A receiver reloads the list whenever REFRESH_PLAYLIST_LOCAL is broadcast;
 * initViews registers it and onDestroy unregisters it. canExit pops one opened screen per back
 * press and returns true only when nothing was left to pop.
 */
package com.evtenor.playtuber.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evtenor.playtuber.R;
import com.evtenor.playtuber.adapter.LocalPlaylistAdapter;
import com.evtenor.playtuber.entity.Playlist;
import com.evtenor.playtuber.history.PlaylistRepository;

public class PlaylistRootFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private LocalPlaylistAdapter adapter;
	private PlaylistRepository playlistStore;

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The adapter is assigned in initViews before the receiver is registered, so it is
			// never null here.
			adapter.setItems(playlistStore.getAllPlaylists());
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_root_playlist;
	}

	@Override
	protected void initViews(View v) {
		playlistStore = new PlaylistRepository(activity);
		// Inflates the list layout into the root container, so the listView lookup below finds it.
		LayoutInflater.from(activity).inflate(R.layout.fragment_playing, (ViewGroup) v.findViewById(R.id.fragment_root_playlist));
		ListView listView = (ListView) v.findViewById(R.id.listView);
		adapter = new LocalPlaylistAdapter(activity);
		adapter.setItems(playlistStore.getAllPlaylists());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		activity.registerReceiver(refreshReceiver, new IntentFilter("com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list has no header row, so the tapped position indexes the adapter directly. Each
		// opened screen goes on the child back stack for canExit to pop.
		getChildFragmentManager().beginTransaction()
				.add(R.id.fragment_root_playlist, open((Playlist) adapter.getItem(position)))
				.addToBackStack(null).commit();
	}

	/** What a tap on a playlist opens; fragment2.PlaylistRootFragment opens LocalPlaylistFragment instead. */
	protected BaseFragment open(Playlist playlist) {
		return new VideoListFragment(playlist);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.unregisterReceiver(refreshReceiver);
	}

	public boolean canExit() {
		// popBackStackImmediate returns false when nothing was popped, so true means the tab has
		// no opened screen left.
		return !getChildFragmentManager().popBackStackImmediate();
	}
}
