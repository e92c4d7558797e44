/*
 * Main screen holding a ViewPager of four tab fragments and the search button. It talks to the
 * tabs only through the default EventBus. Page changes post TabSelectedEvent, the back key posts
 * OnBackPressedEvent with the current page, and a tab replies with FabHideEvent to hide or show
 * the button. Pushed alerts arrive as ACTION_ALERT intents, at launch or later through
 * onNewIntent. Until onboarding_finished is stored, the activity only redirects to onboarding.
 */
package nl.selvoto.travelguide.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.greysonparrelli.permiso.PermisoActivity
import de.greenrobot.event.EventBus
import java.util.Calendar
import nl.selvoto.travelguide.R
import nl.selvoto.travelguide.TravelguideApplication
import nl.selvoto.travelguide.app.customersupport.GvbSupportFragment
import nl.selvoto.travelguide.app.onboarding.OnboardingActivity
import nl.selvoto.travelguide.departures.DepartureTimesFragment
import nl.selvoto.travelguide.detours.DetoursFragment
import nl.selvoto.travelguide.event.FabHideEvent
import nl.selvoto.travelguide.event.OnBackPressedEvent
import nl.selvoto.travelguide.event.TabSelectedEvent
import nl.selvoto.travelguide.extensions.launchUrl
import nl.selvoto.travelguide.planner.PlannerFragment
import nl.selvoto.travelguide.search.SearchActivity

/**
 * The launcher: four tabs whose position is each tab fragment's section number, the search button,
 * the exit message, and the alert of a pushed message. A PermisoActivity, so the tabs can ask for
 * permissions through grantMe.
 */
class TabbedActivity : PermisoActivity() {

    private val titles = intArrayOf(R.string.title_section1, R.string.title_section2, R.string.title_section3, R.string.title_section4)
    private lateinit var viewPager: ViewPager
    private lateinit var fab: FloatingActionButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Checked before setContentView and before EventBus registration. The early return skips
        // both, so the tabs are never built while onboarding is unfinished.
        if (!TravelguideApplication.daggerComponent.sharedPreferences().getBoolean("onboarding_finished", false)) {
            // Onboarding starts this activity again when it is done.
            startActivity(Intent(this, OnboardingActivity::class.java))
            finish()
            return
        }
        setContentView(R.layout.activity_tabbed)
        // onPageSelected does not fire for the initial page, so its title is set here.
        supportActionBar?.setTitle(titles[0])

        fab = findViewById(R.id.fabSearch)
        fab.setOnClickListener { startActivity(Intent(this, SearchActivity::class.java)) }

        viewPager = findViewById(R.id.viewPager)
        // titles.size - 1 = 3 keeps all four tab fragments alive, so each one exists to receive
        // the events posted for its position.
        viewPager.offscreenPageLimit = titles.size - 1
        viewPager.adapter = SectionsPagerAdapter(supportFragmentManager)
        findViewById<TabLayout>(R.id.tabs).setupWithViewPager(viewPager)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                supportActionBar?.setTitle(titles[position])
                supportActionBar?.setDisplayHomeAsUpEnabled(false)
                // Shown before the event is posted, so a FabHideEvent reply from the tab comes
                // afterwards and takes effect.
                fab.show()
                // A tab that wants no search button answers with a FabHideEvent.
                EventBus.getDefault().post(TabSelectedEvent(position))
            }
        })

        setupExitLayout(findViewById(R.id.exitLayout), Calendar.getInstance())
        // Registered after fab is assigned, so onEvent(FabHideEvent) never finds it uninitialized.
        EventBus.getDefault().register(this)
        // Handles an alert that launched the activity; later alerts come through onNewIntent.
        showAlert(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        showAlert(intent)
    }

    /**
     * The alert of MessageNotification: its message, and its link opened on request.
     */
    private fun showAlert(intent: Intent?) {
        // Any other intent, including the normal launcher one, shows nothing.
        if (intent?.action != ACTION_ALERT) return
        val url = intent.getStringExtra("extra_url")
        val builder = AlertDialog.Builder(this)
            .setMessage(intent.getStringExtra("extra_notification"))
            .setNegativeButton(R.string.ok, null)
        // A null or empty extra_url leaves only the OK button.
        if (!url.isNullOrEmpty()) {
            builder.setPositiveButton(R.string.screens_open_link) { _, _ -> launchUrl(url) }
        }
        builder.show()
    }

    fun onEvent(event: FabHideEvent) {
        fab.visibility = if (event.hide) View.GONE else View.VISIBLE
    }

    // The tab of the current page decides: a form closes first, otherwise the app closes.
    override fun onBackPressed() {
        // super is not called, so the back key never closes the activity by itself; the tab at
        // viewPager.currentItem has to act on the event.
        EventBus.getDefault().post(OnBackPressedEvent(viewPager.currentItem))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The Up button takes the same route as the back key.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getCount() = titles.size

        /**
         * Positions 0 to 2 get their own fragments; every other position, here only 3, gets the
         * support fragment.
         */
        override fun getItem(position: Int): Fragment = when (position) {
            0 -> DepartureTimesFragment.newInstance(position)
            1 -> PlannerFragment.newInstance(position)
            2 -> DetoursFragment.getInstance(position)
            else -> GvbSupportFragment.newInstance(position)
        }

        override fun getPageTitle(position: Int): CharSequence = getString(titles[position])
    }

    companion object {
        const val ACTION_ALERT = "nl.selvoto.travelguide.ACTION_ALERT"
    }
}
