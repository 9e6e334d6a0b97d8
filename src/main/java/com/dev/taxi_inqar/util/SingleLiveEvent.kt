package com.dev.taxi_inqar.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * LiveData that hands each new value to each of its observers once, so a screen coming back does
 * not act again; screens that share one (the intercity tabs' pages) each get every value.
 */
class SingleLiveEvent<T> : MutableLiveData<T>() {
    private val observers = CopyOnWriteArrayList<Pending>()

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        val pending = Pending(observer)
        observers.add(pending)
        super.observe(owner, pending)
    }

    override fun removeObserver(observer: Observer<in T>) {
        observers.removeAll { it === observer }
        super.removeObserver(observer)
    }

    override fun setValue(value: T?) {
        observers.forEach { it.pending.set(true) }
        super.setValue(value)
    }

    /** Signals an event that carries no value. */
    fun call() {
        value = null
    }

    private inner class Pending(private val observer: Observer<in T>) : Observer<T> {
        val pending = AtomicBoolean(false)

        override fun onChanged(value: T) {
            if (pending.compareAndSet(true, false)) observer.onChanged(value)
        }
    }
}
