/*
 * Binds search-result videos to video_search_item rows and reuses row views through a holder kept
 * in each view's tag. Before a row is drawn, its video is refreshed from the hosting activity's
 * list entry with the same id, so fields such as cache status match that list. Each row's option
 * button carries its video in its tag. A click opens one of two menus, picked from the cache mode
 * preference and the video's cache status. Menu actions write through VideoRepository and announce
 * the change by broadcast, and only one menu dialog is kept at a time.
 */
package com.evtenor.playtuber.adapter;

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
import com.evtenor.playtuber.MainActivityPlayer;
import com.evtenor.playtuber.R;
import com.evtenor.playtuber.image.ImageLoader;
import com.evtenor.playtuber.entity.VideoYoutube;
import com.evtenor.playtuber.util.AppConfig;
import com.evtenor.playtuber.util.AppUtils;
import com.evtenor.playtuber.util.FileUtils;
import com.evtenor.playtuber.util.Preferences;
import com.evtenor.playtuber.util.TimeFormat;
import com.evtenor.playtuber.history.VideoRepository;

import java.util.List;

public class SearchAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Null until setVideos is called; getCount treats null as empty, and addVideos appends to
	 * whatever list setVideos stored.
	 */
	private List<VideoYoutube> videos = null;
	private Context context;
	private ImageLoader thumbnailLoader;
	/**
	 * The menu now on screen, if any; each show method dismisses it before replacing it, and the
	 * Cancel items dismiss it.
	 */
	private AlertDialog dialog;
	private AlertDialog.Builder dialogBuilder;
	private VideoRepository videoStore;
	/**
	 * Read once at construction, so the row badge follows this snapshot while onClick reads the
	 * preference again on every click.
	 */
	private boolean cacheMode = true;

	public SearchAdapter(Context context) {

		this.context = context;
		this.thumbnailLoader = new ImageLoader(this.context, -1);
		videoStore = new VideoRepository(context);
		cacheMode = Preferences.getCacheMode(context) == 1;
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
	 * A new row is inflated and wired only when convertView is null; recycled rows reuse the
	 * holder from their tag, so the click listener is set once per row view.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchViewHolder holder;
		if (convertView == null) {
			holder = new SearchViewHolder();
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

			// The adapter itself is the one listener for every row; it finds the row's video
			// through the button tag set on each bind.
			holder.optionButton.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (SearchViewHolder) convertView.getTag();
		}

		VideoYoutube video = videos.get(position);
		// Runs before any text is set, so the row shows the fields copied from the activity's list
		// rather than the search result's own values.
		matchPlayerVideo(video);
		holder.title.setText(video.getTitle());
		holder.likePercent.setText(AppUtils.formatLikePercent(video));
		holder.playCount.setText(AppUtils.formatCount(video.getViewCount()));
		holder.duration.setText(TimeFormat.formatDuration(video.getDuration()));
		holder.singer.setText(video.getChannelName());

		// Set again on every bind because a recycled row may now show a different video; onClick
		// reads this tag.
		holder.optionButton.setTag(video);
		// Both conditions are needed: for example, status 1 with cache mode off at construction
		// hides the badge, and any status other than 1 hides it too.
		if (video.getCacheStatus() == 1 && cacheMode) {
			holder.cacheBadge.setVisibility(View.VISIBLE);
		} else {
			holder.cacheBadge.setVisibility(View.GONE);
		}

		// The URL is AppConfig's thumbnail format with the video id filled into its placeholder.
		this.thumbnailLoader.displayImage(
				String.format(AppConfig.thumbnailUrl(),
						video.getVideoId()), holder.thumb, true);
		return convertView;

	}

	/**
	 * Copies the state of the matching video in the player's list onto this
	 * item.
	 */
	private void matchPlayerVideo(VideoYoutube video) {
		// The context is a MainActivity or a MainActivityPlayer. The loop does not stop at
		// the first match, so with duplicate ids the last match wins.
		List<VideoYoutube> tempVideos = context instanceof MainActivity ? ((MainActivity) context).videos : ((MainActivityPlayer) context).videoList;
		if (tempVideos != null && tempVideos.size() > 0) {
			for (int i = 0; i < tempVideos.size(); i++) {
				VideoYoutube playerVideo = tempVideos.get(i);
				if (playerVideo.getVideoId().equals(video.getVideoId())) {
					video.copyFrom(playerVideo);
				}
			}
		}
	}

	/**
	 * Stores the caller's list object itself, so later additions through addVideos go into that
	 * same list.
	 */
	public void setVideos(List<VideoYoutube> videos) {
		this.videos = videos;
		notifyDataSetChanged();
	}

	/**
	 * A null argument is ignored; otherwise the videos are appended to the list set by setVideos
	 * and the rows are redrawn.
	 */
	public void addVideos(List<VideoYoutube> videos) {
		if (videos != null) {
			this.videos.addAll(videos);
			notifyDataSetChanged();
		}
	}

	/**
	 * event option button click
	 */
	@Override
	public void onClick(View v) {
		// The video placed on this button by getView for its current row.
		VideoYoutube video = (VideoYoutube) v.getTag();
		// The cache menu opens only when the mode is 1 and the cache status is above 0; for
		// example, mode 1 with status 0 gives the search menu.
		int mode = Preferences.getCacheMode(context);
		// kiem tra che do pop up dua vao viewcount
		if (mode == 1 && video.getCacheStatus() > 0) {
			showCacheMenu(video);
		} else {
			showSearchMenu(video);
		}
	}

	/**
	 * show pop up menu
	 */
	private void showSearchMenu(final VideoYoutube video) {

		// Array order is the item index in the switch below: 0 playlist, 1 favorites, 2 ringtone,
		// 3 cancel.
		String[] items = { "Add to playlist", "Add to favorites",
				"Download Ringtone", "Cancel" };

		dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(video.getTitle());
		dialogBuilder.setCancelable(true);
		dialogBuilder.setIcon(R.drawable.ic_launcher);
		dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0: // add to playlist
					// Receivers of this action get the whole video under the "video" extra.
					Intent add = new Intent(
							"com.send.intent.free.action.ADD_TO_PLAYLIST_SEARCH");
					add.putExtra("video", video);
					context.sendBroadcast(add);
					break;
				case 1: // add to favorite
					// The favorite is saved before both broadcasts, so anything reacting to them
					// can already read it.
					videoStore.addToFavorites(video);
					context.sendBroadcast(new Intent(
							"com.send.intent.free.action.BOOK_MARK"));
					context.sendBroadcast(new Intent(
							"com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));
					break;
				case 2: // down load ringtone
					AppUtils.openUrl(context,
							"http://app.toneshub.com/?cid=YOUR_CID&artist=Artist+Name&song=Song+Title");
					break;
				case 3: // cancel
					// Refers to the outer field, because the listener parameter named dialog hides
					// it here.
					if (SearchAdapter.this.dialog != null
							&& SearchAdapter.this.dialog.isShowing()) {
						SearchAdapter.this.dialog.dismiss();
					}
					break;
				}
			}
		});

		// Closes a menu that is still open, so at most one is shown.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = dialogBuilder.create();
		dialog.show();
	}

	private void showCacheMenu(final VideoYoutube video) {

		// The third label depends on the mode read here; onClick reaches this method only after
		// reading mode 1.
		int mode = Preferences.getCacheMode(context);
		// One more entry than the search menu, so the indices are 0 playlist, 1 favorites, 2
		// delete cache, 3 ringtone, 4 cancel.
		String[] items = {
				"Add to playlist",
				"Add to favorites",
				mode == 1 ? "Delete cached file"
						: "Delete on memory", "Download Ringtone", "Cancel" };
		dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(video.getTitle());
		dialogBuilder.setCancelable(true);
		dialogBuilder.setIcon(R.drawable.ic_launcher);
		dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0: // add to playlist
					Intent add = new Intent(
							"com.send.intent.free.action.ADD_TO_PLAYLIST_SEARCH");
					add.putExtra("video", video);
					context.sendBroadcast(add);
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
					// + "abc.mp4". The refresh broadcast comes after the file and store updates,
					// so listeners reload the changed state.
					String filePath = AppConfig.CACHE_FOLDER + video.getVideoId() + ".mp4";
					FileUtils.deleteFile(filePath);
					videoStore.setCacheStatus(video, 0);
					context.sendBroadcast(new Intent(
							"com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));
					Toast.makeText(context, "This video is deleted cache",
							Toast.LENGTH_SHORT).show();
					break;
				case 3: // down load ringtone
					AppUtils.openUrl(context,
							"http://app.toneshub.com/?cid=YOUR_CID&artist=Artist+Name&song=Song+Title");
					break;
				case 4: // cancel
					if (SearchAdapter.this.dialog != null
							&& SearchAdapter.this.dialog.isShowing()) {
						SearchAdapter.this.dialog.dismiss();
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
	private class SearchViewHolder {
		ImageView thumb;
		TextView title;
		TextView likePercent;
		TextView playCount;
		TextView duration;
		TextView singer;
		TextView cacheBadge;
		ImageView optionButton;
	}

}
