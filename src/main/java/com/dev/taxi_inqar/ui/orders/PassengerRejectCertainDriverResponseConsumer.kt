/*
 * Routes the reject-driver HTTP response. A successful code posts a false, true ResponseEvent and
 * then the raw body. Any other code posts the same fixed text twice: once inside the ResponseEvent
 * and once to passengerRejectCertainDriverError.
 */
package com.dev.taxi_inqar.ui.orders

import io.reactivex.functions.Consumer

import retrofit2.Response

class PassengerRejectCertainDriverResponseConsumer(private val action: PassengerRejectCertainDriverAction) : Consumer<Response<Any>?> {
    override fun accept(response: Response<Any>?) {
        // A null response throws here because of the !!.
        if (response!!.isSuccessful) {
            action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(false, true))
            action.viewModel.passengerRejectCertainDriverValue.postValue(response.body())
        }else {
            action.viewModel.responseEvent.postValue(
                OrdersViewModel.ResponseEvent(
                    false,
                    false,
                    "Ошибка получения активного заказа"
                )
            )
            action.viewModel.passengerRejectCertainDriverError.postValue("Ошибка получения активного заказа")
        }
    }
}
