/*
 * Maps the orders-list reply to view-model events through the User-Status header. It mirrors the
 * mixed-orders handling but writes to orders and orderErrors. Only an active status on a
 * successful reply forwards the body; a 403 maps the status to state events, and other failed
 * codes post isNull. The header is dereferenced with !! on both the successful and 403 paths.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.data.model.response.orders.OrdersResponse
import io.reactivex.functions.Consumer
import retrofit2.Response

class OrdersResponseConsumer(private val action: GetOrdersAction): Consumer<Response<List<OrdersResponse>>> {
    override fun accept(t: Response<List<OrdersResponse>>) {
        t.let { response ->
            if (response.isSuccessful) {
                // If the header is missing, !! throws NullPointerException before any event is
                // posted; a non-numeric value makes toInt throw instead.
                val responseStatus: Int = response.headers()["User-Status"]!!.toInt()
                val statusActive = action.viewModel.STATUS_ACTIVE
                // Each status is tested in its own if, so every constant equal to the header posts
                // an event; for example, a header matching only STATUS_BLOCK posts isBlocked and
                // then the reason.
                if (responseStatus == statusActive) {
                    // A null or empty list counts as an error: orderErrors gets the text, the
                    // screen gets isNull, and orders is left unchanged.
                    if (response.body().isNullOrEmpty()) {
                        action.viewModel.orderErrors.postValue("error")
                        action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(isNull = true))
                    } else {
                        action.viewModel.responseEvent.postValue(
                            OrdersViewModel.ResponseEvent(
                                false, true
                            )
                        )
                        // The body is known to be non-empty here, so observers of orders never get
                        // an empty list from this consumer.
                        action.viewModel.orders.postValue(response.body())
                    }
                }
                val statusPassenger = action.viewModel.STATUS_PASSENGER
                if (responseStatus == statusPassenger) {
                    action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(isPassenger = true))
                }
                val statusWaitVerification = action.viewModel.STATUS_WAIT_VERIFICATION
                if (responseStatus == statusWaitVerification) {
                    action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(isWaitVerification = true))
                }
                val statusFeedback = action.viewModel.STATUS_FEEDBACK
                if (responseStatus == statusFeedback) {
                    action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(isFeedback = true))
                }
                val statusDeleted = action.viewModel.STATUS_DELETED
                if (responseStatus == statusDeleted) {
                    action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(isDeleted = true))
                }
                val statusBlock = action.viewModel.STATUS_BLOCK
                if (responseStatus == statusBlock) {
                    // The Reason header is optional; null is posted to postReason when it is
                    // absent.
                    val reason: String? = response.headers()["Reason"]
                    action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(isBlocked = true))
                    action.viewModel.postReason.postValue(reason)
                }
                // A status matching none of the constants posts nothing, which leaves the loading
                // event from GetOrdersAction as the last one.
                val statusProcess = action.viewModel.STATUS_PROCESS
                if (responseStatus == statusProcess) {
                    action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(isProcessing = true))
                }
                val statusNoAnswer = action.viewModel.STATUS_NO_ANSWER
                if (responseStatus == statusNoAnswer) {
                    // Users without an answer are shown the feedback state
                    action.viewModel.responseEvent.postValue(
                        OrdersViewModel.ResponseEvent(
                            isFeedback = true
                        )
                    )
                }
            } else if (response.code() == 403) {
                val responseStatus: Int = response.headers()["User-Status"]!!.toInt()
                // This is posted first for every 403, so a matched status gives this event
                // followed by its own one.
                action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(false, true))
                val statusDeleted = action.viewModel.STATUS_DELETED
                if (responseStatus == statusDeleted) {
                    action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(isDeleted = true))
                }
                val statusWaitVerification = action.viewModel.STATUS_WAIT_VERIFICATION
                if (responseStatus == statusWaitVerification) {
                    action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(isWaitVerification = true))
                }
                val statusFeedback = action.viewModel.STATUS_FEEDBACK
                if (responseStatus == statusFeedback) {
                    // Feedback carries a reason only on the 403 path; the successful path posts
                    // isFeedback alone.
                    val reason: String? = response.headers()["Reason"]
                    action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(isFeedback = true))
                    action.viewModel.postReason.postValue(reason)
                }
                val statusPassenger = action.viewModel.STATUS_PASSENGER
                if (responseStatus == statusPassenger) {
                    action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(isPassenger = true))
                }
                val statusBlock = action.viewModel.STATUS_BLOCK
                if (responseStatus == statusBlock) {
                    val reason: String? = response.headers()["Reason"]
                    action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(isBlocked = true))
                    action.viewModel.postReason.postValue(reason)
                }
                val statusProcess = action.viewModel.STATUS_PROCESS
                if (responseStatus == statusProcess) {
                    action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(isProcessing = true))
                }
                val statusNoAnswer = action.viewModel.STATUS_NO_ANSWER
                if (responseStatus == statusNoAnswer) {
                    action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(isFeedback = true))
                }
            } else {
                // Other failed codes post isNull and leave orderErrors untouched.
                action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(isNull = true))
            }
        }
    }

}
