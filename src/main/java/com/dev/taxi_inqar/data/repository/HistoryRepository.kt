/*
 * Declares the two order-list calls, one for history and one for current orders, and nests an
 * implementation that forwards each to ApiService unchanged.
 */
package com.dev.taxi_inqar.data.repository

import com.dev.taxi_inqar.data.ApiService
import com.dev.taxi_inqar.data.model.response.v3.user.taxi_orders.UserHistoryTaxiOrders
import com.dev.taxi_inqar.data.model.response.v3.user_current_orders.UserCurrentOrders

import io.reactivex.Single

import retrofit2.Response

interface HistoryRepository {

    fun getHistoryTaxiOrders(): Single<Response<UserHistoryTaxiOrders>>

    fun getCurrentTaxiOrders(): Single<Response<UserCurrentOrders>>


    /**
     * Outside code refers to this as HistoryRepository.HistoryRepositoryImpl. It adds no caching,
     * so every call reaches apiService.
     */
    class HistoryRepositoryImpl(private val apiService: ApiService) : HistoryRepository {

        override fun getHistoryTaxiOrders(): Single<Response<UserHistoryTaxiOrders>> =
            apiService.getHistoryTaxiOrders()

        override fun getCurrentTaxiOrders(): Single<Response<UserCurrentOrders>> =
            apiService.getCurrentTaxiOrders()

    }

}
