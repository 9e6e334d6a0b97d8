/*
 * Shows the passenger side of the intercity section as three swipeable tabs and keeps a WebSocket
 * open while the screen is in the foreground. The socket manager comes from SocketSingleton and
 * gets one listener. That listener turns server messages into values posted on the shared
 * IntercityViewModel's intercitySocketEvent. onResume starts the connection, while onPause stops
 * it and drops the manager, so setupSocket must fetch it again. A network callback registered with
 * the view restarts or stops the socket as connectivity changes and is unregistered in
 * onDestroyView.
 */
package com.dev.taxi_inqar.ui.intercity.passenger

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.intercity.IntercityViewModel
import com.dev.taxi_inqar.ui.intercity.passenger.driverlist.IntercityPassengerDriversListFragment
import com.dev.taxi_inqar.ui.intercity.passenger.passengerhistory.PassengerIntercityHistoryFragment
import com.dev.taxi_inqar.ui.intercity.passenger.passengerorder.IntercityPassengerOrderFragment
import com.dev.taxi_inqar.ui.select_type.SelectScreenFragment
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.util.socket.SocketSingleton
import com.google.android.material.tabs.TabLayout
import com.rabtman.wsmanager.WsManager
import com.rabtman.wsmanager.listener.WsStatusListener

import okhttp3.Response

import org.json.JSONObject
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class IntercityPassengerTabs : Fragment() {
    /**
     * Null between onPause and the next setupSocket, which is why every use goes through ?.
     */
    private var wsManager: WsManager? = null

    /**
     * Kept so onDestroyView can unregister the same object that was registered. It is null before
     * registration and after unregistering.
     */
    private var registeredNetworkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Obtained through Koin's sharedViewModel, so it is scoped to the hosting activity rather than
     * to this fragment.
     */
    private val model by sharedViewModel<IntercityViewModel>()

    private val localData by inject<LocalData>()


    /**
     * One listener instance is reused for every connection, and setupSocket attaches it each time.
     */
    private val wsStatusListener: WsStatusListener = object : WsStatusListener() {

        override fun onOpen(response: Response?) {
            super.onOpen(response)
            // On open, an empty string is posted and then call() is invoked. onMessage, by
            // contrast, posts only the three event names.
            model.intercitySocketEvent.postValue("")
            model.intercitySocketEvent.call()
        }

        override fun onMessage(text: String) {
            super.onMessage(text)
            try {
                // Text that is not a JSON object, or that lacks a string "event" field, throws and
                // is swallowed by the catch below, so nothing is posted. For example,
                // {"event":"event_ride_cancel"} posts "event_ride_cancel", while {"event":"ping"}
                // posts nothing.
                val obj = JSONObject(text)
                Log.d("obj", obj.toString())
                val event = obj.getString("event")
                if (event == "event_new_ride") model.intercitySocketEvent.postValue("event_new_ride")
                if (event == "event_ride_cancel") model.intercitySocketEvent.postValue("event_ride_cancel")
                if (event == "event_ride_complete") model.intercitySocketEvent.postValue("event_ride_complete")
            } catch (ignored: Throwable) {
            }
        }

        override fun onReconnect() {
            super.onReconnect()
            // Makes the same pair of calls as onOpen, so observers see a reconnect the same way as
            // a first connect.
            model.intercitySocketEvent.postValue("")
            model.intercitySocketEvent.call()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this fragment instance, with its listener and fields, across configuration changes
        // instead of recreating it.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Lets this fragment take part in the hosting activity's options menu.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_intercity_passenger_tabs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fetches the manager here so it already exists when onResume calls setupSocket.
        // setupSocket then stops and restarts it instead of fetching it again.
        wsManager = SocketSingleton.getInstance(activity!!, localData.userId)

        val viewPager = view.findViewById<View>(R.id.viewpager) as ViewPager
        setupViewPager(viewPager)

        val tabs = view.findViewById<View>(R.id.result_tabs) as TabLayout
        tabs.setupWithViewPager(viewPager)

        // Overwrites the activity intent's fragment_tag extra with an empty string, so a later
        // read of that intent no longer finds the earlier tag.
        activity?.intent?.putExtra("fragment_tag", "")


        val networkCallback: ConnectivityManager.NetworkCallback
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    // isResumed is checked because setupSocket calls activity!!, which would throw
                    // once the fragment is detached, and because onPause stops the socket.
                    if (isResumed) setupSocket()
                }

                override fun onLost(network: Network) {
                    wsManager?.stopConnect()
                }
            }
        } else {
            TODO("VERSION.SDK_INT < LOLLIPOP")
        }

        val connectivityManager =
            context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // API 24 and above follow the system default network. Older versions get callbacks for any
        // network with internet capability, so onLost can fire for one network while another is
        // still up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(networkCallback)
        } else {
            val builder = NetworkRequest.Builder()
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            connectivityManager.registerNetworkCallback(builder.build(), networkCallback)
        }
        registeredNetworkCallback = networkCallback

        // The toolbar, back arrow and title belong to the activity layout, not this fragment's
        // view, so they are looked up through the activity. The cast requires the host to be an
        // AppCompatActivity.
        val v = (activity as AppCompatActivity).findViewById<Toolbar>(R.id.toolbarMain)
        val back = (activity as AppCompatActivity).findViewById<ImageView>(R.id.arrowBack)
        val mTitle = (activity as AppCompatActivity).findViewById<TextView>(R.id.tvTitle)
        back.visibility = View.VISIBLE
        mTitle.visibility = View.VISIBLE
        mTitle.text = getString(R.string.nav_intercity)
        (activity as AppCompatActivity).setSupportActionBar(v)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(false)
        (activity as AppCompatActivity).supportActionBar?.setHomeButtonEnabled(false)
        (activity as AppCompatActivity).supportActionBar?.setDisplayShowTitleEnabled(false)


        // Replaces the whole container with SelectScreenFragment and adds the transaction to the
        // back stack, so the system back key returns to this screen.
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.supportFragmentManager
                    ?.beginTransaction()
                    ?.setCustomAnimations(
                        R.anim.sliding_out_right,
                        R.anim.sliding_in_left
                    )
                    ?.replace(R.id.container_fragment, SelectScreenFragment.newInstance())
                    ?.addToBackStack("SelectedScreenFragment")
                    ?.commit()
            }
        })
    }

    private fun setupViewPager(viewPager: ViewPager) {
        // childFragmentManager ties the tab fragments to this fragment's lifecycle. The order of
        // the addFragment calls fixes positions 0, 1 and 2, and the tab names stored in LocalData
        // below depend on those positions.
        val adapter = Adapter(childFragmentManager)
        adapter.addFragment(
            IntercityPassengerOrderFragment(),
            getString(R.string.order)
        )
        adapter.addFragment(
            IntercityPassengerDriversListFragment(),
            getString(R.string.travel)
        )
        adapter.addFragment(PassengerIntercityHistoryFragment(), getString(R.string.history))
        viewPager.adapter = adapter
        // Restores the stored tab. Any other stored value leaves the pager on its default first
        // page.
        if (localData.selectedIntercityPassengerTab == "IntercityPassengerOrderFragment") {
            viewPager.currentItem = 0
        }

        if (localData.selectedIntercityPassengerTab == "IntercityPassengerDriversListFragment") {
            viewPager.currentItem = 1
        }

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Only positions 0 and 1 are saved. Choosing history at position 2 keeps the previous
            // value, so the screen reopens on whichever of the first two tabs was last chosen.
            override fun onPageSelected(position: Int) {
                if (position == 0) localData.selectedIntercityPassengerTab =
                    "IntercityPassengerOrderFragment"

                if (position == 1) localData.selectedIntercityPassengerTab =
                    "IntercityPassengerDriversListFragment"
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, which pairs with onPause releasing the manager.
        setupSocket()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters the exact callback registered in onViewCreated. Each view creation registers
        // a new one, so without this, registrations would pile up across view recreations.
        registeredNetworkCallback?.let {
            (context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                .unregisterNetworkCallback(it)
        }
        registeredNetworkCallback = null
    }

    override fun onDestroy() {
        super.onDestroy()
        wsManager?.stopConnect()
        wsManager = null
    }

    override fun onPause() {
        super.onPause()
        // Stops the connection while the fragment is not in the foreground and clears the
        // reference. The next setupSocket then fetches a manager from SocketSingleton again.
        wsManager?.stopConnect()
        wsManager = null
    }

    // Restarts the socket connection, fetching the manager again if it was released on pause
    fun setupSocket() {
        // The manager may still be held, as on the first resume after onViewCreated or when a
        // network becomes available. In that case its current connection is stopped before being
        // started again.
        if (wsManager != null) wsManager?.stopConnect()
        else wsManager = SocketSingleton.getInstance(activity!!, localData.userId)

        // The listener is set on every call because the manager may be a newly fetched one.
        wsManager?.setWsStatusListener(wsStatusListener)
        wsManager?.startConnect()
    }


    /**
     * Holds fragments and titles in two parallel lists indexed by page position. addFragment is
     * their only writer and appends to both, so their sizes always match.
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

        /**
         * TabLayout.setupWithViewPager uses these titles as the tab labels.
         */
        override fun getPageTitle(position: Int): CharSequence {
            return mFragmentTitleList[position]
        }
    }

    companion object {
        fun newInstance() = IntercityPassengerTabs()
    }


}
