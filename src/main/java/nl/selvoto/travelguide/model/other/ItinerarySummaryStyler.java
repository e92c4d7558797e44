package nl.selvoto.travelguide.model.other;

import android.view.View;
import android.widget.LinearLayout;

import nl.selvoto.travelguide.ui.fragment.ItineraryDetailFragment;

/**
 * Adds this build's summary of an itinerary to the itinerary detail screen.
 */
public interface ItinerarySummaryStyler {
    /**
     * Styles the fragment's view and returns the summary layout it added.
     */
    LinearLayout style(ItineraryDetailFragment fragment, View view);
}
