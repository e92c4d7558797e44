/*
 * Hosts the onboarding pager and acts on the callbacks that its adapter raises. onNext moves one
 * page forward. On the last page it stores the onboarding_finished flag in the shared preferences
 * and moves to the tabbed screen instead. onAskLocationPermission requests both location
 * permissions and moves forward only if they are granted.
 */
package nl.selvoto.travelguide.app.onboarding

import android.Manifest
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import com.greysonparrelli.permiso.PermisoActivity
import kotlinx.android.synthetic.main.activity_onboarding.*
import nl.boydroid.grantMe
import nl.selvoto.travelguide.TravelguideApplication
import nl.selvoto.travelguide.app.R
import nl.selvoto.travelguide.ui.activity.TabbedActivity

class OnboardingActivity : PermisoActivity() {

    private val adapter =
        OnboardingAdapter(::onNext, ::onAskLocationPermission)
    private val preferences = TravelguideApplication.daggerComponent.sharedPreferences()

    private fun onAskLocationPermission() {
        grantMe(
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ),
            { didGrant ->
                if (didGrant) {
                    // If the user refuses, they stay on the permission page, where the other
                    // button still lets them move forward.
                    onNext()
                }
            }
        )
    }

    private fun onNext() {
        // The adapter has two pages, so a count of 2 makes index 1 the last page.
        if (viewPager.currentItem == adapter.count - 1) {
            preferences.edit().putBoolean("onboarding_finished", true).apply()
            finish()
            startActivity(Intent(this, TabbedActivity::class.java))
        } else {
            viewPager.currentItem = viewPager.currentItem + 1
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)
        // This must come after setContentView, because viewPager is looked up in the layout that
        // call inflates.
        viewPager.adapter = adapter
    }
}
