/*
 * Turns a failed reject request into a false, false ResponseEvent carrying the throwable's
 * message, then posts the fixed error text to passengerRejectCertainDriverError.
 */
package com.dev.taxi_inqar.ui.orders

import io.reactivex.functions.Consumer

class PassengerRejectCertainDriverErrorConsumer(private val action: PassengerRejectCertainDriverAction) :
    Consumer<Throwable?> {
    override fun accept(e: Throwable?) {
        action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(false, false, e!!.message))
        action.viewModel.passengerRejectCertainDriverError.postValue("Ошибка получения активного заказа")
    }
}
