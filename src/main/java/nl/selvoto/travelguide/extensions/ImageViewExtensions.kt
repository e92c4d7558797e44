/*
 * Picks a drawable for a modality string and sets it on the ImageView.
 */
package nl.selvoto.travelguide.extensions

import android.widget.ImageView

import nl.selvoto.travelguide.R

fun ImageView.setModalityIcon(modality: String?) {

    // Matching is exact and case-sensitive; null or any unlisted value shows R.drawable.other.
    val image = when (modality) {
        "onstreetBus" -> R.drawable.onstreetbus
        "railStation" -> R.drawable.railstation
        "ferryPort" -> R.drawable.ferryport
        "onstreetTram" -> R.drawable.onstreettram
        "combiTramBus" -> R.drawable.combitrambus
        "busStation" -> R.drawable.busstation
        "metroStation" -> R.drawable.metrostation
        "tramStation" -> R.drawable.tramstation
        "combiMetroTram" -> R.drawable.combimetrotram
        else -> R.drawable.other
    }

    setImageResource(image)
}
