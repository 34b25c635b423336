/*
 * Backs a list of history videos: each row shows the title, like percent, view count, duration,
 * channel, a cache badge and a thumbnail, and its option button opens a menu for that video.
 * Before a row is filled in, the video is updated from the entry with the same id in the hosting
 * MainActivity's videos list, so the context must be that activity. Menu choices write through
 * VideoRepository and then send broadcast intents. moveVideo swaps favorite order values, saves
 * each changed video and reorders the list in memory, which setVideos holds by reference.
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
import com.evtenor.playtuber.entity.VideoYoutube;
import com.evtenor.playtuber.util.AppConfig;
import com.evtenor.playtuber.util.AppUtils;
import com.evtenor.playtuber.util.FileUtils;
import com.evtenor.playtuber.util.Preferences;
import com.evtenor.playtuber.util.TimeFormat;
import com.evtenor.playtuber.history.VideoRepository;

import java.util.List;

public class FavoriteVideoAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private List<VideoYoutube> videos = null;
	private ImageLoader imageLoader;
	private VideoRepository videoStore;
	/**
	 * The dialog field holds the menu now on screen, so that opening a new menu can dismiss the
	 * old one and the reorder item can close it.
	 */
	private AlertDialog.Builder dialogBuilder;
	private AlertDialog dialog;
	/**
	 * Read once in the constructor and used only for the cache badge; onClick reads the cache mode
	 * again on every tap.
	 */
	private boolean cacheEnabled = true;

	public FavoriteVideoAdapter(Context context) {
		this.context = context;
		imageLoader = new ImageLoader(this.context, -1);
		videoStore = new VideoRepository(context);
		cacheEnabled = Preferences.getCacheMode(this.context) == 1;
	}

	@Override
	public int getCount() {
		// The list is null until setVideos is called, so the list counts as empty until then.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row view is inflated and its child views looked up only once; a reused view gets
		// its holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.video_search_item, null);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.tvTitle);
			holder.likePercentView = (TextView) convertView
					.findViewById(R.id.tvLikePercent);
			holder.playCountView = (TextView) convertView
					.findViewById(R.id.tvPlaycount);
			holder.durationView = (TextView) convertView
					.findViewById(R.id.tvDuration);
			holder.singerView = (TextView) convertView
					.findViewById(R.id.tvSinger);
			holder.cacheView = (TextView) convertView.findViewById(R.id.tvCache);

			holder.thumbView = (ImageView) convertView
					.findViewById(R.id.imageThumb);
			holder.optionView = (ImageView) convertView
					.findViewById(R.id.btnOption);
			// The listener is attached only when the row is inflated, because the view is reused;
			// the tag set on each bind tells onClick which video was tapped.
			holder.optionView.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VideoYoutube video = videos.get(position);

		// The merge runs before any field is read, so the row shows the activity's current state
		// for this video.
		mergeFromMain(video);

		holder.titleView.setText(video.getTitle());
		holder.likePercentView.setText(AppUtils.formatLikePercent(video));
		holder.playCountView.setText(AppUtils.formatCount(video.getViewCount()));
		holder.durationView.setText(TimeFormat.formatDuration(video.getDuration()));
		holder.singerView.setText(video.getChannelName());
		holder.optionView.setTag(video);
		// The badge shows only when the video's cache status is 1 and cache mode was 1 when this
		// adapter was built.
		if(video.getCacheStatus() == 1 && cacheEnabled){
			holder.cacheView.setVisibility(View.VISIBLE);
		}else{
			holder.cacheView.setVisibility(View.GONE);
		}
		
		// The thumbnail URL is the configured format string with the video id put in.
		imageLoader.displayImage(String.format(
				AppConfig.thumbnailUrl(), video.getVideoId()),
				holder.thumbView, true);
		return convertView;
	}

	// copies the state of the matching video held by MainActivity into this one
	private void mergeFromMain(VideoYoutube video) {
		// This cast throws unless the adapter was built with a MainActivity as its context.
		List<VideoYoutube> temp = ((MainActivity) context).videos;
		if (temp == null || temp.size() <= 0) {
			return;
		}
		// The loop does not stop at the first match, so if several entries share the id, the last
		// one copied wins.
		for (int i = 0; i < temp.size(); i++) {
			VideoYoutube activityVideo = temp.get(i);
			if (activityVideo.getVideoId().equals(video.getVideoId())) {
				video.copyFrom(activityVideo);
			}
		}
	}

	public void setVideos(List<VideoYoutube> videos) {
		this.videos = videos;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView titleView;
		TextView likePercentView;
		TextView playCountView;
		TextView durationView;
		TextView singerView,cacheView;
		ImageView thumbView;
		ImageView optionView;
	}

	@Override
	public void onClick(View v) {
		// The tag holds the VideoYoutube set during the last getView for this row.
		final VideoYoutube video = (VideoYoutube) v.getTag();
		if(Preferences.getCacheMode(context) == 1){
			showFavoriteMenuWithCache(video);
		}else{
			showFavoriteMenu(video);
		}
	}

	private void showFavoriteMenu(final VideoYoutube video) {
		// Each option's index in this array is the case number handled below.
		String[] options = { "Add to playlist", "Delete from favorites","Delete all favorites", "Long click to change order" };
		dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(video.getTitle());
		dialogBuilder.setCancelable(true);
		dialogBuilder.setIcon(R.drawable.ic_launcher);
		dialogBuilder.setItems(options, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// add to playlist
							Intent broadcast = new Intent(
									"com.send.intent.free.action.ADD_TO_PLAYLIST_FAVORITE");
							broadcast.putExtra("video", video);
							context.sendBroadcast(broadcast);
							break;
						case 1:
							// delete from favorite
							videoStore.removeFromFavorites(video);
							context.sendBroadcast(new Intent(
									"com.send.intent.free.action.BOOK_MARK"));
							context.sendBroadcast(new Intent(
									"com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));
							break;
						case 2:
							// dele all favorites
							videoStore.clearFavorites();
							context.sendBroadcast(new Intent(
									"com.send.intent.free.action.BOOK_MARK"));
							context.sendBroadcast(new Intent(
									"com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));
							break;
						case 3:
							// Change order
							if (FavoriteVideoAdapter.this.dialog != null) {
								if (FavoriteVideoAdapter.this.dialog
										.isShowing()) {
									FavoriteVideoAdapter.this.dialog.dismiss();
								}
							}
							break;

						default:
							break;
						}
					}
				});
		// Any earlier menu is dismissed first, so only one is on screen at a time.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		dialog = dialogBuilder.create();
		dialog.show();
	}
	
	private void showFavoriteMenuWithCache(final VideoYoutube video) {
		// This menu has five items, and index 3 removes the cached copy, so the reorder item moves
		// to case 4.
		String[] options = { "Add to playlist", "Delete from favorites","Delete all favorites", Preferences.getCacheMode(context) == 1 ? "Delete cached file" : "Delete on memory","Long click to change order" };
		dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(video.getTitle());
		dialogBuilder.setCancelable(true);
		dialogBuilder.setIcon(R.drawable.ic_launcher);
		dialogBuilder.setItems(options, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// add to playlist
							Intent broadcast = new Intent(
									"com.send.intent.free.action.ADD_TO_PLAYLIST_FAVORITE");
							broadcast.putExtra("video", video);
							context.sendBroadcast(broadcast);
							break;
						case 1:
							// delete from favorite
							videoStore.removeFromFavorites(video);
							context.sendBroadcast(new Intent(
									"com.send.intent.free.action.BOOK_MARK"));
							context.sendBroadcast(new Intent(
									"com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));
							break;
						case 2:
							// dele all favorites
							videoStore.clearFavorites();
							context.sendBroadcast(new Intent(
									"com.send.intent.free.action.BOOK_MARK"));
							context.sendBroadcast(new Intent(
									"com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));
							break;
						case 3:
							// delete cache
							FileUtils.deleteFile(AppConfig.CACHE_FOLDER
									+ video.getVideoId() + ".mp4");
							videoStore.setCacheStatus(video, 0);
							context.sendBroadcast(new Intent("com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));	
							Toast.makeText(context, "This video is deleted cache", Toast.LENGTH_SHORT).show();
							break;
						case 4:
							// Change order
							if (FavoriteVideoAdapter.this.dialog != null) {
								if (FavoriteVideoAdapter.this.dialog
										.isShowing()) {
									FavoriteVideoAdapter.this.dialog.dismiss();
								}
							}
							break;

						default:
							break;
						}
					}
				});
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		dialog = dialogBuilder.create();
		dialog.show();
	}

	public void removeVideo(int pos) {
		// Only null and empty lists are skipped; pos must still be a valid index.
		if (videos != null && videos.size() > 0) {
			videos.remove(pos);
			notifyDataSetChanged();
		}
	}

	public void moveVideo(int from, int to) {

		// from and to must be valid indices into the list.
		if (videos == null || videos.size() <= 0) {
			return;
		}

		// The moved video is swapped forward one step at a time. For example, with orders a0 b1 c2
		// d3 and a move from 1 to 3, b takes 2 and c takes 1, then b takes 3 and d takes 2, giving
		// a c d b with orders 0 1 2 3.
		VideoYoutube fromVideo = videos.get(from);
		int tempPos = 0;
		if (from < to) {
			for (int i = from + 1; i <= to; i++) {
				tempPos = fromVideo.getFavoriteOrder();
				fromVideo.setFavoriteOrder(videos.get(i).getFavoriteOrder());
				videos.get(i).setFavoriteOrder(tempPos);
				videoStore.updateVideo(videos.get(i));
			}
		} else {
			for (int i = from - 1; i >= to; i--) {
				tempPos = fromVideo.getFavoriteOrder();
				fromVideo.setFavoriteOrder(videos.get(i).getFavoriteOrder());
				videos.get(i).setFavoriteOrder(tempPos);
				videoStore.updateVideo(videos.get(i));
			}
		}
		// The moved video is saved once, after the loop, with the order it ended on.
		videoStore.updateVideo(fromVideo);
		context.sendBroadcast(new Intent(
				"com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"));

		// The stored orders are updated first; the in-memory list is then reordered to match, and
		// the view is refreshed.
		videos.remove(fromVideo);
		videos.add(to, fromVideo);
		notifyDataSetChanged();
	}

}
