/*
 * Lists detours in a RecyclerView with pull-to-refresh, fed by a fragment-scoped DetoursViewModel.
 * A refresh can start in three ways: onResume while the user can see the fragment,
 * setUserVisibleHint when the fragment becomes visible, or a swipe; each of these is matched by
 * the detours LiveData, which stops the spinner and passes the list to the adapter. Errors from
 * onError also stop the spinner and show a dialog. Tapping an entry opens DetoursOverviewActivity
 * for that item. Between onResume and onPause the fragment is registered on the EventBus for
 * OnBackPressedEvent, and it finishes its activity when the event's page equals the section number
 * given to getInstance.
 */
package nl.selvoto.travelguide.detours

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import de.greenrobot.event.EventBus

import nl.selvoto.travelguide.R
import nl.selvoto.travelguide.event.OnBackPressedEvent
import nl.selvoto.travelguide.extensions.inflate
import nl.selvoto.travelguide.ui.fragment.TravelguideFragment

class DetoursFragment : TravelguideFragment() {
    /**
     * The tapped item travels under the "item" key that DetoursOverviewActivity reads; the screen
     * name extra is built from the item's header.
     */
    val adapter = DetoursAdapter {
        startActivity(Intent(context, DetoursOverviewActivity::class.java)
                .putExtra("override_screen_name", "${it.header} omleidingen scherm")
                .putExtra("item", it)
        )
    }
    
    /**
     * Created on first use and scoped to this fragment, so it keeps its data across configuration
     * changes.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(DetoursViewModel::class.java) }

    override val screenName: String
        get() = "Omleidingen scherm"

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun generateView(inflater: LayoutInflater, container: ViewGroup): View {
        return container.inflate(R.layout.fragment_detours)
    }

    override fun setupData() {

    }

    override fun setupView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // Using the fragment as lifecycle owner, results arrive only while it is started; each
        // delivery ends the refresh spinner before it replaces the adapter's rows.
        viewModel.detours.observe(this, Observer {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            adapter.setItemHeaders(it)
        })

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            viewModel.refreshDetours()
        }

        // Null deliveries are ignored; a non-null error carries a string resource id as its
        // message.
        viewModel.onError.observe(this, Observer {
            if (it != null) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                showErrorDialog(it.message)
            }
        })
    }

    override fun updateView() {

    }

    /**
     * The message is a string resource id; when the fragment has no context, builder is null and
     * every call below is skipped, so no dialog appears.
     */
    fun showErrorDialog(message: Int?) {
        val builder = context?.let { AlertDialog.Builder(it) }
        builder?.setMessage(message!!)
        builder?.setPositiveButton(R.string.ok, null)
        builder?.show()
    }

    companion object {
        @JvmStatic
        fun getInstance(sectionNumber: Int): DetoursFragment {
            val fragment = DetoursFragment()
            val args = Bundle()
            args.putInt("section_number", sectionNumber)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)

        // Starts a refresh on each resume, but only while this page is the one the user sees.
        if (userVisibleHint) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
            viewModel.refreshDetours()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {

        // A hint that arrives before the fragment is added is only passed on to super, without
        // touching the view.
        if (isAdded && isVisibleToUser) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
            viewModel.refreshDetours()
        }

        super.setUserVisibleHint(isVisibleToUser)
    }

    fun onEvent(event: OnBackPressedEvent) {
        val selectedPage = event.selectedPage
        // With no argument the default is -1, so the activity is only finished when the selected
        // page equals this fragment's own section.
        if (arguments != null && selectedPage == arguments!!.getInt("section_number", -1)) {
            activity?.finish()
        }
    }

    override fun onPause() {
        // Unregistering here pairs with the registration in onResume, so back-press events are
        // handled only while the fragment is resumed.
        EventBus.getDefault().unregister(this)
        super.onPause()
    }
}
