package nl.selvoto.travelguide.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Creates and binds the rows of a SimpleViewHolderAdapter. One holder is kept per row view.
 */
public interface ISimpleViewHolder<Q> {
    /**
     * Inflates the row view; it is not attached to the parent.
     */
    View newView(ViewGroup parent, LayoutInflater inflater);

    /**
     * Fills the view with the adapter's item at the position.
     */
    void bindView(View view, SimpleViewHolderAdapter<Q> adapter, int position);

    /**
     * The row's view type, from 0 to the adapter's view type count minus one.
     */
    int getType();
}
