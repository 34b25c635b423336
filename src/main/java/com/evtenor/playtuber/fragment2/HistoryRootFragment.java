/*
 * Specializes the favorites tab for the watch history. The constructor fills the superclass's root
 * id, layout, header and broadcast-action fields. The overrides send the superclass's reads and
 * list edits to the history store and to a HistoryVideoAdapter. The superclass drives the flow;
 * this class supplies only the data source and the adapter calls.
 */
package com.evtenor.playtuber.fragment2;

import android.widget.BaseAdapter;

import com.evtenor.playtuber.R;
import com.evtenor.playtuber.adapter2.HistoryVideoAdapter;
import com.evtenor.playtuber.entity.VideoYoutube;

import java.util.List;

/**
 * History tab of MainActivity: the watch history, reordered by drag, played on a tap; the
 * add-to-playlist overlay opens over it.
 */
public class HistoryRootFragment extends FavoriteRootFragment {
    public HistoryRootFragment() {
        rootId = R.id.fragment_root_history;
        rootLayout = R.layout.fragment_root_history;
        header = "History";
        updateAction = "com.send.intent.free.action.UPDATE_HISTORY";
        addAction = "com.send.intent.free.action.ADD_TO_PLAYLIST_HISTORY";
    }

    @Override
    protected List<VideoYoutube> storedVideos() {
        return videoStore.getHistory();
    }

    @Override
    protected BaseAdapter newAdapter() {
        return new HistoryVideoAdapter(activity);
    }

    /**
     * Each edit casts adapter to HistoryVideoAdapter. That cast holds only while adapter is the
     * object that newAdapter builds.
     */
    @Override
    protected void setVideos(List<VideoYoutube> videos) {
        ((HistoryVideoAdapter) adapter).setVideos(videos);
    }

    @Override
    protected void moveVideo(int from, int to) {
        ((HistoryVideoAdapter) adapter).moveVideo(from, to);
    }

    @Override
    protected void removeVideo(int which) {
        ((HistoryVideoAdapter) adapter).removeVideo(which);
    }
}
