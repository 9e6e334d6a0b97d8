package com.dev.taxi_inqar.ui.orders

import io.reactivex.disposables.Disposable

/**
 * Carries the view model that the create-order consumers publish their results to.
 */
class CreateOrderTask(
    val viewModel: OrdersViewModel
) : Function0<Disposable> {
    override fun invoke(): Disposable = TODO()
}
