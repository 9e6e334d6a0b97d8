/*
 * Reports a failed review-id request by posting an event whose error is the throwable's message,
 * which may be null.
 */
package com.dev.taxi_inqar.ui.orders

import io.reactivex.functions.Consumer

class ReviewIdErrorConsumer(private val action: GetReviewIdAction): Consumer<Throwable> {
    override fun accept(t: Throwable) {
        action.viewModel.responseEvent.postValue(
            OrdersViewModel.ResponseEvent(error = t.message))
    }
}
