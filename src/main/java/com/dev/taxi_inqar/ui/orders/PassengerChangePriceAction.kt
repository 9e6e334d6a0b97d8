/*
 * Sends a new price for order orderId through ordersRepository.passengerChangePrice. Invoking sets
 * a loading ResponseEvent, subscribes Success and Failure, and returns the Disposable. On a 2xx
 * reply, Success forwards the parsed ChangePrice body, and otherwise it forwards the raw error
 * body. Failure forwards the Throwable, so passengerChangePriceError can carry either kind of
 * value.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.custom.with
import com.dev.taxi_inqar.data.model.response.change_price.ChangePrice
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import retrofit2.Response

class PassengerChangePriceAction(
    private val viewModel: OrdersViewModel,
    private val orderId: Int,
    private val price: Int
) : () -> Disposable {
    override fun invoke(): Disposable {
        viewModel.responseEvent.value = OrdersViewModel.ResponseEvent(isLoading = true)
        return viewModel.ordersRepository
            .passengerChangePrice(orderId, price)
            .with(viewModel.scheduler)
            .subscribe(
                Success(viewModel),
                Failure(viewModel)
            )
    }

    class Success(
        private val viewModel: OrdersViewModel
    ) : Consumer<Response<ChangePrice>> {
        override fun accept(response: Response<ChangePrice>) {
            if (response.isSuccessful) {
                viewModel.responseEvent.postValue(
                    OrdersViewModel.ResponseEvent(isSuccess = true)
                )
                // Retrofit's body() can be null even on a 2xx reply, for example 204 No Content,
                // so observers may receive null.
                viewModel.passengerChangePriceEvent.postValue(response.body())
            } else {
                viewModel.responseEvent.postValue(
                    OrdersViewModel.ResponseEvent(
                        error = "Ошибка изменения цены заказа"
                    )
                )
                // The error body is posted unread, and whoever observes it decides how to parse
                // it.
                viewModel.passengerChangePriceError.postValue(response.errorBody())
            }
        }
    }

    class Failure(
        private val viewModel: OrdersViewModel
    ) : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            // Here the error stream is posted before responseEvent, the reverse of the order in
            // the non-2xx branch.
            viewModel.passengerChangePriceError.postValue(e)
            viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(error = e.message))
        }
    }
}
