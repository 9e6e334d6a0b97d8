/*
 * Handles the HTTP response of cancelling an order without reading the OrdersResponse body. A
 * success posts the fixed string "success"; a failure posts the error body and a fixed error text.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.data.model.response.orders.OrdersResponse
import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent
import io.reactivex.functions.Consumer
import retrofit2.Response

internal class PassengerCancelOrderResponseConsumer(private val request: PassengerCancelOrderRequest) : Consumer<Response<OrdersResponse>> {
    override fun accept(t: Response<OrdersResponse>) {
        if(t.isSuccessful){
            request.viewModel.responseEvent.postValue(ResponseEvent(isSuccess = true))
            request.viewModel.postPassengerCancelOrderEvent.postValue("success")
        }else{
            request.viewModel.postPassengerCancelOrderError.postValue(t.errorBody())
            // Here the error value is posted before the response event, which is the reverse of
            // the success branch's order.
            request.viewModel.responseEvent.postValue(ResponseEvent(error = "Ошибка изменения статуса заказа"))

        }
    }

}
