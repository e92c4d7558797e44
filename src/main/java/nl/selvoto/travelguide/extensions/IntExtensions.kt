package nl.selvoto.travelguide.extensions

import android.content.res.Resources

import kotlin.math.roundToInt

/**
 * A size in dp as pixels of this device, rounded: 16.toPx is 48 at density 3.
 */
val Int.toPx: Int
    get() = (this * Resources.getSystem().displayMetrics.density).roundToInt()
