/*
 * Reports a thrown failure only through a false, false ResponseEvent with its message; no separate
 * error field is posted.
 */
package com.dev.taxi_inqar.ui.orders

import io.reactivex.functions.Consumer

class UpdateReviewForDriverErrorConsumer(private val action: UpdateReviewForDriverAction) : Consumer<Throwable?> {
    override fun accept(e: Throwable?) {
        action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(false, false, e!!.message))
    }
}
