/*
 * Holds one leg of a planned journey as public fields: planned and realtime times with their
 * states, mode and line details, the end places and their coordinates, the path geometry, and the
 * stops passed on the way.
 */
package nl.selvoto.travelguide.model;

import java.util.List;

import nl.selvoto.travelguide.model.newapi.planner.LegGeometry;
import nl.selvoto.travelguide.model.newapi.planner.Place;

/**
 * One leg of an itinerary: a ride on a line or a walk. Times are in milliseconds; a realtime
 * time is null when there is none. The stops run from boarding to alighting.
 */
public class TripLeg {
    public long mStartTime;
    public long mEndTime;
    public Long mRealtimeStartTime;
    public Long mRealtimeEndTime;
    /** Realtime state of the first and last stop, e.g. "Offset" or "Cancelled". */
    public String mRealtimeStateStartTime;
    public String mRealtimeStateEndTime;
    /** e.g. "WALK", "BUS", "TRAM". */
    public String mMode;
    public String mRouteShortName;
    public String mAgencyId;
    public String mHeadSign;
    /**
     * Boxed, so it can be null when the leg has no occupancy value.
     */
    public Integer occupancy;
    public String remarks;
    public String mTripLegFromName;
    public String mTripLegToName;
    /**
     * Plain coordinates of the leg's ends, kept alongside the mFrom and mTo places.
     */
    public double mFromLat;
    public double mFromLon;
    public double mToLat;
    public double mToLon;
    public Place mFrom;
    public Place mTo;
    public LegGeometry mLegGeometry;
    /** The leg's encoded polyline. */
    public String mLegGeometryPoints;
    public List<TripLegStop> mIntermediateStops;
}
