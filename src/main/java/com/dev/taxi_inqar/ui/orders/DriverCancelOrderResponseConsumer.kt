/*
 * Maps the cancel reply to view-model state: on success it ends the request and posts a change
 * event, and otherwise it forwards the error body with a fixed message.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.data.model.response.orders.OrdersResponse
import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent
import io.reactivex.functions.Consumer
import retrofit2.Response

class DriverCancelOrderResponseConsumer(
    private val action: DriverCancelOrderAction
) :
    Consumer<Response<OrdersResponse>> {
    override fun accept(response: Response<OrdersResponse>) {
        if(response.isSuccessful){
            action.viewModel.responseEvent.postValue(ResponseEvent(isSuccess = true))
            action.viewModel.postChangeEvent.postValue("success")
        }
        else{
            // postDriverCancelOrderError gets the raw error body here but a Throwable from the
            // error consumer, so its observers must handle both types.
            action.viewModel.postDriverCancelOrderError.postValue(response.errorBody())
            action.viewModel.responseEvent.postValue(ResponseEvent(error = "Ошибка изменения статуса заказа"))
        }
    }

}
