/*
 * Handles an error thrown by the accept-driver stream. The throwable's message goes to the
 * response event, and a fixed Russian text goes to the accept error value.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent
import io.reactivex.functions.Consumer

internal class PassengerAcceptCertainDriverErrorConsumer(private val request: PassengerAcceptCertainDriverRequest) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        request.viewModel.responseEvent.postValue(ResponseEvent(error = t.message))
        request.viewModel.passengerAcceptCertainDriverError.postValue("Ошибка получения активного заказа")

    }

}
