/*
 * Handles a failed corporate-done stream by flagging corporateOrderDoneValueError and ending the
 * request with an error event.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent
import io.reactivex.functions.Consumer

class DoneCorporateOrderErrorConsumer(
    private val action: DoneCorporateOrderAction
) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        action.viewModel.corporateOrderDoneValueError.postValue("error")
        // e.message can be null, so the error event may carry no text.
        action.viewModel.responseEvent.postValue(ResponseEvent(error = e.message))
    }

}
