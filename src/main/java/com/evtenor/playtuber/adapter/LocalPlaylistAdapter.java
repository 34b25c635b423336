/*
 * Lists playlists by name and video count, and leaves inflation and view recycling to
 * BaseHolderAdapter. When no view is recycled, BaseHolderAdapter.getView inflates
 * playlist_local_item, gets a LocalViewHolder from createHolder and lets it find its views in
 * init. On every row it then calls bind with the position, and bind reads the playlist from
 * getItems().
 */
package com.evtenor.playtuber.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evtenor.playtuber.R;
import com.evtenor.playtuber.entity.Playlist;

import java.util.List;

public class LocalPlaylistAdapter extends BaseHolderAdapter {
    private List<Playlist> items = null;
    private Context context;

    public LocalPlaylistAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getCount() {
        return getItems() == null ? 0 : getItems().size();
    }

    @Override
    public Object getItem(int i) {

        // Unlike getCount, this needs setItems to have supplied a non-null list.
        return getItems().get(i);

    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public List<Playlist> getItems() {
        return items;
    }

    /**
     * Replacing the list and notifying makes the list view ask again for the count and the rows.
     */
    public void setItems(List<Playlist> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    protected Context getContext() {
        return context;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.playlist_local_item;
    }

    @Override
    protected ItemHolder createHolder() {
        return new LocalViewHolder();
    }

    /**
     * As an inner class, each holder reads the adapter's current list at bind time, so a new
     * setItems list shows on the next bind without new holders.
     */
    class LocalViewHolder implements ItemHolder {
        TextView nameView;
        TextView countView;

        @Override
        public void init(View view) {
            nameView = (TextView) view.findViewById(R.id.tvTitle);
            countView = (TextView) view.findViewById(R.id.playlist_count);
        }

        @Override
        public void bind(int position) {
            Playlist item = getItems().get(position);
            nameView.setText(item.getName());
            // Appending an empty string turns the count into text, so setText shows the number
            // itself.
            countView.setText(item.getVideoCount() + "");
        }
    }
}
