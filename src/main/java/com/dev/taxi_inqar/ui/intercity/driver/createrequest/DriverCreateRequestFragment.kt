/*
 * Lets a driver publish an intercity ride offer and then run it through start, cancel and
 * completion, swapping between a create form (clCreateRequest) and a created-ride panel
 * (clCreatedRequest). Clicks in onClick check the form and call IntercityViewModel, and each
 * result comes back through the LiveData observers registered in onViewCreated, which move the
 * buttons and panels. The current ride id is kept in LocalData as a string. It is written when a
 * ride is created or an active ride is restored, read with toInt by go, cancel, done and refresh,
 * and cleared by rideDone and clearForm. The active ride is requested when the view is created and
 * again each time the tab becomes visible.
 */
package com.dev.taxi_inqar.ui.intercity.driver.createrequest

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.intercity.IntercityViewModel
import com.dev.taxi_inqar.ui.intercity.driver.IntercityDriversTabs
import com.dev.taxi_inqar.ui.registration.countries.CountryActivity
import com.dev.taxi_inqar.util.LocalData

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.fragment_intercity_create_request.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Acts as its own click listener, so every clickable view registered in onViewCreated is routed
 * through the single when in onClick.
 */
class DriverCreateRequestFragment : Fragment(), View.OnClickListener {
    private var fromStr: String? = ""
    private var toStr: String? = ""
    private var dateStr: String? = ""
    val model: IntercityViewModel by viewModel()
    private val localData: LocalData by inject()
    /**
     * Sent as creatorType in createOrderIntercity.
     */
    private val creatorTypeDriver = 2
    /**
     * Sent as the status of a newly created order.
     */
    private val orderStatusNew = 1

    /**
     * The isAdded check keeps the view model from being called while the fragment is not attached,
     * for example when a pager sets the hint before the fragment is added. The include string is
     * passed through as it stands.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isAdded && isVisibleToUser) {
            model.getActiveDriverRide("rideDriver,companions")
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnGoDriverIntercity -> {
                // The button stays disabled with the pressed drawable until postIntercityOrderGo
                // hides it or postIntercityOrderGoError restores it.
                btnGoDriverIntercity.isEnabled = false
                btnGoDriverIntercity.setBackgroundResource(R.drawable.rounded_pressed)
                // Uses the ride id written by the create or restore observers.
                model.intercityOrderGo(localData.getIntercityDriverRideId().toInt())
            }
            R.id.edDateIntercity -> orderSelectedDate()
            R.id.btnSubmit -> {
                // All five fields are required; the comment field is optional and may be sent
                // empty.
                if (edFilterFrom.text.isNotEmpty() &&
                    edFilterTo.text.isNotEmpty() &&
                    edDateIntercity.text.isNotEmpty() &&
                    edTimeIntercity.text.isNotEmpty() &&
                    edTripCostIntercity.text.isNotEmpty()
                ) {
                    // Disabling before the request means a second tap cannot send another order.
                    // postCreateOrderIntercityError re-enables the button, and on success the
                    // fragment is replaced.
                    btnSubmit.isEnabled = false
                    btnSubmit.setBackgroundResource(R.drawable.rounded_pressed)
                    val from = edFilterFrom.text.toString()
                    val to = edFilterTo.text.toString()
                    // Car mark and colour are always sent as empty strings from this form.
                    val carMark = ""
                    val carColor = ""
                    // The stored username is passed in the phone position.
                    val phone = localData.getUsername()
                    // The field must hold an integer within Int range; otherwise the submit
                    // button is restored and the cost prompt is shown.
                    val price = edTripCostIntercity.text.toString().toIntOrNull()
                    // For example "1500" gives 1500, while "15.5" or "99999999999" give null and
                    // stop the submit here.
                    if (price == null) {
                        btnSubmit.setBackgroundResource(R.drawable.rounded_btn)
                        btnSubmit.isEnabled = true
                        Toast.makeText(
                            activity,
                            getString(R.string.enter_cost_trip),
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                    val info = edCommentIntercity.text.toString()
                    val creatorId = localData.getUserId()
                    val creatorType = creatorTypeDriver
                    // Joins the picker outputs into one timestamp with zero seconds, so time
                    // "09:07" becomes "<date> 09:07:00". This is the same space-separated form
                    // that showCreateDialog later splits.
                    val date = edDateIntercity.text.toString().trim() + " " + edTimeIntercity.text.toString().trim() + ":00"
                    val status = orderStatusNew

                    model.createOrderIntercity(
                        phone, creatorType, creatorId, from, to,
                        carMark, carColor, info, price, date, status
                    )
                } else {
                    // Each empty field gets its own toast, so several messages can queue up at
                    // once.
                    if (edFilterFrom.text.isEmpty())
                        Toast.makeText(
                            activity,
                            getString(R.string.choose_direction_from),
                            Toast.LENGTH_SHORT
                        ).show()
                    if (edFilterTo.text.isEmpty())
                        Toast.makeText(
                            activity,
                            getString(R.string.choose_direction_to),
                            Toast.LENGTH_SHORT
                        ).show()
                    if (edDateIntercity.text.isEmpty())
                        Toast.makeText(
                            activity,
                            getString(R.string.indicate_departure_date),
                            Toast.LENGTH_SHORT
                        ).show()
                    if (edTimeIntercity.text.isEmpty())
                        Toast.makeText(
                            activity,
                            getString(R.string.indicate_departure_time),
                            Toast.LENGTH_SHORT
                        ).show()
                    if (edTripCostIntercity.text.isEmpty())
                        Toast.makeText(
                            activity,
                            getString(R.string.enter_cost_trip),
                            Toast.LENGTH_SHORT
                        ).show()
                }
            }
            R.id.btnDone -> {
                // On success postRideComplete resets the screen through rideDone, and on error
                // postRideCompleteError re-enables this button.
                model.rideCompletedDriver(localData.getIntercityDriverRideId().toInt())
                btnDone.setBackgroundResource(R.drawable.rounded_pressed)
                btnDone.isEnabled = false
            }
            R.id.edFilterFrom -> {
                // Records which direction is being chosen before CountryActivity opens. When the
                // view is created, the form reads getIntercityFrom and getIntercityTo back from
                // LocalData.
                localData.setWhichActivity("intercity_driver_from")
                startActivity(Intent(activity, CountryActivity::class.java))
            }
            R.id.edFilterTo -> {
                localData.setWhichActivity("intercity_driver_to")
                startActivity(Intent(activity, CountryActivity::class.java))
            }
            R.id.btnCancelDriverIntercity -> {
                // Only the look of the cancel button changes here; postRideCancel or
                // postRideCancelError decide what happens next.
                btnCancelDriverIntercity.setBackgroundResource(R.drawable.back_cancel_order_pressed)
                btnCancelDriverIntercity.setTextColor(
                    ContextCompat.getColor(
                        activity!!,
                        R.color.cancel_pressed
                    )
                )
                // Blocks "go" while the cancel request is pending. The cancel error observer
                // restores both the cancel and go buttons.
                btnGoDriverIntercity.isEnabled = false
                // On success postRideCancel calls rideDone.
                model.rideCancel(localData.getIntercityDriverRideId().toInt())
            }
            R.id.edTimeIntercity -> {
                // The picker opens at the current time in 24-hour mode.
                val mCurrentTime = Calendar.getInstance()
                val hour = mCurrentTime.get(Calendar.HOUR_OF_DAY)
                val minute = mCurrentTime.get(Calendar.MINUTE)

                // The hour is padded by the format string and the minute by convertDate, so 9:05
                // is written as "09:05".
                TimePickerDialog(
                    activity!!,
                    TimePickerDialog.OnTimeSetListener { _, hourOfDay, minuteCurrent ->
                        edTimeIntercity.setText(String.format("%1$02d", hourOfDay) + ":" + convertDate(minuteCurrent))
                    }, hour, minute, true
                ).show()
            }
            // Clears both the form fields and the stored ride state.
            R.id.tvClear -> clearForm()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_intercity_create_request, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created once per view and reused for every companions update.
        val rideCompanionsAdapter = AdapterRideCompanions()
        // These arguments come from newInstance and are null when the fragment was built without
        // them.
        fromStr = arguments?.getString("from")
        toStr = arguments?.getString("to")
        dateStr = arguments?.getString("date")

        // Resets the host activity's "fragment_tag" extra to an empty string.
        activity?.intent?.putExtra("fragment_tag", "")
        // The result is delivered to the postActiveDriverRide observer below, which restores or
        // resets the screen.
        model.getActiveDriverRide("")
        // текущая дата по умолчанию
        if (edDateIntercity.text.isEmpty()) {
            // Uses the same yyyy-MM-dd form that orderSelectedDate writes, so the default and a
            // picked date combine into the same timestamp on submit.
            val df = SimpleDateFormat("yyyy-MM-dd")
            val formattedDate = df.format(Date())
            edDateIntercity.setText(formattedDate)
        }
        // откуда направление
        if (!localData.getIntercityFrom().isNullOrEmpty()) edFilterFrom.setText(localData.getIntercityFrom())
        // куда направление
        if (!localData.getIntercityTo().isNullOrEmpty()) edFilterTo.setText(localData.getIntercityTo())
        // The callback for this LiveData is empty, so its values cause no change on screen.
        model.postActiveDriverNull.observe(viewLifecycleOwner, Observer {

        })
        // Every listener is this fragment, so a new clickable view needs both a line here and a
        // branch in onClick.
        btnGoDriverIntercity.setOnClickListener(this)
        edDateIntercity.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)
        btnDone.setOnClickListener(this)
        edTimeIntercity.setOnClickListener(this)
        edFilterFrom.setOnClickListener(this)
        edFilterTo.setOnClickListener(this)
        btnCancelDriverIntercity.setOnClickListener(this)
        tvClear.setOnClickListener(this)
        // Refresh layout
        refreshView.setOnRefreshListener {
            // Pull-to-refresh reloads only when a ride id is stored.
            val rideId = localData.getIntercityDriverRideId().toIntOrNull()
            // The passenger list arrives through postIntercityCompanions, and the spinner is
            // stopped by responseEvent once loading ends.
            if (rideId != null) {
                model.getRideWithPassengers(
                    rideId,
                    "companions"
                )
            } else {
                // No request is sent without a ride id, so the spinner has to be stopped here.
                refreshView.isRefreshing = false
            }
        }
        // поездка отменена
        model.postRideCancel.observe(viewLifecycleOwner, Observer {
            // A cancelled ride resets the stored ride state and shows the create form again.
            rideDone()
        })
        model.postRideCancelError.observe(viewLifecycleOwner, Observer {
            // Restores the cancel button's normal look and re-enables the go button that was
            // blocked in onClick.
            btnCancelDriverIntercity.setBackgroundResource(R.drawable.back_cancel_order)
            btnCancelDriverIntercity.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.red
                )
            )
            btnCancelDriverIntercity.isEnabled = true
            btnGoDriverIntercity.isEnabled = true
        })

        // поездка преступила в статус "в пути"
        model.postIntercityOrderGo.observe(viewLifecycleOwner, Observer {
            // Once the ride has started it can only be completed, so cancel and go are hidden and
            // done is shown.
            btnCancelDriverIntercity.visibility = View.GONE
            btnGoDriverIntercity.visibility = View.GONE
            btnDone.visibility = View.VISIBLE
        })
        // ошибка преступления в статус "в пути"
        model.postIntercityOrderGoError.observe(viewLifecycleOwner, Observer {
            // Undoes the pressed state set in onClick so the driver can retry.
            btnGoDriverIntercity.setBackgroundResource(R.drawable.rounded_btn)
            btnGoDriverIntercity.isEnabled = true
        })
        // ошибка завершения поездки
        model.postRideCompleteError.observe(viewLifecycleOwner, Observer {
            // Undoes the pressed state set by the done click so completion can be retried.
            btnDone.setBackgroundResource(R.drawable.rounded_btn)
            btnDone.isEnabled = true
        })
        // завершить поездку
        model.postRideComplete.observe(viewLifecycleOwner, Observer {
            rideDone()
        })

        // адаптер пассажиров участвующих в поездке
        model.postIntercityCompanions.observe(viewLifecycleOwner, Observer {
            // The layout manager and adapter are reassigned on every update, not just the data.
            rideCompanionsAdapter.setData(it)
            rvOfPassengers.layoutManager = LinearLayoutManager(activity)
            rvOfPassengers.adapter = rideCompanionsAdapter

        })

        // активный водитель с поездками
        model.postActiveDriverRide.observe(viewLifecycleOwner, Observer {
            // A null ride changes nothing. Each status below can match at most one branch.
            if (it != null) {
                when (it.status) {
                    // Status 0 leaves the screen unchanged.
                    0 -> return@Observer
                }
                // Status 1 shows the created-ride panel with go and cancel as laid out, stores the
                // id and loads the passengers.
                if (it.status == 1) {
                    restoreRide(
                        from = it.location_from,
                        to = it.location_to,
                        comment = it.comment
                    )
                    localData.setIntercityDriverRideId(it.id.toString())
                    model.getRideWithPassengers(
                        localData.getIntercityDriverRideId().toInt(),
                        "companions"
                    )
                    localData.setIntercityDriverRide("true")
                }
                // Status 2 restores the panel only when a non-empty ride id is already stored. In
                // that case only the done button is shown, the same as after postIntercityOrderGo.
                // The ride flag is set to "true" in either case.
                if (it.status == 2 && localData.getIntercityDriverRideId() != null) {
                    if (!localData.getIntercityDriverRideId().isNullOrEmpty()) {
                        restoreRide(
                            from = it.location_from,
                            to = it.location_to,
                            comment = it.comment
                        )
                        localData.setIntercityDriverRideId(it.id.toString())
                        model.getRideWithPassengers(
                            localData.getIntercityDriverRideId().toInt(),
                            "companions"
                        )
                        btnCancelDriverIntercity.visibility = View.GONE
                        btnGoDriverIntercity.visibility = View.GONE
                        btnDone.visibility = View.VISIBLE
                    }
                    localData.setIntercityDriverRide("true")
                }
                // Statuses 3, 4 and 5 are all handled the same way, by resetting through rideDone.
                if (it.status == 3) {
                    rideDone()
                }
                if (it.status == 4) {
                    rideDone()
                }
                if (it.status == 5) {
                    rideDone()
                }
            }
        })

        // после создания поездки
        model.postCreateOrderIntercity.observe(viewLifecycleOwner, Observer {
            // The dialog shows the values returned by the server, not the values typed into the
            // form.
            showCreateDialog(
                from = it.location_from,
                to = it.location_to,
                date = it.date_start,
                price = it.price,
                comment = it.comment
            )
            // вернуть на табы
            activity?.supportFragmentManager
                ?.beginTransaction()
                ?.setCustomAnimations(R.anim.sliding_out_right, R.anim.sliding_in_left)
                ?.replace(R.id.container_fragment, IntercityDriversTabs.newInstance())
                ?.addToBackStack(null)
                ?.commit()
            // Saves the new ride so that restore, go, cancel and done can find it later.
            localData.setIntercityDriverRideId(it.id)
            localData.setIntercityDriverRideFrom(it.location_from)
            localData.setIntercityDriverRideTo(it.location_to)
            // An empty comment leaves the stored comment as it was.
            if (it.comment.isNotEmpty())
                localData.setIntercityDriverRideComment(it.comment)
            localData.setIntercityDriverRide("true")
        })
        model.postCreateOrderIntercityError.observe(viewLifecycleOwner, Observer {
            // Re-enables submit after a failed create so the driver can send the order again.
            btnSubmit.setBackgroundResource(R.drawable.rounded_btn)
            btnSubmit.isEnabled = true
        })

        // Drives both the progress bar and the pull-to-refresh spinner; any non-loading event
        // stops both.
        model.responseEvent.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                when {
                    it.isLoading -> showProgress()
                    else -> {
                        refreshView.isRefreshing = false
                        hideProgress()
                    }
                }
                // если не удачный ответ возвращается сообщение об ошибке
                if (!it.isSuccess && it.error != null) Toast.makeText(
                    activity,
                    it.error,
                    Toast.LENGTH_LONG
                ).show()
            }
        })

        // нажатие на пассажира в списке пока ничего не делает
        rideCompanionsAdapter.onItemClick = {
        }
    }

    /**
     * Opens a date picker on today and writes the picked date into the date field.
     */
    private fun orderSelectedDate() {
        val mCurrentDate = Calendar.getInstance()
        val mYear = mCurrentDate.get(Calendar.YEAR)
        val mMonth = mCurrentDate.get(Calendar.MONTH)
        val mDay = mCurrentDate.get(Calendar.DAY_OF_MONTH)

        val minDate = Calendar.getInstance()

        // The picker month is zero-based, hence the +1 when writing it. Month and day are
        // zero-padded like the default date, so month 3, day 5 gives "-03-05".
        val mDatePicker = DatePickerDialog(
            activity!!,
            DatePickerDialog.OnDateSetListener { _, selectedYear, selectedMonth, selectedDay ->
                edDateIntercity.setText("" + selectedYear + "-" + convertDate(selectedMonth + 1) + "-" + convertDate(selectedDay))
            }, mYear, mMonth, mDay
        )
        // Days before today cannot be picked.
        mDatePicker.datePicker.minDate = minDate.timeInMillis
        mDatePicker.show()
    }

    /**
     * Shows a modal summary of the created order. The date is split at its first space into a date
     * part and a time part. If there is no space, Kotlin's substringBefore and substringAfter both
     * return the whole string, so it appears in both fields.
     */
    private fun showCreateDialog(
        from: String?,
        to: String?,
        date: String?,
        price: String?,
        comment: String?
    ) {
        // context!! throws if the fragment is detached when the create result arrives.
        val dialog = Dialog(context!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Because the dialog cannot be cancelled, only the OK button closes it.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_intecity_driver_create)

        val btnOk = dialog.findViewById(R.id.btnDialogOk) as Button
        val tvFromToDirection = dialog.findViewById(R.id.tvCreatedAddress) as TextView
        val tvSelectedDate = dialog.findViewById(R.id.tvCreatedDate) as TextView
        val tvSelectedTime = dialog.findViewById(R.id.tvCreatedTime) as TextView
        val tvSelectedComment = dialog.findViewById(R.id.tvCreatedComment) as TextView
        val tvSelectedPrice = dialog.findViewById(R.id.tvCreatedPrice) as TextView

        tvFromToDirection.text = "$from - $to"
        tvSelectedDate.text = date?.substringBefore(" ")
        tvSelectedTime.text = date?.substringAfter(" ")
        // The comment view is made visible only for a non-null comment, so an empty string still
        // shows an empty row.
        if (comment != null) {
            tvSelectedComment.text = comment
            tvSelectedComment.visibility = View.VISIBLE
        }
        // The price is displayed with the tenge sign appended.
        tvSelectedPrice.text = "$price ₸"

        btnOk.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
        // Sets the dialog window to full width with height wrapping its content.
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Switches to the created-ride panel and fills it from the ride's values.
     */
    private fun restoreRide(
        from: String?,
        to: String?,
        comment: String?
    ) {
        clCreateRequest.visibility = View.GONE
        clCreatedRequest.visibility = View.VISIBLE
        tvFrom.text = from
        // куда
        tvTo.text = to
        // коментарий
        if (comment != null) {
            if (comment != "") {
                tvComment.visibility = View.VISIBLE
                tvCommentLabel.visibility = View.VISIBLE
                tvComment.text = comment
            } else {
                tvComment.visibility = View.GONE
                tvCommentLabel.visibility = View.GONE
            }
        }
    }

    /**
     * Clears the stored ride flag, id and comment, then shows the form with submit, cancel and
     * done reset. The entered form fields and the stored directions are kept.
     */
    private fun rideDone() {
        localData.setIntercityDriverRide("false")
        localData.setIntercityDriverRideId("")
        localData.setIntercityDriverRideComment("")
        clCreateRequest.visibility = View.VISIBLE
        clCreatedRequest.visibility = View.GONE
        btnSubmit.setBackgroundResource(R.drawable.rounded_btn)
        btnSubmit.isEnabled = true
        btnCancelDriverIntercity.setBackgroundResource(R.drawable.back_cancel_order)
        btnCancelDriverIntercity.isEnabled = true
        btnDone.setBackgroundResource(R.drawable.rounded_btn)
        btnDone.isEnabled = true
        btnDone.visibility = View.GONE
    }

    /**
     * Does everything rideDone does and also clears the stored directions and every field. The
     * date is left empty, and the default date is filled in only the next time the view is
     * created.
     */
    private fun clearForm() {
        localData.setIntercityDriverRide("false")
        localData.setIntercityDriverRideId("")
        localData.setIntercityDriverRideComment("")
        localData.setIntercityFrom("")
        localData.setIntercityTo("")

        edFilterFrom.setText("")
        edFilterTo.setText("")
        edDateIntercity.setText("")
        edTimeIntercity.setText("")
        edCommentIntercity.setText("")
        edTripCostIntercity.setText("")

        clCreateRequest.visibility = View.VISIBLE
        clCreatedRequest.visibility = View.GONE
        btnSubmit.setBackgroundResource(R.drawable.rounded_btn)
        btnSubmit.isEnabled = true
        btnCancelDriverIntercity.setBackgroundResource(R.drawable.back_cancel_order)
        btnCancelDriverIntercity.isEnabled = true
        btnDone.setBackgroundResource(R.drawable.rounded_btn)
        btnDone.isEnabled = true
        btnDone.visibility = View.GONE
    }

    /**
     * Pads one-digit values to two digits: 5 becomes "05" and 12 stays "12".
     */
    private fun convertDate(i: Int): String {
        return if (i >= 10) "$i" else "0$i"
    }

    private fun showProgress() {
        // Shown while responseEvent reports loading and hidden when it does not.
        pbDriverCreateOrderIntercity.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        pbDriverCreateOrderIntercity.visibility = View.GONE
    }

    companion object {
        /**
         * Puts from, to and date into the arguments that onViewCreated reads.
         */
        fun newInstance(from: String, to: String, date: String): DriverCreateRequestFragment {
            val args = Bundle()
            args.putString("from", from)
            args.putString("to", to)
            args.putString("date", date)
            val fragment = DriverCreateRequestFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
