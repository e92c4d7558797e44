/*
 * Holds a latitude and longitude pair that is set once at construction.
 */
package nl.selvoto.travelguide.model;

/**
 * The coordinates of a GooglePlace.
 */
public class GooglePlaceDetails {
    public double mLatitude;
    public double mLongitude;

    public GooglePlaceDetails(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }
}
