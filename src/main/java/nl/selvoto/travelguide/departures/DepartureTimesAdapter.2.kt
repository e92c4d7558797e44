package nl.selvoto.travelguide.departures

import android.content.Context

import nl.selvoto.travelguide.R

/**
 * Unchecked cast: throws ClassCastException unless this model really is a Header; the other asX
 * casts behave alike.
 */
fun DepartureTimeModel.asHeader(): Header {
    return this as Header
}

fun DepartureTimeModel.asStop(): Stop {
    return this as Stop
}

fun DepartureTimeModel.asRoute(): Route {
    return this as Route
}

fun DepartureTimeModel.asWeather(): Weather {
    return this as Weather
}

fun DepartureTimeModel.asHeadline(): Headline {
    return this as Headline
}

fun DepartureTimeModel.asBike(): Bike {
    return this as Bike
}

fun constructBikesMopedsWatertaxiAroundText(context: Context, item: BikeInfo): String {
    // Returning early keeps substring(0, 1) below from failing on an empty buffer.
    if (item.operatorTypes.isEmpty()) {
        return ""
    }
    val buffer = StringBuilder()
    for (i in 0 until item.operatorTypes.size) {
        // Any unrecognised operator type falls back to the bicycles text.
        val stringres = when (item.operatorTypes[i]) {
            "moped" -> context.getString(R.string.mopeds)
            "watertaxi" -> context.getString(R.string.watertaxi)
            else -> context.getString(R.string.bicycles)

        }
        buffer.append(stringres)
        // Three types give "A, B and C": the second-to-last gets " and ", earlier ones a comma.
        if (i == item.operatorTypes.size - 2) {
            buffer.append(" ${context.getString(R.string.and)} ")
        } else if (i < item.operatorTypes.size - 1) {
            buffer.append(", ")
        }
    }
    // Only the first character is upper-cased, and the result ends with a space.
    return "${buffer.substring(0, 1).toUpperCase()}${buffer.substring(1)} ${context.getString(R.string.header_around_me)} "
}
