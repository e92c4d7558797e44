/*
 * Keeps a stop's id, name and fixed coordinates, and turns the coordinates into a Location on
 * demand.
 */
package nl.selvoto.travelguide.model;

import nl.selvoto.travelguide.model.newapi.Location;

/**
 * A stop drawn as a marker on a route map; the marker carries it as its tag.
 */
public class Stop {
    public String mStopId;
    private String mName;
    private final Double mLatitude;
    private final Double mLongitude;

    /**
     * The coordinates are fixed here; the id and name are set afterwards.
     */
    public Stop(Double latitude, Double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public String getStopId() {
        return mStopId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * Creates a new Location on every call.
     */
    public Location location() {
        return new Location(mLatitude, mLongitude);
    }
}
