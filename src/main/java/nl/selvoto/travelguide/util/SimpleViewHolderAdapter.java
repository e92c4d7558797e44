/*
 * Adapts a list of items to list rows, where a holder object chosen per position builds each row
 * view once and then fills it on every call. getView creates a view through the holder only when
 * no recycled view is given, and stores the holder in the view's tag so recycled views reuse it.
 * The mData list is the single source for count and items, and every mutator calls
 * notifyDataSetChanged after changing it or the padding.
 */
package nl.selvoto.travelguide.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class SimpleViewHolderAdapter<Q> extends BaseAdapter {
    /**
     * getData returns this live list, so changes made through it do not call notifyDataSetChanged.
     */
    public List<Q> mData = new ArrayList<>();
    public int paddingTop = 0;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ISimpleViewHolder<Q> viewHolder;
        if (convertView == null) {
            viewHolder = getViewHolder(position);
            convertView = viewHolder.newView(parent, LayoutInflater.from(
                    parent.getContext()));
            convertView.setTag(viewHolder);
        } else {
            // A recycled view always carries the holder stored in its tag when it was created.
            viewHolder = (ISimpleViewHolder<Q>) convertView.getTag();
        }

        // Only the first row gets the extra top padding, and only when it is positive.
        if (position == 0 && paddingTop > 0) {
            convertView.setPadding(convertView.getPaddingLeft(), paddingTop, convertView.getPaddingRight(), convertView.getPaddingBottom());
        }

        viewHolder.bindView(convertView, this, position);

        return convertView;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Q getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<Q> getData() {
        return mData;
    }

    /**
     * Replaces the whole contents, so passing an empty collection empties the list.
     */
    public void setData(Collection<? extends Q> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends Q> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Builds a holder through getViewHolder just to read its type for this position.
        return getViewHolder(position).getType();
    }

    public abstract ISimpleViewHolder<Q> getViewHolder(int position);

    public void setPaddingTop(final int paddingTop) {
        this.paddingTop = paddingTop;
        this.notifyDataSetChanged();
    }

    public void clear() {
        mData.clear();
        this.notifyDataSetChanged();
    }
}
