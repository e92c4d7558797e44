package nl.selvoto.travelguide.event

/**
 * Asks the main screen to hide (true) or show (false) its search button.
 */
class FabHideEvent(val hide: Boolean)
