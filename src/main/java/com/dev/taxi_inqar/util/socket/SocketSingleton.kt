package com.dev.taxi_inqar.util.socket

import android.content.Context
import com.dev.taxi_inqar.di.createOkHttpClient
import com.rabtman.wsmanager.WsManager
import kotlin.random.Random

/**
 * One realtime socket per user, on the backend's host and keyed by the user's id; every screen
 * that listens shares it.
 */
object SocketSingleton {
    private val managers = HashMap<Int, WsManager>()

    @Synchronized
    fun getInstance(context: Context, userId: Int): WsManager = managers.getOrPut(userId) {
        WsManager.Builder(context.applicationContext)
            .wsUrl("wss://backend.ride-service.example/ws/$userId")
            .client(createOkHttpClient(context.applicationContext))
            .needReconnect(true)
            .build()
    }

    /** A string of [length] random digits. */
    fun generateID(length: Int): String = (1..length).joinToString("") { Random.nextInt(10).toString() }
}
