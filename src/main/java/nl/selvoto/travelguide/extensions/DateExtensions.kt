package nl.selvoto.travelguide.extensions

import java.text.DateFormat
import java.util.Date

/**
 * The date in the device's medium date and short time format, e.g. "15 Dec 2026 21:50".
 */
fun Date.toHumanString(): String =
    DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(this)
