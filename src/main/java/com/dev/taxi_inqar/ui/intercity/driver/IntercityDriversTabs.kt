/*
 * Hosts three tabs (passenger orders, driver list, history) in a ViewPager and stores the chosen
 * tab in localData. While the fragment is resumed, it also keeps a websocket from SocketSingleton
 * open and forwards selected events to the shared IntercityViewModel through intercitySocketEvent.
 * onViewCreated builds the pager, gets the socket manager and registers a network callback.
 * onResume connects, onPause stops the socket and drops the manager, and onDestroyView unregisters
 * the callback. While the network callback is registered, it reconnects when a network becomes
 * available and stops the socket when the network is lost.
 */
package com.dev.taxi_inqar.ui.intercity.driver

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.intercity.IntercityViewModel
import com.dev.taxi_inqar.ui.intercity.driver.driverhistory.DriverIntercityHistoryFragment
import com.dev.taxi_inqar.ui.intercity.driver.driverslist.DriversListOrderFragment
import com.dev.taxi_inqar.ui.intercity.driver.passengerlist.IntercityPassOrderListFragment
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.util.socket.SocketSingleton
import com.google.android.material.tabs.TabLayout
import com.rabtman.wsmanager.WsManager
import com.rabtman.wsmanager.listener.WsStatusListener

import okhttp3.Response

import org.json.JSONObject
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class IntercityDriversTabs : Fragment() {
    private val localData: LocalData by inject()
    private val model: IntercityViewModel by sharedViewModel()
    /**
     * Set to null in onPause and onDestroy, so setupSocket has to fetch it again from
     * SocketSingleton.
     */
    private var wsManager: WsManager? = null
    /**
     * Stores the registered callback so that onDestroyView can unregister that same instance.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_intercity_driver_tabs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewPager: ViewPager = view.findViewById(R.id.viewpager)
        setupViewPager(viewPager)
        val tabLayout: TabLayout = view.findViewById(R.id.result_tabs)
        tabLayout.setupWithViewPager(viewPager)
        // This is fetched before onResume runs. Because of that, the first setupSocket finds the
        // manager non-null and stops it before calling startConnect.
        wsManager = SocketSingleton.getInstance(activity!!, localData.userId)

        activity?.intent?.putExtra("fragment_tag", "")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val builder: NetworkRequest.Builder = NetworkRequest.Builder()
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            val networkRequest = builder.build()
            val connectivityManager = context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // On N and later, registerDefaultNetworkCallback follows the system default network,
            // so the networkRequest built above is used only in the else branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) connectivityManager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    // Network callbacks can fire after the fragment is detached, where activity!!
                    // in setupSocket would throw, or while paused, after onPause stopped the socket.
                    if (!isResumed) return
                    setupSocket()
                }

                override fun onLost(network: Network) {
                    // Stops the connection but keeps the manager. A later onAvailable then reuses
                    // it through setupSocket.
                    wsManager?.stopConnect()
                }
            }.also { networkCallback = it })
            else connectivityManager.registerNetworkCallback(networkRequest, object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    if (!isResumed) return
                    setupSocket()
                }

                override fun onLost(network: Network) {
                    wsManager?.stopConnect()
                }
            }.also { networkCallback = it })
        } else {
            TODO("VERSION.SDK_INT < LOLLIPOP")
        }
    }

    companion object {
        fun newInstance(): IntercityDriversTabs {
            return IntercityDriversTabs()
        }
    }

    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = Adapter(childFragmentManager)
        adapter.addFragment(IntercityPassOrderListFragment(), getString(R.string.orders))
        adapter.addFragment(DriversListOrderFragment(), getString(R.string.travel))
        adapter.addFragment(DriverIntercityHistoryFragment(), getString(R.string.history))
        viewPager.adapter = adapter
        // Maps the stored tab name to a page index. If the stored value matches none of the three
        // names, the pager stays on its default page.
        if (localData.selectedIntercityDriverTab == "IntercityPassOrderListFragment") viewPager.currentItem = 0
        if (localData.selectedIntercityDriverTab == "DriversListOrderFragment") viewPager.currentItem = 1
        if (localData.selectedIntercityDriverTab == "DriverIntercityHistoryFragment") viewPager.currentItem = 2
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
            // Writes the name of the selected page back to localData, so setupViewPager restores
            // it the next time the view is created.
            override fun onPageSelected(position: Int) {
                if (position == 0) localData.selectedIntercityDriverTab = "IntercityPassOrderListFragment"
                if (position == 1) localData.selectedIntercityDriverTab = "DriversListOrderFragment"
                if (position == 2) localData.selectedIntercityDriverTab = "DriverIntercityHistoryFragment"
            }
        })
    }

    /**
     * Keeps fragments and titles in two parallel lists indexed by position. Every addFragment call
     * must happen before the adapter is attached, and a position beyond the list size throws.
     */
    class Adapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
        private val mFragmentList: MutableList<Fragment> = ArrayList()
        private val mFragmentTitleList: MutableList<String> = ArrayList()
        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the socket reconnects each time the fragment returns to the
        // foreground.
        setupSocket()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The callback is registered in onViewCreated, so it is released here along with the view.
        // Without this, each time the view is recreated another callback would be added.
        networkCallback?.let {
            (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.unregisterNetworkCallback(it)
        }
        networkCallback = null
    }

    override fun onDestroy() {
        super.onDestroy()
        wsManager?.stopConnect()
        wsManager = null
    }

    override fun onPause() {
        super.onPause()
        wsManager?.stopConnect()
        // Clearing the field forces the next setupSocket call to ask SocketSingleton for a
        // manager.
        wsManager = null
    }

    /**
     * If a manager is held, it is stopped first; otherwise one is fetched. In both cases the
     * listener is attached before startConnect. For example, when the network returns while
     * resumed, the existing manager is stopped and then started again.
     */
    fun setupSocket() {
        if (wsManager != null) {
            wsManager?.stopConnect()
        } else wsManager = SocketSingleton.getInstance(activity!!, localData.userId)
        wsManager?.setWsStatusListener(wsStatusListener)
        wsManager?.startConnect()
    }

    private val wsStatusListener: WsStatusListener = object : WsStatusListener() {
        override fun onOpen(response: Response?) {
            super.onOpen(response)
            // Posts an empty value, which is distinct from the three named events. onReconnect
            // does the same.
            model.intercitySocketEvent.postValue("")
        }

        // Expects a JSON object with an "event" string. Only three event names are forwarded; any
        // other name is ignored. For example, {"event":"event_ride_cancel"} posts
        // "event_ride_cancel". Malformed JSON or a missing key throws, and the catch block drops
        // that message. postValue is used because LiveData allows it from any thread.
        override fun onMessage(text: String) {
            super.onMessage(text)
            try {
                val obj = JSONObject(text)
                Log.d("obj", obj.toString())
                val event = obj.getString("event")
                if (event == "event_new_ride")
                    model.intercitySocketEvent.postValue("event_new_ride")
                if (event == "event_ride_cancel")
                    model.intercitySocketEvent.postValue("event_ride_cancel")
                if (event == "event_ride_complete")
                    model.intercitySocketEvent.postValue("event_ride_complete")
            } catch (ignored: Throwable) {
            }
        }

        override fun onReconnect() {
            super.onReconnect()
            model.intercitySocketEvent.postValue("")

        }
    }
}
