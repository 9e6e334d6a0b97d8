/*
 * A transport failure of the drivers' history request posts a response event holding the
 * throwable's message, which may be null.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent
import io.reactivex.functions.Consumer

class HistoryOrdersDriversErrorConsumer(private val action: HistoryOrdersDriversAction) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        action.viewModel.responseEvent.postValue(ResponseEvent(error = e.message))
    }
}
