package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.custom.with
import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent
import io.reactivex.disposables.Disposable

internal class RideWithoutCommentRequest(val viewModel:OrdersViewModel) : () -> Disposable {
    /**
     * Both consumers clear the loading value set here. Call on the main thread.
     */
    override fun invoke(): Disposable {
        // mark the request as loading
        viewModel.responseEvent.value = ResponseEvent(true)
        return viewModel.ordersRepository
            .getRideWithoutComment().with(viewModel.scheduler)
            .subscribe(
                RideWithoutCommentResponseConsumer(this),
                RideWithoutCommentErrorConsumer(this))
    }
}
