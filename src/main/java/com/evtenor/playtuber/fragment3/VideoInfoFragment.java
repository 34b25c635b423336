/*
 * Shows the details of a single video. setVideo stores the video, loadVideo fetches its details
 * through VideoFetcher, and bindVideo fills the views from the result. initViews creates the
 * repository and image loader before findViews, which marks the views created and starts the first
 * load, so a video set earlier is loaded then. While a load runs, the progress bar is visible and
 * the detail scroll view is hidden; bindVideo swaps the two back.
 */
package com.evtenor.playtuber.fragment3;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evtenor.playtuber.R;
import com.evtenor.playtuber.api.VideoFetcher;
import com.evtenor.playtuber.entity.VideoYoutube;
import com.evtenor.playtuber.fragment.BaseFragment;
import com.evtenor.playtuber.image.ImageLoader;
import com.evtenor.playtuber.util.AppUtils;
import com.evtenor.playtuber.util.BackgroundTask;
import com.evtenor.playtuber.util.AppConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoInfoFragment extends BaseFragment {
	private VideoYoutube					video;
	private ScrollView	scrollView;
	private TextView	nameText;
	private TextView	viewsText;
	private TextView	channelText;
	private TextView	subscribedText;

	private TextView	infoText;
	private TextView	categoryText;
	private TextView	dateAddedText;
	private TextView	likesText;
	private TextView	dislikesText;
	private ImageView	thumbImage;
	private ProgressBar	progressBar;
	private ImageLoader	imageLoader;
	private ImageView	avatarImage;
	private VideoFetcher repository;
	private boolean viewCreated = false;
	private BackgroundTask loadTask;
	
	/**
	 * Starting with an empty VideoYoutube lets loadVideo call getVideoId before any setVideo; the
	 * load is then skipped only if that id is null.
	 */
	public VideoInfoFragment(){
		this.video = new VideoYoutube();
	}
	/**
	 * parse(String) reads the date from the start of the text, so the published value only needs
	 * to begin in year-month-day form.
	 */
	SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyy");
    

	private void findViews(View v) {
		scrollView = (ScrollView) v.findViewById(R.id.scrollView);
		scrollView.setVisibility(View.GONE);
		nameText = (TextView) v.findViewById(R.id.tvNameVideo);
		viewsText = (TextView) v.findViewById(R.id.tvViews);
		channelText = (TextView) v.findViewById(R.id.tvChannel);
		subscribedText = (TextView) v.findViewById(R.id.tvSubscribed);
		infoText = (TextView) v.findViewById(R.id.tvInfomation);
		categoryText = (TextView) v.findViewById(R.id.tvCategory);
		dateAddedText = (TextView) v.findViewById(R.id.tvDateAdded);
		likesText = (TextView) v.findViewById(R.id.tvLikes);
		dislikesText = (TextView) v.findViewById(R.id.tvDislikes);
		thumbImage = (ImageView) v.findViewById(R.id.imgThumb);
		avatarImage = (ImageView) v.findViewById(R.id.circularImageView);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		this.viewCreated = true;
		loadVideo();
	}

	public void loadVideo() {
		if (this.viewCreated && this.video.getVideoId() != null) {
			progressBar.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);

			// only the newest video's details are shown; the video itself is kept for the next load
			if (loadTask != null) {
				loadTask.cancel();
			}
			// The video is captured here so that a later setVideo does not change which video this
			// fetch asks for.
			final VideoYoutube requested = video;
			loadTask = new BackgroundTask(activity) {
				VideoYoutube details;

				@Override
				protected void doInBackground() {
					details = repository.getVideoDetails(activity, requested);
				}

				@Override
				protected void onPostExecute() {
					super.onPostExecute();
					// A null result binds nothing, so the progress bar stays visible and the
					// details stay hidden.
					if (details != null) {
						bindVideo(details);
					}
				}
			};
			loadTask.start();
		}
	}

	private void bindVideo(VideoYoutube video) {
		
		if (viewCreated) {
			
			// The thumbnail URL is built by formatting the AppConfig template with the video id as
			// its only argument.
			String thumbUrl = String.format(AppConfig.thumbnailUrl(), video.getVideoId());
			
			progressBar.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);

			imageLoader.displayImage(thumbUrl, thumbImage, false);
			imageLoader.displayImage(video.getChannelThumbnailUrl(), avatarImage, false);
			
			nameText.setText("" + video.getTitle());
			viewsText.setText("Views : " + AppUtils.formatCount(video.getViewCount()));
			likesText.setText("" + AppUtils.formatCount(video.getLikeCount()));
			dislikesText.setText("" + AppUtils.formatCount(video.getDislikeCount()));
			
			channelText.setText("" + video.getChannelTitle());
			subscribedText.setText(AppUtils.formatCount(video.getSubscriberCount()) + " subscribers");
			infoText.setText("" + video.getThumbnailUrl());
			categoryText.setText("" + video.getCategoryId());
			String outputDateStr = "";
			
			// If parsing fails, the stack trace is printed and the date field is shown empty.
			try {
				Date date =  inputFormat.parse(video.getPublishedAt());
				outputDateStr = outputFormat.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			dateAddedText.setText("" + outputDateStr);
		}
	}
	

	public void setVideo(VideoYoutube video) {
			this.video = video;
		// Before the views exist, the video is only stored, and findViews loads it later.
		if ( this.viewCreated ) {
			loadVideo();
		}	
	}

	
	@Override
	protected void initViews(View v) {
		this.repository = new VideoFetcher(activity);
		imageLoader = new ImageLoader(activity, -1);
		findViews(v);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.child_info_fragment;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
