/*
 * Requests the review list for one id, marking the view model as loading and passing the reply or
 * error to the review-id consumers.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.custom.with
import io.reactivex.disposables.Disposable

class GetReviewIdAction(val viewModel: OrdersViewModel, private val id: Int): Function0<Disposable> {
    override fun invoke(): Disposable {
        // The loading flag is set synchronously, so this must be called on the main thread.
        viewModel.responseEvent.value = OrdersViewModel.ResponseEvent(isLoading = true)
        return viewModel.ordersRepository.getReviewId(id)
            .with(viewModel.scheduler)
            .subscribe(ReviewIdResponseConsumer(this), ReviewIdErrorConsumer(this))
    }
}
