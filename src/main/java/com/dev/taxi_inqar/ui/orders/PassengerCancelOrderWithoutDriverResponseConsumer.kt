/*
 * Handles the HTTP response of cancelling an order with no driver. It follows the plain cancel
 * consumer but posts to its own value and error fields.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.data.model.response.orders.OrdersResponse
import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent
import io.reactivex.functions.Consumer
import retrofit2.Response

internal class PassengerCancelOrderWithoutDriverResponseConsumer(private val request: PassengerCancelOrderWithoutDriverRequest) : Consumer<Response<OrdersResponse>> {
    override fun accept(t: Response<OrdersResponse>) {
        if(t.isSuccessful){
            request.viewModel.responseEvent.postValue(ResponseEvent(isSuccess = true))
            // The OrdersResponse body is ignored, so observers only get the string "success".
            request.viewModel.passengerCancelWithoutDriverValue.postValue("success")
        }else{
            request.viewModel.passengerCancelWithoutDriverError.postValue(t.errorBody())
            request.viewModel.responseEvent.postValue(ResponseEvent(error = "Ошибка изменения статуса заказа"))

        }

    }

}
