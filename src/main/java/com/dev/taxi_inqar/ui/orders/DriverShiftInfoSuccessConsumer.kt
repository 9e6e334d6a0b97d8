/*
 * Routes the shift response to two streams: on 2xx the body, possibly null, goes to
 * driverShiftInfoValue; any other code sends a fixed message to driverShiftInfoError.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.data.model.response.drivershift.DriverWithShift

import io.reactivex.functions.Consumer

import retrofit2.Response

class DriverShiftInfoSuccessConsumer(private val action: DriverShiftInfoAction) : Consumer<Response<DriverWithShift>> {
    override fun accept(response: Response<DriverWithShift>) {
        if (response.isSuccessful) {
            action.viewModel.driverShiftInfoValue.postValue(response.body())
        } else {
            action.viewModel.driverShiftInfoError.postValue("ошибка получения данных водителя")
        }
    }
}
