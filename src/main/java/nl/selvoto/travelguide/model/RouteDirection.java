package nl.selvoto.travelguide.model;

/**
 * One direction of a route as a map implementation draws it; the Google map draws none and
 * hands the list back.
 */
public class RouteDirection {
}
