/*
 * Shows one headline passed in as a serialized HeadlineContent extra: its title, its intro and
 * content rendered from HTML, and its image loaded with Glide. The base activity's setupView hook
 * builds the whole screen. setupData and updateView have nothing to do here, and the action-bar up
 * arrow closes the screen.
 */
package nl.selvoto.travelguide.headline

import android.os.Build
import android.text.Html
import android.text.TextUtils
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import nl.selvoto.travelguide.R
import nl.selvoto.travelguide.model.newapi.HeadlineContent
import nl.selvoto.travelguide.ui.activity.TravelguideBaseActivity

class HeadlineDetailsActivity : TravelguideBaseActivity() {
    companion object {
        const val EXTRA_ITEM = "item"
    }

    /**
     * Read lazily on first access in setupView. A missing extra or one of another type fails with
     * an exception at that point.
     */
    private val item: HeadlineContent by lazy {
        intent.getSerializableExtra(EXTRA_ITEM) as HeadlineContent
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Finishing returns to the screen that started this one. The superclass still receives the
        // item.
        if (item.itemId == android.R.id.home)
            finish()
        return super.onOptionsItemSelected(item)
    }

    override fun setupData() {
    }

    override fun setupView() {
        setContentView(R.layout.activity_headline_detail)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_ab_up_compat)
        title = getString(R.string.headline_title)
        val headlineTitle: TextView = findViewById(R.id.headlineTitle)
        headlineTitle.text = item.title

        // A null field is skipped, so the layout's own text stays. API 24 and later need the mode
        // flag, while older versions use the single-argument fromHtml.
        if(item.intro != null)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                (findViewById<TextView>(R.id.intro)).text = Html.fromHtml(item.intro, Html.FROM_HTML_MODE_LEGACY)
            } else {
                (findViewById<TextView>(R.id.intro)).text = Html.fromHtml(item.intro)
            }

        if(item.content != null)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                (findViewById<TextView>(R.id.message)).text = Html.fromHtml(item.content, Html.FROM_HTML_MODE_LEGACY)
            } else {
                (findViewById<TextView>(R.id.message)).text = Html.fromHtml(item.content)
            }

        // A null or empty image skips loading, leaving the ImageView as the layout defines it.
        if (!TextUtils.isEmpty(item.image)) {
            Glide.with(this).load(item.image)
                    .into(findViewById<ImageView>(R.id.image))
        }
    }

    override fun updateView() {
    }
}
