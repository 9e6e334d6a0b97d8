/*
 * Splits the drivers' history response three ways. A non-empty list is posted with a success
 * event; an empty list sets postHistoryOrdersDriverNull and still reports success; a non-2xx code
 * posts a fixed network error.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent
import com.dev.taxi_inqar.data.model.response.orders.OrdersResponse

import io.reactivex.functions.Consumer

import retrofit2.Response

class HistoryOrdersDriversSuccessConsumer(private val action: HistoryOrdersDriversAction) : Consumer<Response<List<OrdersResponse>>> {
    override fun accept(response: Response<List<OrdersResponse>>) {
        // isSuccessful is tested first in both conditions, so body() is only read for 2xx
        // responses. For example, a 404 fails both conditions and reaches the else.
        if (response.isSuccessful && !response.body()!!.isNullOrEmpty() && response.body()!!.toString() != "[]") {
            action.viewModel.responseEvent.postValue(ResponseEvent(isSuccess = true))
            action.viewModel.postHistoryOrdersDriver.postValue(response.body())
        } else if(response.isSuccessful && (response.body()!!.isNullOrEmpty() || response.body()!!.toString() == "[]")) {
            action.viewModel.postHistoryOrdersDriverNull.postValue(true)
            action.viewModel.responseEvent.postValue(ResponseEvent(isSuccess = true))
        } else {
            action.viewModel.responseEvent.postValue(ResponseEvent(error = "Ошибка сети"))
        }
    }
}
