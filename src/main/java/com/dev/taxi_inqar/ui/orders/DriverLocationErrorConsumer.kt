package com.dev.taxi_inqar.ui.orders

import io.reactivex.functions.Consumer

// Errors while polling the driver location are ignored.
object DriverLocationErrorConsumer : Consumer<Throwable> {
    /**
     * A stateless object, so one instance serves every location request.
     */
    override fun accept(e: Throwable) {
    }
}
