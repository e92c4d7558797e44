/*
 * Checks the TripModeUtils mappings. getModeParameter joins the planner values of the given mode
 * names with commas and returns an empty string for an empty list. The icon and name lookups
 * accept both integer type codes and mode strings. Each row of codes pairs a type code with its
 * expected drawable and string, so both integer lookups are checked from one table.
 */
package nl.selvoto.travelguide.util;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.selvoto.travelguide.R;

@RunWith(RobolectricTestRunner.class)
public class TripModeUtilsTest {

    @Test
    public void mapsModesToPlannerValuesIconsAndNames() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        // Bus, Train and Metro map to BUS, RAIL and SUBWAY, in the order given here.
        assertEquals("BUS,RAIL,SUBWAY", TripModeUtils.getModeParameter(resources, new ArrayList<>(List.of("Bus", "Train", "Metro"))));
        assertEquals("", TripModeUtils.getModeParameter(resources, new ArrayList<>()));

        int[][] codes = {{0, R.drawable.ic_tram_round, R.string.modality_name_tram}, {1, R.drawable.ic_subway_round, R.string.modality_name_subway},
                {2, R.drawable.ic_train_round, R.string.modality_name_rail}, {3, R.drawable.ic_bus_round, R.string.modality_name_bus},
                {998, R.drawable.ic_lift_round, R.string.modality_name_elevator}, {4, R.drawable.ferry, R.string.modality_name_ferry}};
        for (int[] code : codes) {
            assertEquals(code[1], TripModeUtils.getModeIconResource(code[0]));
            assertEquals(code[2], TripModeUtils.getModeNameResource(code[0]));
        }
        assertEquals(R.drawable.ic_train_round, TripModeUtils.getModeIconResource("RAIL"));
        assertEquals(R.string.modality_name_subway, TripModeUtils.getModeNameResource("SUBWAY"));
        // The two lookups can disagree for one mode: CAR has its own name string but the walk
        // icon.
        assertEquals(R.drawable.ic_walk_round, TripModeUtils.getModeIconResource("CAR"));
        assertEquals(R.string.modality_name_car, TripModeUtils.getModeNameResource("CAR"));
        assertEquals(R.string.modality_name_bicycle, TripModeUtils.getModeNameResource("BICYCLE"));
        assertEquals(R.string.modality_name_walk, TripModeUtils.getModeNameResource("WALK"));
    }
}
