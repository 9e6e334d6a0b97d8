/*
 * Reads the User-Status header of the mixed-orders reply and posts view-model events that tell the
 * screen which state to show. A successful reply forwards its body to mixedOrders, but only for
 * the active status. A 403 reply is mapped from the same header to state events without data, and
 * every other failed code becomes one isNull event. Every update goes through postValue, so this
 * can run on whatever thread the scheduler delivers on.
 */
package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.data.model.response.mixed_orders.MixedResponse
import io.reactivex.functions.Consumer
import retrofit2.Response

/**
 * The action is held only to reach its view model, whose LiveData fields receive every result.
 */
class MixedOrdersResponseConsumer(private val action: GetMixedOrdersAction): Consumer<Response<MixedResponse>> {

    override fun accept(orderResponsePairResponse: Response<MixedResponse>) {
        if (orderResponsePairResponse.isSuccessful) {
            // A missing header gives null, which equals none of the status constants, so no state
            // event follows; a non-numeric header makes toInt throw.
            val responseStatus = orderResponsePairResponse.headers()["User-Status"]?.toInt()
            val statusActive = action.viewModel.STATUS_ACTIVE
            // The status checks are separate if statements, not else-if, so each constant is
            // compared in turn and every one equal to the header posts its event.
            if (responseStatus == statusActive) {
                // A null or empty body counts as an error even for an active user: the error text
                // goes to mixedOrdersErrors and the screen gets isNull.
                if (orderResponsePairResponse.body().isNullOrEmpty()) {
                    action.viewModel.mixedOrdersErrors.postValue("error")
                    action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(isNull = true))
                } else {
                    // The body is forwarded only here; the positional false and true form the same
                    // pair posted at the start of the 403 path and for a review-id success.
                    action.viewModel.responseEvent.postValue(
                        OrdersViewModel.ResponseEvent(
                            false, true
                        )
                    )
                    action.viewModel.mixedOrders.postValue(orderResponsePairResponse.body())
                }
            }
            val statusPassenger = action.viewModel.STATUS_PASSENGER
            if (responseStatus == statusPassenger) {
                action.viewModel.responseEvent.postValue(
                    OrdersViewModel.ResponseEvent(
                        isPassenger = true
                    )
                )
            }
            val statusWaitVerification = action.viewModel.STATUS_WAIT_VERIFICATION
            if (responseStatus == statusWaitVerification) {
                action.viewModel.responseEvent.postValue(
                    OrdersViewModel.ResponseEvent(
                        isWaitVerification = true
                    )
                )
            }
            val statusFeedback = action.viewModel.STATUS_FEEDBACK
            if (responseStatus == statusFeedback) {
                action.viewModel.responseEvent.postValue(
                    OrdersViewModel.ResponseEvent(
                        isFeedback = true
                    )
                )
            }
            val statusDeleted = action.viewModel.STATUS_DELETED
            if (responseStatus == statusDeleted) {
                action.viewModel.responseEvent.postValue(
                    OrdersViewModel.ResponseEvent(
                        isDeleted = true
                    )
                )
            }
            val statusBlock = action.viewModel.STATUS_BLOCK
            if (responseStatus == statusBlock) {
                // Reason may be absent, in which case null is posted to postReason after the
                // blocked event.
                val reason = orderResponsePairResponse.headers()["Reason"]
                action.viewModel.responseEvent.postValue(
                    OrdersViewModel.ResponseEvent(
                        isBlocked = true
                    )
                )
                action.viewModel.postReason.postValue(reason)
            }
            // If the header matches none of these constants, nothing is posted, so the loading
            // event set by GetMixedOrdersAction stays the latest.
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
        } else if (orderResponsePairResponse.code() == 403) {
            // A 403 still carries the user status, read here in the same way that tolerates a
            // missing header.
            val responseStatus = orderResponsePairResponse.headers()["User-Status"]?.toInt()
            // This is posted before any status check. A 403 with an unmatched or absent status
            // leaves it as the last event, and a matched status follows it with a second event.
            action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(false, true))
            val statusDeleted = action.viewModel.STATUS_DELETED
            if (responseStatus == statusDeleted) {
                action.viewModel.responseEvent.postValue(
                    OrdersViewModel.ResponseEvent(
                        isDeleted = true
                    )
                )
            }
            val statusWaitVerification = action.viewModel.STATUS_WAIT_VERIFICATION
            if (responseStatus == statusWaitVerification) {
                action.viewModel.responseEvent.postValue(
                    OrdersViewModel.ResponseEvent(
                        isWaitVerification = true
                    )
                )
            }
            val statusFeedback = action.viewModel.STATUS_FEEDBACK
            if (responseStatus == statusFeedback) {
                // Unlike the successful path, feedback after a 403 also forwards the Reason header
                // to postReason.
                val reason = orderResponsePairResponse.headers()["Reason"]
                action.viewModel.responseEvent.postValue(
                    OrdersViewModel.ResponseEvent(
                        isFeedback = true
                    )
                )
                action.viewModel.postReason.postValue(reason)
            }
            val statusPassenger = action.viewModel.STATUS_PASSENGER
            if (responseStatus == statusPassenger) {
                action.viewModel.responseEvent.postValue(
                    OrdersViewModel.ResponseEvent(
                        isPassenger = true
                    )
                )
            }
            val statusBlock = action.viewModel.STATUS_BLOCK
            if (responseStatus == statusBlock) {
                val reason = orderResponsePairResponse.headers()["Reason"]
                action.viewModel.responseEvent.postValue(
                    OrdersViewModel.ResponseEvent(
                        isBlocked = true
                    )
                )
                action.viewModel.postReason.postValue(reason)
            }
            val statusProcess = action.viewModel.STATUS_PROCESS
            if (responseStatus == statusProcess) {
                action.viewModel.responseEvent.postValue(OrdersViewModel.ResponseEvent(isProcessing = true))
            }
            val statusNoAnswer = action.viewModel.STATUS_NO_ANSWER
            // No-answer after a 403 maps to feedback, as on the successful path, and no reason is
            // posted.
            if (responseStatus == statusNoAnswer) {
                action.viewModel.responseEvent.postValue(
                    OrdersViewModel.ResponseEvent(
                        isFeedback = true
                    )
                )
            }
        } else {
            // Any other failed code posts only isNull; mixedOrdersErrors is not set here, unlike
            // the empty-body case.
            action.viewModel.responseEvent.postValue(
                OrdersViewModel.ResponseEvent(
                    isNull = true
                )
            )
        }
    }
}
