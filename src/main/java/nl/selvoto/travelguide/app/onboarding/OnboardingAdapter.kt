/*
 * Supplies the two onboarding pages to a ViewPager. pageFactories holds one factory lambda per
 * page, in pager order. Each factory inflates the shared onboarding_item layout, adds it to the
 * container and returns that view as the page key. destroyItem removes the same view, and
 * isViewFromObject matches by identity, which works only because the key and the page view are the
 * same object. Button clicks call the onNext and onAskLocationPermission callbacks supplied by the
 * host activity.
 */
package nl.selvoto.travelguide.app.onboarding

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import kotlinx.android.synthetic.main.onboarding_item.view.*
import nl.selvoto.travelguide.app.R
import nl.selvoto.travelguide.extensions.inflate

class OnboardingAdapter(val onNext: () -> Unit, val onAskLocationPermission: () -> Unit) : PagerAdapter() {

    private val onboardingWelcome: (ViewGroup) -> View = { container: ViewGroup ->
        val view = container.inflate(R.layout.onboarding_item)
        container.addView(view)
        val context = container.context
        with(view) {
            title.text = context.getString(R.string.onboarding_title_1, context.getString(R.string.app_name))
            description.text = context.getString(R.string.onboarding_description_1)
            // The welcome page hides button1, so button2 is its only way forward.
            button1.visibility = View.GONE
            button2.setOnClickListener { onNext() }
        }
        view
    }

    private val shareLocation: (ViewGroup) -> View = { container: ViewGroup ->
        val view = container.inflate(R.layout.onboarding_item)
        container.addView(view)
        with(view) {
            title.setText(R.string.onboarding_title_2)
            description.setText(R.string.onboarding_description_2)
            button1.setText(R.string.not_now)
            button1.setOnClickListener { onNext() }
            button2.setText(R.string.enable)
            button2.setOnClickListener { onAskLocationPermission() }
        }
        view
    }

    /**
     * The order of this list sets the page order, and its size is the page count the pager sees.
     */
    private val pageFactories: List<(ViewGroup) -> View> = listOf(
        onboardingWelcome,
        shareLocation
    )

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }

    override fun getCount() = pageFactories.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The pager asks only for positions from 0 to getCount() - 1, so the index stays within
        // the list.
        return pageFactories[position].invoke(container)
    }

    override fun isViewFromObject(view: View, item: Any): Boolean {
        return view === item
    }

}
