/*
 * Inflates the favorite list into the root container, wires drag-to-reorder and fling-to-remove to
 * the adapter, and loads the stored videos on a background thread before handing them to the
 * adapter on the UI thread. One receiver handles four broadcasts: reload, open the add-to-playlist
 * overlay, close it, and a plain redraw. A subclass changes the tab by assigning rootId,
 * rootLayout, header and the two actions before initViews runs. It must also override
 * storedVideos, newAdapter and the three list hooks together, because the defaults cast adapter to
 * FavoriteVideoAdapter.
 */
package com.evtenor.playtuber.fragment2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtenor.playtuber.MainActivity;
import com.evtenor.playtuber.R;
import com.evtenor.playtuber.adapter2.FavoriteVideoAdapter;
import com.evtenor.playtuber.dragsortlistview.DragSortController;
import com.evtenor.playtuber.dragsortlistview.DragSortListView;
import com.evtenor.playtuber.entity.VideoYoutube;
import com.evtenor.playtuber.fragment.AddToPlaylistFragment;
import com.evtenor.playtuber.fragment.BaseFragment;
import com.evtenor.playtuber.fragment.FragmentNavigator;
import com.evtenor.playtuber.history.VideoRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Favorites tab of MainActivity: the stored favorites, reordered by drag, played on a tap; the
 * add-to-playlist overlay opens over it. HistoryRootFragment sets the fields and hooks below for its tab.
 */
public class FavoriteRootFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * initViews and getLayoutId read these values, so a subclass must assign them in its field
     * initializers or constructor.
     */
    protected int rootId = R.id.fragment_root_favorite, rootLayout = R.layout.fragment_root_favorite;
    protected String header = "Favorites", updateAction = "com.send.intent.free.action.BOOK_MARK",
            addAction = "com.send.intent.free.action.ADD_TO_PLAYLIST_FAVORITE";
    protected BaseAdapter adapter;
    protected VideoRepository videoStore;
    private FragmentNavigator fragmentNavigator;
    private AddToPlaylistFragment addToPlaylistFragment;
    /**
     * Written by the loader thread and then read on the UI thread by onItemClick; it is null until
     * the first load finishes.
     */
    private List<VideoYoutube> videos;

    @Override
    protected void initViews(View v) {
        // The navigator places fragments in rootId, which is where the add-to-playlist overlay
        // appears.
        fragmentNavigator = new FragmentNavigator(getActivity(), rootId);
        videoStore = new VideoRepository(activity);
        LayoutInflater.from(activity).inflate(R.layout.fragment_favorite, (ViewGroup) v.findViewById(rootId));
        ((TextView) v.findViewById(R.id.txtHeader)).setText(header);
        DragSortListView listView = (DragSortListView) v.findViewById(R.id.listViewVideo);
        adapter = newAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The controller both draws the floating row and reads touches, so it is set as the float
        // view manager and as the touch listener. A drag starts on touching the drag handle, and a
        // fling removes the row.
        DragSortController controller = new DragSortController(listView);
        controller.setDragHandleId(R.id.drag);
        controller.setRemoveEnabled(true);
        controller.setRemoveMode(DragSortController.FLING_REMOVE);
        controller.setDragStartMode(DragSortController.DRAG_ON_DOWN);
        listView.setFloatViewManager(controller);
        listView.setOnTouchListener(controller);
        listView.setDragEnabled(true);
        listView.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                // Dropping a row where it started changes nothing, so the adapter is not called.
                if (from != to) {
                    moveVideo(from, to);
                }
            }
        });
        listView.setRemoveListener(new DragSortListView.RemoveListener() {
            @Override
            public void remove(int which) {
                removeVideo(which);
            }
        });
        // First load from storage; later loads come from updateAction broadcasts.
        loadVideos();
        IntentFilter filter = new IntentFilter();
        filter.addAction(updateAction);
        filter.addAction(addAction);
        filter.addAction("com.send.intent.free.action.HIDE_FRAGMENT_ADD_TO_FAVORITE");
        filter.addAction("com.send.intent.free.action.NOTIFY_ALL_VIDEO");
        // Registered on the activity rather than the view, so it keeps receiving until onDestroy
        // unregisters it.
        activity.registerReceiver(actionReceiver, filter);
    }

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // updateAction reloads from storage. The final else handles NOTIFY_ALL_VIDEO by
            // redrawing the current rows without reloading.
            if (action.equals(updateAction)) {
                loadVideos();
            } else if (action.equals(addAction)) {
                // The sender puts the video under the key "video"; when it is missing, no overlay
                // opens.
                VideoYoutube video = intent.getParcelableExtra("video");
                if (video != null) {
                    addToPlaylistFragment = new AddToPlaylistFragment(video);
                    fragmentNavigator.addFragment(addToPlaylistFragment, true);
                }
            } else if (action.equals("com.send.intent.free.action.HIDE_FRAGMENT_ADD_TO_FAVORITE")) {
                // Sent by the overlay once the video is added; handleBackPress pops it only if it
                // is still visible.
                handleBackPress();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    };

    private void loadVideos() {
        new Thread(new Runnable() {
            public void run() {
                // Storage is read off the UI thread, and the result is handed back through
                // runOnUiThread because views may only change on the main thread.
                videos = storedVideos();
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        setVideos(videos);
                    }
                });
            }
        }).start();
    }

    protected List<VideoYoutube> storedVideos() {
        return videoStore.getFavorites();
    }

    protected BaseAdapter newAdapter() {
        return new FavoriteVideoAdapter(activity);
    }

    protected void setVideos(List<VideoYoutube> videos) {
        ((FavoriteVideoAdapter) adapter).setVideos(videos);
    }

    protected void moveVideo(int from, int to) {
        ((FavoriteVideoAdapter) adapter).moveVideo(from, to);
    }

    protected void removeVideo(int which) {
        ((FavoriteVideoAdapter) adapter).removeVideo(which);
    }

    @Override
    protected int getLayoutId() {
        return rootLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.unregisterReceiver(actionReceiver);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent("com.send.intent.action.SET_LIST");
        // The list has no header row, so pos matches the tapped video's index in this list.
        intent.putParcelableArrayListExtra("list", new ArrayList<VideoYoutube>(videos));
        intent.putExtra("pos", position);
        activity.sendBroadcast(intent);
        ((MainActivity) activity).selectTab(4);
    }

    /**
     * Closes the add-to-playlist overlay first; true when MainActivity should show its options.
     */
    public boolean handleBackPress() {
        // isVisible is false once the overlay is popped or hidden, so a stale reference pops
        // nothing and the back press goes on to MainActivity.
        if (addToPlaylistFragment != null && addToPlaylistFragment.isVisible()) {
            fragmentNavigator.popBackStack();
            return false;
        }
        return true;
    }
}
