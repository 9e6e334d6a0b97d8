package com.dev.taxi_inqar.ui.orders

import com.dev.taxi_inqar.data.model.response.socket.pass_change_price.SocketPassChange
import com.dev.taxi_inqar.ui.profile.UserViewModel
import com.google.gson.Gson
import com.rabtman.wsmanager.listener.WsStatusListener
import org.json.JSONObject

/**
 * Hands the driver's realtime events to UserViewModel: a passenger's new price, a passenger taking
 * the driver's offered price, and every other order event by its name. postValue lets the socket's
 * thread deliver them; a frame that isn't such an event is dropped.
 */
class DriverSocketListener(private val userModel: UserViewModel) : WsStatusListener() {
    override fun onMessage(text: String) {
        try {
            val message = JSONObject(text)
            when (val event = message.getString("event")) {
                "event_order_change_price" -> userModel.passengerChangePriceEvent.postValue(
                    Gson().fromJson(message.getString("data"), SocketPassChange::class.java))
                "event_passenger_accept_price" -> userModel.passengerSocketAcceptPriceEvent.postValue(
                    JSONObject(message.getString("data")).getString("price"))
                else -> userModel.postSocketEvent.postValue(event)
            }
        } catch (e: Exception) {
        }
    }
}
