/*
 * Starts the review-id fetch for one id. It routes success and failure to consumers that hold this
 * request so they can reach the view model.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.custom.with
import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent
import io.reactivex.disposables.Disposable

internal class GetReviewIdPassengerRequest(val viewModel:OrdersViewModel,val id:Int) : () -> Disposable {
    override fun invoke(): Disposable {
        // mark the request as loading
        viewModel.responseEvent.value = ResponseEvent(true)
        // The caller owns the returned Disposable and can dispose it to cancel the call.
        return viewModel.ordersRepository
            .getReviewId(id).with(viewModel.scheduler)
            .subscribe(
                GetReviewIdPassengerResponseConsumer(this),
                GetReviewIdPassengerErrorConsumer(this))
    }
}
