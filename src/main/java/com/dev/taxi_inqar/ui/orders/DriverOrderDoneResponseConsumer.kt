/*
 * Maps the completion reply: a 2xx ends the request and posts success on postOrderDoneEvent, and
 * any other status forwards the error body with a fixed message.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.data.model.response.orders.OrdersResponse
import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent
import io.reactivex.functions.Consumer
import retrofit2.Response

class DriverOrderDoneResponseConsumer(
    private val action: DriverOrderDoneAction
) :
    Consumer<Response<OrdersResponse>> {
    override fun accept(response: Response<OrdersResponse>) {
        if(response.isSuccessful){
            action.viewModel.responseEvent.postValue(ResponseEvent(isSuccess = true))
            action.viewModel.postOrderDoneEvent.postValue("success")
        }
        else{
            // postOrderDoneError gets an error body here but a message String from the error
            // consumer, so its observers receive both.
            action.viewModel.postOrderDoneError.postValue(response.errorBody())
            action.viewModel.responseEvent.postValue(ResponseEvent(error = "Ошибка изменения статуса заказа"))


        }
    }

}
