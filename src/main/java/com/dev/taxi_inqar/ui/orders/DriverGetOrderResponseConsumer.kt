/*
 * Handles the server reply to taking an order in three branches. A 2xx posts the order body. A 422
 * is parsed as DriverGetOrderError and sent to a specific LiveData according to its text. Any
 * other status forwards the raw error body with a fixed message.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.data.model.response.driverordererror.DriverGetOrderError
import com.dev.taxi_inqar.data.model.response.orders.OrdersResponse
import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent
import com.google.gson.Gson
import io.reactivex.functions.Consumer
import retrofit2.Response

class DriverGetOrderResponseConsumer(
    private val action: DriverGetOrderAction
) :
    Consumer<Response<OrdersResponse>> {
    override fun accept(response: Response<OrdersResponse>) {
        if (response.isSuccessful) {
            action.viewModel.responseEvent.postValue(ResponseEvent(isSuccess = true))
            action.viewModel.postChangeOrderEvent.postValue(response.body())
        } else if (response.code() == 422 ) {
            val gson = Gson()
            val error = gson.fromJson<DriverGetOrderError>(
                response.errorBody()?.string(),
                DriverGetOrderError::class.java
            )
            // The texts are matched exactly: the first two go to postDriverGetAccesError and the
            // other two to the balance and shift errors, while a text that matches no branch posts
            // nothing.
            when (error.error){
                "У данного заказа уже есть водитель" -> action.viewModel.postDriverGetAccesError.postValue(
                    error.error
                )
                "Вы не можете принять данный заказ" -> action.viewModel.postDriverGetAccesError.postValue(
                    error.error
                )
                "Недостаточно средств на балансе" -> action.viewModel.driverNoBalanceForOrderError.postValue(
                    error.error
                )
                "Смена закончена" -> action.viewModel.driverShiftFinishedError.postValue(
                    error.error
                )
            }
            // A 422 still ends with a success event, so the general error display stays off and
            // only the specific LiveData signals the rejection.
            action.viewModel.responseEvent.postValue(ResponseEvent(isSuccess = true))

        } else  {
            action.viewModel.postDriverGetError.postValue(response.errorBody())
            action.viewModel.responseEvent.postValue(ResponseEvent(error = "Ошибка изменения статуса заказа"))
        }
    }
}
