/*
 * Pairs dataOwner with linePlanningsNumber; as a plain class, equality is by identity.
 */
package nl.selvoto.travelguide.repositories

class Favorite(val dataOwner: String, val linePlanningsNumber: String)
