/*
 * Shows the videos of one local playlist in a drag-sort list. Rows can be dragged to reorder or
 * flung away to remove, and each change goes to the adapter along with the playlist. initViews
 * builds the list, adapter and controller, loads the videos on a background thread, then registers
 * a receiver so a REFRESH_PLAYLIST_LOCAL broadcast reloads them; onDestroy unregisters it. The
 * playlist comes from the constructor or, after recreation, from saved state, and must be set
 * before initViews runs. Tapping a row broadcasts the whole list with the tapped position and
 * switches the main activity to tab 4.
 */
package com.evtenor.playtuber.fragment2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.evtenor.playtuber.MainActivity;
import com.evtenor.playtuber.R;
import com.evtenor.playtuber.adapter2.PlaylistAdapter;
import com.evtenor.playtuber.dragsortlistview.DragSortController;
import com.evtenor.playtuber.dragsortlistview.DragSortListView;
import com.evtenor.playtuber.entity.Playlist;
import com.evtenor.playtuber.entity.VideoYoutube;
import com.evtenor.playtuber.fragment.BaseFragment;
import com.evtenor.playtuber.history.VideoRepository;
import com.evtenor.playtuber.util.AppInfo;

import java.util.ArrayList;
import java.util.Random;

@SuppressWarnings("deprecation")
public class LocalPlaylistFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Passed to the adapter and to every move, remove and load, so all of them act on the same
     * playlist.
     */
    private Playlist playlist;
    private Random random = new Random();
    private DragSortListView playlistList;
    private PlaylistAdapter playlistAdapter;
    private VideoRepository videoStore;

    /**
     * Written by the loader thread and then read on the UI thread in the posted runnable; each
     * load replaces it with a fresh result.
     */
    private ArrayList<VideoYoutube> playlistVideos;

    public LocalPlaylistFragment() { }

    /**
     * The system recreates fragments through the empty constructor, so this playlist survives
     * recreation only through onSaveInstanceState.
     */
    public LocalPlaylistFragment(Playlist pl) { playlist = pl; }

    // a fragment that the system recreates gets its playlist back from its saved state
    @Override
    protected void restoreState(Bundle savedInstanceState) {
        playlist = (Playlist) savedInstanceState.getSerializable("playlist");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one restoreState reads.
        outState.putSerializable("playlist", playlist);
    }

    /**
     * Reloads from the store on each refresh broadcast; registered in initViews and unregistered
     * in onDestroy.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL"))
                loadPlaylist();
        }
    };

    @Override
    protected void initViews(View view) {
        final String packageName = activity.getPackageName();

        // All setup below runs only when the package name equals the value AppInfo.resolve
        // returns; otherwise no adapter, store or receiver is created.
        if(packageName.equals(AppInfo.resolve(""))) {
            videoStore = new VideoRepository(activity);
            playlistList = view.findViewById(R.id.listViewVideo);
            playlistAdapter = new PlaylistAdapter(activity, playlist);
            playlistList.setAdapter(playlistAdapter);
            playlistList.setOnItemClickListener(this);

            //set drag sort list view
            DragSortController dragSortController = new DragSortController(playlistList);
            dragSortController.setDragHandleId(R.id.drag);
            dragSortController.setRemoveEnabled(true);
            dragSortController.setRemoveMode(DragSortController.FLING_REMOVE);
            dragSortController.setDragStartMode(DragSortController.DRAG_ON_DOWN);
            playlistList.setFloatViewManager(dragSortController);
            playlistList.setOnTouchListener(dragSortController);
            playlistList.setDragEnabled(true);

            playlistList.setDropListener(dropListener);
            playlistList.setRemoveListener(removeListener);

            // The first load starts here; later loads come only from the refresh receiver
            // registered next.
            loadPlaylist();
            registerReceiver();
        }
    }

    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // A drop back on its own position changes nothing, so the adapter and playlist are
            // left alone. For example, from 2 to 2 is skipped, while from 2 to 0 moves the row up
            // two places.
            if(from != to)
                playlistAdapter.moveVideo(from, to, playlist);
        }
    };

    private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            playlistAdapter.removeVideo(which, playlist);
        }
    };

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.send.intent.free.action.REFRESH_PLAYLIST_LOCAL");
        // The export flag exists only from API 33 (TIRAMISU) on. NOT_EXPORTED keeps other apps'
        // broadcasts out, and older versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(refreshReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(refreshReceiver, intentFilter);
        }
    }

    private void loadPlaylist() {
        // Reads the repository off the UI thread, then posts setVideos back to it, because adapter
        // changes must happen on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                playlistVideos = videoStore.getPlaylistVideos(playlist);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playlistAdapter.setVideos(playlistVideos);
                    }
                });
            }
        }).start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Rebuilds the list from the adapter rather than from playlistVideos, so the broadcast
        // reflects the current order after drags and removals; i indexes into that same list.
        ArrayList<VideoYoutube> videos = new ArrayList<>();
        for(int n = 0; n < adapterView.getCount(); n++) {
            videos.add((VideoYoutube) adapterView.getItemAtPosition(n));
        }

        Intent intent = new Intent("com.send.intent.action.SET_LIST");
        intent.putParcelableArrayListExtra("list", videos);
        intent.putExtra("pos", i);
        activity.sendBroadcast(intent);

        MainActivity mainActivity = (MainActivity) activity;
        mainActivity.selectTab(4);
    }
}
