/*
 * On a failed decline stream, flags driverDeclineHisOfferError and ends the request with the
 * exception message as its error.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent
import io.reactivex.functions.Consumer

class DriverDeclineHisOfferErrorConsumer(
    private val action: DriverDeclineHisOfferAction
) :
    Consumer<Throwable> {
    override fun accept(e: Throwable) {
        action.viewModel.driverDeclineHisOfferError.postValue("error")
        action.viewModel.responseEvent.postValue(ResponseEvent(error = e.message))
    }

}
