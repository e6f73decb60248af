package com.evtero.connect.arch

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A lifecycle-aware observable that sends only new updates after subscription.
 *
 *
 * This LiveData only calls the observable if there's an
 * explicit call to setValue() or clear().
 *
 *
 * Note that only one observer is going to be notified of changes.
 */
class SingleLiveEvent<T> constructor(defaultValue: T? = null) : MutableLiveData<T>(defaultValue) {

    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {

        // All observers share one pending flag, so the first to run takes the value and the others
        // skip it.
        super.observe(owner, Observer<T> { t ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        })
    }

    @MainThread
    override fun setValue(t: T?) {
        // The flag is set before dispatch so the wrapper delivers this value once.
        pending.set(true)
        super.setValue(t)
    }

    /**
     * Emits a null value.
     */
    @MainThread
    fun clear() {
        // This goes through setValue, so null is also sent as a new event.
        value = null
    }
}
