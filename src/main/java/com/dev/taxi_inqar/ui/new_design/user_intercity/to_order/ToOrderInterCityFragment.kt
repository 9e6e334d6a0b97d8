/*
 * Shows either an order form for an intercity ride or a panel for the user's active ride,
 * switching between the two as events arrive from the shared view model. On view creation it asks
 * the view model for the active ride and observes its LiveData. An active ride fills the panel and
 * stores its id; a null result, a cancel or a completion switches back to the form. Submitting the
 * form checks five fields and then calls createUserIntercityRide, while cancel and done send the
 * stored ride id. While the fragment is resumed it listens for connectivity and fetches the active
 * ride again on reconnect.
 */
package com.dev.taxi_inqar.ui.new_design.user_intercity.to_order

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.new_design.user_intercity.NewIntercityViewModel
import com.dev.taxi_inqar.util.TimeDateUtil
import com.dev.taxi_inqar.util.Utils
import com.gappscorp.connectivity.ConnectionListener
import com.gappscorp.connectivity.Connectivity

import java.util.Calendar

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ToOrderInterCityFragment : Fragment(), ConnectionListener {

    // Shared with the hosting activity
    private val model: NewIntercityViewModel by sharedViewModel()

    companion object{
        // Builds the fragment with no arguments; all of its state comes from the shared view
        // model.
        fun newInstance(): ToOrderInterCityFragment {
            return ToOrderInterCityFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_to_order, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The fetch starts before the observers below are attached. LiveData hands its latest
        // value to a newly active observer, so a result posted in between is still shown.
        model.getActiveUserIntercityRide()

        // This value is not wrapped in a one-shot event, so the panel is filled again each time
        // the view is recreated.
        model.userActiveIntercityRideValue.observe(viewLifecycleOwner, Observer {
            hideFirstBlocksWhenClicked()
            // postValue applies the id later on the main thread. Cancel and done read it from
            // there, so they do nothing until it has landed.
            model.userIntercityRideId.postValue(it.data.id.toString())
            this.view!!.findViewById<TextView>(R.id.tvFromAdrOrder).text = it.data.location_from
            this.view!!.findViewById<TextView>(R.id.tvToAdrOrder).text = it.data.location_to
            // The currency label is appended after a space, so a price of 5000 shows as "5000 "
            // followed by the tenge string.
            this.view!!.findViewById<TextView>(R.id.tvPriceOrder).text = it.data.price.toString() + " " + getString(R.string.tenge)
            this.view!!.findViewById<TextView>(R.id.tvDateOrder).text = TimeDateUtil.getDate(it.data.date_start)
            this.view!!.findViewById<TextView>(R.id.tvCommentOrder).text = it.data.comment
        })

        // contentIfNotHandled lets only the first observer pass, so a view recreated later does
        // not switch panels again for the same event.
        model.userActiveIntercityRideNull.observe(viewLifecycleOwner, Observer {
            it.contentIfNotHandled?.let {
                hideSecondBlockWhenXClicked()
            }
        })

        // The isAdded check comes before activity!!, which would throw while the fragment is
        // detached.
        model.userActiveIntercityRideError.observe(viewLifecycleOwner, Observer { e ->
            if(this.isAdded){
                e.contentIfNotHandled?.let {
                    Utils.toastShort(activity!!, it)
                }
            }
        })

        // The active ride is fetched again on every emission, including already handled ones. That
        // fetch fills the panel and the ride id that cancel and done need.
        model.createUserIntercityRideValue.observe(viewLifecycleOwner, Observer { e ->
            model.getActiveUserIntercityRide()
            if(this.isAdded){
                e.contentIfNotHandled?.let {
                    Utils.toastShort(activity!!, getString(R.string.your_order_was_created))
                    hideFirstBlocksWhenClicked()
                }
            }
        })

        // After a cancel the fragment goes back to the empty form, ready for a new order.
        model.cancelUserIntercityRideValue.observe(viewLifecycleOwner, Observer { e ->
            if(this.isAdded){
                e.contentIfNotHandled?.let {
                    hideSecondBlockWhenXClicked()
                    Utils.toastShort(activity!!, getString(R.string.order_canceled))
                    clearForm()
                }
            }
        })

        model.doneUserIntercityRideValue.observe(viewLifecycleOwner, Observer { e ->
            if(this.isAdded){
                e.contentIfNotHandled?.let {
                    hideSecondBlockWhenXClicked()
                    Utils.toastShort(activity!!, "Заказ завершен")
                    // This runs inside the let block, so the form is cleared only when the event
                    // content is new.
                    clearForm()
                }
            }
        })

        // On a completion error the active ride is fetched again, so the panel matches the server
        // state.
        model.doneUserIntercityRideError.observe(viewLifecycleOwner, Observer {
            if(this.isAdded){
                it.contentIfNotHandled?.let {
                    Utils.toastShort(activity!!, it)
                    model.getActiveUserIntercityRide()
                }
            }
        })

        view!!.findViewById<ImageView>(R.id.imCalendarBtn).setOnClickListener {
            orderSelectTime()
        }

        // tvDate and tvTime are filled only by the pickers below. The comment field is optional
        // and is not checked.
        view!!.findViewById<Button>(R.id.btnToOrderTaxi).setOnClickListener { v ->
            if(this.view!!.findViewById<EditText>(R.id.etAddressFrom).text.isEmpty() ||
                this.view!!.findViewById<EditText>(R.id.etAddressTo).text.isEmpty() ||
                this.view!!.findViewById<EditText>(R.id.etPriceTaxi).text.isEmpty() ||
                this.view!!.findViewById<TextView>(R.id.tvDate).text.isEmpty() ||
                this.view!!.findViewById<TextView>(R.id.tvTime).text.isEmpty()){
                Toast.makeText(this.context, getString(R.string.fill_all_fields), Toast.LENGTH_SHORT).show()
            }else {

                val addressFrom = this.view!!.findViewById<EditText>(R.id.etAddressFrom).text.toString()
                val addressTo = this.view!!.findViewById<EditText>(R.id.etAddressTo).text.toString()
                val price = this.view!!.findViewById<EditText>(R.id.etPriceTaxi).text.toString()
                val data = this.view!!.findViewById<TextView>(R.id.tvDate).text.toString()
                val time = this.view!!.findViewById<TextView>(R.id.tvTime).text.toString()
                val comment = this.view!!.findViewById<EditText>(R.id.etComment).text.toString()

                // Price is passed as typed text. The date has the form year-month-day without zero
                // padding, and the time is hour:minute.
                model.createUserIntercityRide(addressFrom, addressTo, price, data, time, comment)
            }
        }

        view!!.findViewById<ImageButton>(R.id.fabCancel).setOnClickListener {
            // If no ride id has been posted yet, the click returns without doing anything.
            model.cancelUserIntercityRide(model.userIntercityRideId.value ?: return@setOnClickListener)
        }

        view!!.findViewById<ImageButton>(R.id.fabDone).setOnClickListener {
            model.doneUserIntercityRide(model.userIntercityRideId.value ?: return@setOnClickListener)
        }

        // A null event is ignored. Otherwise isLoading alone decides whether the progress bar is
        // shown or hidden.
        model.responseEvent.observe(viewLifecycleOwner, Observer {
            it?.run {
                when{
                    isLoading -> Utils.showProgress(this@ToOrderInterCityFragment.view!!.findViewById<ProgressBar>(R.id.progressBar))
                    else -> Utils.hideProgress(this@ToOrderInterCityFragment.view!!.findViewById<ProgressBar>(R.id.progressBar))
                }
            }
        })
    }

    /**
     * Only the four text inputs are reset. tvDate and tvTime keep their last picked values and
     * still count as filled on the next submit.
     */
    private fun clearForm(){
        view!!.findViewById<EditText>(R.id.etAddressFrom).apply { setText("") }
        view!!.findViewById<EditText>(R.id.etAddressTo).apply { setText("") }
        view!!.findViewById<EditText>(R.id.etPriceTaxi).apply { setText("") }
        view!!.findViewById<EditText>(R.id.etComment).apply { setText("") }
    }

    /**
     * Swaps the order form and submit button for the in-progress panel and its cancel and done
     * buttons.
     */
    private fun hideFirstBlocksWhenClicked(){
        view!!.findViewById<ConstraintLayout>(R.id.clOrder).visibility = View.GONE
        view!!.findViewById<Button>(R.id.btnToOrderTaxi).visibility = View.GONE

        view!!.findViewById<ConstraintLayout>(R.id.clInProgress).visibility = View.VISIBLE
        view!!.findViewById<ImageButton>(R.id.fabCancel).visibility = View.VISIBLE
        view!!.findViewById<ImageButton>(R.id.fabDone).visibility = View.VISIBLE
    }

    /**
     * Exact inverse of hideFirstBlocksWhenClicked; together they keep exactly one of the two
     * blocks visible.
     */
    private fun hideSecondBlockWhenXClicked(){
        view!!.findViewById<ConstraintLayout>(R.id.clInProgress).visibility = View.GONE
        view!!.findViewById<ImageButton>(R.id.fabCancel).visibility = View.GONE
        view!!.findViewById<ImageButton>(R.id.fabDone).visibility = View.GONE

        view!!.findViewById<ConstraintLayout>(R.id.clOrder).visibility = View.VISIBLE
        view!!.findViewById<Button>(R.id.btnToOrderTaxi).visibility = View.VISIBLE
    }

    /**
     * Opens a 24-hour time picker set to the current time. Confirming it writes tvTime and then
     * opens the date picker, so the time is always chosen first.
     */
    private fun orderSelectTime(){
        val calendar:Calendar = Calendar.getInstance()
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        // The hour is zero-padded to two digits, so 7 becomes "07". The minute text comes from
        // TimeDateUtil.convertDate.
        TimePickerDialog(activity!!, R.style.SpinnerTimePickerDialog , TimePickerDialog.OnTimeSetListener { picker, hour, minute ->
            view!!.findViewById<TextView>(R.id.tvTime).text = "%1\$02d".format(hour) + ":" + TimeDateUtil.convertDate(minute)
            view!!.findViewById<TextView>(R.id.tvTime).visibility = View.VISIBLE
            orderSelectedDate()
        }, hour, minute, true).show()
    }

    /**
     * Opens a date picker set to today. Dismissing it leaves tvDate unchanged, so a previously
     * chosen date can pair with the new time.
     */
    private fun orderSelectedDate(){
        val mcurrentDate = Calendar.getInstance()
        val mYear = mcurrentDate.get(Calendar.YEAR)
        val mMonth = mcurrentDate.get(Calendar.MONTH)
        val mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH)
        val now = Calendar.getInstance()

        val mDatePicker: DatePickerDialog
        // Calendar months are zero-based, hence selectedmonth + 1. Picking month index 0 and day 5
        // writes "-1-5" after the year.
        mDatePicker = DatePickerDialog(activity!!, DatePickerDialog.OnDateSetListener { datepicker, selectedyear, selectedmonth, selectedday ->
            view!!.findViewById<TextView>(R.id.tvDate).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvDate).text = (selectedyear).toString() + "-" + (selectedmonth + 1) + "-" + (selectedday)},
            mYear, mMonth, mDay)
        // minDate is the current moment, so past days are disabled while today can still be
        // picked.
        mDatePicker.datePicker.minDate = now.timeInMillis
        mDatePicker.show()
    }

    override fun onResume() {
        super.onResume()
        // Registration here is paired with removal in onPause, so reconnect callbacks reach the
        // fragment only while it is resumed.
        Connectivity.addConnectionListener(this)
    }

    override fun onPause() {
        super.onPause()
        Connectivity.removeConnectionListener(this)
    }

    /**
     * A disconnect does nothing. A reconnect fetches the active ride again, so the panel or the
     * form matches the server.
     */
    override fun onConnectivityChanged(connected: Boolean) {
        if (connected) {
            model.getActiveUserIntercityRide()
        }
    }
}
