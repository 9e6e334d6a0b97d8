/*
 * A transport failure of the passenger history request becomes a response event with the
 * throwable's message, which may be null.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent
import io.reactivex.functions.Consumer

class HistoryOrdersPassengerErrorConsumer(private val action: HistoryOrdersPassengerAction) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        action.viewModel.responseEvent.postValue(ResponseEvent(error = e.message))
    }
}
