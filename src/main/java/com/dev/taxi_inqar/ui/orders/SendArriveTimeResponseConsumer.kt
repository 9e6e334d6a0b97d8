/*
 * Maps the arrival-time response onto view model fields. A successful code posts a false, true
 * ResponseEvent and then "success" to sendTimeValue. A failed code posts "error" first and then a
 * ResponseEvent with a fixed message. The OrdersResponse body is never read.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.data.model.response.orders.OrdersResponse

import io.reactivex.functions.Consumer

import retrofit2.Response

class SendArriveTimeResponseConsumer(private val action: SendArriveTimeAction) : Consumer<Response<OrdersResponse>?> {
    override fun accept(response: Response<OrdersResponse>?) {
        if (response!!.isSuccessful) {
            action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(false, true))
            action.viewModel.sendTimeValue.postValue("success")
        } else {
            action.viewModel.sendTimeValueError.postValue("error")
            action.viewModel.responseEvent.postValue(
                OrdersViewModel.ResponseEvent(
                    false,
                    false,
                    "Ошибка изменения статуса заказа"
                )
            )
        }
    }
}
