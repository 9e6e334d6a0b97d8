/*
 * Publishes the cancel-reason result to two view model streams: responseEvent gets success or a
 * fixed error text, and postPassengerReason or postPassengerReasonError gets the detail.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent

import io.reactivex.functions.Consumer

import retrofit2.Response

class CreateCancelReasonResponseConsumer(private val task: CreateCancelReasonTask) :
    Consumer<Response<Any>> {

    override fun accept(response: Response<Any>) {
        if (response.isSuccessful) {
            task.viewModel.responseEvent.postValue(ResponseEvent(isSuccess = true))
            // A literal "success" string is posted; the response body is ignored.
            task.viewModel.postPassengerReason.postValue("success")
        } else {
            // This stream gets the response's error body here, whereas
            // CreateCancelReasonErrorConsumer posts a Throwable to it, so its observers must
            // handle both.
            task.viewModel.postPassengerReasonError.postValue(response.errorBody())
            task.viewModel.responseEvent.postValue(
                ResponseEvent(
                    error = "Ошибка отправки причины отказа"
                )
            )
        }
    }
}
