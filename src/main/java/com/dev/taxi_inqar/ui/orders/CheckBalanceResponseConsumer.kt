/*
 * Maps a balance-check HTTP response to one of the view model's balance event streams. A 2xx sets
 * checkBalanceValue. A 422 body is parsed as CheckBalanceError, and its first error's field picks
 * the balance, shift or limit stream. Any other failure is parsed as ErrorBody, and its first
 * error's text goes to checkBalanceRequestError.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.data.model.response.check_balance.CheckBalance
import com.dev.taxi_inqar.data.model.response.check_balance.CheckBalanceError
import com.dev.taxi_inqar.data.model.response.errorbody.ErrorBody
import com.dev.taxi_inqar.util.Event
import com.google.gson.Gson

import io.reactivex.functions.Consumer

import retrofit2.Response

class CheckBalanceResponseConsumer(private val task: CheckBalanceTask) :
    Consumer<Response<CheckBalance>> {
    override fun accept(response: Response<CheckBalance>) {
        if (response.isSuccessful) {
            // The Event carries empty text; only its arrival signals that the balance check
            // passed.
            task.viewModel.checkBalanceValue.value = Event("")
        } else {
            if (response.code() == 422) {
                // The first error's field tells which check failed
                val error = Gson().fromJson(
                    response.errorBody()?.string(),
                    CheckBalanceError::class.java
                )
                // A field other than these three sets no stream, so that response produces no
                // event at all.
                when (error.error[0].field) {
                    "balance" -> task.viewModel.checkBalanceError.value =
                        Event("error")
                    "shift" -> task.viewModel.checkBalanceShiftError.value = Event(
                        "error"
                    )
                    "limit" -> task.viewModel.checkBalanceLimitError.value =
                        Event("error")
                }
            } else {
                val error = Gson().fromJson(
                    response.errorBody()?.string(),
                    ErrorBody::class.java
                )
                task.viewModel.checkBalanceRequestError.value = Event(error.error[0].text)
            }
        }
    }
}
