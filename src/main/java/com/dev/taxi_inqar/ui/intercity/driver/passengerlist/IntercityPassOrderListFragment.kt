/*
 * Shows a driver the passengers' intercity orders, filtered by origin, destination and date, and
 * lets the driver call a passenger. Filters come from LocalData and the date field, and every
 * reload goes to IntercityViewModel.getIntercityOrders. Results come back through the view model's
 * LiveData: responseEvent drives the spinner and the empty or error text, and
 * postGetOrderIntercity fills the adapter. A network callback writes "true"/"false" into
 * OrdersViewModel.connectionOnline, which either reloads or shows a no-connection message;
 * onDestroyView unregisters it. Tapping an order dials its creator and sets intercityCall, which
 * onResume reads to show the after-call dialog.
 */
package com.dev.taxi_inqar.ui.intercity.driver.passengerlist

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.intercity.IntercityViewModel
import com.dev.taxi_inqar.ui.intercity.driver.createrequest.DriverCreateRequestFragment
import com.dev.taxi_inqar.ui.intercity.driver.driverequest.AdapterPassIntercityOrders
import com.dev.taxi_inqar.ui.orders.OrdersViewModel
import com.dev.taxi_inqar.ui.registration.countries.CountryActivity
import com.dev.taxi_inqar.util.LocalData

import java.util.Calendar

import kotlinx.android.synthetic.main.fragment_intercity_passenger_order_list.view.*

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class IntercityPassOrderListFragment : Fragment() {
    /**
     * Koin's sharedViewModel scopes this to the host activity, so other fragments of that activity
     * observe the same LiveData.
     */
    private val model: IntercityViewModel by sharedViewModel()
    /**
     * Only connectionOnline is used here, a String LiveData that this fragment both writes from
     * the network callback and observes.
     */
    private val modelService: OrdersViewModel by sharedViewModel()
    /**
     * Persistent store for filter addresses, user id, call flags and the last dialed number; flags
     * are strings compared with "true".
     */
    private val localData: LocalData by inject()
    /**
     * Keeps the registered instance so onDestroyView can unregister exactly it; null when nothing
     * is registered.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    companion object {
        fun newInstance() = IntercityPassOrderListFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_intercity_passenger_order_list, container, false)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // First load with the stored filters; the result is delivered later through
        // postGetOrderIntercity, whose observer is attached below.
        loadOrders()

        // Values other than "true" and "false" are ignored; isAdded guards the requireView calls,
        // which throw once the fragment is detached.
        modelService.connectionOnline.observe(
            viewLifecycleOwner, {
                if (it == "true") {
                    if (isAdded) {
                        loadOrders()
                    }
                } else if (it == "false") {
                    if (isAdded) {
                        if (requireView().tvOrdersMessage != null) {
                            requireView().tvOrdersMessage.text = getString(R.string.no_connection_available)
                            requireView().tvIntercityOrders.visibility = View.VISIBLE
                        }
                    }
                }
            }
        )

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // onAvailable and onLost run off the main thread, so postValue is used instead of
            // setValue to hand the value to the main thread.
            val networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    modelService.connectionOnline.postValue("true")
                }

                override fun onLost(network: Network) {
                    modelService.connectionOnline.postValue("false")
                }
            }

            // context!! is non-null here because onViewCreated runs while the fragment is
            // attached.
            val connectivityManager =
                context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            // From API 24 the callback follows the system default network; below that it fires for
            // each network with internet capability.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                connectivityManager.registerDefaultNetworkCallback(networkCallback)
            } else {
                val builder = NetworkRequest.Builder()
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)

                val networkRequest = builder.build()

                connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
            }
            // Each onViewCreated registers a new callback, and onDestroyView releases it, so one
            // registration exists per view.
            this.networkCallback = networkCallback
        } else {
            TODO("VERSION.SDK_INT < LOLLIPOP")
        }

        // An empty stored value means no filter, and the field then keeps its layout text.
        if (localData.intercityFilterAddressFrom.isNotEmpty()) {
            requireView().edFilterFrom.setText(localData.intercityFilterAddressFrom)
        }

        if (localData.intercityFilterAddressTo.isNotEmpty()) {
            requireView().edFilterTo.setText(localData.intercityFilterAddressTo)
        }

        // The event payload is not read; any socket event triggers a reload with the current
        // filters.
        model.intercitySocketEvent.observe(
            viewLifecycleOwner, {
                loadOrders()
            }
        )

        // If one event has both error and isNull set, both branches run and the later "no orders"
        // text wins.
        model.responseEvent.observe(
            viewLifecycleOwner, {
                if (it != null) {
                    if (it.isLoading) {
                        showProgress()
                    } else {
                        // hideProgress also hides the message, so it runs before the message is shown.
                        if (it.error != null) {
                            hideProgress()
                            requireView().rvPassengersList.visibility = View.GONE
                            requireView().tvIntercityOrders.visibility = View.VISIBLE
                            requireView().tvIntercityOrders.text = getString(R.string.no_connection_available)
                        }
                        if (it.isNull) {
                            hideProgress()
                            requireView().rvPassengersList.visibility = View.GONE
                            requireView().tvIntercityOrders.visibility = View.VISIBLE
                            requireView().tvIntercityOrders.text = getString(R.string.no_orders)
                        }
                    }
                }
            }
        )

        // One adapter per view; each emission below sets a new layout manager and reassigns this
        // same adapter.
        val adapter = AdapterPassIntercityOrders()

        // tvIntercityOrders is hidden by hideProgress rather than here.
        model.postGetOrderIntercity.observe(
            viewLifecycleOwner, {
                requireView().rvPassengersList.visibility = View.VISIBLE

                adapter.setData(it)
                requireView().rvPassengersList.layoutManager = LinearLayoutManager(activity)
                requireView().rvPassengersList.adapter = adapter

                hideProgress()
            }
        )

        // Orders whose creator_id equals the user's id only show a toast. For other orders,
        // dialing is allowed only when intercityDriverRide is "true"; otherwise the user is told
        // to create a request and is offered the create dialog.
        adapter.onItemClick = {
            if (it.creator_id != localData.userId) {
                if (localData.intercityDriverRide == "true") {
                    if (localData.intercityDriverRide.isNotEmpty()) {
                        // Set before leaving for the dialer so onResume shows the after-call
                        // dialog on return.
                        localData.intercityCall = "true"

                        val intent = Intent(Intent.ACTION_DIAL)
                        // ACTION_DIAL opens the dialer with the number filled in and needs no call
                        // permission.
                        intent.data = Uri.parse("tel:${it.creatorInfo.phone}")

                        // Read back by showAfterCallDlg when passing the number to addToHistory.
                        localData.intercityCallNumber = it.creatorInfo.phone

                        startActivity(intent)
                    }
                } else {
                    Toast.makeText(activity, getString(R.string.before_call_must_create_request), Toast.LENGTH_LONG).show()

                    showCreateDlg()
                }
            } else {
                Toast.makeText(activity, "Это ваш заказ", Toast.LENGTH_LONG).show()
            }
        }

        // The pull-to-refresh spinner is cleared at once; loading is shown through responseEvent.
        // As in loadOrders, the date in its field is passed.
        requireView().refreshView.setOnRefreshListener {
            requireView().refreshView.isRefreshing = false

            val from = localData.intercityFilterAddressFrom
            val to = localData.intercityFilterAddressTo
            val date = requireView().edDateIntercity.text.toString()

            // Each branch passes from and to as stored, with an empty string meaning no filter;
            // for example, a set from and an empty to give getIntercityOrders(from, "", date).
            when {
                to.isNotEmpty() && from.isNotEmpty() -> {
                    model.getIntercityOrders(from, to, date)
                }
                from.isNotEmpty() && to.isEmpty() -> {
                    model.getIntercityOrders(from, "", date)
                }
                to.isNotEmpty() && from.isEmpty() -> {
                    model.getIntercityOrders("", to, date)
                }
                else -> {
                    model.getIntercityOrders("", "", date)
                }
            }
        }

        // Clears the fields and the stored filters, then calls getIntercityOrders with no
        // arguments, so the view model's defaults apply.
        requireView().tvClearDestination.setOnClickListener {
            requireView().edFilterFrom.setText("")
            requireView().edFilterTo.setText("")
            requireView().edDateIntercity.setText("")

            localData.intercityFilterAddressFrom = ""
            localData.intercityFilterAddressTo = ""

            model.getIntercityOrders()
        }

        // whichActivity marks the from filter as the target before CountryActivity opens; the
        // stored address is copied into this field only in onViewCreated.
        requireView().edFilterFrom.setOnClickListener {
            localData.whichActivity = "intercity_driver_filter_from"

            val intent = Intent(activity, CountryActivity::class.java)
            startActivity(intent)
        }

        // Same as the from field, but it marks the to filter.
        requireView().edFilterTo.setOnClickListener {
            localData.whichActivity = "intercity_driver_filter_to"

            val intent = Intent(activity, CountryActivity::class.java)
            startActivity(intent)
        }

        requireView().edDateIntercity.setOnClickListener { orderSelectedDate() }
    }

    /**
     * Filters are read again on each call, so values stored elsewhere take effect; the date is the
     * raw text of edDateIntercity, which may be empty.
     */
    private fun loadOrders() {
        val from = localData.intercityFilterAddressFrom
        val to = localData.intercityFilterAddressTo
        val date = requireView().edDateIntercity.text.toString()

        when {
            to.isNotEmpty() && from.isNotEmpty() -> {
                model.getIntercityOrders(from, to, date)
            }
            from.isNotEmpty() && to.isEmpty() -> {
                model.getIntercityOrders(from, "", date)
            }
            to.isNotEmpty() && from.isEmpty() -> {
                model.getIntercityOrders("", to, date)
            }
            else -> {
                model.getIntercityOrders("", "", date)
            }
        }
    }

    /**
     * Opens a picker set to today, writes the chosen date as year-month-day with two-digit month
     * and day, and reloads.
     */
    private fun orderSelectedDate() {
        // Get Current Date
        val mcurrentDate: Calendar = Calendar.getInstance()
        val mYear: Int = mcurrentDate.get(Calendar.YEAR)
        val mMonth: Int = mcurrentDate.get(Calendar.MONTH)
        val mDay: Int = mcurrentDate.get(Calendar.DAY_OF_MONTH)

        activity?.let {
            val datePickerDialog =
                android.app.DatePickerDialog(
                    it,
                    DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                        val month = monthOfYear + 1

                        // The four branches pad a month or day below 10 with a zero; for example,
                        // month 11 and day 7 give "$year-11-07".
                        if (month < 10) {
                            if (dayOfMonth >= 10) {
                                requireView().edDateIntercity.setText("$year-0$month-$dayOfMonth")

                                loadOrders()
                            } else {
                                requireView().edDateIntercity.setText("$year-0$month-0$dayOfMonth")

                                loadOrders()
                            }
                        } else {
                            if (dayOfMonth >= 10) {
                                requireView().edDateIntercity.setText("$year-$month-$dayOfMonth")

                                loadOrders()
                            } else {
                                requireView().edDateIntercity.setText("$year-$month-0$dayOfMonth")

                                loadOrders()
                            }
                        }
                    }, mYear, mMonth, mDay
                )
            datePickerDialog.show()
        }
    }

    /**
     * Dismissible dialog; Yes opens DriverCreateRequestFragment with empty arguments.
     */
    private fun showCreateDlg() {
        val createDlg = Dialog(context!!)
        createDlg.requestWindowFeature(Window.FEATURE_NO_TITLE)
        createDlg.setCanceledOnTouchOutside(true)
        createDlg.setCancelable(true)
        createDlg.setContentView(R.layout.dialog_create_ride)
        createDlg.window?.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )

        val btnYes = createDlg.findViewById<Button>(R.id.btnYes)
        val btnNo = createDlg.findViewById<Button>(R.id.btnNo)

        btnYes.setOnClickListener {
            activity?.supportFragmentManager?.beginTransaction()
                ?.setCustomAnimations(
                    R.anim.sliding_out_right,
                    R.anim.sliding_in_left,
                )
                ?.replace(
                    R.id.container_fragment,
                    DriverCreateRequestFragment.newInstance("", "", "")
                )
                ?.addToBackStack(IntercityPassOrderListFragment::class.simpleName)?.commit()

            createDlg.dismiss()
        }

        btnNo.setOnClickListener {
            createDlg.dismiss()
        }

        createDlg.show()
        // Called after show() so the dialog spans the screen width and wraps its content height.
        createDlg.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Runs from onResume after a dial. The flag is cleared first, so the dialog appears once per
     * call even if it is cancelled by Back or an outside touch.
     */
    private fun showAfterCallDlg() {
        localData.intercityCall = "false"

        val createDlg = Dialog(context!!)
        createDlg.requestWindowFeature(Window.FEATURE_NO_TITLE)
        createDlg.setCanceledOnTouchOutside(true)
        createDlg.setCancelable(true)
        createDlg.setContentView(R.layout.dialog_after_call_passenger)
        createDlg.window?.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )

        val btnYes = createDlg.findViewById<Button>(R.id.btnYes)
        val btnNo = createDlg.findViewById<Button>(R.id.btnNo)

        btnYes.setOnClickListener {
            // Yes records the dialed number through addToHistory; No only closes.
            model.addToHistory(localData.intercityCallNumber)

            createDlg.dismiss()
        }

        btnNo.setOnClickListener {
            createDlg.dismiss()
        }

        createDlg.show()
        createDlg.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * tvIntercityOrders shows alongside the spinner, so text set on it stays visible only if
     * hideProgress is not called after it.
     */
    private fun showProgress() {
        requireView().tvIntercityOrders.visibility = View.VISIBLE
        requireView().progressBarPassOrderList.start()
    }

    private fun hideProgress() {
        requireView().tvIntercityOrders.visibility = View.GONE
        requireView().progressBarPassOrderList.stop()
    }

    /**
     * Unregisters the same instance registered in onViewCreated; requireContext works here because
     * the fragment is still attached.
     */
    override fun onDestroyView() {
        networkCallback?.let {
            (requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                .unregisterNetworkCallback(it)
        }
        networkCallback = null
        super.onDestroyView()
    }

    /**
     * Also runs when the user returns from the dialer, where intercityCall was set to "true" by
     * the item click.
     */
    override fun onResume() {
        super.onResume()

        if (localData.intercityCall == "true") {
            showAfterCallDlg()
        }
    }
}
