/*
 * Holds notification preferences; null flags and empty time-frame strings are the defaults until
 * values are set.
 */
package nl.selvoto.travelguide.repositories

data class NotificationSettings(
        var enabled: Boolean? = null,
        var startTimeFrame: String = "",
        var endTimeFrame: String = "",
        val ovExpectedDelays: Boolean? = null,
        val ovUnexpectedDelays: Boolean? = null,
        val daysActive: MutableList<Day> = ArrayList()
)
