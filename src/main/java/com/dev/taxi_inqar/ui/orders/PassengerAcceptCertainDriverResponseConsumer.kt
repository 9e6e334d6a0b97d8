/*
 * Handles the accept-driver HTTP response: a success ends loading and posts the untyped body.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent
import io.reactivex.functions.Consumer
import retrofit2.Response

internal class PassengerAcceptCertainDriverResponseConsumer(private val request: PassengerAcceptCertainDriverRequest) : Consumer<Response<Any>> {
    override fun accept(t: Response<Any>) {
        if(t.isSuccessful){
            request.viewModel.responseEvent.postValue(ResponseEvent(isSuccess = true))
            request.viewModel.passengerAcceptCertainDriverValue.postValue(t.body())
        }else{
            // On failure the same fixed text goes to both the response event and the accept error
            // value, as in the stream error consumer.
            request.viewModel.responseEvent.postValue(ResponseEvent(error = "Ошибка получения активного заказа"))
            request.viewModel.passengerAcceptCertainDriverError.postValue("Ошибка получения активного заказа")
        }

    }

}
