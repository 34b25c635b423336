/*
 * Shows lyric results as rows with the song name, the singer and album, a lyric snippet and a
 * thumbnail, and colors the row at selectedPosition red. getView reuses rows through a
 * LyricViewHolder stored in the view tag. It fills the text from the Lyric at that position and
 * passes the thumbnail URL to an ImageLoader built once in the constructor.
 */
package com.evtenor.playtuber.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.playtuber.R;
import com.evtenor.playtuber.image.ImageLoader;
import com.evtenor.playtuber.entity.Lyric;

import java.util.List;

/**
 * The superclass is given no objects. The count, the items and the rows come from the items field
 * here, so the list changes only through setItems.
 */
public class LyricsAdapter extends ArrayAdapter<Lyric> {

    private List<Lyric> items = null;
    private int selectedPosition = -1;

    private Context context;
    ImageLoader imageLoader;

    public LyricsAdapter(Context context, List<Lyric> items) {
        super(context,R.layout.item_listview_lyrics);
        this.context = context;
        setItems(items);
        // One ImageLoader, made here, serves the thumbnails of every row.
        imageLoader = new ImageLoader(context,0);

    }

    public static class LyricViewHolder {
        public TextView titleView;
        public TextView singerView;
        public TextView snippetView;
        public ImageView thumbView;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so nothing is drawn until a list is set.
        return items == null ? 0 : items.size();
    }


    @Override
    public Lyric getItem(int position) {
        // Throws if the list is null or the position is outside it.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id names a row only until the list is replaced or
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LyricViewHolder holder;
        if (convertView == null) {
            holder = new LyricViewHolder();
            // Getting the inflater as a system service from the stored context gives the same
            // inflater that LayoutInflater.from returns.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_listview_lyrics, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_song_name);
            holder.singerView = (TextView) convertView.findViewById(R.id.tv_singer);
            holder.snippetView = (TextView) convertView.findViewById(R.id.tv_snippet);
            holder.thumbView = (ImageView) convertView.findViewById(R.id.thumb_lyrics);
            convertView.setTag(holder);
        } else {
            holder = (LyricViewHolder) convertView.getTag();
        }

        Lyric entry = getItems().get(position);

        holder.titleView.setText(entry.getSongName());
        // Example: singer "A" and album "B" show as "A on B". A null singer or album is written as
        // the text null by string concatenation.
        holder.singerView.setText(entry.getSinger() + " on " + entry.getAlbum());

        // TextUtils.isEmpty is true for both null and empty snippets, so either one shows the
        // fixed placeholder text.
        if (TextUtils.isEmpty(entry.getSnippet())) {
            holder.snippetView.setText("No lyric for Song");
        } else {
            holder.snippetView.setText(entry.getSnippet());
        }
        // All three colors are set on both branches, because a recycled view keeps whatever colors
        // its last row had.
        if (selectedPosition == position) {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.red));
            holder.singerView.setTextColor(context.getResources().getColor(R.color.red));
            holder.snippetView.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
            holder.singerView.setTextColor(context.getResources().getColor(R.color.white));
            holder.snippetView.setTextColor(context.getResources().getColor(R.color.white));
        }
        ImageView imageView = holder.thumbView;
        // This runs on every bind, including for recycled views, so each ImageView is handed the
        // current row's URL.
        imageLoader.displayImage(entry.getThumbnailUrl(), imageView,true);
        return convertView;
    }

    public List<Lyric> getItems() {
        return items;
    }

    public void setItems(List<Lyric> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
