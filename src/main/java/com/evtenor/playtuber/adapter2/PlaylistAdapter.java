/*
 * Shows the videos of one playlist in video_search_item rows and lets the user remove, favorite,
 * uncache and reorder them. Each bind first refreshes the row's video from the MainActivity entry
 * with the same id while keeping the row's playlistIndex, the order value used by moveVideo. The
 * option button opens a menu picked by the cache mode preference. Its actions write through
 * VideoRepository against the playlist given at construction, then broadcast a refresh. moveVideo
 * passes order values along the dragged range, saves each changed entry, then moves the item in
 * the in-memory list to match.
 */
package com.evtenor.playtuber.adapter2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtenor.playtuber.MainActivity;
import com.evtenor.playtuber.R;
import com.evtenor.playtuber.image.ImageLoader;
import com.evtenor.playtuber.entity.Playlist;
import com.evtenor.playtuber.entity.VideoYoutube;
import com.evtenor.playtuber.util.AppConfig;
import com.evtenor.playtuber.util.AppUtils;
import com.evtenor.playtuber.util.FileUtils;
import com.evtenor.playtuber.util.Preferences;
import com.evtenor.playtuber.util.TimeFormat;
import com.evtenor.playtuber.history.VideoRepository;

import java.util.List;

public class PlaylistAdapter extends BaseAdapter implements View.OnClickListener {
	private List<VideoYoutube> videos = null;
	/**
	 * Used by the menu actions; moveVideo and removeVideo take a playlist as an argument instead.
	 */
	private Playlist playlist;
	private Context context;
	private ImageLoader thumbnailLoader;
	private AlertDialog dialog;
	private AlertDialog.Builder dialogBuilder;
	private VideoRepository videoStore;
	/**
	 * Snapshot taken at construction for the row badge; onClick reads the preference again each
	 * time.
	 */
	private boolean cacheMode = true;

	public PlaylistAdapter(Context context, Playlist playlist) {

		this.context = context;
		this.playlist = playlist;
		this.thumbnailLoader = new ImageLoader(this.context, -1);
		videoStore=new VideoRepository(context);
		cacheMode=Preferences.getCacheMode(context) == 1;
	}

	@Override
	public int getCount() {
		return videos == null ? 0 : videos.size();
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	/**
	 * Same row reuse as in the search list: inflate and wire only when convertView is null, else
	 * take the holder from the tag.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		PlaylistViewHolder holder;
		if (convertView == null) {
			holder = new PlaylistViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.video_search_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.likePercent = (TextView) convertView
					.findViewById(R.id.tvLikePercent);
			holder.playCount = (TextView) convertView
					.findViewById(R.id.tvPlaycount);
			holder.duration = (TextView) convertView
					.findViewById(R.id.tvDuration);
			holder.singer = (TextView) convertView.findViewById(R.id.tvSinger);
			holder.cacheBadge = (TextView) convertView
					.findViewById(R.id.tvCache);
			holder.thumb = (ImageView) convertView.findViewById(R.id.imageThumb);
			holder.optionButton = (ImageView) convertView
					.findViewById(R.id.btnOption);
			holder.optionButton.setOnClickListener(PlaylistAdapter.this);
			convertView.setTag(holder);
		} else {
			holder = (PlaylistViewHolder) convertView.getTag();
		}

		VideoYoutube video = videos.get(position);
		// Must run before the texts are set; it overwrites fields from the activity's copy but
		// keeps this row's order value.
		matchActivityVideo(video);

		holder.title.setText(video.getTitle());
		holder.likePercent.setText(AppUtils.formatLikePercent(video));
		holder.playCount.setText(AppUtils.formatCount(video.getViewCount()));
		holder.duration.setText(TimeFormat.formatDuration(video.getDuration()));
		holder.singer.setText(video.getChannelName());

		holder.optionButton.setTag(video);
		if (video.getCacheStatus() == 1 && cacheMode) {
			holder.cacheBadge.setVisibility(View.VISIBLE);
		} else {
			holder.cacheBadge.setVisibility(View.GONE);
		}
		this.thumbnailLoader.displayImage(
				String.format(AppConfig.thumbnailUrl(),
						video.getVideoId()), holder.thumb, true);
		return convertView;

	}

	/**
	 * Copies the state of the matching video in the activity's list onto this
	 * item.
	 */
	private void matchActivityVideo(VideoYoutube video) {
		// Cast without a check, so this adapter needs a MainActivity as its context.
		List<VideoYoutube> tempVideos = ((MainActivity) context).videos;
		if (tempVideos != null && tempVideos.size() > 0) {
			for (int i = 0; i < tempVideos.size(); i++) {
				VideoYoutube activityVideo = tempVideos.get(i);
				if (activityVideo.getVideoId().equals(video.getVideoId())) {
					// playlistIndex holds the row's playlist link index, which moveVideo writes back
					int linkIndex = video.getPlaylistIndex();
					video.copyFrom(activityVideo);
					video.setPlaylistIndex(linkIndex);
				}
			}
		}
	}

	/**
	 * Stores the caller's list itself; moveVideo and removeVideo later change this same list.
	 */
	public void setVideos(List<VideoYoutube> videos) {
		this.videos = videos;
		notifyDataSetChanged();
	}

	/**
	 * event option button click
	 */
	@Override
	public void onClick(View v) {
		VideoYoutube video = (VideoYoutube) v.getTag();
		// Unlike the search list, cache status is not checked here: mode 1 alone picks the cache
		// menu.
		int mode = Preferences.getCacheMode(context);
		if (mode == 1) {
			showPlaylistCacheMenu(video);
		} else {
			showPlaylistMenu(video);
		}
	}


	/**
	 * show pop up menu
	 */
	private void showPlaylistMenu(final VideoYoutube video) {
		// Index 2 is a reorder hint that only dismisses the menu; the order itself changes through
		// moveVideo.
		String[] items = { "Delete from playlist", "Add to favorites",
				"Long click to change order" };

		dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(video.getTitle());
		dialogBuilder.setCancelable(true);
		dialogBuilder.setIcon(R.drawable.ic_launcher);
		dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0: // delete video from playlist
					// Changes the store only; this adapter's list is left as it is, and the
					// broadcast asks listeners to reload.
					videoStore.removeVideoFromPlaylist(video, playlist);
					context.sendBroadcast(new Intent(
							"com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));
					break;
				case 1: // add to favorite
					videoStore.addToFavorites(video);
					context.sendBroadcast(new Intent(
							"com.send.intent.free.action.BOOK_MARK"));
					context.sendBroadcast(new Intent(
							"com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));
					break;
				case 2: // cancel
					if (PlaylistAdapter.this.dialog != null
							&& PlaylistAdapter.this.dialog.isShowing()) {
						PlaylistAdapter.this.dialog.dismiss();
					}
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
	 * show pop up menu cache mode
	 */
	private void showPlaylistCacheMenu(final VideoYoutube video) {
		// Only reached from onClick after reading mode 1, so the third label is the cached-file
		// one on that path.
		int mode = Preferences.getCacheMode(context);
		// Indices match the switch: 0 remove, 1 favorite, 2 delete cached file, 3 dismiss.
		String[] items = {
				"Delete from playlist",
				"Add to favorites",
				mode == 1 ? "Delete cached file"
						: "Delete on memory", "Long click to change order" };
		dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(video.getTitle());
		dialogBuilder.setCancelable(true);
		dialogBuilder.setIcon(R.drawable.ic_launcher);
		dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0: // delete video from playlist
					videoStore.removeVideoFromPlaylist(video, playlist);
					context.sendBroadcast(new Intent(
							"com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));
					break;
				case 1: // add to favorite
					videoStore.addToFavorites(video);
					context.sendBroadcast(new Intent(
							"com.send.intent.free.action.BOOK_MARK"));
					context.sendBroadcast(new Intent(
							"com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));
					break;
				case 2: // clear cache
					// The path is CACHE_FOLDER, then the id, then ".mp4"; id "abc" gives CACHE_FOLDER
					// + "abc.mp4".
					String filePath = AppConfig.CACHE_FOLDER + video.getVideoId() + ".mp4";
					FileUtils.deleteFile(filePath);
					videoStore.setCacheStatus(video, 0);
					context.sendBroadcast(new Intent(
							"com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));
					Toast.makeText(context, "This video is deleted cache",
							Toast.LENGTH_SHORT).show();
					break;
				case 3: // cancel
					if (PlaylistAdapter.this.dialog != null
							&& PlaylistAdapter.this.dialog.isShowing()) {
						PlaylistAdapter.this.dialog.dismiss();
					}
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
	 * Holds the views of one list row.
	 */
	private class PlaylistViewHolder {
		ImageView thumb;
		TextView title;
		TextView likePercent;
		TextView playCount;
		TextView duration;
		TextView singer;
		TextView cacheBadge;
		ImageView optionButton;
	}

	/**
	 * Moves a video after a drag, swapping order values with the videos in
	 * between and saving them.
	 * 
	 * @param originalIndex
	 * @param afterIndex
	 */
	public void moveVideo(int originalIndex, int afterIndex, Playlist playlist) {
		// A null or empty list is ignored; both indices must be valid positions in the list.
		if (videos != null && videos.size() > 0) {
			VideoYoutube originalVideo = videos.get(originalIndex);
			// Dragging down from 0 to 2 with order values a, b, c: i=1 gives the mover b and row 1
			// a; i=2 gives the mover c and row 2 b. After the list move, rows read a, b, c again,
			// with the mover last.
			if (originalIndex < afterIndex) {
				for (int i = originalIndex + 1; i <= afterIndex; i++) {
					int temp = originalVideo.getPlaylistIndex();
					originalVideo.setPlaylistIndex(videos.get(i)
							.getPlaylistIndex());
					videos.get(i).setPlaylistIndex(temp);
					videoStore.updatePlaylistEntry(videos.get(i), playlist);
				}				
			} else {
				// Also covers equal indices: the loop does not run, so only the mover is saved and
				// it stays in place.
				for (int i = originalIndex - 1; i >= afterIndex; i--) {
					int temp = originalVideo.getPlaylistIndex();
					originalVideo.setPlaylistIndex(videos.get(i)
							.getPlaylistIndex());
					videos.get(i).setPlaylistIndex(temp);
					videoStore.updatePlaylistEntry(videos.get(i), playlist);
				}
			}
			// Saved last, once its value has passed through the whole range.
			videoStore.updatePlaylistEntry(originalVideo, playlist);
			context.sendBroadcast(new Intent(
					"com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));
			// remove(Object) drops the first element equal to the mover; re-inserting it at
			// afterIndex makes list order match the new order values.
			videos.remove(originalVideo);
			videos.add(afterIndex, originalVideo);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Remove video from the list
	 *
	 * @param position
	 */
	public void removeVideo(int position, Playlist playlist) {
		// Changes only the in-memory list and redraws; nothing is written to the store here, and
		// the position must be valid.
		if (videos != null && videos.size() > 0) {
			videos.remove(position);
			notifyDataSetChanged();
		}
	}
}
