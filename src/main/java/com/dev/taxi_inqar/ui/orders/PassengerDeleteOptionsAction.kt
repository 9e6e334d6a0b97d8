/*
 * Removes option optionId from order orderId via ordersRepository.passengerDeleteOptions. Invoking
 * sets a loading ResponseEvent, subscribes Success and Failure, and returns the Disposable to the
 * caller. Unlike the other actions here, it posts to no dedicated event field, and every outcome
 * goes only to responseEvent.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.custom.with
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import retrofit2.Response

class PassengerDeleteOptionsAction(
    private val viewModel: OrdersViewModel,
    private val orderId: Int,
    private val optionId: Int
) : () -> Disposable {
    override fun invoke(): Disposable {
        viewModel.responseEvent.value = OrdersViewModel.ResponseEvent(isLoading = true)
        return viewModel.ordersRepository
            .passengerDeleteOptions(orderId, optionId)
            .with(viewModel.scheduler)
            .subscribe(
                Success(viewModel),
                Failure(viewModel)
            )
    }

    class Success(
        private val viewModel: OrdersViewModel
    ) : Consumer<Response<Any>> {
        /**
         * The body is typed Any and never read, so only the status decides the branch: for
         * example, 200 gives isSuccess and 400 gives the fixed message.
         */
        override fun accept(response: Response<Any>) {
            if (response.isSuccessful) {
                viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(isSuccess = true))
            } else {
                viewModel.responseEvent.postValue(
                    OrdersViewModel.ResponseEvent(
                        error = "Ошибка изменения заказа"
                    )
                )
            }
        }
    }

    class Failure(
        private val viewModel: OrdersViewModel
    ) : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(error = e.message))
        }
    }
}
