/*
 * Holds one stop of a leg: its name, position, planned and realtime times, realtime state and
 * platform.
 */
package nl.selvoto.travelguide.model;

/**
 * A stop on a leg. Times are in milliseconds, 0 when unknown; a realtime time is null when there
 * is none.
 */
public class TripLegStop {
    public String mName;
    public double mLat;
    public double mLon;
    public long mArrivalTime;
    public long mDepartureTime;
    public Long mRealtimeArrival;
    public Long mRealtimeDeparture;
    public String mRealtimeState;
    public String mPlatformCode;
}
