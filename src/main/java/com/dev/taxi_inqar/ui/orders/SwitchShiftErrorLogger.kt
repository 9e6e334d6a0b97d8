/*
 * Runs from doOnError before the error consumer. It posts the message to switchShiftErrorBalance
 * and prints it to standard error.
 */
package com.dev.taxi_inqar.ui.orders

import io.reactivex.functions.Consumer

class SwitchShiftErrorLogger(private val action: SwitchShiftAction) : Consumer<Throwable?> {
    override fun accept(e: Throwable?) {
        action.viewModel.switchShiftErrorBalance.postValue(e!!.message)
        System.err.println("The error message of mixedOrders is: " + e.message)
    }
}
