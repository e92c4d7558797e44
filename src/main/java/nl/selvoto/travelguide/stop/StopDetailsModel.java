/*
 * Immutable record of one departure, built once and handed between screens through Java
 * serialization. Both constructors fill every final field; the shorter one leaves stopsideCode
 * null. Planned times are primitive longs, while realtime times, icon and occupancy are boxed so
 * that null can mean absent. Only lineSelected can change after construction, which lets a list
 * mark the chosen line without rebuilding the model. Cancellation is derived on demand from
 * scheduleRelationship.
 */
package nl.selvoto.travelguide.stop;

import java.io.Serializable;

import nl.selvoto.travelguide.model.newapi.Location;
import nl.selvoto.travelguide.model.newapi.Route;

/**
 * One departure of a line at a stop, passed to the trip details screen as a serializable extra.
 * Times are in seconds; a realtime time is null when there is none. icon is the route type.
 * operationDate is null for a whole line rather than one trip.
 */
public class StopDetailsModel implements Serializable {
    /**
     * Stored as given; nothing in this class checks it for null or format.
     */
    private final String id;
    private final String name;
    private final Location location;
    private final int shapeId;
    private final Integer icon;
    private final long departureTime;
    /**
     * Boxed, unlike the primitive departureTime above, so a caller has to test for null before
     * unboxing.
     */
    private final Long realtimeDepartureTime;
    private final long arrivalTime;
    private final Long realtimeArrivalTime;
    /**
     * Null when no occupancy is known; an Integer, so it must not be unboxed without a check.
     */
    private final Integer occupancy;
    private final Route route;
    private final int routeId;
    private final String direction;
    private final boolean wheelchairAccessible;
    private final String headSign;
    private final String realtimeTripId;
    private final String operationDate;
    /**
     * Describes this stop time only, while scheduleRelationship below describes the whole trip.
     * Only the trip-level value feeds tripIsCanceled.
     */
    private final String stopTimeScheduleRelationship;
    private final String scheduleRelationship;
    private final String stopsideCode;
    /**
     * The one non-final field. Neither constructor sets it, so every new model starts unselected
     * and only setLineSelected changes it. It is not transient, so a selection made before the
     * model is passed on is serialized with it.
     */
    private boolean lineSelected;

    /**
     * Delegates to the full constructor with the last two arguments null, so every model built
     * here has a null stopsideCode.
     */
    public StopDetailsModel(String id, String name, Location location, int shapeId, Integer icon,
                            long departureTime, Long realtimeDepartureTime, long arrivalTime, Long realtimeArrivalTime,
                            Integer occupancy, Route route, int routeId, String direction, boolean wheelchairAccessible,
                            String headSign, String realtimeTripId, String operationDate,
                            String stopTimeScheduleRelationship, String scheduleRelationship) {
        this(id, name, location, shapeId, icon, departureTime, realtimeDepartureTime, arrivalTime, realtimeArrivalTime,
                occupancy, route, routeId, direction, wheelchairAccessible, headSign, realtimeTripId, operationDate,
                stopTimeScheduleRelationship, scheduleRelationship, null, null);
    }

    /**
     * Assigns each field once without validation or copying, so the Location and Route objects
     * passed in are the same instances the getters return.
     */
    public StopDetailsModel(String id, String name, Location location, int shapeId, Integer icon,
                            long departureTime, Long realtimeDepartureTime, long arrivalTime, Long realtimeArrivalTime,
                            Integer occupancy, Route route, int routeId, String direction, boolean wheelchairAccessible,
                            String headSign, String realtimeTripId, String operationDate,
                            String stopTimeScheduleRelationship, String scheduleRelationship,
                            String stopsideCode, String routeColor) {
        this.id = id;
        this.name = name;
        this.location = location;
        this.shapeId = shapeId;
        this.icon = icon;
        this.departureTime = departureTime;
        this.realtimeDepartureTime = realtimeDepartureTime;
        this.arrivalTime = arrivalTime;
        this.realtimeArrivalTime = realtimeArrivalTime;
        this.occupancy = occupancy;
        this.route = route;
        this.routeId = routeId;
        this.direction = direction;
        this.wheelchairAccessible = wheelchairAccessible;
        this.headSign = headSign;
        this.realtimeTripId = realtimeTripId;
        this.operationDate = operationDate;
        this.stopTimeScheduleRelationship = stopTimeScheduleRelationship;
        this.scheduleRelationship = scheduleRelationship;
        this.stopsideCode = stopsideCode;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location;
    }

    public int getShapeId() {
        return shapeId;
    }

    public Integer getIcon() {
        return icon;
    }

    public long getDepartureTime() {
        return departureTime;
    }

    /**
     * Null when there is no realtime value; nothing here falls back to getDepartureTime, so
     * callers must do that themselves.
     */
    public Long getRealtimeDepartureTime() {
        return realtimeDepartureTime;
    }

    public long getArrivalTime() {
        return arrivalTime;
    }

    public Long getRealtimeArrivalTime() {
        return realtimeArrivalTime;
    }

    public Integer getOccupancy() {
        return occupancy;
    }

    public Route getRoute() {
        return route;
    }

    public int getRouteId() {
        return routeId;
    }

    public String getDirection() {
        return direction;
    }

    public boolean getWheelchairAccessible() {
        return wheelchairAccessible;
    }

    public String getHeadSign() {
        return headSign;
    }

    public String getRealtimeTripId() {
        return realtimeTripId;
    }

    public String getOperationDate() {
        return operationDate;
    }

    /** The stop time's own state, e.g. "SCHEDULED" or "SKIPPED". */
    public String getStopTimeScheduleRelationship() {
        return stopTimeScheduleRelationship;
    }

    /** The trip's state, e.g. "SCHEDULED" or "CANCELED". */
    public String getScheduleRelationship() {
        return scheduleRelationship;
    }

    public String getStopsideCode() {
        return stopsideCode;
    }

    public boolean getLineSelected() {
        return lineSelected;
    }

    public void setLineSelected(boolean lineSelected) {
        this.lineSelected = lineSelected;
    }

    /**
     * Constant-first equals, so a null scheduleRelationship gives false instead of throwing. The
     * match is exact and case-sensitive.
     */
    public boolean tripIsCanceled() {
        return "CANCELED".equals(scheduleRelationship);
    }
}
