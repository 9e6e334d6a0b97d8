/*
 * A successful code posts a false, true ResponseEvent and then "success" to postDriverReviewDone.
 * Any other code posts only a false, false ResponseEvent with a fixed message and leaves
 * postDriverReviewDone untouched.
 */
package com.dev.taxi_inqar.ui.orders

import io.reactivex.functions.Consumer

import retrofit2.Response

class UpdateReviewForDriverResponseConsumer(private val action: UpdateReviewForDriverAction) : Consumer<Response<Any>?> {
    override fun accept(response: Response<Any>?) {
        if (response!!.isSuccessful) {
            action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(false, true))
            action.viewModel.postDriverReviewDone.postValue("success")
        } else {
            action.viewModel.responseEvent.postValue(
                OrdersViewModel.ResponseEvent(
                    false,
                    false,
                    "Ошибка отправки предложения цены"
                )
            )
        }
    }
}
