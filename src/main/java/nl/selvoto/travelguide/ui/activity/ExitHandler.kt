/*
 * Drives a staged farewell banner. getLayoutToShow maps a day to one of five ordered message
 * levels by comparing it with fixed cut-off days, and setupExitLayout fills the given view for
 * that level. The level the user last closed is kept in private shared preferences, and a level is
 * shown only while it is higher than the stored one. The view also shows a day countdown to the
 * final cut-off, a progress bar with the same count and a button that opens a store listing.
 */
package nl.selvoto.travelguide.ui.activity

import android.content.ActivityNotFoundException
import android.content.Context.MODE_PRIVATE
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible

import java.util.Calendar
import java.util.concurrent.TimeUnit

import nl.selvoto.travelguide.R

/**
 * setupExitLayout compares these values numerically with the stored one, so they must keep rising
 * stage by stage.
 */
const val MESSAGE_SUNSETTING = 1
const val MESSAGE_GREEN = 2
const val MESSAGE_ORANGE = 3
const val MESSAGE_IS_SUNSET = 4
const val MESSAGE_5 = 5

/**
 * Preference key for the level last closed; absent reads as -1.
 */
const val LAST_MESSAGE = "lastMessage"

/**
 * A new Calendar each call; only year through minute are set, so seconds and milliseconds keep the
 * current time's values.
 */
fun getSunsetDate(): Calendar {
    val sunsetDate = Calendar.getInstance()
    sunsetDate.set(2021, 3, 30, 0, 0)
    return sunsetDate
}

fun getLayoutToShow(today: Calendar): Int {
    val fase1Date = Calendar.getInstance()
    fase1Date.set(2021, 3, 16, 0, 0)

    val fase2Date = Calendar.getInstance()
    fase2Date.set(2021, 3, 21, 0, 0)

    val fase3Date = Calendar.getInstance()
    fase3Date.set(2021, 3, 26, 0, 0)


    // The earliest cut-off the day falls before wins; e.g. a day past the second but before the
    // third cut-off gives MESSAGE_ORANGE, and a day on or after the last gives MESSAGE_5.
    return when {
        today.before(fase1Date) -> MESSAGE_SUNSETTING
        today.before(fase2Date) -> MESSAGE_GREEN
        today.before(fase3Date) -> MESSAGE_ORANGE
        today.before(getSunsetDate()) -> MESSAGE_IS_SUNSET
        else -> MESSAGE_5
    }
}

fun setupExitLayout(view: View, today: Calendar) {
    val sharedPreferences = view.context.getSharedPreferences("gvbExit", MODE_PRIVATE)

    val lastMessage = sharedPreferences.getInt(LAST_MESSAGE, -1)
    val layoutToShow = getLayoutToShow(today)
    // E.g. stored 2 and level 2 hides the view, while level 3 shows it again; with nothing stored,
    // -1 lets every level show.
    if (layoutToShow <= lastMessage) {
        view.isVisible = false
        return
    }

    val difference = getSunsetDate().timeInMillis - today.timeInMillis
    // toDays truncates, so 36 hours left shows 1; after the final cut-off the difference is
    // negative.
    val daysLeft = TimeUnit.MILLISECONDS.toDays(difference)
    view.findViewById<TextView>(R.id.daysLeft).text = daysLeft.toString()

    // Each branch changes only some views; the rest keep what the layout defines.
    when (layoutToShow) {
        MESSAGE_SUNSETTING -> {
            view.findViewById<ConstraintLayout>(R.id.counter).isGone = true
            view.findViewById<TextView>(R.id.exitTitle).setText(R.string.app_is_sunsetting)
            view.findViewById<TextView>(R.id.exitNewAppFeatures).setText(R.string.exit_new_app_features)
        }
        MESSAGE_GREEN -> {
            view.findViewById<TextView>(R.id.exitTitle).setText(R.string.app_will_sunset_on_april_30)
            view.findViewById<TextView>(R.id.exitNewAppFeatures).isGone = true
        }
        MESSAGE_ORANGE -> {
            view.findViewById<ProgressBar>(R.id.progress).progressDrawable =
                ContextCompat.getDrawable(view.context, R.drawable.exit_progress_orange)
            view.findViewById<TextView>(R.id.exitTitle).setText(R.string.app_will_sunset_on_april_30)
            view.findViewById<TextView>(R.id.exitNewAppFeatures).isGone = true
        }
        MESSAGE_IS_SUNSET -> {
            view.findViewById<ProgressBar>(R.id.progress).progressDrawable =
                ContextCompat.getDrawable(view.context, R.drawable.exit_progress_red)
            view.findViewById<TextView>(R.id.exitTitle).setText(R.string.app_will_sunset_on_april_30)
            view.findViewById<TextView>(R.id.exitNewAppFeatures).isGone = true
        }
        // The close button is hidden here, so this level cannot be dismissed and stored.
        MESSAGE_5 -> {
            view.findViewById<ConstraintLayout>(R.id.counter).isGone = true
            view.findViewById<ImageView>(R.id.goneImage).isVisible = true
            view.findViewById<ImageView>(R.id.close).isGone = true
            view.findViewById<TextView>(R.id.exitTitle).setText(R.string.app_is_offline)
            view.findViewById<TextView>(R.id.exitNewAppFeatures).isGone = true
        }
    }
    view.findViewById<ProgressBar>(R.id.progress).progress = daysLeft.toInt()

    // Tries the store app's market scheme first and falls back to the web listing when no activity
    // handles it.
    view.findViewById<Button>(R.id.downloadNow).setOnClickListener {
        try {
            view.context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.example.transitapp")
                )
            )
        } catch (e: ActivityNotFoundException) {
            view.context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.example.transitapp")
                )
            )
        }
    }

    view.findViewById<ImageView>(R.id.close).setOnClickListener {
        // Saving the current level keeps the banner hidden until the day reaches a higher level.
        sharedPreferences.edit().putInt(LAST_MESSAGE, layoutToShow).apply()
        view.isVisible = false
    }
}
