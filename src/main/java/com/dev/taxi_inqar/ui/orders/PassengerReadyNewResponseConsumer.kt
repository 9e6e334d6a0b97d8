package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.data.model.response.orders.OrdersResponse
import io.reactivex.functions.Consumer
import retrofit2.Response

/**
 * Only a 2xx response posts "success" to passengerAcceptPriceEvent. Any other status posts a fixed error
 * message instead.
 */
class PassengerReadyNewResponseConsumer(
    private val viewModel: OrdersViewModel
) : Consumer<Response<OrdersResponse>> {
    override fun accept(response: Response<OrdersResponse>) {
        if (response.isSuccessful) {
            viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(isSuccess = true))
            viewModel.passengerAcceptPriceEvent.postValue("success")
        } else {
            viewModel.responseEvent.postValue(
                OrdersViewModel.ResponseEvent(error = "Ошибка отправки предложения цены")
            )
        }
    }
}
