package nl.selvoto.travelguide.model

/**
 * The signed-in user; uid is the name shown on the profile screen.
 */
class TravelguideSyncUser(val uid: String)
