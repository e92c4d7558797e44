package nl.selvoto.travelguide.event

import nl.selvoto.travelguide.model.TravelguideSyncUser

/**
 * Sticky event carrying the signed-in user.
 */
class TravelguideSyncUserEvent(val syncUser: TravelguideSyncUser)
