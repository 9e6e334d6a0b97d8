package com.dev.taxi_inqar.ui.orders

import androidx.lifecycle.Observer
import unnamed.ActiveDriverOrder

internal class ActiveDriverOrderObserver(val fragment: OrdersFragment) : Observer<ActiveDriverOrder?> {
    override fun onChanged(t: ActiveDriverOrder?) {
        if (t == null || t.toString() == "[]") {
            if (fragment.isAdded) {
                fragment.model.getRideWithoutComment()
            }
        } else {
            // Only an order reaches here, so its status is passed on.
            fragment.goToActiveCityOrder(t?.status)
        }
    }
}
