/*
 * Sends an order's two location strings to ordersRepository.passengerChangeAddress and reports the
 * outcome to the view model. Invoking sets a loading ResponseEvent, subscribes Success and
 * Failure, and returns the Disposable for the caller to dispose.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.custom.with
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import retrofit2.Response

class PassengerChangeAddressAction(
    private val viewModel: OrdersViewModel,
    private val orderId: Int,
    private val locationFrom: String,
    private val locationTo: String
) : () -> Disposable {
    override fun invoke(): Disposable {
        viewModel.responseEvent.value = OrdersViewModel.ResponseEvent(isLoading = true)
        return viewModel.ordersRepository
            .passengerChangeAddress(orderId, locationFrom, locationTo)
            .with(viewModel.scheduler)
            .subscribe(
                Success(viewModel),
                Failure(viewModel)
            )
    }

    class Success(
        private val viewModel: OrdersViewModel
    ) : Consumer<Response<Any>> {
        override fun accept(response: Response<Any>) {
            // isSuccessful is true only for HTTP 200–299, so a 404 or 500 reply lands in the else
            // branch, not in Failure.
            if (response.isSuccessful) {
                viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(isSuccess = true))
                // Only this branch posts to passengerChangeAddressEvent; failures surface solely
                // through responseEvent.
                viewModel.passengerChangeAddressEvent.postValue("success")
            } else {
                viewModel.responseEvent.postValue(
                    OrdersViewModel.ResponseEvent(error = "Ошибка изменения заказа")
                )
            }
        }
    }

    class Failure(
        private val viewModel: OrdersViewModel
    ) : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            // A null exception message gives an error ResponseEvent whose error is null.
            viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(error = e.message))
        }
    }
}
