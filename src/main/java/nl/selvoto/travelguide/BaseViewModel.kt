package nl.selvoto.travelguide

import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Base [ViewModel] with [autoDispose] method
 */
open class BaseViewModel : ViewModel() {

    private val disposables = CompositeDisposable()

    /**
     * Registers a disposable so that it is cleared together with this view model
     * */
    fun autoDispose(disposable: Disposable) {
        disposables.add(disposable)
    }

    @JvmName("autoDisposeThis")
    fun Disposable.autoDispose() = autoDispose(this)

    override fun onCleared() {
        // clear() disposes every registered subscription but keeps the container open, so later
        // additions are tracked instead of disposed at once.
        disposables.clear()
        super.onCleared()
    }

}
