/*
 * Publishes the location response. A 2xx code posts a success event and the location body; any
 * other code posts an event with isSuccess false and leaves postDriverLocationValue untouched.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent
import com.dev.taxi_inqar.data.model.response.locationdriver.LocationDriver

import io.reactivex.functions.Consumer

import retrofit2.Response

class DriverLocationSuccessConsumer(private val action: DriverLocationAction) : Consumer<Response<LocationDriver>> {
    override fun accept(response: Response<LocationDriver>) {
        // Non-2xx responses post a failed event; a 2xx body may still be null.
        if (response.isSuccessful) {
            action.viewModel.responseEvent.postValue(ResponseEvent(isSuccess = true))
            action.viewModel.postDriverLocationValue.postValue(response.body())
        } else {
            action.viewModel.responseEvent.postValue(ResponseEvent(isSuccess = false))
        }
    }
}
