/*
 * Builds a list whose header row makes a new playlist, followed by the stored playlists; a tap
 * adds the held video to the chosen playlist. A new playlist is stored first, so its returned id
 * can be set before the video is linked to it. Every successful path ends with the hide broadcast,
 * and the hosting tab removes the overlay when it hears it.
 */
package com.evtenor.playtuber.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenor.playtuber.R;
import com.evtenor.playtuber.adapter.LocalPlaylistAdapter;
import com.evtenor.playtuber.entity.Playlist;
import com.evtenor.playtuber.entity.VideoYoutube;
import com.evtenor.playtuber.history.PlaylistRepository;
import com.evtenor.playtuber.history.VideoRepository;

/**
 * The overlay that the ADD_TO_PLAYLIST_* broadcasts open: the first row makes a new playlist by
 * name, the others are the local playlists. The video goes into the chosen one and the overlay
 * closes through HIDE_FRAGMENT_ADD_TO_FAVORITE, which every host of it hears.
 */
public class AddToPlaylistFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private VideoYoutube video;
	private PlaylistRepository playlistStore;

	public AddToPlaylistFragment(VideoYoutube video) {
		this.video = video;
	}

	@Override
	protected int getLayoutId() {
		// Reuses the playing screen's layout, which supplies the listView found below.
		return R.layout.fragment_playing;
	}

	@Override
	protected void initViews(View v) {
		playlistStore = new PlaylistRepository(activity);
		ListView listView = (ListView) v.findViewById(R.id.listView);
		TextView newPlaylist = new TextView(activity);
		newPlaylist.setText("New playlist");
		// The header takes position 0 and shifts every playlist down by one. getItemAtPosition
		// accounts for that shift, while the adapter's own positions would not.
		listView.addHeaderView(newPlaylist);
		LocalPlaylistAdapter adapter = new LocalPlaylistAdapter(activity);
		adapter.setItems(playlistStore.getAllPlaylists());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header row, which opens the name dialog instead.
		if (position > 0) {
			addTo((Playlist) parent.getItemAtPosition(position));
			return;
		}
		final EditText nameText = new EditText(activity);
		new AlertDialog.Builder(activity).setTitle("Enter new playlist name").setView(nameText)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = nameText.getText().toString().trim();
						// A name that is empty after trimming creates nothing, and the overlay
						// stays open.
						if (!TextUtils.isEmpty(name)) {
							Playlist playlist = new Playlist();
							playlist.setName(name);
							// addPlaylist returns the stored id, which must be set before the
							// video is linked to this playlist.
							playlist.setPlaylistId(playlistStore.addPlaylist(playlist));
							addTo(playlist);
						}
					}
				}).setNegativeButton("Cancel", null).show();
	}

	private void addTo(Playlist playlist) {
		new VideoRepository(activity).addVideoToPlaylistIfAbsent(video, playlist);
		// Any tab whose receiver listens for this action closes the overlay.
		activity.sendBroadcast(new Intent("com.send.intent.free.action.HIDE_FRAGMENT_ADD_TO_FAVORITE"));
	}
}
