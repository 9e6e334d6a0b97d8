/*
 * Routes the courier-order creation response. A 2xx posts success to responseEvent and the new
 * order's id to createCourierOrderValue. Any other status posts a fixed error text and the raw
 * error body to createCourierOrderError.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.data.model.response.courier_response.CourierCreateResponse
import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent

import io.reactivex.functions.Consumer

import retrofit2.Response

class CreateCourierOrderResponseConsumer(
    private val task: CreateCourierOrderTask
) : Consumer<Response<CourierCreateResponse>> {
    override fun accept(response: Response<CourierCreateResponse>) {
        if (response.isSuccessful) {
            task.viewModel.responseEvent.postValue(ResponseEvent(isSuccess = true))
            // The id posted is null when the response has no body.
            task.viewModel.createCourierOrderValue.postValue(response.body()?.id)
        } else {
            task.viewModel.responseEvent.postValue(
                ResponseEvent(
                    error = "Ошибка создания заказа"
                )
            )
            // HTTP failures go to createCourierOrderError, unlike stream failures, which
            // CreateCourierOrderErrorConsumer posts to postCreateError.
            task.viewModel.createCourierOrderError.postValue(response.errorBody())
        }
    }
}
