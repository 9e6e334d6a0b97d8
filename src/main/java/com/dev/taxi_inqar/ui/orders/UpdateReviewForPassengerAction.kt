/*
 * Starts the request that submits a rating and comment for the review identified by reviewId, and
 * reports how it went through the view model's LiveData. Calling the object as a function
 * subscribes once and returns the Disposable, so the caller can cancel it.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.TaxiInqarApplication
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.custom.with

import io.reactivex.disposables.Disposable

/**
 * Sends the review for a passenger and reports loading, success and errors through the view model.
 */
internal class UpdateReviewForPassengerAction(
    private val model: OrdersViewModel,
    private val reviewId: Int,
    private val ratingForDriver: Int,
    private val commentForDriver: String
) : () -> Disposable {


    /**
     * The loading event is set with value, which LiveData accepts only on the main thread; later
     * results use postValue and may come from any thread.
     */
    override fun invoke(): Disposable {
        model.responseEvent.value = OrdersViewModel.ResponseEvent(isLoading = true)
        return model.ordersRepository.updateReviewForPassenger(reviewId,ratingForDriver,commentForDriver)
            .with(model.scheduler)
            .subscribe(
                {
                    // Only a successful response also fires postPassengerReviewDone; any other
                    // status posts a fixed error text without it.
                    if (it.isSuccessful){
                        model.responseEvent.postValue(OrdersViewModel.ResponseEvent(isSuccess = true))
                        model.postPassengerReviewDone.postValue("success")
                    }else{
                        model.responseEvent.postValue(OrdersViewModel.ResponseEvent(error = "Ошибка отправки предложения цены"))
                    }

                },
                {
                    // Failures use the throwable's message, or the no-connection string when that
                    // message is null.
                    model.responseEvent.postValue(OrdersViewModel.ResponseEvent(error = it.message ?: TaxiInqarApplication.resourses.getString(R.string.no_connection_available)))
                }
            )
    }
}
