package nl.selvoto.travelguide.event

/**
 * Sticky event of the signed-in user; the profile screen only asks for it.
 */
class TravelguideSyncUserEvent
