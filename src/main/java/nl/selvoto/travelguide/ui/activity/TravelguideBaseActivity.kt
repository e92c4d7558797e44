/*
 * Subclasses only fill the three hooks. setupData runs before setupView, so in a subclass such as
 * DeveloperActivity, which calls setContentView in setupView, no views exist yet during setupData.
 * updateView also runs on the first resume right after onCreate.
 */
package nl.selvoto.travelguide.ui.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import nl.selvoto.travelguide.ui.animation.IntentAnimation

import timber.log.Timber

/**
 * Base of the app's screens: onCreate runs setupData and then setupView, onResume runs updateView.
 * The transition chosen through setAnimation plays when the screen opens and when it finishes.
 */
abstract class TravelguideBaseActivity : AppCompatActivity() {

    protected var mAnimation = IntentAnimation.NONE

    abstract fun setupData()

    abstract fun setupView()

    abstract fun updateView()

    open fun setAnimation(animation: IntentAnimation) {
        mAnimation = animation
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The base setAnimation sets NONE, so the check below then skips the transition. A
        // subclass that overrides setAnimation decides here which transition plays.
        setAnimation(IntentAnimation.NONE)
        if (mAnimation != IntentAnimation.NONE) {
            overridePendingTransition(mAnimation.openEnter, mAnimation.openExit)
        }
        setupData()
        setupView()
    }

    override fun onResume() {
        super.onResume()
        updateView()
    }

    override fun finish() {
        super.finish()
        if (mAnimation != IntentAnimation.NONE) {
            // Called after super.finish, so the close pair replaces the default exit transition.
            overridePendingTransition(mAnimation.closeEnter, mAnimation.closeExit)
        }
    }

    fun logEvent(action: String, key: String, value: String) {
        Timber.i("%s: %s=%s", action, key, value)
    }
}
