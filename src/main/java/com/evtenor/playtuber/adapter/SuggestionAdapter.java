/*
 * Shows a list of plain strings, one per row in a single TextView. setItems swaps in a new list
 * and calls notifyDataSetChanged. getView reuses rows through a SuggestionViewHolder kept in the
 * view's tag and writes the string at the row's position.
 */
package com.evtenor.playtuber.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtenor.playtuber.R;

import java.util.List;

public class SuggestionAdapter extends BaseAdapter {

    private List<String> items = null;
    private Context context;

    public SuggestionAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list means zero rows, so nothing is drawn before setItems.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {

        // Returns the suggestion string itself. This throws if no list is set or the index is
        // outside it.
        return getItems().get(i);

    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SuggestionViewHolder holder;

        if (convertView == null) {
            holder = new SuggestionViewHolder();
            // inflate the layout
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.suggestion_item, null);
            // well set up the ViewHolder
            holder.titleView = (TextView) convertView.findViewById(R.id.textView1);
            // store the holder with the view.
            convertView.setTag(holder);
        } else {
            // The holder is read back from the tag, so the TextView lookup runs only once per
            // inflated view.
            holder = (SuggestionViewHolder) convertView.getTag();
        }
        // The string is set on every bind, which replaces the text a recycled row showed before.
        holder.titleView.setText(getItems().get(position));
        return convertView;
    }

    /* private view holder class */
    private class SuggestionViewHolder {
        TextView titleView;
    }

    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

}
