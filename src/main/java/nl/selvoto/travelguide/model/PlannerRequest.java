/*
 * Describes where an itinerary starts and ends: two public places plus two flags that mark an end
 * as the device's location.
 */
package nl.selvoto.travelguide.model;

/**
 * The origin and destination an itinerary was planned for. A null place with its
 * current-location flag set stands for the device's location.
 */
public class PlannerRequest {
    public GooglePlace mFrom;
    public GooglePlace mTo;
    /**
     * Both flags are false until set, so a new request names explicit places at both ends.
     */
    private boolean mDepartureIsCurrentLocation;
    private boolean mArrivalIsCurrentLocation;

    public boolean getDepartureIsCurrentLocation() {
        return mDepartureIsCurrentLocation;
    }

    public void setDepartureIsCurrentLocation(boolean departureIsCurrentLocation) {
        mDepartureIsCurrentLocation = departureIsCurrentLocation;
    }

    public boolean getArrivalIsCurrentLocation() {
        return mArrivalIsCurrentLocation;
    }

    public void setArrivalIsCurrentLocation(boolean arrivalIsCurrentLocation) {
        mArrivalIsCurrentLocation = arrivalIsCurrentLocation;
    }
}
