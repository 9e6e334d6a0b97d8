/*
 * Implements ServiceRepository by forwarding each of its three calls unchanged to ApiService and
 * returning the resulting Single with its Response wrapper.
 */
package com.dev.taxi_inqar.data.repository

import com.dev.taxi_inqar.data.ApiService
import com.dev.taxi_inqar.data.model.response.notice.Notice
import com.dev.taxi_inqar.data.model.response.notice.ReadNotice
import com.dev.taxi_inqar.data.model.response.services.ServiceResponse

import io.reactivex.Single

import retrofit2.Response

class ServiceRepositoryImpl(
    private val apiService: ApiService
) : ServiceRepository {
    override fun getServices(parentId: Int): Single<Response<List<ServiceResponse>>> {
        return apiService.getServices(parentId)
    }

    /**
     * The id String is forwarded as is; an empty or unknown id is not checked here.
     */
    override fun readNotice(id: String): Single<Response<ReadNotice>> {
        return apiService.readNotice(id)
    }

    override fun getNotice(): Single<Response<Notice>> {
        return apiService.getNotice()
    }
}
