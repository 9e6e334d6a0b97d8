/*
 * Declares the driver's delivery calls and nests an implementation that forwards each one to
 * ApiService. Every call returns a Single wrapping a Retrofit Response, so callers must check the
 * status and body. Order ids are Strings throughout. The implementation keeps no state beyond the
 * injected apiService.
 */
package com.dev.taxi_inqar.data.repository

import com.dev.taxi_inqar.data.ApiService
import com.dev.taxi_inqar.data.model.response.delivery_mode.DeliveryMode
import com.dev.taxi_inqar.data.model.response.delivery_orders.DeliveryOrders
import com.dev.taxi_inqar.data.model.response.driver_cancel_delivery.DriverCancelDelivery
import com.dev.taxi_inqar.data.model.response.driver_delivery_history.DriverHistoryDelivery
import com.dev.taxi_inqar.data.model.response.driver_done_delivery.DriverDoneDelivery
import com.dev.taxi_inqar.data.model.response.driver_get_delivery.DriverGetDelivery
import com.dev.taxi_inqar.data.model.response.driver_start_delivery.DriverStartDelivery
import com.dev.taxi_inqar.data.model.response.get_active_delivery.GetActiveDelivery
import com.dev.taxi_inqar.data.model.response.historydeliverygrouped.DeliveryHistoryGrouped
import com.dev.taxi_inqar.data.model.response.mixed_order.SwitchOrderType

import io.reactivex.Single

import retrofit2.Response

interface DeliveryRepository {

    /**
     * The body is untyped Any, so only the Response status tells the caller whether the deletion
     * was accepted.
     */
    fun deleteDeliveryHistoryById(id: String): Single<Response<Any>>

    fun driverDeliveryGroupedHistory(): Single<Response<DeliveryHistoryGrouped>>

    /**
     * Both switch calls take no argument, so this layer does not choose the target mode. The
     * returned body is the only place the resulting mode can be read.
     */
    fun switchMixedOrderMode(): Single<Response<SwitchOrderType>>

    fun switchDeliveryMode(): Single<Response<DeliveryMode>>

    fun getDeliveryOrders(): Single<Response<DeliveryOrders>>

    /**
     * driverGetDeliveryOrder, driverStartDelivery and driverDoneDelivery each take the same String
     * id. Nothing in this interface enforces an order between them.
     */
    fun driverGetDeliveryOrder(id: String): Single<Response<DriverGetDelivery>>

    fun driverStartDelivery(id: String): Single<Response<DriverStartDelivery>>

    fun driverDoneDelivery(id: String): Single<Response<DriverDoneDelivery>>

    fun getActiveDelivery(): Single<Response<GetActiveDelivery>>

    /**
     * reason is passed as given, and empty text is not rejected here.
     */
    fun driverCancelDelivery(id: String, reason: String): Single<Response<DriverCancelDelivery>>

    fun driverDeliveryHistory(): Single<Response<DriverHistoryDelivery>>

    /**
     * This class is nested in the interface, so outside code refers to it as
     * DeliveryRepository.DeliveryRepositoryImpl.
     */
    class DeliveryRepositoryImpl(private val apiService: ApiService) : DeliveryRepository {

        override fun deleteDeliveryHistoryById(id: String): Single<Response<Any>> =
            apiService.deleteDeliveryHistoryById(id)

        override fun driverDeliveryGroupedHistory(): Single<Response<DeliveryHistoryGrouped>> =
            apiService.driverDeliveryGroupedHistory()

        override fun switchMixedOrderMode(): Single<Response<SwitchOrderType>> =
            apiService.switchMixedOrderMode()

        override fun switchDeliveryMode(): Single<Response<DeliveryMode>> =
            apiService.switchDeliveryMode()


        override fun getDeliveryOrders(): Single<Response<DeliveryOrders>> =
            apiService.getDeliveryOrders()

        override fun driverGetDeliveryOrder(id: String): Single<Response<DriverGetDelivery>> =
            apiService.driverGetDeliveryOrder(id)

        override fun driverStartDelivery(id: String): Single<Response<DriverStartDelivery>> =
            apiService.driverStartDelivery(id)

        override fun driverDoneDelivery(id: String): Single<Response<DriverDoneDelivery>> =
            apiService.driverDoneDelivery(id)

        override fun getActiveDelivery(): Single<Response<GetActiveDelivery>> =
            apiService.getActiveDelivery()

        // id and reason are both Strings, so their positional order must match
        // apiService.driverCancelDelivery.
        override fun driverCancelDelivery(
            id: String,
            reason: String
        ): Single<Response<DriverCancelDelivery>> =
            apiService.driverCancelDelivery(id, reason)

        override fun driverDeliveryHistory(): Single<Response<DriverHistoryDelivery>> =
            apiService.driverDeliveryHistory()

    }
}
