// Stand-in for the connectivity listener library (com.gappscorp.connectivity), which no registry
// serves: only the members this project calls. Follows the default network through
// ConnectivityManager and tells each listener the current state when it is added and on change.
package com.gappscorp.connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Handler
import android.os.Looper

interface ConnectionListener {
    fun onConnectivityChanged(connected: Boolean)
}

object Connectivity {
    private val listeners = LinkedHashSet<ConnectionListener>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var manager: ConnectivityManager? = null
    private var connected = false

    fun init(context: Context) {
        val connectivityManager = context.getSystemService(ConnectivityManager::class.java)
        manager = connectivityManager
        connected = connectivityManager.activeNetwork != null
        connectivityManager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                changed(true)
            }

            override fun onLost(network: Network) {
                changed(false)
            }
        })
    }

    private fun changed(isConnected: Boolean) = mainHandler.post {
        connected = isConnected
        listeners.toList().forEach { it.onConnectivityChanged(isConnected) }
    }

    fun addConnectionListener(listener: ConnectionListener) {
        listeners.add(listener)
        listener.onConnectivityChanged(connected)
    }

    fun removeConnectionListener(listener: ConnectionListener) {
        listeners.remove(listener)
    }
}
