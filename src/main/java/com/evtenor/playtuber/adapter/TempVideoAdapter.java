/*
 * Shows a list of videos in video_temp_item rows by giving BaseHolderAdapter a context, that
 * layout, and a fresh TempViewHolder on each request. Each holder looks up its views once in init
 * and fills them for a position in bind, reading the adapter's list and sharing its single image
 * loader. The list is held by reference and replaced through setVideos, which redraws.
 */
package com.evtenor.playtuber.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.playtuber.R;
import com.evtenor.playtuber.image.ImageLoader;
import com.evtenor.playtuber.entity.VideoYoutube;
import com.evtenor.playtuber.util.AppUtils;
import com.evtenor.playtuber.util.TimeFormat;
import com.evtenor.playtuber.util.AppConfig;

import java.util.ArrayList;

public class TempVideoAdapter extends BaseHolderAdapter {

	private Context context;
	private ImageLoader imageLoader;
	private ArrayList<VideoYoutube> videos;

	public TempVideoAdapter(Context context) {
		this.context = context;
		this.imageLoader = new ImageLoader(this.context, -1);
	}

	@Override
	public int getCount() {
		return getVideos() == null ? 0 : getVideos().size();
	}

	@Override
	public Object getItem(int position) {
		return getVideos().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id names a different video once the list is replaced or
		// reordered.
		return position;
	}

	/**
	 * Holds the views of one list row.
	 */
	private class TempViewHolder implements
			BaseHolderAdapter.ItemHolder {

		ImageView thumb;
		TextView title;
		TextView views;
		TextView duration;
		TextView publisher;

		@Override
		public void init(View convertView) {
			this.title = (TextView) convertView.findViewById(R.id.tvTitle);
			this.views = (TextView) convertView.findViewById(R.id.tvView);
			this.duration = (TextView) convertView
					.findViewById(R.id.tvDuration);
			this.publisher = (TextView) convertView
					.findViewById(R.id.tvPublisher);
			this.thumb = (ImageView) convertView.findViewById(R.id.imageThumb);
		}

		@Override
		public void bind(int position) {
			// Reads the outer adapter's list directly, so the position must lie within the list
			// last given to setVideos.
			VideoYoutube video = videos.get(position);
			this.title.setText(video.getTitle());

			this.views.setText(AppUtils.formatCount(video.getViewCount()));
			this.duration.setText(TimeFormat.formatDuration(video.getDuration()));
			this.publisher.setText(video.getChannelName());

			// Same thumbnail URL scheme as the search rows: AppConfig's format filled with the
			// video id.
			imageLoader.displayImage(
					String.format(AppConfig.thumbnailUrl(),
							video.getVideoId()), thumb, true);
		}

	}

	@Override
	protected Context getContext() {
		return context;
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.video_temp_item;
	}

	@Override
	protected BaseHolderAdapter.ItemHolder createHolder() {
		return new TempViewHolder();
	}

	public ArrayList<VideoYoutube> getVideos() {
		return videos;
	}

	/**
	 * Keeps the caller's list; a null list makes getCount report 0 rows.
	 */
	public void setVideos(ArrayList<VideoYoutube> videos) {
		this.videos = videos;
		notifyDataSetChanged();
	}

}
