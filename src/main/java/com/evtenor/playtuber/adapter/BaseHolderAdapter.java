package com.evtenor.playtuber.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Base for holder-based rows: subclasses supply the context, layout and holder. init runs once per
 * inflated view, and bind runs on every getView.
 */
public abstract class BaseHolderAdapter extends BaseAdapter {

    protected abstract Context getContext();

    protected abstract int getLayoutRes();

    protected abstract ItemHolder createHolder();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ItemHolder holder;
        if (convertView == null) {
            // inflate the layout
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Because the parent is null, layout_* attributes on the layout's root are not
            // applied.
            convertView = inflater.inflate(getLayoutRes(), null);
            // well set up the ViewHolder
            holder = createHolder();
            holder.init(convertView);

            // store the holder with the view.
            convertView.setTag(holder);

        } else {
            // we've just avoided calling findViewById() on resource every time
            // just use the viewHolder
            holder = (ItemHolder) convertView.getTag();
        }
        // bind runs for new and recycled views alike, so it must set every field it touches.
        holder.bind(position);
        return convertView;
    }

    public interface ItemHolder {
        void init(View convertView);
        void bind(int position);
    }
}
