/*
 * Handles the review-id reply: a success posts the shared success event and then forwards the
 * body, which may be null, to postReviewId.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.data.model.response.review.GetReviewResponse
import io.reactivex.functions.Consumer
import retrofit2.Response

class ReviewIdResponseConsumer(private val action: GetReviewIdAction): Consumer<Response<List<GetReviewResponse>>> {
    override fun accept(t: Response<List<GetReviewResponse>>) {
        t.let {response ->
            if (response.isSuccessful) {
                action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(false, true))
                action.viewModel.postReviewId.postValue(response.body())
            } else {
                // Any non-success code posts the same fixed error text, whatever the server
                // returned.
                action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(error = "Ошибка отправки предложения цены"))
            }
        }
    }
}
