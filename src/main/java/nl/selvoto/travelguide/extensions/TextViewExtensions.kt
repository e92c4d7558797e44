/*
 * Shows a localized label for a transport type string, hiding the TextView when the type is not
 * recognised.
 */
package nl.selvoto.travelguide.extensions

import android.view.View
import android.widget.TextView

import nl.selvoto.travelguide.R

import timber.log.Timber

fun TextView.setHumanReadableTransportType(type: String?) {
    // Made visible first so a reused view that an earlier unknown type hid shows again.
    this.visibility = View.VISIBLE
    val context = this.context

    val string = when (type) {
        "onstreetBus" -> context.getString(R.string.onstreetbus)
        "railStation" -> context.getString(R.string.railstation)
        "ferryPort" -> context.getString(R.string.ferryport)
        "onstreetTram" -> context.getString(R.string.onstreettram)
        "combiTramBus" -> context.getString(R.string.combitrambus)
        "busStation" -> context.getString(R.string.busstation)
        "metroStation" -> context.getString(R.string.metrostation)
        "tramStation" -> context.getString(R.string.tramstation)
        "transitStation" -> context.getString(R.string.railstation)
        "combiMetroTram" -> context.getString(R.string.combimetrotram)
        else -> {
            // Null or unlisted types hide the view, log the value and set empty text;
            // transitStation reuses the rail station label above.
            this.visibility = View.GONE
            Timber.e("no type found for %s", type)
            ""
        }
    }

    this.text = string
}
