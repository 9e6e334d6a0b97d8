/*
 * Calls getContentIfNotHandled on each error event, discarding what it returns, then calls
 * getRideWithoutComment on the model of the observer's fragment.
 */
package com.dev.taxi_inqar.ui.orders

import androidx.lifecycle.Observer
import com.dev.taxi_inqar.util.Event

internal class ActiveDriverOrderErrorObserver(
    private val outer: ActiveDriverOrderObserver
) : Observer<Event<*>> {
    override fun onChanged(t: Event<*>) {
        t.getContentIfNotHandled()
        outer.fragment.model.getRideWithoutComment()
    }
}
