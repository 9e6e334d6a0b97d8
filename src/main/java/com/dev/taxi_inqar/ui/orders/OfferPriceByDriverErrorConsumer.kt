/*
 * Handles an error thrown by the price-offer stream by posting only its message, which may be
 * null, as the response event's error.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent
import io.reactivex.functions.Consumer

internal class OfferPriceByDriverErrorConsumer(private val request: OfferPriceByDriverRequest) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        request.viewModel.responseEvent.postValue(ResponseEvent(error = t.message))

    }

}
