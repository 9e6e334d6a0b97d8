/*
 * Fragment listing the courier's active deliveries from a DeliveryViewModel shared with the host
 * activity. onViewCreated requests the list and then wires observers: a non-null list fills the
 * adapter, while a null list or an error shows the placeholder, and socket events and regained
 * connectivity request the list again. A ConnectivityManager callback posts "true" or "false" into
 * connectionOnline, which feeds the same observer chain. The callback is kept in
 * registeredNetworkCallback so that onDestroyView can unregister it. Tapping a row replaces
 * container_fragment with a SwitchFragment built from that delivery and adds the step to the back
 * stack.
 */
package com.dev.taxi_inqar.ui.delivery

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
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.dev.taxi_inqar.R
import kotlinx.android.synthetic.main.current_delivery.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class CurrentDeliveryOrders : Fragment() {
    private val deliveryModel: DeliveryViewModel by sharedViewModel()
    /**
     * Holds the callback registered in onViewCreated so onDestroyView can unregister that same
     * instance; it is null when nothing is registered.
     */
    private var registeredNetworkCallback: ConnectivityManager.NetworkCallback? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.current_delivery, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Clears the fragment_tag extra on the host activity's intent whenever this list's view is
        // created.
        activity?.intent?.putExtra("fragment_tag", "")

        // The spinner is hidden at once rather than after the response.
        refreshView.setOnRefreshListener {
            refreshView.isRefreshing = false
            deliveryModel.getActiveDelivery()
        }

        // This is the initial load, and its result arrives through the getActiveDeliveryValue
        // observer below.
        deliveryModel.getActiveDelivery()
        val adapter = ActiveDeliveryAdapter()


        deliveryModel.getActiveDeliveryValue.observe(viewLifecycleOwner, Observer {
            if (this.isAdded) {
                // A null list is treated as no data: the placeholder is shown and the list is
                // hidden.
                if (it != null) {
                    tvNoData.visibility = View.GONE
                    rvCurrentDelivery.visibility = View.VISIBLE
                    adapter.setDataOrder(it)

                    rvCurrentDelivery.layoutManager =
                        LinearLayoutManager(activity)
                    rvCurrentDelivery.adapter = adapter
                } else {
                    tvNoData.visibility = View.VISIBLE
                    rvCurrentDelivery.visibility = View.GONE
                }
            }
        })

        // Connectivity arrives as the strings "true" and "false", and any other value is ignored.
        deliveryModel.connectionOnline.observe(viewLifecycleOwner, Observer {
            when (it) {
                "false" -> {
                    if (tvNoData != null) {
                        tvNoData.text =
                            getString(R.string.no_connection_available)
                    }
                }
                "true" -> {
                    deliveryModel.getActiveDelivery()
                }
            }
        })

        val networkCallback = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            object : ConnectivityManager.NetworkCallback() {
                // network is available for use
                override fun onAvailable(network: Network) {
                    // Network callbacks run off the main thread, which is why postValue is used
                    // here.
                    deliveryModel.connectionOnline.postValue("true")
                }

                // lost network connection
                override fun onLost(network: Network) {
                    deliveryModel.connectionOnline.postValue("false")

                }
            }
        else TODO("VERSION.SDK_INT < LOLLIPOP")


        val connectivityManager =
            context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // From API 24 the callback follows the system default network; older versions listen for
        // any network with internet capability.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(networkCallback)
        } else {
            val request = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            connectivityManager.registerNetworkCallback(request, networkCallback)
        }
        registeredNetworkCallback = networkCallback


        // Each emission triggers a refetch, and the event payload is not read.
        deliveryModel.deliverySetDriverSocketEvent.observe(viewLifecycleOwner, Observer<String> {
            deliveryModel.getActiveDelivery()
        })

        // The tapped delivery's fields go to SwitchFragment.newInstance in this exact positional
        // order, and the back-stack entry lets Back return to this list.
        adapter.onItemClick = { item ->
            activity?.supportFragmentManager?.beginTransaction()
                ?.setCustomAnimations(
                    R.anim.sliding_out_right,
                    R.anim.sliding_in_left
                )
                ?.replace(
                    R.id.container_fragment, SwitchFragment.newInstance(
                        item.id,
                        item.deliveryPrice,
                        item.price,
                        item.payType,
                        item.clientSum,
                        item.comment,
                        item.address,
                        item.shop.address,
                        item.shop.name,
                        item.shop.icon,
                        item.createdAt,
                        item.user.phone,
                        item.status,
                        item.ready_time,
                        item.shop.phone,
                        item.bankName
                    )
                )
                ?.addToBackStack("DeliveryFragment")
                ?.commit()

        }


        // Observed with the view lifecycle as owner, so the placeholder update only reaches
        // views that still exist.
        deliveryModel.getActiveDeliveryError.observe(viewLifecycleOwner, Observer<String> {

            if (this.isAdded) {
                tvNoData.visibility = View.VISIBLE
                rvCurrentDelivery.visibility = View.GONE
            }
        })



    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Registration happens in onViewCreated and removal happens here, so recreating the view
        // does not pile up extra callbacks that post into connectionOnline.
        registeredNetworkCallback?.let {
            (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)
                ?.unregisterNetworkCallback(it)
        }
        registeredNetworkCallback = null
    }

    companion object {
        /**
         * Takes no arguments, because the fragment gets its data from the shared view model.
         */
        fun newInstance() =
            CurrentDeliveryOrders()
    }
}
