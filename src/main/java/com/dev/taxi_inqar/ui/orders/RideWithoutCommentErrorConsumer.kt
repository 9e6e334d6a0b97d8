/*
 * On a stream error it ends loading with a default ResponseEvent and posts "not_found", as a
 * non-success response does.
 */
package com.dev.taxi_inqar.ui.orders

import io.reactivex.functions.Consumer

internal class RideWithoutCommentErrorConsumer(private val request: RideWithoutCommentRequest) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        request.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent())
        request.viewModel.rideWithoutCommentNotFound.postValue("not_found")
    }

}
