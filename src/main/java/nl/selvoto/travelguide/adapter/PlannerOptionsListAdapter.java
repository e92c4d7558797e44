/*
 * Keeps a checked state for each transport-mode label and turns the checked labels into planner
 * mode names. The constructor fills the list and checks every item. A tap on a row flips that
 * label in the shared set and rebinds the list. getCheckedValues reads the set in list order, and
 * getCheckedAsOTPValues maps each result through TripModeUtils.
 */
package nl.selvoto.travelguide.adapter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import nl.selvoto.travelguide.R;
import nl.selvoto.travelguide.util.ISimpleViewHolder;
import nl.selvoto.travelguide.util.SimpleViewHolderAdapter;
import nl.selvoto.travelguide.util.TripModeUtils;

/**
 * The transport modes the planner may use, each with a check box; all are checked at first. The
 * values are the modes' labels, the ones TripModeUtils.getModeParameter reads.
 */
public class PlannerOptionsListAdapter extends SimpleViewHolderAdapter<String> {
    private final Resources resources;
    /**
     * Keyed by label text, so a row's state follows its label rather than its position and
     * survives rebinding.
     */
    private final Set<String> checked = new HashSet<>();

    public PlannerOptionsListAdapter(Resources resources) {
        this.resources = resources;
        setData(Arrays.asList(
                resources.getString(R.string.bus),
                resources.getString(R.string.tram),
                resources.getString(R.string.subway),
                resources.getString(R.string.ferry),
                resources.getString(R.string.train)));
        // Runs after setData because it reads mData; with all five labels in the set, every box
        // starts checked.
        checked.addAll(mData);
    }

    /**
     * A new list of the checked labels, in list order.
     */
    public ArrayList<String> getCheckedValues() {
        // Walks mData rather than the set, so the order stays bus, tram, subway, ferry, train;
        // with tram unchecked it gives the other four.
        ArrayList<String> values = new ArrayList<>();
        for (String value : mData) {
            if (checked.contains(value))
                values.add(value);
        }
        return values;
    }

    /**
     * The checked modes as the planner names them ("BUS", "TRAM", "SUBWAY", "FERRY", "RAIL").
     */
    public ArrayList<String> getCheckedAsOTPValues() {
        ArrayList<String> values = new ArrayList<>();
        for (String value : getCheckedValues())
            values.add(TripModeUtils.getModeParameter(resources, new ArrayList<>(Collections.singletonList(value))));
        return values;
    }

    @Override
    public ISimpleViewHolder<String> getViewHolder(int position) {
        return new OptionViewHolder();
    }

    private class OptionViewHolder implements ISimpleViewHolder<String> {
        @Override
        public View newView(ViewGroup parent, LayoutInflater inflater) {
            // The root of this platform layout is a CheckedTextView, which bindView casts the view
            // to.
            return inflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        }

        /**
         * A tap on the row flips its mode.
         */
        @Override
        public void bindView(View view, SimpleViewHolderAdapter<String> adapter, int position) {
            final String value = getItem(position);
            CheckedTextView textView = (CheckedTextView) view;
            textView.setText(value);
            textView.setChecked(checked.contains(value));
            textView.setOnClickListener(v -> {
                // remove returns false when the label was absent, so this one call unchecks a
                // checked mode or else adds it back; notifyDataSetChanged then redraws the check
                // marks.
                if (!checked.remove(value))
                    checked.add(value);
                notifyDataSetChanged();
            });
        }

        @Override
        public int getType() {
            return 0;
        }
    }
}
