/*
 * Handles an error thrown by the review-id request stream by posting it to two view-model values.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent
import io.reactivex.functions.Consumer

internal class GetReviewIdPassengerErrorConsumer(private val request: GetReviewIdPassengerRequest) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        request.viewModel.postReviewIdPassengerError.postValue(t)
        // The message may be null, and the event then carries a null error.
        request.viewModel.responseEvent.postValue(ResponseEvent(error = t.message))

    }

}
