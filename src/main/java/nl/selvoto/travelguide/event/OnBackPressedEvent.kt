package nl.selvoto.travelguide.event

/**
 * Posted when back is pressed on the main screen; carries the selected tab (the section number).
 */
class OnBackPressedEvent(val selectedPage: Int)
