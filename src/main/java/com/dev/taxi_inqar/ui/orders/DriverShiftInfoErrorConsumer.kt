/*
 * Any transport error ends as a fixed network-error string on driverShiftInfoError, and the
 * throwable itself is discarded.
 */
package com.dev.taxi_inqar.ui.orders

import io.reactivex.functions.Consumer

class DriverShiftInfoErrorConsumer(private val action: DriverShiftInfoAction) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        action.viewModel.driverShiftInfoError.postValue("ошибка сети")
    }
}
