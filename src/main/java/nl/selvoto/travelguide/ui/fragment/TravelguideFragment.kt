/*
 * Runs a fixed lifecycle for the app's tab fragments. The subclass builds its view, and reflection
 * fills its annotated view fields. Data and views are then prepared once, and the view is
 * refreshed on every resume.
 */
package nl.selvoto.travelguide.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import roboguice.inject.InjectView

import timber.log.Timber

/**
 * Base of the app's tab fragments. Once the view from generateView exists, the subclass's
 * @InjectView fields are filled (by tag when one is given, else by id), then setupData and
 * setupView run; updateView runs on every resume.
 */
abstract class TravelguideFragment : Fragment() {

    abstract val screenName: String

    abstract fun generateView(inflater: LayoutInflater, container: ViewGroup): View

    abstract fun setupData()

    abstract fun setupView()

    abstract fun updateView()

    /**
     * The container is asserted non-null, so these fragments must be added into a container view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            generateView(inflater, container!!)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection comes first because setupData and setupView read the injected fields.
        injectViews(view)
        setupData()
        setupView()
    }

    override fun onResume() {
        super.onResume()
        Timber.d("Screen: %s", screenName)
        updateView()
    }

    private fun injectViews(view: View) {
        var type: Class<*> = javaClass
        // Walks from the runtime class up to this base, so fields of intermediate base classes are
        // filled too; fields of this class and of Fragment are never scanned.
        while (type != TravelguideFragment::class.java) {
            for (field in type.declaredFields) {
                val injectView = field.getAnnotation(InjectView::class.java) ?: continue
                field.isAccessible = true
                field.set(this, if (injectView.tag.isNotEmpty()) view.findViewWithTag<View>(injectView.tag) else view.findViewById<View>(injectView.value))
            }
            type = type.superclass
        }
    }
}
