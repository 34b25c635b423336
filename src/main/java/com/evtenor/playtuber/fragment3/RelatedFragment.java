/*
 * Lists videos related to the current video and pages in more when the list comes to rest at its
 * bottom. setVideo stores the video and, once the views are ready, cancels any running task and
 * fetches the first page; initViews replays a video set earlier. Tapping a video broadcasts
 * SET_LIST with a list and a start position, cut to a window when the list is long. loadTask holds
 * the single running fetch, and canLoadMore blocks a new page until the previous append has
 * finished. A registered receiver redraws the rows on NOTIFY_ALL_VIDEO, and onDestroy unregisters
 * it.
 */
package com.evtenor.playtuber.fragment3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenor.playtuber.R;
import com.evtenor.playtuber.api.VideoFetcher;
import com.evtenor.playtuber.entity.VideoYoutube;
import com.evtenor.playtuber.fragment.BaseFragment;
import com.evtenor.playtuber.util.AppInfo;
import com.evtenor.playtuber.util.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

public class RelatedFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener
{
	private ArrayList<VideoYoutube>	relatedVideos;
	private VideoYoutube	currentVideo;
	private boolean	ready;
	private	ListView	listView;
	private VideoAdapter	adapter;
	private VideoFetcher	repository;
	private TextView	emptyText;
	private View	loadingLayout;
	private BackgroundTask loadTask;

	@Override
	protected void initViews(View view)
	{
		// Returning here leaves ready false and footerAdded false, so setVideo later only stores
		// the video and removeFooter touches no view.
		if (!activity.getPackageName().equals(AppInfo.resolvePackageName("")))
			return;
		this.repository = new VideoFetcher(activity);
		this.loadingLayout = view.findViewById(R.id.layoutLoading);
		this.loadingLayout.setVisibility(View.GONE);
		this.emptyText = ((TextView)view.findViewById(R.id.tvNodata));
		this.emptyText.setText("No videos");
		this.listView = ((ListView)view.findViewById(R.id.listView));
		this.listView.setOnItemClickListener(this);
		this.adapter = new VideoAdapter(this.activity);
		// The footer row is attached before the adapter is set and stays while related pages are
		// loading.
		addFooter();
		this.listView.setOnScrollListener(this);
		this.listView.setAdapter(this.adapter);
		this.ready = true;
		registerNotifyReceiver();
		setVideo(this.currentVideo);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_playing;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			this.activity.unregisterReceiver(this.notifyReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	  private View footerView;
	  private boolean canLoadMore = false;
	  private boolean atBottom = false;
	  private boolean footerAdded = false;
	  
	  private void addFooter() {
		    if (!this.footerAdded) {
		      this.footerView = LayoutInflater.from(this.activity).inflate(R.layout.layout_footer, null);
		      this.listView.addFooterView(this.footerView);
		      this.footerAdded = true;
		    }
		  }

		  private void removeFooter() {
		    if (this.footerAdded) {
		      this.listView.removeFooterView(this.footerView);
		      this.footerAdded = false;
		    }
		  }
		  
	public void setVideo(VideoYoutube video) {
	    this.currentVideo = video;
	    // Without ready views or a video, the footer is removed and nothing is fetched. Before
	    // initViews, footerAdded is false, so no null view is touched.
	    if ((!this.ready) || (this.currentVideo == null))
	    {
	      removeFooter();
	      return;
	    }

	    addFooter();
	    // Each new video scrolls the list back to the top.
	    this.listView.setSelection(0);
	    this.emptyText.setText("");
	    this.loadingLayout.setVisibility(View.VISIBLE);
	    if (this.loadTask != null) 
	    	this.loadTask.cancel();
	    this.loadTask = new BackgroundTask(this.activity) {
	      @Override
	      protected void doInBackground() {
	        // currentVideo is read when the fetch runs, and the result is stored in the
	        // relatedVideos field that onPostExecute binds.
	        RelatedFragment.this.relatedVideos = RelatedFragment.this.repository.getRelatedVideos(RelatedFragment.this.currentVideo.getVideoId());
	      }

	      @Override
	      protected void onPostExecute()
	      {
	        super.onPostExecute();
	        RelatedFragment.this.loadingLayout.setVisibility(View.GONE);
	        RelatedFragment.this.adapter.setVideos(RelatedFragment.this.relatedVideos);
	        // Paging is enabled after the first page whatever its size.
	        RelatedFragment.this.canLoadMore = true;
	        if (RelatedFragment.this.relatedVideos.size() > 0)
	          RelatedFragment.this.emptyText.setText("");
	        else
	          RelatedFragment.this.emptyText.setText("No video");
	      }
	    };
	    this.loadTask.start();
	  }
	  
	  @Override
	  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		    // maxCount counts videos only, so the footer row sits at position maxCount and returns
		    // early.
		    int maxCount = this.adapter.getVideos().size();
		    // the loading row below the videos plays nothing
		    if (position >= maxCount)
		      return;
		    ArrayList<VideoYoutube> list = new ArrayList<>();
		    // long lists are cut down to a window of about 50 items around the clicked one
		    if (maxCount > 150) {
		      if (position > maxCount - 50)
		      {
		        for (int i = position - 50; i < maxCount; i++)
		          list.add(this.adapter.getVideos().get(i));
		        // For example, with 200 videos and a click at 180, indices 130 to 199 are sent (70
		        // items), and position 50 points at the clicked video, because 130 + 50 = 180.
		        position = 50;
		      } else if (position <= maxCount - 50)
		      {
		        // For example, with 200 videos and a click at 20, indices 20 to 70 inclusive are
		        // sent (51 items), starting with the clicked video at position 0.
		        for (int i = position; i <= position + 50 && i < maxCount; i++)
		          list.add(this.adapter.getVideos().get(i));
		        position = 0;
		      }
		    }
		    else {
		      // Lists of 150 videos or fewer are sent whole, with the clicked position unchanged.
		      list = this.adapter.getVideos();
		    }
		    Intent intent = new Intent("com.send.intent.action.SET_LIST");
		    intent.putParcelableArrayListExtra("list", list);
		    intent.putExtra("pos", position);
		    this.activity.sendBroadcast(intent);
		  }
	
	@Override
	  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	  {
	    if (firstVisibleItem + visibleItemCount == totalItemCount)
	      this.atBottom = true;
	    else
	      this.atBottom = false;
	  }

	@Override
	  public void onScrollStateChanged(AbsListView view, int scrollState)
	  {
	    // Paging starts only when scrolling settles at the bottom and no earlier page is still
	    // being appended.
	    if ((this.canLoadMore) && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && (this.atBottom))
	      loadMoreRelated();
	  }

	  private void loadMoreRelated()
	  {
	    // This cancels any running task, including a first-page fetch that is still in progress.
	    if (this.loadTask != null) {
	      this.loadTask.cancel();
	    }
	    this.canLoadMore = false;
	    this.loadTask = new BackgroundTask(this.activity) {
	      List<VideoYoutube> newVideos = null;

	      @Override
	      protected void doInBackground() {
	        // No video id is passed, so the next page depends on the state of the repository that
	        // served getRelatedVideos.
	        this.newVideos = RelatedFragment.this.repository.getMoreRelatedVideos();
	      }

	      @Override
	      protected void onPostExecute()
	      {
	        // Every page is appended whatever its size, and the footer stays attached.
	        RelatedFragment.this.adapter.appendVideos(this.newVideos);
	        RelatedFragment.this.canLoadMore = true;
	      }
	    };
	    this.loadTask.start();
	  }

	  private void registerNotifyReceiver() {
		    IntentFilter intentFilter = new IntentFilter();
		    intentFilter.addAction("com.send.intent.free.action.NOTIFY_ALL_VIDEO");
		    this.activity.registerReceiver(this.notifyReceiver, intentFilter);
		  }
	  private BroadcastReceiver notifyReceiver = new BroadcastReceiver()
	  {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	      if (intent.getAction().equalsIgnoreCase("com.send.intent.free.action.NOTIFY_ALL_VIDEO"))
	        RelatedFragment.this.adapter.notifyDataSetChanged();
	    }
	  };
	}
