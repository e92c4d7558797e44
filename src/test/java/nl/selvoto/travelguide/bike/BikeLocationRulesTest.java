/*
 * Unit-tests two rules in BikeLocationViewModelKt. getMapIcon picks a map drawable for one rental
 * location, and toRentalLocations turns a Moshi-parsed backend answer into RentalLocation objects
 * carrying OperatorInfo. It runs under Robolectric because R ids and Color.parseColor need the
 * Android classes.
 */
package nl.selvoto.travelguide.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;

import java.util.List;
import java.util.Map;

import nl.selvoto.travelguide.model.newapi.bike.Operator;

import nl.selvoto.travelguide.R;
import nl.selvoto.travelguide.model.newapi.bike_locations.BikeLocations;
import nl.selvoto.travelguide.model.newapi.bike_locations.Coordinates;
import nl.selvoto.travelguide.model.newapi.bike_locations.RentalLocationsItem;
import nl.selvoto.travelguide.model.newapi.bike_locations.VehicleType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BikeLocationRulesTest {

    /**
     * Builds a station with only its operator, available count and capacity set; the coordinates
     * are zero and all other fields are null.
     */
    private static int station(String operator, Integer available, Integer capacity) {
        return BikeLocationViewModelKt.getMapIcon(new RentalLocationsItem("station", operator, null, null, new Coordinates(0, 0), null,
                available, capacity, null));
    }

    /**
     * Builds a vehicle of operator "OP" whose icon depends on its VehicleType alone; the counts
     * are null.
     */
    private static int vehicle(String formFactor, String propulsion) {
        return BikeLocationViewModelKt.getMapIcon(new RentalLocationsItem("vehicle", "OP", null, null, new Coordinates(0, 0), null,
                null, null, new VehicleType(formFactor, propulsion)));
    }

    @Test
    public void mapIconShowsFillInEighths() {
        // The WATERTAXI operator gets its own icon whatever its counts are.
        assertEquals(R.drawable.ic_default_watertaxi, station("WATERTAXI", 0, 4));
        // With a bike available and no capacity known, the icon is 8_8; with neither known it is
        // 0_8. Both differ from the plain icon that 10 of 10 gets.
        assertEquals(R.drawable.ic_default_station_map_icon_layer_8_8, station("CITY", 1, null));
        assertEquals(R.drawable.ic_default_station_map_icon_layer_0_8, station("CITY", null, null));
        assertEquals(R.drawable.ic_default_station_map_icon_layer_0_8, station("CITY", 0, 10));
        // A partial fill shows at least one and at most seven eighths: 1 of 10 (0.8 eighths) shows
        // 1_8, 3 of 10 (2.4) shows 3_8, 6 of 10 (4.8) shows 5_8, and 9 of 10 (7.2) shows 7_8. Only
        // a full station gets the plain icon.
        assertEquals(R.drawable.ic_default_station_map_icon_layer_1_8, station("CITY", 1, 10));
        assertEquals(R.drawable.ic_default_station_map_icon_layer_3_8, station("CITY", 3, 10));
        assertEquals(R.drawable.ic_default_station_map_icon_layer_5_8, station("CITY", 6, 10));
        assertEquals(R.drawable.ic_default_station_map_icon_layer_7_8, station("CITY", 9, 10));
        assertEquals(R.drawable.ic_default_station_map_icon_layer, station("CITY", 10, 10));
        // A capacity of zero does not divide: with nothing available the icon is empty, and with
        // any bike available it is the plain full icon.
        assertEquals(R.drawable.ic_default_station_map_icon_layer_0_8, station("CITY", 0, 0));
        assertEquals(R.drawable.ic_default_station_map_icon_layer, station("CITY", 1, 0));

        // A moped gets the scooter icon whatever its propulsion; a bicycle gets the electric icon
        // only with electric_assist.
        assertEquals(R.drawable.ic_default_scooter_map_icon_layer, vehicle("moped", "electric_assist"));
        assertEquals(R.drawable.ic_default_electric_bike_map_icon_layer, vehicle("bicycle", "electric_assist"));
        assertEquals(R.drawable.ic_default_bike_map_icon_layer, vehicle("bicycle", "human"));
    }

    @Test
    public void rentalLocationsTakeTheirTypeAndOperator() throws Exception {
        // Single quotes are swapped for double quotes after building the string. The three
        // locations are a lower-case "station", a capitalised "Station" and a vehicle with a
        // deeplink, all from operator OP.
        String json = ("{'data':{'operators':{'OP':{'data':{'color':'#112233','title':'Watertaxi','desc':'a\\nb','deeplink':{},"
                + "'icon':{'svg':'http://x/op.svg'}}}},'rentalLocations':["
                + "{'locationType':'station','operatorId':'OP','name':'S','coordinates':{'latitude':52.1,'longitude':4.2},'numBikesAvailable':2,'capacity':4},"
                + "{'locationType':'Station','operatorId':'OP','coordinates':{'latitude':1,'longitude':2}},"
                + "{'locationType':'vehicle','operatorId':'OP','coordinates':{'latitude':1,'longitude':2},'locationDeepLink':'op://v'}]}}")
                .replace('\'', '"');
        BikeLocations locations = new Moshi.Builder().add(new KotlinJsonAdapterFactory()).build().adapter(BikeLocations.class).fromJson(json);
        Map<String, Operator> operators = locations.getData().getOperators();

        // Only the first location is kept, so the type match is exact and case-sensitive:
        // "Station" and the vehicle are dropped.
        List<RentalLocation> stations = BikeLocationViewModelKt.toRentalLocations(locations, "station", operators);
        assertEquals(1, stations.size());
        RentalLocation s = stations.get(0);
        assertEquals("S", s.getName());
        assertEquals(new LatLng(52.1, 4.2), s.getLatLng());
        // 2 bikes of a capacity of 4 is exactly four eighths.
        assertEquals(R.drawable.ic_default_station_map_icon_layer_4_8, s.getIcon());
        OperatorInfo o = s.getOperatorInfo();
        // The newline escaped in the JSON description becomes <BR>.
        assertEquals("a<BR>b", o.getDescription());
        assertEquals(Color.parseColor("#112233"), o.getColor());
        assertEquals(o.getColor(), o.getTextColor()); // no text colour: the operator colour
        assertEquals("http://x/op.svg", o.getIconUrl());
        assertEquals(Integer.valueOf(2), o.getNumberAvailable());
        assertEquals(Integer.valueOf(4), o.getCapacity());
        // The operator id is OP, yet with the title Watertaxi the flag is set.
        assertTrue(o.isWatertaxi());

        assertEquals("op://v", BikeLocationViewModelKt.toRentalLocations(locations, "vehicle", operators).get(0).getDeeplink());
        // A response without data gives null rather than an empty list.
        assertNull(BikeLocationViewModelKt.toRentalLocations(new BikeLocations(null), "station", operators));
        // Latitude and longitude are joined by a comma with no space.
        assertEquals("52.3,4.8", BikeLocationViewModelKt.toLatLngString(new LatLng(52.3, 4.8)));
    }
}
