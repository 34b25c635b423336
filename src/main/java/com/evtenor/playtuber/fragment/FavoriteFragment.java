package com.evtenor.playtuber.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evtenor.playtuber.MainActivityPlayer;
import com.evtenor.playtuber.PlayerService;
import com.evtenor.playtuber.R;
import com.evtenor.playtuber.adapter.VideoFavoriteAdapter;
import com.evtenor.playtuber.dragsortlistview.DragSortController;
import com.evtenor.playtuber.dragsortlistview.DragSortListView;
import com.evtenor.playtuber.entity.VideoYoutube;
import com.evtenor.playtuber.history.VideoRepository;
import com.evtenor.playtuber.util.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FavoriteFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private List<VideoYoutube> videos;
	private DragSortListView listView;
	private VideoFavoriteAdapter adapter;
	private VideoRepository videoStore;
	private FragmentNavigator fragmentNavigator;
	private AddToPlaylistFragment addToPlaylistFragment;
	private Random random = new Random();
	@Override
	protected void initViews(View v) {
		// Only set up the screen when running under the expected package
		if(!activity.getPackageName().equals(AppInfo.expectedPackageName(""))){
            return;
        }
		fragmentNavigator = new FragmentNavigator(getActivity(), R.id.fragment_root_favorite);
		
		videoStore = new VideoRepository(activity);
		listView = (DragSortListView)v.findViewById(R.id.listViewVideo);
		listView.setOnItemClickListener(this);
		adapter = new VideoFavoriteAdapter(activity);
		listView.setAdapter(adapter);
		((TextView)v.findViewById(R.id.txtHeader)).setText("Favorites");
		DragSortController controller = new DragSortController(listView);
		controller.setDragHandleId(R.id.drag);
		controller.setRemoveEnabled(true);
		controller.setRemoveMode(DragSortController.FLING_REMOVE);
		controller.setDragStartMode(DragSortController.DRAG_ON_DOWN);
		listView.setFloatViewManager(controller);
		listView.setOnTouchListener(controller);
		  listView.setDragEnabled(true);
		  listView.setDropListener(dropListener);
		  listView.setRemoveListener(removeListener);
		loadVideos();
		registerActionReceiver();
		
	}
	
	private void registerActionReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.send.intent.free.action.BOOK_MARK");
        filter.addAction("com.send.intent.free.action.ADD_TO_PLAYLIST_FAVORITE");
        filter.addAction("com.send.intent.free.action.HIDE_FRAGMENT_ADD_TO_FAVORITE");
        filter.addAction("com.send.intent.free.action.NOTIFY_ALL_VIDEO");
        activity.registerReceiver(actionReceiver, filter);
    }
	
	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.send.intent.free.action.BOOK_MARK")){
            	loadVideos();
            }else if(action.equals("com.send.intent.free.action.ADD_TO_PLAYLIST_FAVORITE")){
            	VideoYoutube video = intent.getParcelableExtra("video");
            	if(video!=null){
            		addToPlaylistFragment = new AddToPlaylistFragment(video);
            		fragmentNavigator.addFragment(addToPlaylistFragment, true);
            	}
            }else if(action.equals("com.send.intent.free.action.HIDE_FRAGMENT_ADD_TO_FAVORITE")){
            	if(addToPlaylistFragment!=null && addToPlaylistFragment.isVisible() && fragmentNavigator!=null){
            		fragmentNavigator.popBackStack();
            	}
            }else if (action.equalsIgnoreCase("com.send.intent.free.action.NOTIFY_ALL_VIDEO")) {
				adapter.notifyDataSetChanged();
			}
        }
    };
    
    private com.evtenor.playtuber.dragsortlistview.DragSortListView.DropListener dropListener = new com.evtenor.playtuber.dragsortlistview.DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				adapter.moveItem(from, to);
			}
		}
	};
	
	private com.evtenor.playtuber.dragsortlistview.DragSortListView.RemoveListener removeListener = new com.evtenor.playtuber.dragsortlistview.DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			adapter.removeItem(which);
		}
	};
	
	private void loadVideos(){
		new Thread(new Runnable() {
			public void run() {
				videos = videoStore.getFavorites();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						adapter.setVideos(videos);
					}
				});
			}
		}).start();
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_favorite;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.unregisterReceiver(actionReceiver);
	}
	
	@Override
	public void onClick(View v) {
		
	}

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if(getPlayerService()!=null){
        	ArrayList<VideoYoutube> playlist = new ArrayList<VideoYoutube>();
        	for (int i = 0; i < adapterView.getCount(); i++) {
        		playlist.add((VideoYoutube)adapterView.getItemAtPosition(i));
			}
            getPlayerService().setPlaylist(playlist, position);
            ((MainActivityPlayer)activity).selectTab(4);
        }
    }

	private PlayerService getPlayerService(){
        return ((MainActivityPlayer)activity).playerService;
    }
	
	public boolean handleBackPress() {
		if(addToPlaylistFragment!=null && addToPlaylistFragment.isVisible()){
			fragmentNavigator.popBackStack();
			return false;
		}
		return true;
	}
}
