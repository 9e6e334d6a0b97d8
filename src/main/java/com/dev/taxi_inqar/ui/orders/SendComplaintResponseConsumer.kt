/*
 * Splits the complaint response by status. Success posts a false, true ResponseEvent and then
 * "success" to complaintValue. Failure posts the string "error" to complaintValueError, the field
 * the error consumer fills with a Throwable, and then a ResponseEvent with a fixed message.
 */
package com.dev.taxi_inqar.ui.orders

import io.reactivex.functions.Consumer

import retrofit2.Response

class SendComplaintResponseConsumer(private val action: SendComplaintAction) : Consumer<Response<Any>?> {
    override fun accept(response: Response<Any>?) {
        if (response!!.isSuccessful) {
            action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(false, true))
            action.viewModel.complaintValue.postValue("success")
        } else {
            action.viewModel.complaintValueError.postValue("error")
            action.viewModel.responseEvent.postValue(
                OrdersViewModel.ResponseEvent(
                    false,
                    false,
                    "Ошибка отправки жалобы"
                )
            )
        }
    }
}
