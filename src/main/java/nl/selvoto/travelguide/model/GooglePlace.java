/*
 * Describes a planner origin or destination as public fields, with its coordinates in a nested
 * object that may still be empty.
 */
package nl.selvoto.travelguide.model;

/**
 * A place chosen as planner origin or destination: a location search result or a recent search.
 * Stored as JSON by RecentSearchRepository, so every field is plain data.
 */
public class GooglePlace {
    public String placeId;
    public String mMainText;
    public String mDescription;
    /** The stop or place type, e.g. "onstreetBus"; null for addresses. */
    public String type;
    /** Coordinates; null when the place has none yet. */
    public GooglePlaceDetails googlePlaceDetails;

    /**
     * Returns the same value as the public mMainText field.
     */
    public String getMainText() {
        return mMainText;
    }
}
