package nl.selvoto.travelguide.event

import nl.selvoto.travelguide.model.TravelguideSyncUser

/**
 * Sticky event of the signed-in user; posted at start and login, removed at logout.
 */
class TravelguideSyncUserEvent(val user: TravelguideSyncUser)
