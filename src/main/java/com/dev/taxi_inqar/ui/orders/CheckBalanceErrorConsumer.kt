/*
 * Turns any balance-check stream failure into a fixed connection-error Event on the view model,
 * ignoring the exception's details.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.util.Event

import io.reactivex.functions.Consumer

class CheckBalanceErrorConsumer(private val task: CheckBalanceTask) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        task.viewModel.checkBalanceRequestError.value =
            Event("Ошибка соединения")
    }
}
