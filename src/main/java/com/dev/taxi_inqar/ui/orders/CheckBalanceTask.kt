/*
 * Runs the balance check for an id and type when invoked, returning the Disposable that holds the
 * subscription.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.custom.with

import io.reactivex.disposables.Disposable

class CheckBalanceTask(
    val viewModel: OrdersViewModel,
    private val id: String,
    private val type: String
) : Function0<Disposable> {

    /**
     * doOnError only logs; the failure still reaches CheckBalanceErrorConsumer, while every HTTP
     * response, 2xx or not, goes to CheckBalanceResponseConsumer.
     */
    override fun invoke(): Disposable = viewModel.ordersRepository.checkBalance(id, type)
            .with(viewModel.scheduler)
            .doOnError(CheckBalanceDoOnErrorConsumer(this))
            .subscribe(
                CheckBalanceResponseConsumer(this), CheckBalanceErrorConsumer(this))
}
