/*
 * Routes the order-creation response. A 2xx posts a success ResponseEvent and the
 * OrderCreateResponse body to postCreateOrder. Any other status posts a fixed error text and the
 * raw error body to postCreateError.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.data.model.response.ordercreate.OrderCreateResponse
import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent

import io.reactivex.functions.Consumer

import retrofit2.Response

class CreateOrderResponseConsumer(
    private val task: CreateOrderTask
) : Consumer<Response<OrderCreateResponse>> {
    override fun accept(response: Response<OrderCreateResponse>) {
        if (response.isSuccessful) {
            task.viewModel.responseEvent.postValue(ResponseEvent(isSuccess = true))
            task.viewModel.postCreateOrder.postValue(response.body())
        } else {
            task.viewModel.responseEvent.postValue(
                ResponseEvent(
                    error = "Ошибка создания заказа"
                )
            )
            // postCreateError therefore carries either this error body or a Throwable from
            // CreateOrderErrorConsumer or CreateCourierOrderErrorConsumer.
            task.viewModel.postCreateError.postValue(response.errorBody())
        }
    }
}
