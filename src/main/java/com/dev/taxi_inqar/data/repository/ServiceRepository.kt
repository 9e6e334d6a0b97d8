/*
 * Declares fetching services under a parent id and fetching notices or marking one read. Notice
 * ids are Strings, while service parent ids are Ints.
 */
package com.dev.taxi_inqar.data.repository

import com.dev.taxi_inqar.data.model.response.notice.Notice
import com.dev.taxi_inqar.data.model.response.notice.ReadNotice
import com.dev.taxi_inqar.data.model.response.services.ServiceResponse

import io.reactivex.Single

import retrofit2.Response

interface ServiceRepository {
    fun getServices(parentId: Int): Single<Response<List<ServiceResponse>>>

    fun readNotice(id: String): Single<Response<ReadNotice>>
    fun getNotice(): Single<Response<Notice>>
}
