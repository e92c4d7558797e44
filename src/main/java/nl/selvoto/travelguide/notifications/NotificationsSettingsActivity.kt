/*
 * Lets the user edit notification preferences: an on/off switch, active weekdays, a daily HH:mm
 * time window and two delay categories, plus per-line and per-transport-type detour toggles when
 * the configuration enables them. Each control pushes its edit straight into
 * NotificationsViewModel through a setter. The views are redrawn whenever its notificationSettings
 * LiveData emits. The save button calls saveChanges and closes the screen only on success.
 * StopsViewModel supplies the detour lists, and each item's enabled flag is recomputed from
 * NotificationsViewModel on every emission. The hasChanges flag, set by the edit handlers, decides
 * whether the up button asks before discarding.
 */
package nl.selvoto.travelguide.notifications

import android.app.TimePickerDialog
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.activity_notification_settings.*
import nl.selvoto.travelguide.R
import nl.selvoto.travelguide.data.TravelguideConfig
import nl.selvoto.travelguide.repositories.Day
import nl.selvoto.travelguide.repositories.Favorite
import nl.selvoto.travelguide.repositories.logout
import nl.selvoto.travelguide.search.DetourGridAdapter
import nl.selvoto.travelguide.search.DetourItem
import nl.selvoto.travelguide.search.StopsViewModel
import nl.selvoto.travelguide.ui.activity.TravelguideBaseActivity

class NotificationsSettingsActivity : TravelguideBaseActivity() {
    companion object {
        const val EXTRA_TITLE = "extra_title"
        const val EXTRA_SHOW_HEADER_IMAGE = "extra_show_header_image"
    }

    /**
     * Both view models are created lazily through ViewModelProviders scoped to this activity, so
     * they are first built on first use in setupView and survive configuration changes.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(NotificationsViewModel::class.java) }
    private val stopsViewModel by lazy { ViewModelProviders.of(this).get(StopsViewModel::class.java) }

    private lateinit var detourGridAdapter: DetourGridAdapter
    /**
     * Set to true by the day, delay-category, time-window and notificationText handlers; read only
     * by onSupportNavigateUp to decide whether to confirm leaving.
     */
    private var hasChanges = false

    override fun setupData() {
    }

    override fun updateView() {
    }

    override fun setupView() {
        setContentView(R.layout.activity_notification_settings)

        // May be null when the caller passes no title; the action bar then falls back to the
        // generic settings string.
        val title = intent.getStringExtra(EXTRA_TITLE)

        val config = TravelguideConfig.getInstance()

        // The header image is set only when the caller asks for it; it defaults to not shown.
        if (intent.getBooleanExtra(EXTRA_SHOW_HEADER_IMAGE, false)) {
            notificationsHeader.setImageResource(config.notificationsHeader)
        }

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(AppCompatResources.getDrawable(this@NotificationsSettingsActivity, R.drawable.ic_close))
            setTitle(title ?: getString(R.string.action_settings))
        }

        btnLogin.setOnClickListener {
            startActivity(Intent(applicationContext, config.profileActivityClass))
        }

        // With anonymous login configured, the observer returns at once, so the logout and
        // login-required layouts keep their layout-defined visibility.
        viewModel.notificationSettingsEnabled.observe(this, Observer { authenticated ->
            if (config.hasAnonymousLogin()) return@Observer

            logoutLayout.run {
                if (authenticated == true) {
                    serviceName.text = config.serviceName
                    logoutLayout.visibility = View.VISIBLE
                } else {
                    logoutLayout.visibility = View.GONE
                }
            }

            // Exactly one of the two states shows: authenticated hides the login prompt, while
            // false or null shows it.
            loginRequiredLayout.visibility = if (authenticated == true) View.GONE else View.VISIBLE
        })

        // The spinner is hidden before the null check, so a null emission still ends the loading
        // state without touching the other views.
        viewModel.notificationSettings.observe(this, Observer { settings ->
            busySpinner.visibility = View.GONE
            settings ?: return@Observer

            notificationStartTime.text = settings.startTimeFrame
            notificationEndTime.text = settings.endTimeFrame

            // Each weekday button takes the active flag of the first daysActive entry equal to
            // that Day; a missing entry or a null flag leaves the button not activated.
            monday.isActivated = settings.daysActive.firstOrNull { it == Day.MONDAY }?.active == true
            tuesday.isActivated = settings.daysActive.firstOrNull { it == Day.TUESDAY}?.active == true
            wednesday.isActivated = settings.daysActive.firstOrNull { it == Day.WEDNESDAY }?.active == true
            thursday.isActivated = settings.daysActive.firstOrNull { it == Day.THURSDAY }?.active == true
            friday.isActivated = settings.daysActive.firstOrNull { it == Day.FRIDAY }?.active == true
            saturday.isActivated = settings.daysActive.firstOrNull { it == Day.SATURDAY }?.active == true
            sunday.isActivated = settings.daysActive.firstOrNull { it == Day.SUNDAY }?.active == true

            // The comparison with false treats a null flag as enabled, so only an explicit false
            // draws the disabled style; plannedSetting below follows the same rule.
            if (settings.ovUnexpectedDelays != false) {
                actualSetting.setBackgroundResource(R.drawable.notifications_button_background_enabled)
                actualSetting.setTextColor(ContextCompat.getColor(baseContext, android.R.color.white))
            } else {
                actualSetting.setBackgroundResource(R.drawable.notifications_button_background_disabled)
                actualSetting.setTextColor(ContextCompat.getColor(baseContext, R.color.line_notifications_disabled))
            }
            if (settings.ovExpectedDelays != false) {
                plannedSetting.setBackgroundResource(R.drawable.notifications_button_background_enabled)
                plannedSetting.setTextColor(ContextCompat.getColor(baseContext, android.R.color.white))
            } else {
                plannedSetting.setBackgroundResource(R.drawable.notifications_button_background_disabled)
                plannedSetting.setTextColor(ContextCompat.getColor(baseContext, R.color.line_notifications_disabled))
            }

            // The same null-as-on rule picks the word: null or true gives the lower-cased "on"
            // string in the message, and only false gives "off".
            notificationText.text = getString(R.string.notifications_switch_message, getString(if (settings.enabled != false) R.string.on else R.string.off).toLowerCase())
            // Assigning isChecked fires the checked-change listener set further down whenever the
            // state actually changes, which passes the value back into setNotificationsEnabled.
            notificationsSwitch.isChecked = settings.enabled ?: true
            disableLayout.visibility = if (settings.enabled == false) View.VISIBLE else View.GONE
        })

        // Tapping the label counts as an edit and toggles the switch through performClick, so the
        // switch's own checked-change listener does the update.
        notificationText.setOnClickListener {
            hasChanges = true
            notificationsSwitch.performClick()
        }

        val dayClickListener = View.OnClickListener {
            hasChanges = true
            // The view's activated state is flipped first, and that new state is then sent to the
            // view model for the matching day.
            it.isActivated = !it.isActivated
            when (it.id) {
                R.id.monday -> viewModel.setDayEnabled(Day.MONDAY, it.isActivated)
                R.id.tuesday -> viewModel.setDayEnabled(Day.TUESDAY, it.isActivated)
                R.id.wednesday -> viewModel.setDayEnabled(Day.WEDNESDAY, it.isActivated)
                R.id.thursday -> viewModel.setDayEnabled(Day.THURSDAY, it.isActivated)
                R.id.friday -> viewModel.setDayEnabled(Day.FRIDAY, it.isActivated)
                R.id.saturday -> viewModel.setDayEnabled(Day.SATURDAY, it.isActivated)
                R.id.sunday -> viewModel.setDayEnabled(Day.SUNDAY, it.isActivated)
            }
        }

        monday.setOnClickListener(dayClickListener)
        tuesday.setOnClickListener(dayClickListener)
        wednesday.setOnClickListener(dayClickListener)
        thursday.setOnClickListener(dayClickListener)
        friday.setOnClickListener(dayClickListener)
        saturday.setOnClickListener(dayClickListener)
        sunday.setOnClickListener(dayClickListener)

        actualSetting.setOnClickListener {
            hasChanges = true
            viewModel.actualSettingToggled()
        }

        plannedSetting.setOnClickListener {
            hasChanges = true
            viewModel.plannedSettingToggled()
        }

        notificationsSwitch.setOnCheckedChangeListener { _, checked ->
            viewModel.setNotificationsEnabled(checked)
        }

        notificationStartTime.setOnClickListener {

            // The current "HH:mm" text seeds the picker; non-numeric parts throw
            // NumberFormatException in toInt, which the catch below turns into a toast.
            val timeSplit = notificationStartTime.text.split(":")

            try {
                val onTimeSetListener = TimePickerDialog.OnTimeSetListener { timePicker, hour, minute ->
                        hasChanges = true
                        // Both parts are zero-padded to two digits, so hour 7 and minute 5 give
                        // "07:05". This keeps the text in the HH:mm shape that isEndBeforeStart
                        // and the next picker parse.
                        notificationStartTime.text = "${hour.toString().padStart(2, '0')}:${minute.toString().padStart(2, '0')}"
                        // The window is kept non-negative by pulling the end up to the start: a
                        // new start of 22:00 with an end of 08:00 sets the end to 22:00 before the
                        // view model is updated.
                        if (isEndBeforeStart()) {
                            notificationEndTime.text = notificationStartTime.text
                        }
                        viewModel.updateTimeFrame(notificationStartTime.text.toString(), notificationEndTime.text.toString())
                    }

                // The final true opens the picker in 24-hour mode, matching the HH:mm text.
                TimePickerDialog(this, onTimeSetListener, timeSplit[0].toInt(), timeSplit[1].toInt(), true).show()
            } catch (exception: NumberFormatException) {
                Toast.makeText(
                        this,
                        R.string.notifications_switch_error_message,
                        Toast.LENGTH_LONG
                ).show()
            }
        }

        notificationEndTime.setOnClickListener {
            try {
                val timeSplit = notificationEndTime.text.split(":")
                val onTimeSetListener = TimePickerDialog.OnTimeSetListener { timePicker, hour, minute ->
                    hasChanges = true
                    notificationEndTime.text = "${hour.toString().padStart(2, '0')}:${minute.toString().padStart(2, '0')}"
                    // Mirror of the start picker: an end moved earlier than the start drags the
                    // start down to it. An end of 06:00 with a start of 09:00 gives 06:00 for
                    // both.
                    if (isEndBeforeStart()) {
                        notificationStartTime.text = notificationEndTime.text
                    }
                    viewModel.updateTimeFrame(notificationStartTime.text.toString(), notificationEndTime.text.toString())
                }

                TimePickerDialog(this, onTimeSetListener, timeSplit[0].toInt(), timeSplit[1].toInt(), true).show()
            } catch (exception: NumberFormatException) {
                Toast.makeText(
                        this,
                        R.string.notifications_switch_error_message,
                        Toast.LENGTH_LONG
                ).show()
            }
        }

        saveChanges.setOnClickListener {
            // The button stays disabled while saving, so repeated taps cannot start overlapping
            // saves.
            saveChanges.isEnabled = false
            busySpinner.visibility = View.VISIBLE

            viewModel.saveChanges { succes ->
                constraintLayout.post {
                    busySpinner.visibility = View.GONE
                    saveChanges.isEnabled = true
                    if (succes) finish()
                    else Snackbar.make(constraintLayout, "save failed", Snackbar.LENGTH_SHORT).show()
                }
            }
        }

        // Logging out only happens after the confirmation dialog's positive button; cancel just
        // dismisses the dialog.
        logout.setOnClickListener {
            AlertDialog.Builder(this)
                    .setTitle(R.string.logout_title)
                    .setMessage(R.string.logout_are_you_sure)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.logout) { _, _ ->
                        logout()
                    }
                    .show()
        }

        // The detour grid stays hidden and StopsViewModel is never asked for detours unless the
        // configuration enables line notification options.
        if (config.hasLineNotificationOptionsInSettings()) {
            setupDetoursOverview()
        }
    }

    private fun setupDetoursOverview() {
        detoursGroup.visibility = View.VISIBLE
        detoursRecyclerView.apply {
            isNestedScrollingEnabled = false
            // Five columns in the grid; the adapter is given the same count, so the two must stay
            // in step.
            layoutManager = GridLayoutManager(this@NotificationsSettingsActivity, 5)
        }
        // The first lambda handles a whole transport type and the trailing one a single line. For
        // a single line, the spinner shows at its position and the line's current flag is inverted
        // and sent to the view model. After the result, the detours are reloaded and the spinner
        // is hidden on the UI thread, with a snackbar only on failure.
        detourGridAdapter = DetourGridAdapter(applicationContext, 5, true, {detour, position -> onToggleForTransportType(detour, position)}) {
            detour, position ->
            detourGridAdapter.showSpinnerForPosition(position)
            val enabled = !detour.enabled
            viewModel.setNotificationEnabledStateFor(detour.dataOwner, detour.linePlanningsNumber, enabled) {
                success ->
                if (!success) {
                    Snackbar.make(
                            constraintLayout,
                            R.string.unknown_error,
                            Snackbar.LENGTH_LONG
                    ).show()
                }
                stopsViewModel.updateDetours {
                    runOnUiThread {
                        detourGridAdapter.hideSpinnerForPosition(position)
                    }
                }
            }
        }

        detoursRecyclerView.adapter = detourGridAdapter

        // Each detour list has its enabled flags overwritten from NotificationsViewModel before a
        // mutable copy goes to the adapter. Reloading detours after a toggle is therefore what
        // refreshes the checkmarks; tram, ferry and subway below repeat this.
        stopsViewModel.busDetours.observe(this, Observer { detours ->
            detours?.let { list ->
                list.forEach {
                    it.enabled = viewModel.areNotificationsEnabledFor(it.dataOwner, it.linePlanningsNumber)
                }
                detourGridAdapter.updateBusDetours(list.toMutableList())
            }
        })

        stopsViewModel.tramDetours.observe(this, Observer { detours ->
            detours?.let { list ->
                list.forEach {
                    it.enabled = viewModel.areNotificationsEnabledFor(it.dataOwner, it.linePlanningsNumber)
                }
                detourGridAdapter.updateTramDetours(list.toMutableList())
            }
        })

        stopsViewModel.ferryDetours.observe(this, Observer { detours ->
            detours?.let { list ->
                list.forEach {
                    it.enabled = viewModel.areNotificationsEnabledFor(it.dataOwner, it.linePlanningsNumber)
                }
                detourGridAdapter.updateFerryDetours(list.toMutableList())
            }
        })

        stopsViewModel.subwayDetours.observe(this, Observer { detours ->
            detours?.let { list ->
                list.forEach {
                    it.enabled = viewModel.areNotificationsEnabledFor(it.dataOwner, it.linePlanningsNumber)
                }
                detourGridAdapter.updateSubwayDetours(list.toMutableList())
            }
        })

        // Starts the first load; the four observers above fill the grid as the lists arrive.
        stopsViewModel.updateDetours()
    }

    private fun onToggleForTransportType(detourItem: DetourItem, position: Int) {
        // Route type codes map to lists as 0 tram, 1 subway, 3 bus and 4 ferry. Any other code, or
        // a list that has not loaded yet, returns before the spinner is shown.
        val list = when(detourItem.routeType) {
            0 -> stopsViewModel.tramDetours.value
            1 -> stopsViewModel.subwayDetours.value
            3 -> stopsViewModel.busDetours.value
            4 -> stopsViewModel.ferryDetours.value
            else -> return
        } ?: return
        detourGridAdapter.showSpinnerForPosition(position)

        // Enable all unless every line is already enabled, in which case disable all. With 3 lines
        // and 2 enabled, enable is true and all 3 get enabled; with all 3 enabled it is false. An
        // empty list gives false.
        val enable = list.any {
            !viewModel.areNotificationsEnabledFor(it.dataOwner, it.linePlanningsNumber)
        }

        viewModel.setNotificationsEnableStateFor(list.map {
            Favorite(it.dataOwner, it.linePlanningsNumber)
        }, enable) { success ->
            stopsViewModel.updateDetours {
                runOnUiThread {
                    detourGridAdapter.hideSpinnerForPosition(position)
                }
            }
            if (!success) {
                Snackbar.make(
                        constraintLayout,
                        R.string.unknown_error,
                        Snackbar.LENGTH_LONG
                ).show()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Reloading on every resume picks up changes made elsewhere, such as logging in through
        // the profile activity started by btnLogin.
        viewModel.refresh()
    }

    /**
     * Always returns true, since this method handles the navigation itself. With pending edits the
     * activity finishes only when the user chooses discard.
     */
    override fun onSupportNavigateUp(): Boolean {
        if (hasChanges) {
            AlertDialog.Builder(this)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.ingore_changes)
                    .setPositiveButton(R.string.discard, { dialog, w -> finish() })
                    .setNegativeButton(R.string.cancel, null)
                    .show()
        } else {
            finish()
        }
        return true
    }

    // Compares the "HH:mm" texts as HHmm numbers
    private fun isEndBeforeStart(): Boolean {
        val endTimeSplit = notificationEndTime.text.split(":")
        val endTime = endTimeSplit[0].toInt() * 100 + endTimeSplit[1].toInt()

        val startTimeSplit = notificationStartTime.text.split(":")
        val startTime = startTimeSplit[0].toInt() * 100 + startTimeSplit[1].toInt()

        // For end "08:30" and start "22:00", 830 < 2200 gives true. Equal times give false, so a
        // zero-length window is allowed.
        return endTime < startTime
    }
}
