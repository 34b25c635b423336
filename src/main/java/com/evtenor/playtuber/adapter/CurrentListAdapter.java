/*
 * Shows a list of videos as numbered titles and colors the row at selectedPosition blue and every
 * other row white. Callers set the list and the selected index through setItems and
 * setSelectedPosition. Each setter calls notifyDataSetChanged, so the list view draws its rows
 * again with the new state. Rows reuse their inflated view through a ViewHolder kept in the view's
 * tag.
 */
package com.evtenor.playtuber.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtenor.playtuber.R;
import com.evtenor.playtuber.entity.VideoYoutube;

import java.util.List;

public class CurrentListAdapter extends BaseAdapter {

    private List<VideoYoutube> items = null;
    /**
     * -1 matches no row, so every title stays white until setSelectedPosition is called.
     */
    private int selectedPosition = -1;
    private Context context;

    public CurrentListAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so no row is drawn until setItems supplies a list.
        return getItems() == null ? 0 : getItems().size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            // inflate the layout
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.current_list_item, null);
            // well set up the ViewHolder
            holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
            // store the holder with the view.
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its ViewHolder in the tag, so the TextView lookup is
            // skipped.
            holder = (ViewHolder) convertView.getTag();
        }
        // object item based on the position
        VideoYoutube videoYoutube = items.get(position);
        // Numbering is one-based: position 0 shows as "1." followed by four spaces and then the
        // title.
        holder.titleView.setText((position + 1) + ".    " + videoYoutube.getTitle());
        // Both branches set a color because a recycled view may still carry the blue of the row it
        // showed before.
        if (selectedPosition == position) {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.blue));
        } else {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
        }
        return convertView;
    }


    private class ViewHolder {
        public TextView titleView;

    }

    public List<VideoYoutube> getItems() {
        return items;
    }

    public void setItems(List<VideoYoutube> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Any int is stored. A value outside 0..count-1 leaves every row white.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

}
