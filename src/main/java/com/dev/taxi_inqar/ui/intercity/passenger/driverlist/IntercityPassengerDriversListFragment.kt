/*
 * Shows a passenger the intercity driver offers, filtered and reloadable, lets them dial a driver,
 * and then asks whether they agreed. The from and to filters are read from LocalData and the date
 * from the date field. getOrders passes them to the shared IntercityViewModel, whose LiveData
 * observers fill the adapter and switch the progress and empty-state views. A socket event, swipe
 * refresh, picking a date and clearing the filter each trigger a reload. Dialing sets a call flag
 * in LocalData, so the next onResume opens the after-call dialog, which can attach the user to the
 * ride.
 */
package com.dev.taxi_inqar.ui.intercity.passenger.driverlist

import android.app.Dialog
import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.intercity.order.CreateOrderIntercity
import com.dev.taxi_inqar.ui.intercity.IntercityViewModel
import com.dev.taxi_inqar.ui.registration.countries.CountryActivity
import com.dev.taxi_inqar.util.LocalData
import com.google.android.material.tabs.TabLayout
import com.victor.loading.rotate.RotateLoading
import java.util.Calendar
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class IntercityPassengerDriversListFragment:Fragment() {

    /**
     * sharedViewModel scopes the model to the host activity, so other fragments of that activity
     * see the same instance and its LiveData.
     */
    private val model by sharedViewModel<IntercityViewModel>()

    companion object {
        fun newInstance():IntercityPassengerDriversListFragment{
            return IntercityPassengerDriversListFragment()
        }
    }

    private val localData: LocalData by inject()

    var location_to = ""
    var location_from = ""
    val expand = "creatorInfo"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_intercity_passenger_driver_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val driversAdapter = AdapterIntercityDriverList()
        // Runs before the observers below are registered, and reads the date field's current text.
        // It is safe to call here because the view already exists in onViewCreated.
        getOrders()

        // Fills the filter fields from the persisted addresses, so a filter chosen earlier is
        // visible when the view is created.
        if (localData.getIntercityFilterAddressFrom().isNotEmpty()){
            requireView().findViewById<EditText>(R.id.edFilterFrom).setText(localData.getIntercityFilterAddressFrom())
        }

        if (localData.getIntercityFilterAddressTo().isNotEmpty()){
            requireView().findViewById<EditText>(R.id.edFilterTo).setText(localData.getIntercityFilterAddressTo())
        }

        requireView().findViewById<TextView>(R.id.tvClearFilter).setOnClickListener { clearFilter() }

        requireView().findViewById<EditText>(R.id.edFilterFrom).setOnClickListener {
            // Stores a marker naming the from filter before opening CountryActivity. The handler
            // for the to field differs only in its marker.
            localData.setWhichActivity("intercity_passenger_filter_from")
            val intent = Intent(activity, CountryActivity::class.java)
            startActivity(intent)
        }
        requireView().findViewById<EditText>(R.id.edFilterTo).setOnClickListener {
            localData.setWhichActivity("intercity_passenger_filter_to")
            val intent = Intent(activity, CountryActivity::class.java)
            startActivity(intent)
        }

        // Status 2001 saves the returned ride id and marks the passenger as having a ride. Status
        // 2002 marks the ride without saving an id, and 2003 only shows a message. Any other
        // status is ignored.
        model.callToDriverValue.observe(viewLifecycleOwner, Observer { response ->
            if (response.status==2001){
                localData.setIntercityPassengerRideId(response.ride_id.toString())
                localData.setIntercityPassengerRide("true")
                Toast.makeText(activity, getString(R.string.attached_to_driver)+" "+response.ride_id, Toast.LENGTH_LONG)
                    .show()
            }
            if (response.status==2002){
                localData.setIntercityPassengerRide("true")
                Toast.makeText(activity, getString(R.string.attached_to_driver), Toast.LENGTH_LONG)
                    .show()
            }
            if (response.status==2003){
                Toast.makeText(activity, getString(R.string.you_already_companion), Toast.LENGTH_LONG)
                    .show()
            }
        })

        // A non-null list replaces the adapter data and reattaches the layout manager and adapter
        // each time. A null list hides the list and leaves the spinner running.
        model.postGetOrderIntercityForDriver.observe(viewLifecycleOwner, Observer { response ->
            if (response!=null) {
                    driversAdapter.setData(response)
                    requireView().findViewById<RecyclerView>(R.id.rvDrivesList).layoutManager = LinearLayoutManager(activity)
                    requireView().findViewById<RecyclerView>(R.id.rvDrivesList).adapter = driversAdapter
                    requireView().findViewById<RecyclerView>(R.id.rvDrivesList).visibility = View.VISIBLE

            } else {
                requireView().findViewById<RecyclerView>(R.id.rvDrivesList).visibility = View.GONE
                showProgress()
            }
        })

        // The flags are checked independently, so one event could run more than one branch. An
        // error shows the network message and stops the spinner. An empty result shows the
        // no-drivers text but calls showProgress, which keeps the spinner going.
        model.responseEvent.observe(viewLifecycleOwner, Observer {
            if (it.isLoading) {
                showProgress()
            } else {
                if (it.error != null) {
                    requireView().findViewById<RecyclerView>(R.id.rvDrivesList).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tvNoIntercityDrivers).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvNoIntercityDrivers).text = getString(R.string.network_error)
                    hideProgress()
                }

                if (it.isNull) {
                    requireView().findViewById<TextView>(R.id.tvNoIntercityDrivers).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvNoIntercityDrivers).text = getString(R.string.no_drivers)
                    showProgress()
                }
                if (it.isSuccess) {
                    hideProgress()
                }

            }
        })

        // The socket payload is ignored; any event simply reloads with the current filters.
        model.intercitySocketEvent.observe(viewLifecycleOwner, Observer {it: String? ->
            getOrders()
        })

        // Tapping your own offer only shows a toast. For another creator's offer, nothing happens
        // while the stored ride flag is null. If the flag is "true", the driver is dialed. Any
        // other value shows a toast and moves the user to the first tab.
        driversAdapter.onItemClick = { order: CreateOrderIntercity ->
            if (order.creator_id != localData.getUserId()){
                if (localData.getIntercityPassengerRide() != null){
                    if (localData.getIntercityPassengerRide()=="true") {
                        // Setting the call flag and saving the number before leaving for the
                        // dialer lets onResume show the after-call dialog when the user comes
                        // back.
                        localData.setIntercityCall("true")
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call, so no call permission is needed.
                        val intent = Intent(Intent.ACTION_DIAL)
                        intent.data = Uri.parse("tel:" + order.creatorInfo.phone)
                        localData.setIntercityCallNumber(order.creatorInfo.phone)
                        startActivity(intent)
                    } else {
                        Toast.makeText(activity, "Создайте заявку для звонка водителю", Toast.LENGTH_SHORT)
                            .show()
                        // Switch to the first tab so the passenger can create a request
                        requireActivity().findViewById<TabLayout>(R.id.result_tabs).getTabAt(0)?.select()
                    }
                }
            } else {
                Toast.makeText(activity, "Это ваша попутка", Toast.LENGTH_LONG)
                    .show()
            }
        }

        requireView().findViewById<EditText>(R.id.edDateIntercity).setOnClickListener {
            // The picker opens on today's date from the device calendar.
            val c = Calendar.getInstance()
            val year = c.get(Calendar.YEAR)
            val month = c.get(Calendar.MONTH)
            val day = c.get(Calendar.DAY_OF_MONTH)

            activity?.let {
                DatePickerDialog(
                    it,
                    { view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int ->

                        // Format the picked date as yyyy-MM-dd
                        val fixedMonth = monthOfYear+1

                        // DatePicker months are zero-based, hence the +1. Month and day are each
                        // padded with a leading zero below 10. For example, monthOfYear 2 and
                        // dayOfMonth 5 give fixedMonth 3 and the text year-03-05, while 11 and 12
                        // give year-12-12. Every branch reloads after writing the field.
                        if (fixedMonth<10){
                            if (dayOfMonth>=10) {
                                requireView().findViewById<EditText>(R.id.edDateIntercity)
                                    .setText("" + year + "-0" + fixedMonth + "-" + dayOfMonth)
                                getOrders()
                            } else {
                                requireView().findViewById<EditText>(R.id.edDateIntercity)
                                    .setText("" + year + "-0" + fixedMonth + "-0" + dayOfMonth)
                                getOrders()
                            }
                        } else {
                            if (dayOfMonth>=10) {
                                requireView().findViewById<EditText>(R.id.edDateIntercity)
                                    .setText("" + year + "-" + fixedMonth + "-" + dayOfMonth)
                                getOrders()
                            } else {
                                requireView().findViewById<EditText>(R.id.edDateIntercity)
                                    .setText("" + year + "-" + fixedMonth + "-0" + dayOfMonth)
                                getOrders()
                            }
                        }
                    },
                    year,
                    month,
                    day
                ).show()
            }
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshView).setOnRefreshListener {
            // The swipe spinner is cleared at once; loading is shown by the fragment's own spinner
            // through responseEvent instead.
            requireView().findViewById<SwipeRefreshLayout>(R.id.refreshView).isRefreshing = false
            getOrders()
        }


    }

    /**
     * Each branch passes a stored address when it is non-empty and "" otherwise, with the date
     * field's text always as the third argument. An empty date field therefore sends "".
     */
    internal fun getOrders() {
        if (localData.getIntercityFilterAddressFrom().isNotEmpty() && localData.getIntercityFilterAddressTo().isNotEmpty()){
            model.getIntercityOrdersForDriver(localData.getIntercityFilterAddressFrom(), localData.getIntercityFilterAddressTo(), requireView().findViewById<EditText>(R.id.edDateIntercity).text.toString())
        } else if (localData.getIntercityFilterAddressFrom().isNotEmpty() && localData.getIntercityFilterAddressTo().isEmpty()) {
            model.getIntercityOrdersForDriver(localData.getIntercityFilterAddressFrom(), "", requireView().findViewById<EditText>(R.id.edDateIntercity).text.toString())
        } else if (localData.getIntercityFilterAddressTo().isNotEmpty() && localData.getIntercityFilterAddressFrom().isEmpty()) {
            model.getIntercityOrdersForDriver("", localData.getIntercityFilterAddressTo(), requireView().findViewById<EditText>(R.id.edDateIntercity).text.toString())
        } else {
            model.getIntercityOrdersForDriver("", "", requireView().findViewById<EditText>(R.id.edDateIntercity).text.toString())
        }
    }

    /**
     * Clears both the fields and the persisted addresses, so the cleared filter survives view
     * recreation. It then reloads through the no-argument getIntercityOrdersForDriver rather than
     * getOrders, so the emptied date field is not read.
     */
    private fun clearFilter() {
        requireView().findViewById<EditText>(R.id.edFilterFrom).setText("")
        requireView().findViewById<EditText>(R.id.edFilterTo).setText("")
        requireView().findViewById<EditText>(R.id.edDateIntercity).setText("")

        localData.setIntercityFilterAddressFrom("")
        localData.setIntercityFilterAddressTo("")
        model.getIntercityOrdersForDriver()
    }

    // Asks the passenger after a call whether they agreed with the driver
    private fun showAfterCallDlg() {
        // The flag is reset before the dialog appears, so each dial produces at most one prompt,
        // even if the dialog is dismissed or cancelled.
        localData.setIntercityCall("false")
        val dialog = Dialog(context!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_after_call_passenger)

        // A transparent window background lets the layout's own background and shape show instead
        // of the default dialog frame.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val btnYes: Button = dialog.findViewById(R.id.btnYes)
        val btnNo: Button = dialog.findViewById(R.id.btnNo)
        val msg: TextView = dialog.findViewById(R.id.tvDialog)
        msg.text = getString(R.string.passenger_agreed_driver)

        btnYes.setOnClickListener {
            // "Yes" records the stored number through addToHistory and attaches the passenger to
            // that driver's ride; "No" only dismisses.
            model.addToHistory(localData.getIntercityCallNumber())
            model.attachUserToRide(localData.getUserId(), localData.getIntercityCallNumber())
            dialog.dismiss()
        }

        btnNo.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
        // The width is set after show() so the dialog spans the screen width; setting it before
        // show may be overridden when the window is laid out.
        dialog.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Shows the empty-state text next to the spinner and hides the list while data is awaited.
     */
    private fun showProgress(){
        requireView().findViewById<TextView>(R.id.tvNoIntercityDrivers).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.rvDrivesList).visibility = View.GONE
        requireView().findViewById<RotateLoading>(R.id.pbPassDriverList).start()
    }

    /**
     * Hides the empty-state text and the list and stops the spinner. The list is made visible
     * again only by the order observer.
     */
    private fun hideProgress(){
        requireView().findViewById<TextView>(R.id.tvNoIntercityDrivers).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.rvDrivesList).visibility = View.GONE
        requireView().findViewById<RotateLoading>(R.id.pbPassDriverList).stop()
    }

    /**
     * onResume also runs when returning from the dialer, which is how the after-call prompt
     * appears once the user comes back.
     */
    override fun onResume() {
        super.onResume()
        if (localData.getIntercityCall()=="true"){
            showAfterCallDlg()
        }
    }

}
