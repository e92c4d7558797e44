/*
 * Supplies the inner view of a marker's info window from the marker's title and optional snippet,
 * while the map keeps its own frame and placement.
 */
package nl.selvoto.travelguide.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * The popup of a map marker: its title in bold with its snippet under it, inside the map's
 * default popup frame.
 */
public class MapPopupAdapter implements GoogleMap.InfoWindowAdapter {
    private final Context context;

    public MapPopupAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null keeps the default frame, which then asks getInfoContents.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // A new view is built on every call, and the map draws it as a still image, so its rows
        // take no taps of their own.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(context);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setText(marker.getTitle());
        layout.addView(title);

        // Without a snippet the popup shows the title row alone.
        if (marker.getSnippet() != null) {
            TextView snippet = new TextView(context);
            snippet.setText(marker.getSnippet());
            layout.addView(snippet);
        }
        return layout;
    }
}
