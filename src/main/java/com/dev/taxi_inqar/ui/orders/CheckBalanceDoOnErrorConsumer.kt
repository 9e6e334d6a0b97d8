package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.util.Event

import io.reactivex.functions.Consumer

class CheckBalanceDoOnErrorConsumer(private val task: CheckBalanceTask) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // Posts the same empty event as a successful check.
        task.viewModel.checkBalanceValue.value = Event("")
        System.err.println("The error message of mixedOrders is: ${e.message}")
    }
}
