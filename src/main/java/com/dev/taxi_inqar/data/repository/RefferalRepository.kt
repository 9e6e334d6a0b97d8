/*
 * Declares the referral calls: fetching the invite link, counting invited users and saving a
 * referral code. The nested implementation forwards each call unchanged to ApiService.
 */
package com.dev.taxi_inqar.data.repository

import com.dev.taxi_inqar.data.ApiService
import com.dev.taxi_inqar.data.model.response.referral.ReferralInvitedCount
import com.dev.taxi_inqar.data.model.response.referral.ReferralLink

import io.reactivex.Single

import retrofit2.Response

interface RefferalRepository {
    fun getRefferalLink(): Single<Response<ReferralLink>>

    fun getCountOfInvited(): Single<Response<ReferralInvitedCount>>

    /**
     * code is nullable and passed on as is, so a null reaches ApiService without being replaced or
     * rejected.
     */
    fun saveReferralCode(code: String?): Single<Response<Any>>

    /**
     * Because it is nested, the implementation is constructed as
     * RefferalRepository.RefferalRepositoryImpl.
     */
    class RefferalRepositoryImpl(
        private val apiService: ApiService
    ) : RefferalRepository {
        override fun getRefferalLink(): Single<Response<ReferralLink>> {
            return apiService.getRefferalLink()
        }

        override fun getCountOfInvited(): Single<Response<ReferralInvitedCount>> {
            return apiService.getCountOfInvited()
        }

        override fun saveReferralCode(code: String?): Single<Response<Any>> {
            return apiService.saveReferralCode(code)
        }
    }
}
