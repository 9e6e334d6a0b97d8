/*
 * Hosts the delivery screen: two order tabs in a ViewPager, the host activity's shift switch and
 * toolbar title, and a websocket whose delivery events are forwarded into the activity-shared
 * DeliveryViewModel. Each socket message is parsed as JSON, routed by its "event" field and posted
 * into a LiveData for the tab fragments to observe. Shift state comes from OrdersViewModel shift
 * info and from DeliveryViewModel switch results, and both update the switch, the title and
 * localData.workStatusDelivery. The socket is started in onResume and stopped and dropped in
 * onPause and onDestroy. The chosen tab is stored in localData.selectedDeliveryTab and restored
 * when the pager is built.
 */
package com.dev.taxi_inqar.ui.delivery

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.delivery_orders.Data
import com.dev.taxi_inqar.ui.auth.AuthViewModel
import com.dev.taxi_inqar.ui.orders.OrdersViewModel
import com.dev.taxi_inqar.ui.owncabinet.OwnCabinetActivity
import com.dev.taxi_inqar.ui.profile.UserViewModel
import com.dev.taxi_inqar.util.Event
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.util.socket.SocketSingleton
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.tabs.TabLayout
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rabtman.wsmanager.WsManager
import com.rabtman.wsmanager.listener.WsStatusListener
import okhttp3.Response
import org.json.JSONObject
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class DeliveryTabs : Fragment() {

    /**
     * sharedViewModel gives activity-scoped instances, so the child tab fragments that ask for the
     * same models see the LiveData posted here.
     */
    private val deliveryModel by sharedViewModel<DeliveryViewModel>()
    private val userModel by sharedViewModel<UserViewModel>()
    private val localData: LocalData by inject()
    private val model by sharedViewModel<OrdersViewModel>()
    private val modelAuth by sharedViewModel<AuthViewModel>()

    /**
     * Set in onViewCreated and setupSocket, and set back to null in onPause and onDestroy, so each
     * resume after a pause fetches a new instance from SocketSingleton.
     */
    private var wsManager: WsManager? = null

    private val wsStatusListener: WsStatusListener = object : WsStatusListener() {
        override fun onOpen(response: Response?) {
            super.onOpen(response)
            // postValue rather than setValue lets these socket callbacks run off the main thread;
            // observers still receive the value on the main thread.
            deliveryModel.deliverySocketEvent.postValue("")
        }

        override fun onReconnect() {
            super.onReconnect()
            deliveryModel.deliverySocketEvent.postValue("")
        }

        // Expects a JSON object with an "event" string and usually a "data" field. For example
        // {"event":"event_supply_canceled","data":{"id":"7"}} posts "7" to
        // deliveryCanceledSocketEvent. Text that is not valid JSON, or lacks a field that an event
        // needs, ends in the catch and posts nothing.
        override fun onMessage(text: String) {
            super.onMessage(text)
            try {

                val obj = JSONObject(text)
                Log.d("obj", obj.toString())
                val gson = Gson()
                val event = obj.getString("event")
                if (event == "event_new_supply_for_driver") {
                    val data = obj.getJSONObject("data").toString()
                    // TypeToken gives Gson the Data type, so the whole data object becomes one
                    // delivery that is handed to observers of deliverySocketEventNewDelivery.
                    val delivery = gson.fromJson<Data>(data, object : TypeToken<Data>() {}.type)
                    deliveryModel.deliverySocketEventNewDelivery.postValue(delivery)
                }

                if (event == "event_supply_driver_taken") {
                    // Reading data with getString and parsing it again accepts data sent as a
                    // JSON-encoded string as well as a nested object.
                    val data = JSONObject(obj.getString("data"))
                    val id = data.getString("id")
                    deliveryModel.deliveryAlreadyTakenSocketEvent.postValue(id)
                }

                if (event == "event_supply_updated") {
                    deliveryModel.deliverySocketEvent.postValue("event_supply_updated")
                }

                if (event == "event_supply_canceled") {
                    val data = JSONObject(obj.getString("data"))
                    val id = data.getString("id")
                    deliveryModel.deliveryCanceledSocketEvent.postValue(id)
                }

                if (event == "event_courier_success_activation") {
                    // Refetches the user; the result arrives through postUserData, whose observer
                    // in onViewCreated refreshes localData.courierStatus.
                    userModel.getUserData(localData.userId, "")
                }

                if (event == "event_supply_driver_set") {
                    deliveryModel.deliverySetDriverSocketEvent.postValue("event_supply_driver_set")
                }
            } catch (e: Throwable) {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment instance survives configuration changes, so onCreate is not run again, but
        // the view and onViewCreated are recreated.
        setRetainInstance(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.delivery_tabs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Because onViewCreated runs before onResume, setupSocket later finds this instance, stops
        // it, attaches the listener and connects.
        wsManager = SocketSingleton.getInstance(activity!!, localData.userId)

        userModel.getUserData(localData.userId, "")

        userModel.postUserData.observe(activity!!, Observer {
            if (it != null) {
                // courierStatus is kept as the string "true" or "false", not as a Boolean.
                if (it.courierStatus) localData.courierStatus = "true"
                else localData.courierStatus = "false"
            }
        })

        // The switch, toolbar, icon and balance view belong to the host activity's layout, so the
        // activity must be an AppCompatActivity containing these ids.
        val switch =
            (activity as AppCompatActivity).findViewById<Switch>(R.id.switch_available)
        val toolbar = (activity as AppCompatActivity).supportActionBar
        val iv_switch_ic = (activity as AppCompatActivity).findViewById<ImageView>(R.id.iv_switch_ic)
        val tvBalanceValue =  (activity as AppCompatActivity).findViewById<TextView>(R.id.tvBalanceValue)

        iv_switch_ic.setImageDrawable(
            ContextCompat.getDrawable(
                activity!!,
                R.drawable.ic_delivery_switch
            )
        )
        // The answer arrives through driverShiftInfoValue, observed below, which sets the switch,
        // the title and the balance.
        model.getDriverShiftInfo()
        switch.visibility = View.VISIBLE
        // The click does not set the switch itself. Its final state comes from
        // switchDeliveryModeValue, or it is reset to off by switchDeliveryNoBalance.
        switch.setOnClickListener {
            deliveryModel.switchDeliveryMode()
        }

        try {
            // The push token is sent to the server through AuthViewModel and also cached in
            // localData.
            FirebaseInstanceId.getInstance().instanceId
                .addOnSuccessListener(OnSuccessListener<InstanceIdResult> { instanceIdResult ->
                    modelAuth.saveToken(localData.userId, instanceIdResult.token)
                    localData.firebaseToken = instanceIdResult.token
                })
        } catch (e: java.lang.Exception) {

        }

        deliveryModel.switchDeliveryNoBalance.observe(
            activity!!,
            Observer<Event<String?>> { event ->
                if (event != null && isAdded) {
                    // getContentIfNotHandled returns the message only the first time, so a
                    // re-delivered event does not reopen the dialog. It turns the switch back off
                    // because the mode change was refused.
                    event.getContentIfNotHandled()?.let {
                        showShiftErrorBalance(it)
                        switch.isChecked = false
                    }
                }
            })

        // A null value or any exception falls back to the last stored workStatusDelivery. Example:
        // balance 1500 with available_food true shows "1500 ₸", checks the switch and titles the
        // toolbar on_shift.
        model.driverShiftInfoValue.observe(viewLifecycleOwner, Observer {
            try {
                if (isAdded) {
                    if (it != null) {
                        tvBalanceValue.text = "${it.data.balance} ₸"
                        if (it.data.available_food) {
                            switch?.isChecked = true
                            toolbar?.title = getString(R.string.on_shift)
                            localData.workStatusDelivery = "true"
                        } else {
                            switch?.isChecked = false
                            toolbar?.title = getString(R.string.busy)
                            localData.workStatusDelivery = "false"
                        }
                    } else {
                        if (localData.workStatusDelivery == "true") {
                            switch?.isChecked = true
                            toolbar?.title = getString(R.string.on_shift)
                        } else {
                            switch?.isChecked = false
                            toolbar?.title = getString(R.string.busy)
                        }
                    }
                }
            } catch (e: Exception) {
                if (isAdded) {
                    if (localData.workStatusDelivery == "true") {
                        switch?.isChecked = true
                        toolbar?.title = getString(R.string.on_shift)
                    } else {
                        switch?.isChecked = false
                        toolbar?.title = getString(R.string.busy)
                    }
                }
            }

        })

        // Despite its name, btnSwitchOff == true means on shift. toString stores exactly "true" or
        // "false", the strings the shift-info fallback compares against.
        deliveryModel.switchDeliveryModeValue.observe(viewLifecycleOwner, Observer<Boolean> { btnSwitchOff ->
            if (btnSwitchOff) {
                localData.workStatusDelivery = btnSwitchOff.toString()
                toolbar?.title = getString(R.string.on_shift)
                switch?.isChecked = true
            } else {
                localData.workStatusDelivery = btnSwitchOff.toString()
                toolbar?.title = getString(R.string.busy)
                switch?.isChecked = false
            }
        })
        // Overwrites the host intent's "fragment_tag" extra with an empty string.
        activity?.intent?.putExtra("fragment_tag", "")
        // Set up the ViewPager with the sections adapter.
        val viewPager = view.findViewById<View>(R.id.viewpager) as ViewPager
        setupViewPager(viewPager)

        (view.findViewById<View>(R.id.result_tabs) as TabLayout).setupWithViewPager(viewPager)
    }

    /**
     * Page order is fixed: 0 is current orders and 1 is the order list. The stored tab names below
     * map to these indices.
     */
    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = Adapter(childFragmentManager)

        adapter.addFragment(
            CurrentDeliveryOrders.newInstance(),
            getString(R.string.delivery_current_orders)
        )
        adapter.addFragment(
            DeliveryFragment.newInstance(),
            getString(R.string.delivery_list_orders)
        )
        viewPager.adapter = adapter
        // An unknown or unset stored name matches neither branch, so the pager stays on its
        // default page 0.
        when (localData.selectedDeliveryTab) {
            "DeliveryCurrentOrders" -> {
                viewPager.currentItem = 0
            }
            "DeliveryListOfOrders" -> {
                viewPager.currentItem = 1
            }
        }

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {}

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {}

            // Keeps the stored name in step with the page, so the next setupViewPager reopens the
            // same tab.
            override fun onPageSelected(p0: Int) {
                when (p0) {
                    0 -> {
                        localData.selectedDeliveryTab = "DeliveryCurrentOrders"
                    }
                    1 -> {
                        localData.selectedDeliveryTab = "DeliveryListOfOrders"

                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // setupSocket needs a non-null activity when it has to fetch a manager.
        if (isAdded)
            setupSocket()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (wsManager != null) {
            wsManager!!.stopConnect()
            wsManager = null
        }
    }

    /**
     * Stopping here and nulling the field means no socket callbacks are posted while the fragment
     * is not in the foreground.
     */
    override fun onPause() {
        super.onPause()
        if (wsManager != null) {
            wsManager!!.stopConnect()
            wsManager = null
        }
    }

    /**
     * With an existing manager it stops the connection and reconnects with this fragment's
     * listener; otherwise it fetches one from SocketSingleton for the current user first.
     */
    fun setupSocket() {
        if (wsManager != null) {
            wsManager!!.stopConnect()
        } else {
            wsManager = SocketSingleton.getInstance(
                activity!!,
                localData.userId
            )
        }
        wsManager?.setWsStatusListener(wsStatusListener)
        wsManager?.startConnect()
    }

    /**
     * The dialog can be dismissed by tapping outside it or by ivClose. goToOwnCabinet opens
     * OwnCabinetActivity with a "payment" extra and then closes the dialog.
     */
    private fun showShiftErrorBalance(msg: String) {
        val dialog = Dialog(activity!!)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.show_shift_error)
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val btnGoToOwnCabinet = dialog.findViewById<Button>(R.id.goToOwnCabinet)
        val tvDescription = dialog.findViewById<TextView>(R.id.tvDescription)
        val ivClose = dialog.findViewById<ImageView>(R.id.ivClose)
        tvDescription.text = msg

        btnGoToOwnCabinet.setOnClickListener {
            val intent = Intent(activity, OwnCabinetActivity::class.java)
            intent.putExtra("payment", "payment")
            startActivity(intent)
            dialog.dismiss()
        }

        ivClose.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * The fragment and title lists stay the same length because addFragment appends to both, so
     * one position indexes both.
     */
    class Adapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
        private val mFragmentList = mutableListOf<Fragment>()
        private val mFragmentTitleList = mutableListOf<String>()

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

        /**
         * POSITION_NONE tells the ViewPager to remove a page whose fragment is no longer in the
         * list when the data set changes; otherwise the page keeps its current index.
         */
        override fun getItemPosition(`object`: Any): Int {
            val index = mFragmentList.indexOf(`object`)
            return if (index == -1) POSITION_NONE else index
        }
    }


    companion object {
        fun newInstance(): DeliveryTabs {
            return DeliveryTabs()
        }
    }
}
