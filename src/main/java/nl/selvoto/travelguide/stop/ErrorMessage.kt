package nl.selvoto.travelguide.stop

/**
 * An error for a dialog: title and message are string resources, finishScreen closes the screen
 * after the dialog is confirmed.
 */
data class ErrorMessage(val title: Int?, val message: Int?, val finishScreen: Boolean = false)
