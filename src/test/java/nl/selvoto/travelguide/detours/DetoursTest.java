/*
 * Exercises the detours tab through Robolectric by opening the launcher's third tab and reading
 * its category headers. Taps are followed from category list to overview to detail by replaying
 * each started Intent into a freshly built activity. Other tests drive DetoursAdapter directly,
 * rendering every row into a throwaway parent to read its texts. DetoursViewModel is run against
 * the test backend to check how detours are grouped by key. openDetoursTab stores the launcher in
 * a field, so it must run before tap or any tab switching that uses that field.
 */
package nl.selvoto.travelguide.detours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kotlin.Unit;
import nl.selvoto.travelguide.AppTestBase;
import nl.selvoto.travelguide.R;
import nl.selvoto.travelguide.TravelguideApplication;
import nl.selvoto.travelguide.ui.activity.TabbedActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class DetoursTest extends AppTestBase {

    /**
     * Set by openDetoursTab and read afterwards by tests that tap or switch tabs on the launcher;
     * it is null until that helper has run.
     */
    private FragmentActivity launcher;

    /** The launcher with its third tab (detours) selected; the tab's view. */
    private View openDetoursTab() {
        // setup() takes the activity through create, start and resume, so the tab layout and its
        // fragments exist before a tab is selected.
        launcher = Robolectric.buildActivity(TabbedActivity.class).setup().get();
        ((TabLayout) launcher.findViewById(R.id.tabs)).getTabAt(2).select();
        for (Fragment f : launcher.getSupportFragmentManager().getFragments()) {
            // The first DetoursFragment the manager holds wins; requireView throws if that
            // fragment has no view yet.
            if (f instanceof DetoursFragment) return f.requireView();
        }
        throw new AssertionError("no detours tab");
    }

    /**
     * Clicks the row holding the given label and returns the Intent the click started, or null if
     * it started none. The queue of started activities is cleared first so an Intent left over
     * from an earlier tap cannot be mistaken for this one.
     */
    private Intent tap(Activity from, TextView row) {
        shadowOf(from).clearNextStartedActivities();
        ((View) row.getParent()).performClick();
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void detoursTabCategoryListAndDetail() {
        View tab = openDetoursTab();
        // Headers arrive asynchronously, so nothing is read until the Tram title is on screen.
        waitFor("tram header", () -> !texts(tab, "Tram").isEmpty());
        assertTrue(!texts(tab, "Bus").isEmpty() && !texts(tab, "General").isEmpty());
        TextView tram = texts(tab, "Tram").get(0);
        // The count sits in the detours view of the same row as the title, reached through the
        // title's parent; "1 detours" is the app's own wording for a count of one.
        assertEquals("1 detours", ((TextView) ((View) tram.getParent()).findViewById(R.id.detours)).getText().toString());

        Intent category = tap(launcher, tram);
        Activity overview = Robolectric.buildActivity(DetoursOverviewActivity.class, category).setup().get();
        waitFor("detour row", () -> shows(overview, "Tram 2: diversion at Leidse Square"));

        // The shorter prefix is enough to find the full row title, as texts matches part of a
        // label here.
        Intent detail = tap(overview, texts(overview.getWindow().getDecorView(), "Tram 2: diversion").get(0));
        Activity screen = Robolectric.buildActivity(DetoursDetailActivity.class, detail).setup().get();
        assertEquals("Tram 2: diversion at Leidse Square", ((TextView) screen.findViewById(R.id.header)).getText().toString());
        assertTrue(shows(screen, "Because of track works tram 2 does not stop at Leidse Square."));
    }

    /** A failed refresh (backend gone) stops the spinner and shows the not-found dialog. */
    @Test
    public void failedRefreshShowsErrorDialog() {
        View tab = openDetoursTab();
        waitFor("tram header", () -> !texts(tab, "Tram").isEmpty());
        // Stopping the backend after the first successful load makes the next fetch fail;
        // switching to the first tab and back to the detours tab is what the test relies on to
        // start that fetch.
        server.stop();
        ((TabLayout) launcher.findViewById(R.id.tabs)).getTabAt(0).select();
        ((TabLayout) launcher.findViewById(R.id.tabs)).getTabAt(2).select();
        String message = app.getString(R.string.error_not_found);
        // Every dialog shown so far is searched, and the match must still be showing and contain
        // the not-found message, so a dismissed or unrelated dialog does not count.
        waitFor("error dialog", () -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.isShowing() && !texts(d.getWindow().getDecorView(), message).isEmpty()));
        // After the failure the pull-to-refresh spinner must be off rather than left spinning.
        assertFalse(((SwipeRefreshLayout) tab.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
    }

    /**
     * An adapter item with only a header and a 1 in its fourth argument; every other field is
     * blank, null or an empty list, which is enough to count items per header.
     */
    private static DetoursAdapter.Item detour(String header) {
        return new DetoursAdapter.Item(header, "", null, 1, null, null, null, null, null, new ArrayList<>());
    }

    /** Each row as the list shows it: "banner", or a header's title and count. */
    private List<String> rows(DetoursAdapter adapter) {
        // The themed context lets row layouts inflate with the app's theme attributes; the parent
        // is never attached to a window.
        FrameLayout parent = new FrameLayout(new ContextThemeWrapper(app, R.style.Theme_Travelguide));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            int type = adapter.getItemViewType(i);
            // Banner rows are recorded by name and never bound, so their layout is never inflated.
            if (type == DetoursAdapter.TYPE_BANNER) {
                rows.add("banner");
                continue;
            }
            // createViewHolder and bindViewHolder run the adapter's create and bind code without a
            // RecyclerView having to lay anything out.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, type);
            adapter.bindViewHolder(holder, i);
            View v = holder.itemView;
            // Each header row becomes title, count text and, when its headerDrawable is GONE, a "
            // (no icon)" suffix, e.g. "General 0 detours (no icon)".
            rows.add(((TextView) v.findViewById(R.id.headerTitle)).getText() + " " + ((TextView) v.findViewById(R.id.detours)).getText()
                    + (v.findViewById(R.id.headerDrawable).getVisibility() == View.GONE ? " (no icon)" : ""));
        }
        return rows;
    }

    @Test
    public void adapterHeadersSkipEmptyMyLinesAndGeneralAndStartWithBanner() {
        DetoursAdapter adapter = new DetoursAdapter(item -> Unit.INSTANCE);

        // Null headers leave only the banner.
        adapter.setItemHeaders(null);
        assertEquals(List.of("banner"), rows(adapter));

        // 0 and 6 present but empty: left out; 5 (elevators) never has a header.
        Map<Integer, List<DetoursAdapter.Item>> map = new HashMap<>();
        map.put(0, new ArrayList<>());
        map.put(6, new ArrayList<>());
        map.put(5, new ArrayList<>(List.of(detour("lift"))));
        map.put(2, new ArrayList<>(List.of(detour("a"), detour("b"))));
        // The raw Map cast gets past the generic type check of setItemHeaders.
        adapter.setItemHeaders((Map) map);
        // Key 2 with two items gives "Tram 2 detours"; Bus, Metro and Ferry appear with zero
        // although their keys are absent, while the empty keys 0 and 6 and the lift under 5
        // produce no row.
        assertEquals(List.of("banner", "Bus 0 detours", "Tram 2 detours", "Metro 0 detours", "Ferry 0 detours"), rows(adapter));

        // 0 and 6 absent: both get a header with zero detours; General has no icon.
        adapter.setItemHeaders(new HashMap<>());
        assertEquals(List.of("banner", "My lines 0 detours", "Bus 0 detours", "Tram 0 detours", "Metro 0 detours",
                "Ferry 0 detours", "General 0 detours (no icon)"), rows(adapter));
    }

    /** Saved lines win over the transport type, elevator alerts go apart whatever their line, no line means general. */
    @Test
    public void viewModelSortsDetoursIntoCategories() {
        // The saved route is added before the model loads, so the tram 2 detour is sorted under
        // MY_ROUTES and ALL_TRAMS comes out empty.
        TravelguideApplication.daggerComponent.savedRoutesRepository().add("1002", 2, "1", "2", "CITY", 7);
        DetoursViewModel viewModel = new DetoursViewModel();
        viewModel.refreshDetours();
        // refreshDetours fills getDetours asynchronously; null means no answer has arrived yet.
        waitFor("detours", () -> viewModel.getDetours().getValue() != null);

        Map<Integer, List<String>> headers = new HashMap<>();
        // Items are reduced to their headers so only titles are compared; Map.equals also requires
        // every category key to be present, including those with empty lists.
        viewModel.getDetours().getValue().forEach((key, list) ->
                headers.put(key, list.stream().map(DetoursAdapter.Item::getHeader).collect(Collectors.toList())));
        assertEquals(Map.of(
                DetoursViewModel.MY_ROUTES, List.of("Tram 2: diversion at Leidse Square"),
                DetoursViewModel.ALL_BUSSES, List.of("Bus 22: delays near Harbour Road"),
                DetoursViewModel.ALL_TRAMS, List.of(),
                DetoursViewModel.ALL_SUBWAYS, List.of(),
                DetoursViewModel.ALL_FERRIES, List.of(),
                DetoursViewModel.ALL_ELEVATORS, List.of("Elevator out of order at Waterloo Square"),
                DetoursViewModel.ALL_GENERAL, List.of("Reduced service on King's Day")), headers);
    }
}
