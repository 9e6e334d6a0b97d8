/*
 * Reports a failed corporate order fetch on two view model streams: a fixed "error" string, and a
 * response event carrying the throwable's message, which may be null.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent
import io.reactivex.functions.Consumer

class CorporateOrderErrorConsumer(private val action: CorporateOrderAction) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        action.viewModel.corporateOrderValueError.postValue("error")
        action.viewModel.responseEvent.postValue(ResponseEvent(error = e.message))
    }
}
