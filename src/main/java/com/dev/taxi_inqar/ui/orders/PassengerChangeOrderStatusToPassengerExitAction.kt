/*
 * Asks ordersRepository.passengerReadyNew to update order orderId, then reports through the view
 * model. The loading state is set before subscribing. A 2xx reply posts only a success
 * ResponseEvent. A non-2xx reply or a thrown error also posts "error" to
 * passengerChangeStatusToPassengerExitError, so observers of that field see one signal for both
 * kinds of failure.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.custom.with
import com.dev.taxi_inqar.data.model.response.orders.OrdersResponse
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import retrofit2.Response

class PassengerChangeOrderStatusToPassengerExitAction(
    private val viewModel: OrdersViewModel,
    private val orderId: Int
) : () -> Disposable {
    override fun invoke(): Disposable {
        viewModel.responseEvent.value = OrdersViewModel.ResponseEvent(isLoading = true)
        return viewModel.ordersRepository
            .passengerReadyNew(orderId)
            .with(viewModel.scheduler)
            .subscribe(
                Success(viewModel),
                Failure(viewModel)
            )
    }

    class Success(
        private val viewModel: OrdersViewModel
    ) : Consumer<Response<OrdersResponse>> {
        override fun accept(response: Response<OrdersResponse>) {
            if (response.isSuccessful) {
                // No dedicated success event is posted, so observers learn of success from
                // responseEvent alone.
                viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(isSuccess = true))
            } else {
                viewModel.passengerChangeStatusToPassengerExitError.postValue("error")
                viewModel.responseEvent
                    .postValue(OrdersViewModel.ResponseEvent(error = "Ошибка изменения статуса заказа"))
            }
        }
    }

    class Failure(
        private val viewModel: OrdersViewModel
    ) : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            // This posts the same error flag as a non-2xx reply, followed by the exception's
            // message, which may be null.
            viewModel.passengerChangeStatusToPassengerExitError.postValue("error")
            viewModel.responseEvent.postValue(
                OrdersViewModel.ResponseEvent(error = e.message)
            )
        }
    }
}
