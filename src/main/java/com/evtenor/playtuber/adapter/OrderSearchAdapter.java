/*
 * Lists sort options by name as a single choice: the row at selectedPosition shows its check view,
 * and every other row hides it. Callers pass the options with setItems and mark the chosen one
 * with setSelectedPosition. Both setters store the value and call notifyDataSetChanged, so the
 * rows are drawn again. getItemAt returns the typed SortOption for a position, and getItem returns
 * the same object.
 */
package com.evtenor.playtuber.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtenor.playtuber.R;

import java.util.List;

public class OrderSearchAdapter extends BaseAdapter {

    private List<SortOption> items = null;
    /**
     * -1 matches no row, so no check is shown until a position is set.
     */
    private int selectedPosition = -1;
    private Context context;

    public OrderSearchAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return getItems() == null ? 0 : getItems().size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public SortOption getItemAt(int position) {
        // Needs setItems to have supplied a non-null list and a position inside it. Otherwise the
        // List call throws.
        return getItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder;

        if (convertView == null) {
            holder = new OrderViewHolder();
            // inflate the layout
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_order_search, null);
            // well set up the ViewHolder
            holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.checkView = (RelativeLayout) convertView.findViewById(R.id.img_check);
            // store the holder with the view.
            convertView.setTag(holder);
        } else {
            // A recycled row reuses the holder stored in its tag, so findViewById runs only for
            // newly inflated rows.
            holder = (OrderViewHolder) convertView.getTag();
        }
        SortOption option = items.get(position);
        // object item based on the position
        holder.titleView.setText(option.getName());
        if (selectedPosition == position) {
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            // GONE takes the check out of the layout entirely. Setting visibility on both branches
            // stops a recycled row from keeping the check of the row it last showed.
            holder.checkView.setVisibility(View.GONE);
        }
        return convertView;
    }


    private class OrderViewHolder {
        public TextView titleView;
        public RelativeLayout checkView;

    }

    public List<SortOption> getItems() {
        return items;
    }

    public void setItems(List<SortOption> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Redrawing moves the check. The previous row is hidden and the new one shown in the same
        // pass.
        notifyDataSetChanged();
    }

}
