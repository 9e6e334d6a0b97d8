/*
 * Handles the ride-without-comment HTTP response. A success posts the NoReview body, which may be
 * null, and any other status posts the "not_found" marker.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.data.model.response.no_review.NoReview
import io.reactivex.functions.Consumer
import retrofit2.Response

internal class RideWithoutCommentResponseConsumer(private val request: RideWithoutCommentRequest) : Consumer<Response<NoReview>> {
    override fun accept(t: Response<NoReview>) {
        // Either answer ends the loading event set by the request.
        request.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent())
        if(t.isSuccessful) {
            request.viewModel.rideWithoutComment.postValue(t.body())
        }else{
            // Observers of rideWithoutCommentNotFound get this same marker from the error consumer
            // too.
            request.viewModel.rideWithoutCommentNotFound.postValue("not_found")
        }
    }

}
