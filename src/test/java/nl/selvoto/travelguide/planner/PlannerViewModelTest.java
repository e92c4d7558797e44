/*
 * Tests PlannerViewModel against planner answers parsed from JSON, and against a live request for
 * the race between two answers. The first test checks how one itinerary becomes an Itinerary: the
 * chosen origin place, a null destination that means the current location, realtime states, stop
 * lists, emission, fare and the flags on the planner request. The second test checks which
 * itinerary index belongs to a given time. The third test repeats a real request so that the plan
 * and the flex plan can arrive in either order.
 */
package nl.selvoto.travelguide.planner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.squareup.moshi.Moshi;
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;

import java.util.List;

import org.junit.Test;

import nl.selvoto.travelguide.AppTestBase;
import nl.selvoto.travelguide.model.GooglePlace;
import nl.selvoto.travelguide.model.Itinerary;
import nl.selvoto.travelguide.model.TripLeg;
import nl.selvoto.travelguide.model.TripLegStop;
import nl.selvoto.travelguide.model.newapi.planner.Planner;

public class PlannerViewModelTest extends AppTestBase {

    /**
     * Wraps the given itineraries in an otp2 answer that has a plan but no flex plan. Single
     * quotes are swapped for double quotes, so the JSON can be written inline without escapes.
     * Moshi parses it with its Kotlin reflection adapter.
     */
    private static Planner planner(String itineraries) throws Exception {
        return new Moshi.Builder().add(new KotlinJsonAdapterFactory()).build().adapter(Planner.class)
                .fromJson("{\"planner\":\"otp2\",\"result\":{\"plan\":{\"itineraries\":[" + itineraries.replace('\'', '"') + "]}}}");
    }

    @Test
    public void convertsAnItineraryForItsDetails() throws Exception {
        PlannerViewModel viewModel = new PlannerViewModel();
        // Before any plan has been set, asking for an itinerary fails with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> viewModel.getItineraryFor(0, null, null)); // nothing planned
        // The first itinerary walks from 1000 to 2000 and then takes tram 2 from 2000 to 5000 past
        // two intermediate stops. The second itinerary has one walk leg with no times.
        viewModel.getPlan().setValue(planner("{'legs':["
                + "{'startTime':1000,'endTime':2000,'mode':'WALK','from':{'name':'ORIGIN','lat':52.1,'lon':4.1},'to':{'name':'Dam','lat':52.2,'lon':4.2}},"
                + "{'startTime':2000,'endTime':5000,'mode':'TRAM','routeShortName':'2',"
                + "'from':{'name':'Dam','lat':52.2,'lon':4.2},'to':{'name':'destination','lat':52.3,'lon':4.3},"
                + "'intermediateStops':[{'name':'Spui','realtimeState':'OnTime','arrival':3000},{'name':'Leidse','lat':52.25,'lon':4.25,'realtimeState':'Offset'}]}],"
                + "'emission':{'co2':12.6},'fare':{'fareDetails':{'regular':{'cents':250}}}}, {'legs':[{'mode':'WALK'}]}"));
        GooglePlace from = new GooglePlace();
        from.mMainText = "Market Street";
        from.mDescription = "City";

        // Index 0, with a chosen place as the origin and null as the destination.
        Itinerary itinerary = viewModel.getItineraryFor(0, from, null);
        TripLeg walk = itinerary.mLegs.get(0), tram = itinerary.mLegs.get(1);
        assertEquals("City", walk.mTripLegFromName); // the planner's origin is the chosen place
        assertNull(tram.mTripLegToName); // its destination is the current location
        assertEquals("OnTime", tram.mRealtimeStateStartTime);
        assertEquals("Offset", tram.mRealtimeStateEndTime);
        List<TripLegStop> stops = tram.mIntermediateStops; // otp2: the leg's own ends around its stops
        // Two intermediate stops plus the two ends of the leg give four. Dam leaves at the leg's
        // start, 2000, and the destination arrives at the leg's end, 5000.
        assertEquals(4, stops.size());
        assertEquals("Dam", stops.get(0).mName);
        assertEquals(2000, stops.get(0).mDepartureTime);
        // Spui came without coordinates, so its latitude is 0.0.
        assertEquals(0.0, stops.get(1).mLat, 0);
        assertEquals(3000, stops.get(1).mArrivalTime);
        assertEquals(5000, stops.get(3).mArrivalTime);
        // A co2 value of 12.6 is expected as 12.
        assertEquals(12, itinerary.mEmission);
        assertEquals(250, itinerary.mFullFareCents);
        assertFalse(itinerary.getPlannerRequest().getDepartureIsCurrentLocation());
        assertTrue(itinerary.getPlannerRequest().getArrivalIsCurrentLocation());
        // Converting the second itinerary throws, because its only leg has no start or end time.
        assertThrows(NullPointerException.class, () -> viewModel.getItineraryFor(1, from, null)); // a leg without times
    }

    @Test
    public void picksTheItineraryBeforeTheFirstLaterOne() throws Exception {
        PlannerViewModel viewModel = new PlannerViewModel();
        viewModel.getPlan().setValue(planner("{'legs':[{'startTime':100}]},{'legs':[{'startTime':200}]},{'legs':[{'startTime':300}]}"));
        // For 250, the first later itinerary starts at 300 (index 2), so the one before it, index
        // 1, is chosen. For 50, nothing comes before index 0. For 400, nothing is later, and the
        // answer is 0.
        assertEquals(1, viewModel.indexOfItineraryClosestToTime(250));
        assertEquals(0, viewModel.indexOfItineraryClosestToTime(50));
        assertEquals(0, viewModel.indexOfItineraryClosestToTime(400));
    }

    @Test
    public void keepsTheFlexPlanWhicheverAnswerComesFirst() {
        PlannerViewModel viewModel = new PlannerViewModel();
        // Each round waits until one Planner value holds both answers. The regular plan must still
        // have its itineraries, so whichever answer comes second must not wipe out the first.
        for (int i = 0; i < 3; i++) { // the two answers race
            // The departure is the current time in seconds, with TRAM as the only mode.
            viewModel.getPlans(52.3731, 4.8922, 52.36, 4.8852, System.currentTimeMillis() / 1000, false, List.of("TRAM"), "true");
            waitFor("both plans", () -> {
                Planner plan = viewModel.getPlan().getValue();
                return plan != null && plan.getResult().getPlan() != null && plan.getResult().getFlexPlan() != null;
            });
            assertFalse(viewModel.getPlan().getValue().getResult().getPlan().getItineraries().isEmpty());
        }
    }
}
