/*
 * Starts an advert-click request for an id, first marking the shared responseEvent as loading so
 * observers see that before any result.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.custom.with
import com.dev.taxi_inqar.ui.orders.OrdersViewModel.ResponseEvent

import io.reactivex.disposables.Disposable

class ClickAdvertTask(val viewModel: OrdersViewModel, private val id: Int) :
    Function0<Disposable> {

    override fun invoke(): Disposable {
        viewModel.responseEvent.value = ResponseEvent(isLoading = true)
        // The caller owns the returned Disposable; disposing it stops both consumers.
        return viewModel.ordersRepository.clickAdvert(id)
            .with(viewModel.scheduler)
            .subscribe(ClickAdvertResponseConsumer(this), ClickAdvertErrorConsumer(this))
    }
}
