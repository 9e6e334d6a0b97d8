/*
 * Shows the live state of a websocket connection and lets the user send a generated location
 * message over it. A shared WsManager from SocketSingleton is fetched when the view is created,
 * and a network callback restarts the connection when a network becomes available and stops it
 * when the network is lost. wsStatusListener turns connection events into values posted to two
 * LiveData fields on the view model, and observers write those values into the status and answer
 * text views. The network callback is unregistered in onDestroyView, while the connection is
 * stopped and dropped only in onDestroy.
 */
package com.dev.taxi_inqar.ui.socket

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.socket_json.SocketLocation
import com.dev.taxi_inqar.ui.services.ServicesViewModel
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.util.socket.SocketSingleton
import com.google.gson.Gson
import com.rabtman.wsmanager.WsManager
import com.rabtman.wsmanager.listener.WsStatusListener
import kotlinx.android.synthetic.main.fragment_socket.view.*
import okhttp3.Response
import okio.ByteString
import org.json.JSONObject
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class SocketFragment : Fragment() {

    private val modelService: ServicesViewModel by viewModel()

    /**
     * Nullable because onDestroy clears it; setupSocket fetches it again from SocketSingleton if
     * it is null.
     */
    private var wsManager: WsManager? = null
    /**
     * Holds the exact callback object that was registered, because unregistering needs that same
     * instance; it is null while nothing is registered.
     */
    private var registeredNetworkCallback: ConnectivityManager.NetworkCallback? = null
    private val localData: LocalData by inject()

    companion object {
        fun newInstance() = SocketFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_socket, container, false)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        wsManager = SocketSingleton.getInstance(
            activity!!,
            localData.userId
        )

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            TODO("VERSION.SDK_INT < LOLLIPOP")
        } else {
            val networkRequest = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            // The connection is only started from onAvailable, which the system also calls right
            // after registration when a matching network already exists.
            val networkCallback = object : ConnectivityManager.NetworkCallback() {

                override fun onAvailable(network: Network) {
                    setupSocket()
                }

                override fun onLost(network: Network) {
                    wsManager?.stopConnect()
                }
            }
            val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // From API 24 only the default network is tracked; below that any network with the
            // internet capability matches, so onAvailable and onLost may fire once per such
            // network.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                connectivityManager.registerDefaultNetworkCallback(networkCallback)
            } else {
                connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
            }
            registeredNetworkCallback = networkCallback
        }


        // The listener publishes with postValue from its own thread, and these observers apply the
        // values to the views on the main thread.
        modelService.succesSocketConnect.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                requireView().tvStatus.text = t
            }
        })

        modelService.succesSocketConnectResponse.observe(this, object : Observer<Any> {
            override fun onChanged(t: Any?) {
                requireView().tvAnswer.text = t.toString()
            }
        })

        requireView().btnSendMessage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // While the socket is not connected, a tap is ignored and nothing is queued.
                if (wsManager != null && wsManager!!.isWsConnected) {
                    wsManager!!.sendMessage(messageGenerate())
                }
            }
        })

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the field after unregistering stops a later pass from unregistering the same
        // callback twice.
        registeredNetworkCallback?.let {
            (requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                .unregisterNetworkCallback(it)
        }
        registeredNetworkCallback = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared connection is stopped here, so it outlives view recreation but not the
        // fragment itself.
        if (wsManager != null) {
            wsManager!!.stopConnect()
            wsManager = null
        }
    }

    /**
     * Each connection event posts a status name to succesSocketConnect; onOpen also posts the HTTP
     * response code as the answer.
     */
    private val wsStatusListener: WsStatusListener = object : WsStatusListener() {
        override fun onOpen(response: Response?) {
            modelService.succesSocketConnect.postValue("onOpen")
            modelService.succesSocketConnectResponse.postValue(response?.code)
        }

        override fun onMessage(text: String) {
            // getString throws when a key is missing and JSONObject throws on non-JSON text. Any
            // such failure is swallowed, so the raw text is still posted below. Only
            // send_location_event messages update the latitude and longitude label.
            try {
                val jObject = JSONObject(text)
                val aJsonString = jObject.getString("event")
                if (aJsonString == "send_location_event") {
                    val latitude = jObject.getString("latitude")
                    val longitude = jObject.getString("longitude")
                    requireView().tvLatLong.text = "Current driver location is Latitude:" + latitude + ", Longitude:" + longitude
                }
                modelService.succesSocketConnectResponse.postValue(text)
            } catch (e: Throwable) {
            }

            modelService.succesSocketConnectResponse.postValue(text)
        }

        override fun onMessage(bytes: ByteString) {}
        override fun onReconnect() {
            modelService.succesSocketConnect.postValue("onReconnect")
        }

        override fun onClosing(code: Int, reason: String) {
            modelService.succesSocketConnect.postValue("onClosing")
        }

        override fun onClosed(code: Int, reason: String) {
            modelService.succesSocketConnect.postValue("onClosed")
        }

        override fun onFailure(t: Throwable?, response: Response?) {
            modelService.succesSocketConnect.postValue("onFailure")
        }
    }

    /**
     * Each call restarts the connection: the manager is fetched if it was cleared, otherwise the
     * current connection is stopped first. The listener is then attached before connecting so that
     * no events are missed. Nothing runs while the fragment is detached, because activity would be
     * null then.
     */
    fun setupSocket(){
        if(isAdded) {
            if (wsManager == null) {
                wsManager = SocketSingleton.getInstance(
                    activity!!,
                    localData.userId
                )
            } else {
                wsManager?.stopConnect()
            }

            wsManager?.setWsStatusListener(wsStatusListener)
            wsManager?.startConnect()
        }
    }

    /**
     * The latitude and longitude are five-character values from generateID, not a real position.
     * The outer JSON is built by hand with a fixed event and reciever_id, and the message field
     * holds the Gson serialization of SocketLocation.
     */
    fun messageGenerate(): String {

        val latitude = SocketSingleton.generateID(5)
        val longitude = SocketSingleton.generateID(5)

        val location = SocketLocation("send_location_event",latitude,longitude)

        var message = "{\"event\":\"send_location_event\",\"reciever_id\":1261,"


        message = message+"\"message\":${Gson().toJson(location)}}"

        return message
    }

}
