package com.dev.taxi_inqar.util.interceptors

import android.content.Context
import com.dev.taxi_inqar.util.LocalData
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the stored token as the Authorization header, as the hand-made Volley requests do: the
 * bare token with no scheme. Without a token the request goes out unchanged.
 */
class AuthInterceptor(context: Context) : Interceptor {
    private val localData = LocalData(context)

    override fun intercept(chain: Interceptor.Chain): Response {
        val token = localData.getToken()
        val request = if (token.isEmpty()) chain.request()
            else chain.request().newBuilder().header("Authorization", token).build()
        return chain.proceed(request)
    }
}
