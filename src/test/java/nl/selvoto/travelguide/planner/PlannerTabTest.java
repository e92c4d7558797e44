/*
 * Drives the planner tab through one long scenario: pick a destination from search results, return
 * to the current location and plan. Modes are then restricted to ferries and a second plan is
 * made. Both plans share one RecyclerView, so the second also checks that a recycled row drops its
 * old price. An itinerary's details fragment is checked for leg labels, layout, map line and
 * markers. A final step counts plan emissions to show that editing a field without picking a place
 * plans nothing.
 */
package nl.selvoto.travelguide.planner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import nl.selvoto.travelguide.AppTestBase;
import nl.selvoto.travelguide.R;
import nl.selvoto.travelguide.ui.activity.TabbedActivity;

/** J10: the planner tab from the launcher: places, options, plan with the flex banner, an itinerary's details. */
public class PlannerTabTest extends AppTestBase {

    @Test
    public void plansAWalkWithoutTramsAndShowsItsDetails() {
        TabbedActivity activity = Robolectric.buildActivity(TabbedActivity.class).setup().get();
        ((ViewGroup) ((TabLayout) activity.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1).performClick();
        PlannerFragment planner = (PlannerFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PlannerFragment).findFirst().get();
        View view = planner.requireView();
        EditText from = view.findViewById(R.id.etxtFrom), to = view.findViewById(R.id.etxtTo);
        RecyclerView places = view.findViewById(R.id.rvLocations), itineraries = view.findViewById(R.id.rvItineraries);
        assertEquals("Current location", from.getText().toString());

        to.requestFocus();
        to.setText("Market");
        // Typing into the focused destination field starts a place search; the wait ends when the
        // result appears.
        waitFor("location search results", () -> !texts(places, "Market Street, City").isEmpty());
        tap(places, "Market Street, City");
        assertEquals("Market Street, City", to.getText().toString());
        // Picking a result fills the field and hides the list.
        assertFalse(places.isShown());

        from.requestFocus(); // the current location above the recent places
        // Focusing the origin lists recent places, which now include the place just picked.
        waitFor("recent places", () -> !texts(places, "Recent places").isEmpty() && !texts(places, "Market Street, City").isEmpty());
        tap(places, "Current location");
        assertEquals("Current location", from.getText().toString());
        view.findViewById(R.id.btnPlan).performClick(); // any mode first: itineraries with a price
        // Row 0 is the banner, as the second plan's two rows show, so row 1 is the first itinerary
        // and must carry a price.
        waitFor("a priced itinerary", () -> itineraries.getChildCount() > 2 && price(itineraries, 1).length() > 0);

        view.findViewById(R.id.btnOptions).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter modes = options.getListView().getAdapter();
        // Each click toggles a mode, so clicking every row but Ferry leaves only ferries chosen
        // when all modes start chosen.
        for (int i = 0; i < modes.getCount(); i++) { // ferries only
            if (!modes.getItem(i).equals("Ferry")) modes.getView(i, null, options.getListView()).performClick();
        }
        options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        view.findViewById(R.id.btnPlan).performClick();
        // no ferry goes there (any mode would give 14 itineraries): the walk, below the flex banner
        waitFor("the walk and the flex banner", () -> itineraries.getChildCount() == 2 && !texts(itineraries, "flex ride").isEmpty());
        assertFalse(texts(itineraries, "Dam Square").isEmpty());
        assertEquals("", price(itineraries, 1)); // its recycled row keeps no earlier price

        // Opening row 1, the walk, puts the details fragment into detailContainer of the planner's
        // child manager.
        itineraries.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment detail = planner.getChildFragmentManager().findFragmentById(R.id.detailContainer);
        assertEquals("Market Street, City", texts(detail.requireView(), "Market").get(0).getText().toString());
        assertFalse(texts(detail.requireView(), "Walk").isEmpty());
        // the last leg names the picked place as a place search describes it; the legs start right under the summary
        assertFalse(texts(detail.requireView(), "→ Market Street, City, NL").isEmpty());
        // The bar is the parent of ov_miles_summery; the legs list must start at the pixel just
        // below its bottom edge.
        View list = detail.requireView().findViewById(android.R.id.list), bar = (View) detail.requireView().findViewById(R.id.ov_miles_summery).getParent();
        int[] listAt = new int[2], barAt = new int[2];
        list.getLocationInWindow(listAt);
        bar.getLocationInWindow(barAt);
        assertEquals(barAt[1] + bar.getHeight(), listAt[1]);
        assertTrue(shows(activity, "You earn OV miles on this trip"));

        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) detail.getChildFragmentManager().findFragmentById(R.id.mapContainer)).getMapAsync(m -> map[0] = m);
        // The map callback may arrive later, hence the null check; a walk gives exactly one
        // polyline.
        waitFor("the walking line", () -> map[0] != null && map[0].getPolylines().size() == 1);
        List<LatLng> line = map[0].getPolylines().get(0).getPoints();
        // Start and end are compared to 1e-4 degrees, about ten metres.
        assertEquals(52.3731, line.get(0).latitude, 1e-4);
        assertEquals(4.896, line.get(line.size() - 1).longitude, 1e-4);
        // Two markers, the second titled with the destination as a place search describes it.
        assertEquals(2, map[0].getMarkers().size());
        assertEquals("Market Street, City, NL", map[0].getMarkers().get(1).getTitle());

        AtomicInteger plans = new AtomicInteger();
        // observeForever delivers the current plan at once, so the count starts at 1 and any new
        // plan would raise it.
        new ViewModelProvider(planner).get(PlannerViewModel.class).getPlan().observeForever(p -> plans.incrementAndGet()); // 1: the shown plan
        to.requestFocus(); // a changed field waits for a new pick: nothing is planned with its old place
        to.setText("Spu");
        view.findViewById(R.id.btnPlan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Still 1: planning with a destination that was typed but not picked emits nothing.
        assertEquals(1, plans.get());
    }

    /**
     * Reads the cost label of the child at that on-screen position, which matches the adapter
     * position only while the list is not scrolled.
     */
    private static String price(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.txtvCosts)).getText().toString();
    }

    private static void tap(RecyclerView list, String text) {
        // findContainingItemView climbs from the first matching label to its row, so the row's
        // click runs rather than the label's.
        list.findContainingItemView(texts(list, text).get(0)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
