/*
 * Shows search results as rows with a title, an author, a video count, a view count, a publish
 * date and a thumbnail. setItems replaces the list, and addItems appends more results to the same
 * list; both then call notifyDataSetChanged. getView reuses rows through a ViewHolder kept in the
 * view tag and turns each SearchResult into text. When the author is empty, the row shows the
 * channel name in its place.
 */
package com.evtenor.playtuber.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.playtuber.R;
import com.evtenor.playtuber.image.ImageLoader;
import com.evtenor.playtuber.entity.SearchResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PlaylistSearchAdapter extends BaseAdapter {

    private List<SearchResult> items = null;
    private ImageLoader imageLoader;
    private Context context;
    /**
     * No Locale is passed, so both formats use the device's default locale. One instance of each
     * is shared by every row.
     */
    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyy");

    public PlaylistSearchAdapter(Context context) {
        super();
        this.context = context;
        imageLoader = new ImageLoader(context, -1);

    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws if called before setItems supplies a list.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.playlist_search_item, null);
            holder = new ViewHolder();
            holder.countView = (TextView) convertView.findViewById(R.id.tvCount);
            holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.authorView = (TextView) convertView.findViewById(R.id.tvAuthor);
            holder.publishedView = (TextView) convertView.findViewById(R.id.tvPublished);
            holder.viewCountView = (TextView) convertView.findViewById(R.id.tvViewCount);
            holder.thumbView = (ImageView) convertView.findViewById(R.id.imageThumb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SearchResult entry = items.get(position);
        // The count is joined to the text, so a count of 12 shows as "12 videos".
        holder.countView.setText(entry.getVideoCount() + " videos");
        // The title line shows the channel name, and no separate title is read here.
        holder.titleView.setText(entry.getChannelName());
        // An author that is null or empty falls back to the channel name, so the line is not left
        // blank when no author is given.
        if (!TextUtils.isEmpty(entry.getAuthor())) {
            holder.authorView.setText(entry.getAuthor());
        } else {
            holder.authorView.setText(entry.getChannelName());
        }
        holder.viewCountView.setText("Views: " + entry.getViewCount());
        // Reads a year-month-day string and shows it as day/month/year. If parsing fails, the field
        // is cleared, so a recycled row shows no other row's date.
        try {
            // DateFormat.parse reads only the leading date, so a value with a time part after the
            // day still parses. Only text that does not begin with a year-month-day date reaches
            // the catch.
            Date date = inputFormat.parse(entry.getPublishedAt());
            String outputText = outputFormat.format(date);
            holder.publishedView.setText(outputText);
        } catch (ParseException e) {
            e.printStackTrace();
            holder.publishedView.setText("");
        }

        // The thumbnail URL is passed again on each bind, so a recycled ImageView is pointed at
        // the current row's image.
        imageLoader.displayImage(entry.getThumbnailUrl(), holder.thumbView, true);
        return convertView;
    }

    private class ViewHolder {
        public TextView countView;
        public TextView titleView;
        public TextView authorView;
        public TextView publishedView;
        public TextView viewCountView;
        public ImageView thumbView;
    }

    /**
     * The given list is stored as is, not copied, so a later addItems appends into the caller's
     * own list object.
     */
    public void setItems(List<SearchResult> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void addItems(List<SearchResult> list) {
        // A null page is ignored. A non-null page is added after the current rows, so setItems
        // must have supplied a list before this is called.
        if (list != null) {
            this.items.addAll(list);
            notifyDataSetChanged();
        }
    }
}
