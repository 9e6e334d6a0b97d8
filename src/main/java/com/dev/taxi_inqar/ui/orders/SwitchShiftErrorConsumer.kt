/*
 * Posts the generic "error" marker to switchShiftError for any thrown failure and ignores the
 * throwable.
 */
package com.dev.taxi_inqar.ui.orders

import io.reactivex.functions.Consumer

class SwitchShiftErrorConsumer(private val action: SwitchShiftAction) : Consumer<Throwable?> {
    override fun accept(e: Throwable?) {
        action.viewModel.switchShiftError.postValue("error")
    }
}
