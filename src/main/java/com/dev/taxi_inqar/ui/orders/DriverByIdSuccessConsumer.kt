/*
 * Handles the HTTP response of the driver lookup. A 2xx code posts a success event and then the
 * driver body; any other code posts a fixed error message.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEventDriver
import com.dev.taxi_inqar.data.model.response.getonedriver.Driver

import io.reactivex.functions.Consumer

import retrofit2.Response

class DriverByIdSuccessConsumer(private val action: DriverByIdAction) : Consumer<Response<Driver>> {
    override fun accept(response: Response<Driver>) {
        if (response.isSuccessful) {
            action.viewModel.responseEventDriver.postValue(ResponseEventDriver(isSuccess = true))
            // The body is forwarded as returned, and a 2xx response may still have a null body.
            action.viewModel.postGetDriverById.postValue(response.body())
        } else {
            action.viewModel.responseEventDriver.postValue(ResponseEventDriver(error = "Ошибка получения данных водителя"))
        }
    }
}
