/*
 * Lists the detours contained in one item, which DetoursFragment passes under the "item" extra.
 * Tapping an entry opens DetoursDetailActivity with that entry under its EXTRA_ITEM key. The list
 * is filled once in onCreate, and the base-class hooks stay empty.
 */
package nl.selvoto.travelguide.detours

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import nl.selvoto.travelguide.R
import nl.selvoto.travelguide.ui.activity.TravelguideBaseActivity

class DetoursOverviewActivity : TravelguideBaseActivity() {
    /**
     * Read lazily under the same "item" key that DetoursFragment writes; the cast throws if the
     * extra is absent.
     */
    private val item: DetoursAdapter.Item by lazy { intent.getSerializableExtra("item") as DetoursAdapter.Item }
    val adapter = DetoursAdapter {
        startActivity(Intent(this, DetoursDetailActivity::class.java)
                .putExtra(DetoursDetailActivity.EXTRA_ITEM, it)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_detours_overview_activity)

        supportActionBar?.run {
            title = getString(R.string.title_section3)
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(AppCompatResources.getDrawable(this@DetoursOverviewActivity, R.drawable.ic_close))
        }

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // Fills the list from the passed item's detours, which are read through the lazy property
        // on this first access.
        adapter.setItems(item.detours)

    }

    override fun setupData() {

    }

    override fun setupView() {

    }

    override fun updateView() {

    }

    /**
     * Up navigation behaves exactly like the back button and reports the event as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
