/*
 * Turns the advert-click HTTP response into a ResponseEvent: success for a 2xx status, otherwise a
 * fixed error text.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent

import io.reactivex.functions.Consumer

import retrofit2.Response

class ClickAdvertResponseConsumer(
    private val task: ClickAdvertTask
) : Consumer<Response<Boolean>> {

    override fun accept(response: Response<Boolean>) {
        if (response.isSuccessful) {
            // The Boolean body is never read; only the status code decides success.
            task.viewModel.responseEvent.postValue(ResponseEvent(isSuccess = true))
        } else {
            task.viewModel.responseEvent.postValue(
                ResponseEvent(
                    error = "Ошибка получения активного заказа"
                )
            )
        }
    }
}
