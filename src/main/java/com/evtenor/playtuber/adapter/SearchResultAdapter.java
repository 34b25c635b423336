/*
 * Shows channel results in the same row layout as the playlist search rows: a video count, a
 * title, a channel title, a publish date and a thumbnail. setItems replaces the list, and addItems
 * appends more channels to it; both then call notifyDataSetChanged so the list view redraws.
 * getView reuses rows through a SearchViewHolder kept in the view tag and fills each row from the
 * Channel at that position.
 */
package com.evtenor.playtuber.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.playtuber.R;
import com.evtenor.playtuber.image.ImageLoader;
import com.evtenor.playtuber.entity.Channel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

    private List<Channel> items = null;
    private ImageLoader imageLoader;
    private Context context;
    /**
     * Without a Locale argument, both formats follow the device's default locale. Every row shares
     * these two instances.
     */
    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyy");

    public SearchResultAdapter(Context context) {
        super();
        this.context = context;
        imageLoader = new ImageLoader(context, -1);

    }

    @Override
    public int getCount() {
        // With no list set, the adapter reports zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Needs a list already set and a position inside it, or the List call throws.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.playlist_search_item, null);
            holder = new SearchViewHolder();
            holder.countView = (TextView) convertView.findViewById(R.id.tvCount);
            holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.authorView = (TextView) convertView.findViewById(R.id.tvAuthor);
            holder.publishedView = (TextView) convertView.findViewById(R.id.tvPublished);
            holder.thumbView = (ImageView) convertView.findViewById(R.id.imageThumb);
            convertView.setTag(holder);
        } else {
            // Reusing the tagged holder avoids repeating the five findViewById lookups for a
            // recycled row.
            holder = (SearchViewHolder) convertView.getTag();
        }
        Channel entry = items.get(position);
        holder.countView.setText(entry.getVideoCount() + " videos");
        // Unlike the playlist search rows, the title comes from the channel's own title, and the
        // author line shows getChannelTitle.
        holder.titleView.setText(entry.getTitle());
        holder.authorView.setText(entry.getChannelTitle());
        // Reads getPublishedAt as a year-month-day date and shows it as day/month/year. If parsing
        // fails, the field is cleared, so a recycled row shows no other row's date.
        try {
            // Only the leading year-month-day part is read, so trailing time text after the day
            // does not stop the parse.
            Date date = inputFormat.parse(entry.getPublishedAt());
            String outputText = outputFormat.format(date);
            holder.publishedView.setText(outputText);
        } catch (ParseException e) {
            e.printStackTrace();
            holder.publishedView.setText("");
        }

        // The thumbnail is requested on every bind, so a recycled ImageView is handed this
        // channel's URL.
        imageLoader.displayImage(entry.getThumbnail(), holder.thumbView, true);
        return convertView;
    }

    private class SearchViewHolder {
        public TextView countView;
        public TextView titleView;
        public TextView authorView;
        public TextView publishedView;
        public ImageView thumbView;
    }

    /**
     * The list reference is kept, not copied, so addItems later appends into the same object the
     * caller passed.
     */
    public void setItems(List<Channel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void addItems(List<Channel> list) {
        // Null pages are skipped. Any other page is appended to the existing list, which must
        // already be set.
        if (list != null) {
            this.items.addAll(list);
            notifyDataSetChanged();
        }
    }
}
