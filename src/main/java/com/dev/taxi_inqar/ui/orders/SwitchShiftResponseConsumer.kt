/*
 * Sorts the switch-shift response into view model fields. A success posts the parsed body to
 * switchShiftValue. A 422 is decoded from its error body with Gson and routed by its first error
 * text. Any other code, for example 500, posts "error" to switchShiftError.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.data.model.response.switch_shift.SwitchShift
import com.dev.taxi_inqar.data.model.response.switch_shift.error.ErrorShift
import com.google.gson.Gson

import io.reactivex.functions.Consumer

import retrofit2.Response

class SwitchShiftResponseConsumer(private val action: SwitchShiftAction) : Consumer<Response<SwitchShift>?> {
    override fun accept(response: Response<SwitchShift>?) {
        if (response!!.isSuccessful)
            action.viewModel.switchShiftValue.postValue(response.body())
        else if (response.code() == 422) {
            val gson = Gson()
            // Expects a JSON error body whose error list has at least one entry; an empty list
            // makes error[0] throw.
            val error = gson.fromJson<ErrorShift>(response.errorBody()?.string(), ErrorShift::class.java)

            // Only the first error's text is matched. Any other text posts the generic marker.
            when (error.error[0].text) {
                "Недостаточно средств на балансе" -> action.viewModel.switchShiftErrorBalance.postValue(error.error[0].text)
                "Смена закончена" -> action.viewModel.switchShiftFinishedError.postValue(error.error[0].text)
                else -> action.viewModel.switchShiftError.postValue("error")
            }
        } else {
            action.viewModel.switchShiftError.postValue("error")
        }
    }
}
