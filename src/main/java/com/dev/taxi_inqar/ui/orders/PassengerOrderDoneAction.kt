/*
 * Marks order orderId done via ordersRepository.orderCompletedNew and reports the result. Invoking
 * sets a loading ResponseEvent, subscribes Success and Failure, and returns the Disposable. A 2xx
 * reply posts "success" to passengerOrderDonePost. A non-2xx reply posts its raw error body and a
 * thrown error posts the Throwable, both to passengerOrderDoneError, so its observers must handle
 * either type.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.custom.with
import com.dev.taxi_inqar.data.model.response.orders.OrdersResponse
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import retrofit2.Response

class PassengerOrderDoneAction(
    private val viewModel: OrdersViewModel,
    private val orderId: Int
) : () -> Disposable {
    override fun invoke(): Disposable {
        viewModel.responseEvent.value = OrdersViewModel.ResponseEvent(isLoading = true)
        return viewModel.ordersRepository
            .orderCompletedNew(orderId)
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
                viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(isSuccess = true))
                viewModel.passengerOrderDonePost.postValue("success")
            } else {
                // The error body goes out before the fixed message, while Failure posts in the
                // reverse order.
                viewModel.passengerOrderDoneError.postValue(response.errorBody())
                viewModel.responseEvent
                    .postValue(OrdersViewModel.ResponseEvent(error = "Ошибка изменения статуса заказа"))
            }
        }
    }

    class Failure(
        private val viewModel: OrdersViewModel
    ) : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(error = e.message))
            // The Throwable itself is posted, not just its message, so observers can inspect its
            // type.
            viewModel.passengerOrderDoneError.postValue(e)
        }
    }
}
