package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.data.model.response.orders.OrdersResponse
import io.reactivex.functions.Consumer
import retrofit2.Response

/**
 * Only a 2xx response posts "success" to postPassengerArrive. Any other status posts a fixed error
 * message instead.
 */
class PassengerReadyNewSuccessConsumer(
    private val viewModel: OrdersViewModel
) : Consumer<Response<OrdersResponse>> {
    override fun accept(response: Response<OrdersResponse>) {
        if (response.isSuccessful) {
            viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(isSuccess = true))
            viewModel.postPassengerArrive.postValue("success")
        } else {
            viewModel.responseEvent.postValue(
                OrdersViewModel.ResponseEvent(isError = "Ошибка отправки предложения цены")
            )
        }
    }
}
