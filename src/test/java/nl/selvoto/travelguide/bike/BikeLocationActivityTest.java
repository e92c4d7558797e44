/*
 * Tests the rental map screen, opened either through the stop details bike row or directly at Dam
 * Square. Helpers fetch the map, wait for a marker with a given title, and tap a view to return
 * the intent that tap started. Together they cover stations and drop zones, the operator bottom
 * sheet in its download, open-app and water taxi forms, a web-only operator whose icon fails to
 * load, and how much detail shows at each zoom level.
 */
package nl.selvoto.travelguide.bike;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.Collections;

import androidx.fragment.app.FragmentActivity;

import com.caverock.androidsvg.SVGImageView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import nl.selvoto.travelguide.AppTestBase;
import nl.selvoto.travelguide.R;
import nl.selvoto.travelguide.departures.StopModel;
import nl.selvoto.travelguide.model.newapi.Location;
import nl.selvoto.travelguide.stop.StopDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BikeLocationActivityTest extends AppTestBase {

    /**
     * The one-element array lets the lambda store the map. It is read straight after getMapAsync,
     * so this relies on the callback having run by then; otherwise it returns null.
     */
    private static GoogleMap map(Activity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.mapContainer))
                .getMapAsync(m -> map[0] = m);
        return map[0];
    }

    private static Marker marker(GoogleMap map, String title) {
        // Markers are added once the asynchronous locations answer arrives, so this polls for an
        // exact title match; the title doubles as the description of the wait.
        waitFor(title, () -> map.getMarkers().stream().anyMatch(m -> title.equals(m.getTitle())));
        // If several markers share the title, the first one is used.
        return map.getMarkers().stream().filter(m -> title.equals(m.getTitle())).findFirst().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The operator's icon shows once its sheet is laid out again (the icon set on the main thread). */
    private static boolean icon(Activity activity, int id) {
        // A drawable alone is not enough: the icon is set on the main thread, and the check waits
        // until no layout is pending, so the sheet has been laid out with the icon in it.
        return ((SVGImageView) activity.findViewById(id)).getDrawable() != null && !activity.getWindow().getDecorView().isLayoutRequested();
    }

    /** A tap, and the screen it opens. */
    private static Intent click(Activity activity, int id) {
        // Clearing first makes the returned intent the one started by this tap, not an earlier
        // one; the result is null if the tap starts nothing.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** As stop details opens it: the map around the stop (Dam Square). */
    private Activity openAtStop() {
        // The "lat_long" extra carries the LatLng as a Parcelable and places the map at the same
        // Dam Square point as the stop in the first test.
        Intent intent = new Intent(app, BikeLocationActivity.class).putExtra("lat_long", new LatLng(52.3731, 4.8926));
        return Robolectric.buildActivity(BikeLocationActivity.class, intent).setup().get();
    }

    @Test
    public void stopDetailsOpensMapWithLocationsDropZonesAndOperatorSheet() {
        // Only the id, the name and the Dam Square coordinates are filled in; the remaining
        // constructor arguments are left empty, null or false.
        StopModel stop = new StopModel("1002", "Dam Square", new Location(52.3731, 4.8926), null,
                Collections.emptyList(), Collections.emptyList(), -1, null, null, null, "", null, null, null, false, null, false);
        Activity details = Robolectric.buildActivity(StopDetailsActivity.class,
                new Intent(app, StopDetailsActivity.class).putExtra("item", stop)).setup().get();
        // The bike row appears only after the nearby bikes load, so the test waits for it before
        // tapping.
        waitFor("nearby bikes", () -> details.findViewById(R.id.bikeLayout).isShown());
        // The intent that the bike row starts feeds a fresh BikeLocationActivity, so the map opens
        // exactly as stop details asks for it.
        Activity activity = Robolectric.buildActivity(BikeLocationActivity.class, click(details, R.id.bikeLayout)).setup().get();
        GoogleMap map = map(activity);

        Marker station = marker(map, "Dam Square bike station");
        // Moped 13 is not among the markers at the opening view; detailLevelFollowsZoom finds it
        // only after zooming out to level 12.
        assertTrue(map.getMarkers().stream().noneMatch(m -> "Moped 13".equals(m.getTitle())));
        // Drop zones are drawn as polylines, and this area has exactly two.
        waitFor("the two drop zones", () -> map.getPolylines().size() == 2);

        // A marker click selects the station and should expand the bottom sheet, which settles
        // asynchronously.
        map.performMarkerClick(station);
        waitFor("operator sheet", () -> BottomSheetBehavior.from(activity.findViewById(R.id.bikeLocationBottomSheet)).getState()
                == BottomSheetBehavior.STATE_EXPANDED);
        assertEquals("City Bike", text(activity, R.id.operatorName));
        // The count reads as available out of capacity: 0 bikes of a capacity of 10.
        assertEquals("0 of 10 available", text(activity, R.id.downloadTheAppNumberAvailable));
        waitFor("operator icon", () -> icon(activity, R.id.downloadTheAppIcon));
        // With no app installed for this operator, the button opens its Play Store page.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=example.citybike"), click(activity, R.id.downloadTheAppButton).getData());
    }

    /** An installed app's deeplink gives the open-app sheet; a water taxi gives booking and calling. */
    @Test
    public void operatorSheetOpensAppOrBooksAndCallsWaterTaxi() {
        // Registering a handler for the scootco deeplink makes the package manager report that the
        // app is installed, which switches the sheet to its open-app form.
        ResolveInfo installed = new ResolveInfo();
        installed.activityInfo = new ActivityInfo();
        installed.activityInfo.packageName = "example.scootco";
        installed.activityInfo.name = "example.scootco.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("scootco://vehicle/11")), installed);
        Activity activity = openAtStop();
        GoogleMap map = map(activity);

        // Moped 11 is within the opening view, unlike Moped 13.
        map.performMarkerClick(marker(map, "Moped 11"));
        assertEquals("ScootCo", text(activity, R.id.openTheAppOperatorName));
        waitFor("its icon", () -> icon(activity, R.id.openTheAppIcon));
        assertEquals(Uri.parse("scootco://vehicle/11"), click(activity, R.id.openTheApp).getData());

        // Moving the camera to another area at zoom 16 loads that area's locations, including the
        // landing stage.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.3815, 4.9005), 16));
        map.performMarkerClick(marker(map, "Central Station landing stage"));
        assertEquals("Watertaxi", text(activity, R.id.operatorName));
        waitFor("its icon in the laid out sheet", () -> icon(activity, R.id.downloadTheAppIcon));
        // For a water taxi, the download button books through a web page and the more-info button
        // dials the operator.
        assertEquals(Uri.parse("https://watertaxi.example/book"), click(activity, R.id.downloadTheAppButton).getData());
        Intent call = click(activity, R.id.moreInfoButton);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals(Uri.parse("tel:+31200000000"), call.getData());
    }

    /** An operator with a web page only: the download button opens it; an icon the backend lacks is not kept. */
    @Test
    public void webOnlyOperatorWithoutIcon() throws InterruptedException {
        Activity activity = openAtStop();
        GoogleMap map = map(activity);
        marker(map, "Dam Square bike station"); // the first load in
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.4008, 4.8921), 16));
        map.performMarkerClick(marker(map, "Ferry terminal bike rental"));
        assertEquals("Harbour Bike", text(activity, R.id.operatorName));
        assertEquals(Uri.parse("https://harbourbike.example/"), click(activity, R.id.downloadTheAppButton).getData());
        Thread.sleep(500); // the icon's 404 in
        // Runs the main-thread work queued after the failed icon request.
        shadowOf(getMainLooper()).idle();
        // A 404 for the icon must leave no file behind under this name in the files directory.
        assertFalse(new File(app.getFilesDir(), "HARBOURBIKE.svg").exists());
    }

    /** Zoomed out to a city view the locations show as dots; further out they go and a message asks to zoom in. */
    @Test
    public void detailLevelFollowsZoom() {
        Activity activity = openAtStop();
        GoogleMap map = map(activity);
        map.performMarkerClick(marker(map, "Dam Square bike station")); // selected while zooming out

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.3731, 4.8926), 12));
        // At zoom 12 the wider view brings in Moped 13, and the zoom-in message stays hidden.
        marker(map, "Moped 13");
        assertEquals(View.GONE, activity.findViewById(R.id.zoomInToSeeLocationsMessage).getVisibility());

        // At zoom 9 all markers are removed and the message asks the user to zoom in.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.3731, 4.8926), 9));
        waitFor("zoom-in message", () -> activity.findViewById(R.id.zoomInToSeeLocationsMessage).getVisibility() == View.VISIBLE);
        assertTrue(map.getMarkers().isEmpty());
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(activity.findViewById(R.id.bikeLocationBottomSheet));
        sheet.setState(BottomSheetBehavior.STATE_HIDDEN); // deselects at the level without icons
        // The hidden state is applied asynchronously, so the test waits for it.
        waitFor("sheet hidden", () -> sheet.getState() == BottomSheetBehavior.STATE_HIDDEN);
    }
}
