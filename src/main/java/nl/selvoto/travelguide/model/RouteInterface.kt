/*
 * Gives a route's short name, colors and type, each of which may be null.
 */
package nl.selvoto.travelguide.model

interface RouteInterface {
    val shortName: String?
    val color: String?
    val textColor: String?
    val type: Int?
}
