/*
 * Sends an updated driver review with a rating and comment for the passenger. It sets a true
 * ResponseEvent first and passes itself to both consumers, so they reach the view model through
 * the action.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.custom.with

import io.reactivex.disposables.Disposable

class UpdateReviewForDriverAction(
    val viewModel: OrdersViewModel,
    val reviewId: Int,
    val ratingForPassenger: Int,
    val commentForPassenger: String
) : () -> Disposable {
    override fun invoke(): Disposable {
        viewModel.responseEvent.value = OrdersViewModel.ResponseEvent(true)

        return viewModel.ordersRepository.updateReviewForDriver(
            reviewId,
            ratingForPassenger,
            commentForPassenger
        )
            .with(viewModel.scheduler)
            .subscribe(
                UpdateReviewForDriverResponseConsumer(this),
                UpdateReviewForDriverErrorConsumer(this)
            )
    }
}
