/*
 * Each constant bundles four anim resource ids that TravelguideBaseActivity hands to
 * overridePendingTransition, the first pair on open and the second on finish.
 */
package nl.selvoto.travelguide.ui.animation

import nl.selvoto.travelguide.R

/**
 * Transitions of an activity: the enter and exit animations when it opens and when it finishes.
 * NONE keeps the system's transitions.
 */
enum class IntentAnimation(val openEnter: Int, val openExit: Int, val closeEnter: Int, val closeExit: Int) {
    NONE(0, 0, 0, 0),
    SLIDE_OVER_UP(R.anim.slide_in_half_bottom, R.anim.do_nothing_length_medium_anim_time,
            R.anim.do_nothing_length_medium_anim_time, R.anim.slide_out_half_bottom)
}
