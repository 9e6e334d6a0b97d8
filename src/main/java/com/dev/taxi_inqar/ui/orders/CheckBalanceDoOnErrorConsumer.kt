/*
 * Prints a balance-check error's message to standard error before the subscriber's error handler
 * receives it.
 */
package com.dev.taxi_inqar.ui.orders

import io.reactivex.functions.Consumer

class CheckBalanceDoOnErrorConsumer(private val task: CheckBalanceTask) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        System.err.println("The error message of mixedOrders is: ${e.message}")
    }
}
