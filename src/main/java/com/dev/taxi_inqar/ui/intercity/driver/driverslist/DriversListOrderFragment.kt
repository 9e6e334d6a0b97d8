/*
 * Shows intercity orders to a driver and lets the driver cancel or complete one active ride.
 * onViewCreated asks IntercityViewModel for the active ride and wires every LiveData observer.
 * Reloads all go through loadOrders, triggered by connectivity coming back, socket events on the
 * shared tabs model, swipe refresh, a picked date and a ride ending. A ConnectivityManager
 * callback writes "true"/"false" into OrdersViewModel.connectionOnline, which this fragment also
 * observes, and is kept in a field so onDestroyView can unregister it. Filters and ride state live
 * in LocalData, and restoreRide and rideDone swap the Order button for the Cancel and Done
 * buttons.
 */
package com.dev.taxi_inqar.ui.intercity.driver.driverslist

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import android.app.DatePickerDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.intercity.IntercityViewModel
import com.dev.taxi_inqar.ui.intercity.driver.createrequest.DriverCreateRequestFragment
import com.dev.taxi_inqar.ui.intercity.passenger.driverlist.AdapterIntercityDriverList
import com.dev.taxi_inqar.ui.orders.OrdersViewModel
import com.dev.taxi_inqar.ui.registration.countries.CountryActivity
import com.dev.taxi_inqar.util.LocalData
import com.victor.loading.rotate.RotateLoading

import java.util.Calendar

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * A single onClick serves seven views registered in onViewCreated and dispatches on the view id.
 */
class DriversListOrderFragment : Fragment(), View.OnClickListener {

    /**
     * Scoped to the activity, so its connectionOnline value is shared with other fragments of that
     * activity; this fragment both writes it from the network callback and observes it.
     */
    private val modelService: OrdersViewModel by sharedViewModel(from = { activity })
    /**
     * Scoped to this fragment and so a separate instance from tabsModel; socket events posted on
     * tabsModel never arrive through this model.
     */
    val model: IntercityViewModel by viewModel()
    /** The tabs' model, on which IntercityDriversTabs posts the socket events. */
    private val tabsModel: IntercityViewModel by sharedViewModel()
    private val localData: LocalData by inject()
    /**
     * Holds the callback registered in onViewCreated until onDestroyView unregisters it; while
     * null, onDestroyView has nothing to unregister.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null


    companion object {
        fun newInstance() = DriversListOrderFragment()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_driver_list_order, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The answer arrives on postActiveDriverRide, observed further down, which decides whether
        // the ride buttons or the Order button are shown.
        model.getActiveDriverRide("")

        // One adapter per created view; the list observer reuses it for every non-empty result and
        // only replaces its data.
        val adapter = AdapterIntercityDriverList()

        // "true" reloads orders with the current filters and "false" shows the no-connection text;
        // any other value is ignored.
        modelService.connectionOnline.observe(viewLifecycleOwner, Observer {

            if (it == "true") {
                loadOrders()
            } else if (it == "false") {
                if (this.requireView().findViewById<TextView>(R.id.tvOrdersMessage) != null) {
                    this.requireView().findViewById<TextView>(R.id.tvOrdersMessage).text =
                        getString(R.string.no_connection_available)
                }
            }
        })

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    // postValue is used because network callbacks run on a ConnectivityManager
                    // thread, not the main thread.
                    modelService.connectionOnline.postValue("true")
                }

                override fun onLost(network: Network) {
                    modelService.connectionOnline.postValue("false")
                }
            }

            val cm = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE)
                    as ConnectivityManager

            // From API 24 the callback follows the system default network; below that it hears
            // every network with internet capability, so losing one such network posts "false"
            // even if another is still up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cm.registerDefaultNetworkCallback(networkCallback)
            } else {
                val networkRequest = NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build()
                cm.registerNetworkCallback(networkRequest, networkCallback)
            }
            // The local val shadows the field, so it is stored explicitly for onDestroyView.
            this.networkCallback = networkCallback
        } else {
            TODO("VERSION.SDK_INT < LOLLIPOP")
        }

        // Non-empty list: data is set, layout manager and adapter are reattached, the list is
        // shown and progress hidden. Empty list: the no-drivers text is set, the list hidden, and
        // showProgress makes that text visible with the spinner running. Null: the list is hidden
        // and the spinner started, with the message text left as it was.
        model.postGetOrderIntercityForDriver.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                if (it.isNotEmpty()) {
                    adapter.setData(it)
                    requireView().findViewById<RecyclerView>(R.id.rvDrivesList)
                        .layoutManager = LinearLayoutManager(activity)
                    requireView().findViewById<RecyclerView>(R.id.rvDrivesList).adapter = adapter
                    requireView().findViewById<RecyclerView>(R.id.rvDrivesList).visibility =
                        View.VISIBLE

                    hideProgress()
                } else {
                    requireView().findViewById<TextView>(R.id.tvNoIntercityDrivers).text =
                        getString(R.string.no_drivers)
                    requireView().findViewById<RecyclerView>(R.id.rvDrivesList).visibility =
                        View.GONE

                    showProgress()
                }
            } else {
                requireView().findViewById<RecyclerView>(R.id.rvDrivesList).visibility = View.GONE
                showProgress()
            }
        })

        // On error only the spinner stops; list visibility and message text stay as they were.
        model.postGetOrderIntercityForDriverError.observe(viewLifecycleOwner, Observer {

            requireView().findViewById<RotateLoading>(R.id.pbPassDriverList).stop()
        })

        // The event's value is not read; every event reloads with the current filters and date.
        tabsModel.intercitySocketEvent.observe(viewLifecycleOwner, Observer {

            loadOrders()
        })

        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshView)
            .setOnRefreshListener {
                requireView().findViewById<SwipeRefreshLayout>(R.id.refreshView)
                    .isRefreshing = false
                loadOrders()
            }

        // The ?: true makes a null stored value count as empty, so the field is filled only when a
        // non-empty value was saved.
        if (!(localData.intercityFrom?.isEmpty() ?: true))
            requireView().findViewById<EditText>(R.id.edFilterFrom)
                .setText(localData.intercityFrom)

        if (!(localData.intercityTo?.isEmpty() ?: true))
            requireView().findViewById<EditText>(R.id.edFilterTo).setText(
                localData.intercityTo
            )

        requireView().findViewById<Button>(R.id.btnDone).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnOrder).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnCancel).setOnClickListener(this)
        requireView().findViewById<EditText>(R.id.edDateIntercity).setOnClickListener(this)
        requireView().findViewById<EditText>(R.id.edFilterFrom).setOnClickListener(this)
        requireView().findViewById<EditText>(R.id.edFilterTo).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvClearDestination).setOnClickListener(this)

        // Any value posted here ends the ride locally; its content is not checked.
        model.postRideCancel.observe(viewLifecycleOwner, Observer {

            rideDone()
        })

        // Undoes the pressed look and the disabling done in onClick, so the driver can retry the
        // cancel.
        model.postRideCancelError.observe(viewLifecycleOwner, Observer {

            requireView().findViewById<Button>(R.id.btnCancel)
                .setBackgroundResource(R.drawable.back_cancel_order)
            requireView().findViewById<Button>(R.id.btnCancel)
                .setTextColor(
                    ContextCompat.getColor(
                        activity!!,
                        R.color.red
                    )
                )
            requireView().findViewById<Button>(R.id.btnCancel).isEnabled =
                true
        })

        // Only the exact string "success" ends the ride; other values are ignored.
        model.rideCompleteSimpleSuccess.observe(viewLifecycleOwner, Observer {

            if (it == "success") {
                rideDone()
            }
        })

        // Only "error" restores the Done button that onClick disabled.
        model.rideCompleteSimpleError.observe(viewLifecycleOwner, Observer {

            if (it == "error") {

                requireView().findViewById<Button>(R.id.btnDone)
                    .setBackgroundResource(R.drawable.rounded_btn)
                requireView().findViewById<Button>(R.id.btnDone).isEnabled =
                    true

                hideProgress()
            }
        })


        // Status 0 changes nothing; 1 and 2 show the Cancel and Done buttons; 3, 4 and 5 end the
        // ride; other values and null are ignored. For status 1 the id is stored as text, so an id
        // of 17 becomes "17".
        model.postActiveDriverRide.observe(viewLifecycleOwner, Observer {

            if (it != null) {
                when (it.status) {
                    0 -> {
                    }
                    1 -> {
                        restoreRide()
                        localData.intercityDriverRideId =
                            it.id.toString()
                        localData.intercityDriverRide = "true"
                    }
                    // For status 2, the returned id is always stored. The active flag is set
                    // only when the stored id is non-null.
                    2 -> {
                        restoreRide()
                        if (localData.intercityDriverRideId != null) {
                            localData.intercityDriverRideId = it.id.toString()

                            localData.intercityDriverRide = "true"
                        }
                    }
                    3 -> {
                        rideDone()
                    }
                    4 -> {
                        rideDone()
                    }
                    5 -> {
                        rideDone()
                    }
                }
            }
        })

        // Branch order matters. Loading wins over error, and error wins over isNull. hideProgress
        // also hides the message, so it runs before the message is shown.
        model.responseEvent.observe(viewLifecycleOwner, Observer {

            when {
                it.isLoading -> {

                    showProgress()
                }
                it.error != null -> {

                    hideProgress()
                    requireView().findViewById<RecyclerView>(R.id.rvDrivesList).visibility =
                        View.GONE
                    requireView().findViewById<TextView>(R.id.tvNoIntercityDrivers).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvNoIntercityDrivers).text =
                        getString(R.string.no_connection_available)
                }
                it.isNull -> {

                    hideProgress()
                    requireView().findViewById<RecyclerView>(R.id.rvDrivesList).visibility =
                        View.GONE
                    requireView().findViewById<TextView>(R.id.tvNoIntercityDrivers).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvNoIntercityDrivers).text =
                        getString(R.string.no_drivers)
                }
                it.isSuccess -> {

                    hideProgress()
                }
                else -> {

                    hideProgress()
                }
            }
        })
    }

    /**
     * Unregisters before super.onDestroyView while the context is still available, then clears the
     * field.
     */
    override fun onDestroyView() {
        networkCallback?.let {
            (requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                .unregisterNetworkCallback(it)
        }
        networkCallback = null
        super.onDestroyView()
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.btnOrder -> {

                // Swaps the container to the request-creation screen with three empty arguments;
                // the transaction is not added to the back stack.
                activity?.supportFragmentManager?.beginTransaction()
                    ?.setCustomAnimations(
                        R.anim.sliding_out_right,
                        R.anim.sliding_in_left
                    )
                    ?.replace(
                        R.id.container_fragment,
                        DriverCreateRequestFragment.newInstance(
                            "",
                            "",
                            ""
                        )
                    )?.commit()
            }
            R.id.btnCancel -> {

                // The pressed look and disabled state block a second cancel until postRideCancel
                // or postRideCancelError answers.
                requireView().findViewById<Button>(R.id.btnCancel)
                    .setBackgroundResource(R.drawable.back_cancel_order_pressed)
                requireView().findViewById<Button>(R.id.btnCancel)
                    .setTextColor(
                        ContextCompat.getColor(
                            activity!!,
                            R.color.cancel_pressed
                        )
                    )
                requireView().findViewById<Button>(R.id.btnCancel).isEnabled =
                    false

                // The ride id is kept as text in LocalData and converted to Int here, while
                // rideSimpleComplete below takes the text itself.
                model.rideCancel(localData.intercityDriverRideId.toInt())
            }
            R.id.btnDone -> {

                requireView().findViewById<Button>(R.id.btnDone)
                    .setBackgroundResource(R.drawable.rounded_pressed)
                requireView().findViewById<Button>(R.id.btnDone).isEnabled =
                    false

                model.rideSimpleComplete(localData.intercityDriverRideId)
            }
            R.id.edFilterFrom -> {

                // whichActivity is set before CountryActivity starts; the two values distinguish
                // the from field from the to field.
                localData.whichActivity = "intercity_driver_list_from"
                startActivity(
                    Intent(
                        activity,
                        CountryActivity::class.java
                    )
                )
            }
            R.id.edFilterTo -> {

                localData.whichActivity = "intercity_driver_list_to"
                startActivity(
                    Intent(
                        activity,
                        CountryActivity::class.java
                    )
                )
            }
            R.id.tvClearDestination -> {

                clearDestinations()
            }
            R.id.edDateIntercity -> {

                orderSelectedDate()
            }
        }
    }

    /**
     * Called on cancel success, on completion success and for active-ride statuses 3 to 5. Resets
     * the stored ride flag, id and comment, restores the Cancel button's normal look, shows only
     * the Order button, then reloads the list.
     */
    private fun rideDone() {
        localData.intercityDriverRide = "false"
        localData.intercityDriverRideId = ""
        localData.intercityDriverRideComment = ""
        requireView().findViewById<Button>(R.id.btnCancel)
            .setBackgroundResource(R.drawable.back_cancel_order)
        requireView().findViewById<Button>(R.id.btnCancel)
            .setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.red
                )
            )
        requireView().findViewById<Button>(R.id.btnCancel).isEnabled =
            true
        requireView().findViewById<Button>(R.id.btnOrder).visibility =
            View.VISIBLE
        requireView().findViewById<Button>(R.id.btnCancel).visibility =
            View.GONE
        requireView().findViewById<Button>(R.id.btnDone).visibility =
            View.GONE

        loadOrders()
    }

    /**
     * Only changes visibility; storing the ride id and flag is left to the caller.
     */
    private fun restoreRide() {
        requireView().findViewById<Button>(R.id.btnOrder).visibility =
            View.GONE
        requireView().findViewById<Button>(R.id.btnCancel).visibility =
            View.VISIBLE
        requireView().findViewById<Button>(R.id.btnDone).visibility =
            View.VISIBLE
    }

    /**
     * Clears the three fields and both stored filters, then calls getIntercityOrdersForDriver with
     * no arguments instead of going through loadOrders.
     */
    private fun clearDestinations() {
        requireView().findViewById<EditText>(R.id.edFilterFrom).setText("")
        requireView().findViewById<EditText>(R.id.edFilterTo).setText("")
        requireView().findViewById<EditText>(R.id.edDateIntercity).setText("")
        localData.intercityFrom = ""
        localData.intercityTo = ""

        model.getIntercityOrdersForDriver()
    }

    private fun orderSelectedDate() {
        val year: Int
        val month: Int
        val day: Int
        // The dialog opens on today's date. Calendar months start at 0, which is why month + 1 is
        // written below.
        val c = Calendar.getInstance()
        year = c.get(Calendar.YEAR)
        month = c.get(Calendar.MONTH)
        day = c.get(Calendar.DAY_OF_MONTH)

        if (activity != null)
            DatePickerDialog(
                activity!!,
                DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                    // Zero-pads month and day to build a yyyy-MM-dd date
                    if (month + 1 < 10) {

                        // The outer test pads months below 10 and this one pads the day: month
                        // index 2 with day 5 gives year-03-05, and with day 15 gives year-03-15.
                        if (dayOfMonth >= 10) {

                            requireView().findViewById<EditText>(R.id.edDateIntercity)
                                .setText("$year-0${month + 1}-${dayOfMonth}")
                            loadOrders()
                        } else {
                            requireView().findViewById<EditText>(R.id.edDateIntercity)
                                .setText("$year-0${month + 1}-0${dayOfMonth}")
                            loadOrders()
                        }
                    } else {

                        // Months 10 to 12 need no padding: month index 11 with day 3 gives
                        // year-12-03. Each branch reloads right after setting the text, so the new
                        // date is read by loadOrders.
                        if (dayOfMonth >= 10) {

                            requireView().findViewById<EditText>(R.id.edDateIntercity)
                                .setText("$year-${month + 1}-${dayOfMonth}")
                            loadOrders()
                        } else {
                            requireView().findViewById<EditText>(R.id.edDateIntercity)
                                .setText("$year-${month + 1}-0${dayOfMonth}")
                            loadOrders()
                        }
                    }
                }, year, month, day
            ).show()
    }

    /**
     * Chooses one of four calls by which stored filters are non-empty and sends "" for a missing
     * one; the date always comes from the EditText and is "" when none was picked. With from set
     * and to empty, the call is (from, "", date); with both empty, the else branch sends ("", "",
     * date).
     */
    private fun loadOrders() {
        when {
            localData.intercityFrom.length > 0 && localData.intercityTo.length > 0 -> {

                model.getIntercityOrdersForDriver(
                    localData.intercityFrom,
                    localData.intercityTo,
                    requireView().findViewById<EditText>(R.id.edDateIntercity).text.toString()
                )
            }
            localData.intercityFrom.length > 0 && localData.intercityTo.isEmpty() -> {

                model.getIntercityOrdersForDriver(
                    localData.intercityFrom,
                    "",
                    requireView().findViewById<EditText>(R.id.edDateIntercity).text.toString()
                )
            }
            localData.intercityTo.length > 0 && localData.intercityFrom.isEmpty() -> {

                model.getIntercityOrdersForDriver(
                    "",
                    localData.intercityTo,
                    requireView().findViewById<EditText>(R.id.edDateIntercity).text.toString()
                )
            }
            else -> {

                model.getIntercityOrdersForDriver(
                    "", "",
                    requireView().findViewById<EditText>(R.id.edDateIntercity).text.toString()
                )
            }
        }
    }

    /**
     * Makes the no-drivers message visible together with the spinner; callers set the message text
     * beforehand.
     */
    private fun showProgress() {
        requireView().findViewById<TextView>(R.id.tvNoIntercityDrivers).visibility =
            View.VISIBLE
        requireView().findViewById<RotateLoading>(R.id.pbPassDriverList).start()
    }

    /**
     * Hides the message together with the spinner, so a caller that wants the message shown must
     * make it visible after this call.
     */
    private fun hideProgress() {
        requireView().findViewById<TextView>(R.id.tvNoIntercityDrivers).visibility =
            View.GONE
        requireView().findViewById<RotateLoading>(R.id.pbPassDriverList).stop()
    }
}
