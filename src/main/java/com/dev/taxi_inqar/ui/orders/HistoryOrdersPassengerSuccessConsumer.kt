/*
 * Posts the passenger history only when the response is 2xx with a non-empty body; in every other
 * case postHistoryOrdersEvent is left alone.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent
import com.dev.taxi_inqar.data.model.response.orders.OrdersResponse

import io.reactivex.functions.Consumer

import retrofit2.Response

class HistoryOrdersPassengerSuccessConsumer(private val action: HistoryOrdersPassengerAction) : Consumer<Response<List<OrdersResponse>>> {
    override fun accept(response: Response<List<OrdersResponse>>) {
        if (response.isSuccessful && !response.body().isNullOrEmpty()) {
            action.viewModel.responseEvent.postValue(ResponseEvent(isSuccess = true))
            action.viewModel.postHistoryOrdersEvent.postValue(response.body())
        } else {
            // One isNull event covers a null body, an empty list and any non-2xx code, so a 500
            // response and an empty [] reach observers as the same event.
            action.viewModel.responseEvent.postValue(ResponseEvent(isNull = true))
        }
    }
}
