/*
 * Handles the HTTP response of the review-id fetch. A success ends loading and posts the review
 * list; any other status posts the error body.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.data.model.response.review.GetReviewResponse
import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent
import io.reactivex.functions.Consumer
import retrofit2.Response

internal class GetReviewIdPassengerResponseConsumer(private val request: GetReviewIdPassengerRequest) : Consumer<Response<List<GetReviewResponse>>> {
    override fun accept(t: Response<List<GetReviewResponse>>) {
        if(t.isSuccessful) {
            request.viewModel.responseEvent.postValue(ResponseEvent(isSuccess = true))
            // body() can be null even on a successful status, for example an empty 204 reply.
            request.viewModel.postReviewIdPassenger.postValue(t.body())

        } else {
            // errorBody() may be null, and the raw body is posted without being read.
            request.viewModel.postReviewIdPassengerError.postValue(t.errorBody())
        }


    }

}
