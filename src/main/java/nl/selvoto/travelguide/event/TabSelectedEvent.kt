package nl.selvoto.travelguide.event

/**
 * Posted when a tab of the main screen is selected; carries its position (the section number).
 */
class TabSelectedEvent(val tabPosition: Int)
