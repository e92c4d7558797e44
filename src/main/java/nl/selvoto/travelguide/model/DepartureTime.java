/*
 * Holds one departure's planned and realtime arrival and departure times, read through getters;
 * nothing in this class sets the fields. Planned times are primitives, and realtime ones are boxed
 * so they can be missing.
 */
package nl.selvoto.travelguide.model;

/**
 * A planned departure and arrival with their realtime values. Timestamps are in seconds; a
 * realtime value is null or 0 when there is none.
 */
public class DepartureTime {
    private long mArrivalTimestamp;
    private long mDepartureTimestamp;
    private Long mRealtimeArrivalTimestamp;
    private Long mRealtimeDepartureTimestamp;

    public long getArrivalTimestamp() {
        return mArrivalTimestamp;
    }

    public long getDepartureTimestamp() {
        return mDepartureTimestamp;
    }

    public Long getRealtimeArrivalTimestamp() {
        return mRealtimeArrivalTimestamp;
    }

    public Long getRealtimeDepartureTimestamp() {
        return mRealtimeDepartureTimestamp;
    }
}
