/*
 * Lets a passenger post an intercity ride request, then follow it until it is cancelled, completed
 * or ended by the driver, and rate the driver at the end. onViewCreated registers the click
 * listener and the LiveData observers. Clicks call IntercityViewModel. Its results come back
 * through the observers, which switch between the order form (scrollView) and the request card
 * (clCreatedPassengerRide) and write the ride state into LocalData. That state includes
 * intercityPassengerRide as the strings "true"/"false" and the request id as a string. While
 * resumed, a "driverGetOrder" local broadcast resets the screen and fetches the driver's review,
 * and that review opens the rating dialog.
 */
package com.dev.taxi_inqar.ui.intercity.passenger.passengerorder

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.MainActivity
import com.dev.taxi_inqar.ui.intercity.IntercityViewModel
import com.dev.taxi_inqar.ui.orders.OrdersViewModel
import com.dev.taxi_inqar.ui.registration.countries.CountryActivity
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.util.getProgressDrawable
import com.dev.taxi_inqar.util.loadImage

import de.hdodenhof.circleimageview.CircleImageView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.fragment_intercity_passenger_order.*

import me.zhanghai.android.materialratingbar.MaterialRatingBar

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class IntercityPassengerOrderFragment : Fragment(),View.OnClickListener{

    /**
     * Built in onViewCreated, which the fragment lifecycle runs before onResume registers it, so
     * it is set before first use.
     */
    private lateinit var mMessageReceiver: BroadcastReceiver
    /**
     * Set to the id of the request created here, converted from the string id the server returns.
     */
    private var orderId=0

    companion object {
        fun newInstance() = IntercityPassengerOrderFragment()
    }

    /**
     * Used only by the rating dialog, to send the passenger's score and text for a review id.
     */
    val order_model: OrdersViewModel by viewModel()
    /**
     * Every ride query, creation, cancel and completion goes through this model. Its LiveData
     * fields feed the observers set up in onViewCreated.
     */
    val  model: IntercityViewModel by viewModel()
    private val localData : LocalData by inject()

    /**
     * Sent as the creator type in createOrderIntercity.
     */
    private val creatorTypePassenger=1
    /**
     * Sent as the initial status of a newly created request.
     */
    private val orderStatusNew=1

    /**
     * Refreshes the active request each time the fragment becomes visible. The isAdded check skips
     * the call when the hint arrives before the fragment is attached.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean){
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isAdded)
        {
            model.getActivePassengerRide("rideDriver")
        }
    }

    /**
     * Dispatches on the clicked view's id. A null view matches no branch and does nothing.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tvClear -> {
                formClear()
            }
            R.id.edDateIntercityPsngrOrder ->{
               orderSelectedDate()
            }
            R.id.btnOrderIntercityRide ->{
                // The button is disabled at once so a second tap cannot send a duplicate request.
                // Every path that does not reach the server must restore rounded_btn and
                // isEnabled, or the button stays dead. After a server call,
                // postCreateOrderIntercityError or a later orderDoneUi re-enables it.
                btnOrderIntercityRide.setBackgroundResource(R.drawable.rounded_pressed)
                btnOrderIntercityRide.isEnabled = false
                // Cities, cost, date and time are required. The comment is optional and may be
                // sent empty.
                if (edCityFromIntercity.text.isNotEmpty()&&edToCityIntercity.text.isNotEmpty()&&
                    edTripCostIntercity.text.isNotEmpty()&&edDateIntercityPsngrOrder.text.isNotEmpty()&&
                    edTimeIntercity.text.isNotEmpty()){

                    val creatorUsername=localData.username
                    val creatorId= localData.userId
                    val from=edCityFromIntercity.text.toString()
                    val to = edToCityIntercity.text.toString()
                    // The price field must hold only digits within Int range; anything else
                    // re-enables the button and asks for the cost again.
                    val price =edTripCostIntercity.text.toString().toIntOrNull()
                    if (price == null) {
                        Toast.makeText(activity, getString(R.string.enter_cost_trip),Toast.LENGTH_SHORT).show()
                        btnOrderIntercityRide.setBackgroundResource(R.drawable.rounded_btn)
                        btnOrderIntercityRide.isEnabled = true
                        return
                    }
                    val comment =edCommentIntercity.text.toString()
                    // Joins the trimmed date and time with a space and appends seconds. A date in
                    // yyyy-MM-dd form and "09:05" become "yyyy-MM-dd 09:05:00", the same layout
                    // the display code later splits on the first space.
                    val time ="${edDateIntercityPsngrOrder.text.toString().trim()} ${edTimeIntercity.text.toString().trim()}:00"

                    // The reply arrives through postCreateOrderIntercity on success or
                    // postCreateOrderIntercityError on failure.
                    model.createOrderIntercity(creatorUsername,creatorTypePassenger,creatorId,from,to,
                        "","",comment,price,time,orderStatusNew)

                }else{
                    // Each empty field is checked on its own, so several toasts can queue for one
                    // tap. Each branch repeats the same button reset.
                    if (edCityFromIntercity.text.isEmpty()){
                        Toast.makeText(activity, getString(R.string.choose_direction_from),Toast.LENGTH_SHORT).show()
                        btnOrderIntercityRide.setBackgroundResource(R.drawable.rounded_btn)
                        btnOrderIntercityRide.isEnabled = true
                        }
                    if (edToCityIntercity.text.isEmpty()){
                        Toast.makeText(activity, getString(R.string.choose_direction_to),Toast.LENGTH_SHORT).show()
                        btnOrderIntercityRide.setBackgroundResource(R.drawable.rounded_btn)
                        btnOrderIntercityRide.isEnabled = true
                    }
                    if (edTripCostIntercity.text.isEmpty()){
                        Toast.makeText(activity, getString(R.string.enter_cost_trip),Toast.LENGTH_SHORT).show()
                        btnOrderIntercityRide.setBackgroundResource(R.drawable.rounded_btn)
                        btnOrderIntercityRide.isEnabled = true
                    }
                    if (edDateIntercityPsngrOrder.text.isEmpty()){
                        Toast.makeText(activity, getString(R.string.indicate_departure_date),Toast.LENGTH_SHORT).show()
                        btnOrderIntercityRide.setBackgroundResource(R.drawable.rounded_btn)
                        btnOrderIntercityRide.isEnabled = true
                    }
                    if (edTimeIntercity.text.isEmpty()){
                        Toast.makeText(activity, getString(R.string.indicate_departure_time),Toast.LENGTH_SHORT).show()
                        btnOrderIntercityRide.setBackgroundResource(R.drawable.rounded_btn)
                        btnOrderIntercityRide.isEnabled = true
                    }

                }


            }
            R.id.edTimeIntercity -> {
                // The picker opens on the current hour and minute in 24-hour mode. Both parts are
                // zero-padded, so hour 9 and minute 5 are written as "09:05".
                val c = Calendar.getInstance()
                val hour = c.get(Calendar.HOUR_OF_DAY)
                val minute = c.get(Calendar.MINUTE)


                TimePickerDialog(
                    activity!!,
                    TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute1 ->
                        edTimeIntercity.setText(
                            "${
                                String.format(
                                    "%1\$02d",
                                    hourOfDay
                                )
                            }:${convertDate(minute1)}"
                        )
                    },
                    hour,
                    minute,
                    true
                ).show()
            }
            R.id.edCityFromIntercity -> {
                // The marker is stored before the chooser starts. The from and to fields are
                // filled from localData.intercityFrom and intercityTo whenever the active-ride
                // observers run.
                localData.whichActivity = "intercity_passenger_from"
                startActivity(Intent(activity, CountryActivity::class.java))
            }
            R.id.edToCityIntercity ->{
                localData.whichActivity = "intercity_passenger_to"
                startActivity(Intent(activity, CountryActivity::class.java))
            }
            R.id.btnCancel ->{
                // Expects the numeric id string stored by the observers. On failure,
                // postRideCancelError restores the cancel button.
                model.rideCancel(localData.intercityPassengerRideId.toInt())
            }
            R.id.ivCall -> {
                // The phone number is saved by the driver-card observer. ACTION_DIAL only opens
                // the dialer with the number filled in and does not place the call.
                if (!localData.intercityAtacchedDriverPhone.isNullOrEmpty()) {
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse("tel:${localData.intercityAtacchedDriverPhone}")
                    startActivity(intent)
                } else {
                    Toast.makeText(activity, getString(R.string.no_driver_phone), Toast.LENGTH_SHORT)
                        .show()
                }
            }
            R.id.btnPassengerOrderDone -> {
                btnPassengerOrderDone.setBackgroundResource(R.drawable.rounded_pressed)
                btnPassengerOrderDone.isEnabled=false
                // The button stays disabled until a completion result or error arrives. A ride
                // with a driver attached is completed, which opens the driver's rating; a request
                // no driver took is just closed.
                if (attached_driver.visibility == View.VISIBLE)
                    // attached_driver is shown only after currentRideDriverValue delivered a
                    // driver's ride, and orderDoneUi hides it again. This call takes the id as
                    // Int, while rideSimpleComplete below takes the stored string.
                    model.rideCompletedPassenger(localData.intercityPassengerRideId.toInt())
                else
                model.rideSimpleComplete(localData.intercityPassengerRideId)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_intercity_passenger_order, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Created once and reused by the driver-card observer for the avatar.
        val progressDrawable = getProgressDrawable(activity!!)
        btnOrderIntercityRide.setOnClickListener(this)
        edCityFromIntercity.setOnClickListener(this)
        edToCityIntercity.setOnClickListener(this)
        btnCancel.setOnClickListener(this)
        edDateIntercityPsngrOrder.setOnClickListener(this)
        edTimeIntercity.setOnClickListener(this)
        ivCall.setOnClickListener(this)
        btnPassengerOrderDone.setOnClickListener(this)
        tvClear.setOnClickListener(this)

        // Reacts only while the fragment is attached. It resets the screen to the empty form and
        // clears the active-ride flag. It then asks for the review of the driver's ride, whose id
        // the driver-card observer stored. The reply opens the rating dialog through
        // reviewOfDriverRide.
        mMessageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (isAdded) {
                    orderDoneUi()
                    localData.intercityPassengerRide = "false"
                    model.getReviewOfDriverRide(localData.rideIdFromDriver.toInt(), localData.userId)
                }
            }
        }


        // Initial fetch when the view is created. Later refreshes come from setUserVisibleHint.
        model.getActivePassengerRide("rideDriver")

        // Only the first element of the list is read. A null first element means no active
        // request, so the form is prefilled as in the else branch at the end. Each status value
        // picks which screen is shown and what goes into LocalData.
        model.postActivePassengerRide.observe(viewLifecycleOwner, Observer {

            if (it[0]!=null){
                when(it[0]?.status){
                    // Status 1 shows the request card without a driver and marks a ride as active.
                    1 -> {
                        localData.intercityPassengerRide="true"
                        localData.intercityPassengerRideId=it[0]!!.id.toString()
                        clCreatedPassengerRide.visibility=View.VISIBLE
                        orderCreatedUiWithOutDriver(it[0]!!.location_from,it[0]!!.location_to,
                            it[0]!!.date_start,it[0]!!.price,it[0]!!.comment)
                    }
                    // Status 2 shows the request card and also loads the driver's ride for the
                    // driver card. rideIdOfDriver is cast to Number before toInt, so any numeric
                    // type works: for example, a parsed 12.0 becomes 12.
                    2 ->{
                        localData.intercityPassengerRide="true"
                        localData.intercityPassengerRideId=it[0]!!.id.toString()
                        orderCreatedUi(it[0]!!.location_from,it[0]!!.location_to,
                            it[0]!!.date_start,it[0]!!.price,it[0]!!.comment)
                        // The driver's ride this request is attached to fills the driver card.
                        model.getCurrentIntercityRide((it[0]!!.rideIdOfDriver as Number).toInt(), "creatorInfo")

                    }
                    // Statuses 3 and 4 both clear the active flag and return to the empty form,
                    // keeping the id.
                    3 -> {
                        localData.intercityPassengerRide="false"
                        localData.intercityPassengerRideId=it[0]!!.id.toString()
                        orderDoneUi()
                    }
                    4 -> {
                        localData.intercityPassengerRide="false"
                        localData.intercityPassengerRideId=it[0]!!.id.toString()
                        orderDoneUi()
                    }
                    // Status 5 shows the same driverless card as status 1.
                    // orderCreatedUiWithOutDriver makes the card visible itself.
                    5 -> {
                        orderCreatedUiWithOutDriver(it[0]!!.location_from,it[0]!!.location_to,
                            it[0]!!.date_start,it[0]!!.price,it[0]!!.comment)
                        localData.intercityPassengerRide="true"
                        localData.intercityPassengerRideId=it[0]!!.id.toString()
                    }
                    else -> {
                        localData.intercityPassengerRide="false"
                        if (edDateIntercityPsngrOrder.text.isEmpty()){
                            // Prefills today's date in the same yyyy-MM-dd form the date picker
                            // writes. An already chosen date is never overwritten.
                            edDateIntercityPsngrOrder.setText(SimpleDateFormat("yyyy-MM-dd").format(Date()))
                        }
                        // Copies the stored cities into the fields. Empty stored values leave the
                        // fields as they are, so formClear, which empties them, stops this refill.
                        if (localData.intercityFrom.isNotEmpty()){edCityFromIntercity.setText(localData.intercityFrom)}
                        if (localData.intercityTo.isNotEmpty()){edToCityIntercity.setText(localData.intercityTo)}
                    }
                }
            }else{
                if (edDateIntercityPsngrOrder.text.isEmpty()){
                    edDateIntercityPsngrOrder.setText(SimpleDateFormat("yyyy-MM-dd").format(Date()))
                }
                if (localData.intercityFrom.isNotEmpty()){edCityFromIntercity.setText(localData.intercityFrom)}
                if (localData.intercityTo.isNotEmpty()){edToCityIntercity.setText(localData.intercityTo)}
            }

        })

        // The model's no-ride result, handled with the same prefill as a null first element.
        model.postActivePassengerRideNull.observe(viewLifecycleOwner, Observer {
            if (edDateIntercityPsngrOrder.text.isEmpty()){
                edDateIntercityPsngrOrder.setText(SimpleDateFormat("yyyy-MM-dd").format(Date()))
            }
            if (localData.intercityFrom.isNotEmpty()){edCityFromIntercity.setText(localData.intercityFrom)}
            if (localData.intercityTo.isNotEmpty()){edToCityIntercity.setText(localData.intercityTo)}
        })


        // A created request replaces the form with its card, saves its details in LocalData for
        // later screens, and shows a confirmation dialog. The order button stays disabled until
        // orderDoneUi runs.
        model.postCreateOrderIntercity.observe(viewLifecycleOwner, Observer {

            orderCreatedUi(it.location_from,it.location_to,it.date_start,it.price,it.comment)
            orderId=it.id.toInt()
            clCreatedPassengerRide.visibility= View.VISIBLE
            localData.intercityPassengerRide = "true"
            localData.intercityPassengerRideId = it.id
            localData.intercityPassengerRideFrom = it.location_from
            localData.intercityPassengerRideTo = it.location_to
            localData.intercityPassengerRideComment = it.comment
            localData.intercityPassengerRideDateStart = it.date_start
            showCreateDialog(it.location_from,it.location_to,it.date_start,it.price,it.comment)

        })
        // Creation failed on the server side, so the order button is usable again.
        model.postCreateOrderIntercityError.observe(viewLifecycleOwner, Observer {
            btnOrderIntercityRide.setBackgroundResource(R.drawable.rounded_btn)
            btnOrderIntercityRide.isEnabled = true
        })

        // Fills the driver card from the driver's ride and stores the name, avatar and phone that
        // the rating dialog and call button read later.
        model.currentRideDriverValue.observe(viewLifecycleOwner, Observer {
            attached_driver.visibility = View.VISIBLE
            tvDriverName.text = it.creatorInfo.username
            tvPriceTxt.text = it.price.toString()
            // isNullOrBlank already covers null and empty, so a comment of only spaces is hidden
            // too.
            if (it.comment.isNullOrBlank()||it.comment.isNullOrEmpty())
            {
                tvComment.visibility =GONE
            }
            else{
                tvComment.text = it.comment
                tvComment.visibility = View.VISIBLE
            }
            tvAddress.text = "${it.location_from}-${it.location_to}"
            // date_start in "yyyy-MM-dd HH:mm:ss" form is split at the first space. "HH:mm:ss"
            // loses its last three characters, so "14:30:00" shows as "14:30".
            tvDate.text = it.date_start.substringBefore(" ")
            tvTime.text = it.date_start.substringAfter(" ").dropLast(3)
            profile_image.loadImage(it.creatorInfo.avatarUrl, progressDrawable)
            localData.activeOrderIntercityCityDriverAvatar=it.creatorInfo.avatarUrl
            localData.activeOrderIntercityDriverName=it.creatorInfo.username
            localData.intercityAtacchedDriverPhone =it.creatorInfo.phone
            // The driver's ride, whose review the "driverGetOrder" receiver looks up.
            localData.rideIdFromDriver = it.id.toString()

        })
        // Completion with a driver returns a review id, which the rating dialog updates.
        model.postRideCompletePass.observe(viewLifecycleOwner, Observer {
            orderDoneUi()
            localData.intercityPassengerRide = "false"
            Log.d("PASS_COMPLETE_RIDE",it.review_id.toString())
            showOrderCompleteDlg(it.review_id)
        })
        // The review of the driver's ride, found once the driver has ended it.
        model.reviewOfDriverRide.observe(viewLifecycleOwner, Observer {
            showOrderCompleteDlg(it.id)
        })
        // Completion failed, so the done button is restored for another try.
        model.postRideCompletePassError.observe(viewLifecycleOwner, Observer {
            btnPassengerOrderDone.setBackgroundResource(R.drawable.rounded_btn)
            btnPassengerOrderDone.isEnabled = true
        })
        model.reviewOfDriverRideError.observe(viewLifecycleOwner, Observer {
            Toast.makeText(activity, getString(R.string.review_error),Toast.LENGTH_LONG).show()
        })
        // Only the exact string "success" resets the screen. Any other value leaves the card in
        // place.
        model.postRideCancel.observe(viewLifecycleOwner, Observer {
            if (it == "success"){
                orderDoneUi()
                localData.intercityPassengerRide = "false"
            }
        })
        // Closes a driverless request and hides the progress bar that responseEvent showed.
        model.rideCompleteSimpleSuccess.observe(viewLifecycleOwner, Observer {
            if (it=="success"){
                orderDoneUi()
                localData.intercityPassengerRide = "false"
                hideProgress()
            }
        })
        // Only the exact string "error" restores the done button.
        model.rideCompleteSimpleError.observe(viewLifecycleOwner, Observer {
            if (it=="error"){
                btnPassengerOrderDone.setBackgroundResource(R.drawable.rounded_btn)
                btnPassengerOrderDone.isEnabled=true
                hideProgress()
            }
        })

        // Restores the cancel button's normal look and state after a failed cancel.
        model.postRideCancelError.observe(viewLifecycleOwner, Observer {
            if (it=="error"){
                btnCancel.setBackgroundResource(R.drawable.back_cancel_order)
                btnCancel.isEnabled=true
            }
        })

        // A shared loading and error stream for the model's requests. It drives the one progress
        // bar and shows a generic network toast on any error.
        model.responseEvent.observe(viewLifecycleOwner, Observer { event ->
            if (event != null) {
                if (event.isLoading) {
                    showProgress()
                } else {
                    hideProgress()
                }
                if (event.error != null) {
                    Toast.makeText(activity,R.string.network_error,Toast.LENGTH_LONG).show()
                }
            }
        })

    }

    /**
     * Shows a non-cancellable rating dialog for the given review id. Send always updates the
     * review and closes the dialog without waiting for the reply. Skip sends nothing and restarts
     * the main screen.
     */
    private fun showOrderCompleteDlg(id: Int) {
        val progressDrawable = getProgressDrawable(activity!!.applicationContext)
        val dialog = context?.let { Dialog(it) }
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_rate_trip_passenger)

        // Views are looked up by id in dialog_rate_trip_passenger. Each one is assumed present,
        // because the calls below dereference them directly.
        val btnRateTrip = dialog.findViewById<TextView>(R.id.btnDialogCompletedRateTrip)
        val edDialogCompletedReview = dialog.findViewById<TextView>(R.id.edDialogCompletedReview)
        val rbDialogCompletedPassengerRaiting = dialog.findViewById<MaterialRatingBar>(R.id.rbDialogCompletedPassengerRaiting)
        val tvDialogCompletedPassengerName = dialog.findViewById<TextView>(R.id.tvDialogCompletedPassengerName)
        val tvSkip = dialog.findViewById<TextView>(R.id.tvSkip)
        val btnExcellent = dialog.findViewById<Button>(R.id.btnExcellent)
        val btnGood = dialog.findViewById<Button>(R.id.btnGood)
        val btnNormal = dialog.findViewById<Button>(R.id.btnNormal)
        val btnTolerantly = dialog.findViewById<Button>(R.id.btnTolerantly)
        val btnBad = dialog.findViewById<Button>(R.id.btnBad)
        val btnAwful = dialog.findViewById<Button>(R.id.btnAwful)
        val profileImage = dialog.findViewById<CircleImageView>(R.id.profile_image)

        // Each preset button replaces the review text with its own label, discarding anything
        // typed.
        btnExcellent.setOnClickListener {
            edDialogCompletedReview.text = btnExcellent.text
        }
        btnGood.setOnClickListener {
            edDialogCompletedReview.text = btnGood.text
        }
        btnNormal.setOnClickListener {
            edDialogCompletedReview.text = btnNormal.text
        }
        btnTolerantly.setOnClickListener {
            edDialogCompletedReview.text = btnTolerantly.text
        }
        btnBad.setOnClickListener {
            edDialogCompletedReview.text = btnBad.text
        }
        btnAwful.setOnClickListener {
            edDialogCompletedReview.text = btnAwful.text

        }

        // Shows whatever driver name and avatar the last driver card stored in LocalData.
        tvDialogCompletedPassengerName.text = localData.activeOrderIntercityDriverName
        profileImage.loadImage(localData.activeOrderIntercityCityDriverAvatar, progressDrawable)

        btnRateTrip.setOnClickListener {
            if (edDialogCompletedReview.text.isNotEmpty()){
                // The bar's progress is halved with integer division, so 8 becomes 4 and 7 becomes
                // 3.
                order_model.updateReviewForPassenger(id,rbDialogCompletedPassengerRaiting.progress/2,
                    edDialogCompletedReview.text.toString())
                dialog.dismiss()
            }
            else{

                // With no review text, only the score is sent, with an empty string.
                order_model.updateReviewForPassenger(id,rbDialogCompletedPassengerRaiting.progress/2, "")
                dialog.dismiss()

            }
        }
        tvSkip.setOnClickListener {
            // CLEAR_TASK with NEW_TASK starts MainActivity as a fresh task and drops the current
            // back stack.
            val mIntent = Intent(activity, MainActivity::class.java)
            mIntent.flags=Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(mIntent)
            // Clears the stored city-order state before leaving.
            localData.activeOrderCityId = 0
            localData.activeOrderCityState = ""
            dialog.dismiss()
        }
        dialog.show()
        // The width is applied after show(), stretching the dialog to the screen width with height
        // fitted to its content.
        dialog.window?.setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Zero-pads values below 10 to two digits: 5 becomes "05" and 12 stays "12". Used for minutes,
     * months and days.
     */
    private fun convertDate(minute: Int): String {
        return if (minute >=10){
            "$minute"
        }else{
            "0$minute"
        }
    }

    /**
     * Shows the request card in place of the form, with the cancel and done buttons. A null
     * comment hides the comment line, and a null date_start leaves the date and time empty. The
     * driver card is left as it is, and the driver's ride observer shows it.
     */
    private fun orderCreatedUi(
        location_from: String, location_to: String,date_start: String?, price: String,comment: String?) {
        scrollView.visibility = GONE
        clCreatedPassengerRide.visibility=View.VISIBLE
        tvCreatedAddress.text = "$location_from - $location_to"
        if (comment!=null){
            tvCreatedComment.text = comment
            tvCreatedComment.visibility = View.VISIBLE
        }else{
            tvCreatedComment.visibility= View.GONE
        }

        tvCreatedDate.text = date_start?.substringBefore(" ")
        tvCreatedTime.text = date_start?.substringAfter(" ")?.dropLast(3)
        // The price is shown as received, followed by a fixed symbol.
        tvCreatedPrice.text="$price \u20B8"
        btnCancel.visibility= View.VISIBLE
        btnPassengerOrderDone.visibility=View.VISIBLE
    }

    /**
     * Builds the same card as orderCreatedUi, for requests shown without loading a driver.
     */
    private fun orderCreatedUiWithOutDriver(location_from: String, location_to: String,date_start: String?, price: String,comment: String?) {
        scrollView.visibility = GONE
        clCreatedPassengerRide.visibility=View.VISIBLE
        tvCreatedAddress.text = "$location_from - $location_to"
        if (comment!=null){
            tvCreatedComment.text = comment
            tvCreatedComment.visibility = View.VISIBLE
        }else{
            tvCreatedComment.visibility= View.GONE
        }

        tvCreatedDate.text = date_start?.substringBefore(" ")
        tvCreatedTime.text = date_start?.substringAfter(" ")?.dropLast(3)
        tvCreatedComment.text = comment
        tvCreatedPrice.text="$price \u20B8"
        btnCancel.visibility= View.VISIBLE
        btnPassengerOrderDone.visibility=View.VISIBLE
    }

    /**
     * Returns to the empty form. It hides the request card, driver card and cVDone, clears cost,
     * comment, date and time, and re-enables all three action buttons. The city fields are kept,
     * and callers also reset the active flag themselves.
     */
    private fun orderDoneUi(){
        localData.intercityAddressFrom = ""
        localData.intercityAddressTo = ""
        localData.intercityPassengerRide ="false"
        clCreatedPassengerRide.visibility = GONE
        attached_driver.visibility = GONE
        scrollView.visibility=View.VISIBLE
        cVDone.visibility= View.GONE
        btnCancel.visibility = View.GONE
        btnPassengerOrderDone.visibility= View.GONE
        edTripCostIntercity.setText("")
        edCommentIntercity.setText("")
        edDateIntercityPsngrOrder.setText("")
        edTimeIntercity.setText("")
        btnCancel.setBackgroundResource(R.drawable.back_cancel_order)
        btnCancel.isEnabled=true
        btnPassengerOrderDone.setBackgroundResource(R.drawable.rounded_btn)
        btnPassengerOrderDone.isEnabled=true
        btnOrderIntercityRide.setBackgroundResource(R.drawable.rounded_btn)
        btnOrderIntercityRide.isEnabled = true

    }

    /**
     * minDate is set to now, so past days cannot be picked. The picker's month is zero-based and
     * gets 1 added: picking March (month 2) writes "-03-".
     */
    private fun orderSelectedDate(){
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)
        val nowCalendar= Calendar.getInstance()
        DatePickerDialog(
            activity!!, DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->

                edDateIntercityPsngrOrder.setText( "${year}-${convertDate(month+1)}-${convertDate(dayOfMonth)}")

            }, year, month, day
        ).also {
            it.datePicker.minDate = nowCalendar.timeInMillis

        }.show()
    }

    /**
     * Empties every form field and the stored cities and addresses. The active-ride observers then
     * have nothing to copy back into the city fields.
     */
    private fun formClear() {

        edCityFromIntercity.setText("")
        edToCityIntercity.setText("")
        edTripCostIntercity.setText("")
        edCommentIntercity.setText("")
        edDateIntercityPsngrOrder.setText("")
        edTimeIntercity.setText("")
        localData.intercityPassengerRide = "false"
        localData.intercityFrom = ""
        localData.intercityTo = ""
        localData.intercityAddressFrom = ""
        localData.intercityAddressTo = ""
    }


    /**
     * Confirmation shown once after creation. The comment line becomes visible only when a comment
     * exists; otherwise it keeps the layout's own visibility.
     */
    private fun showCreateDialog(location_from: String, location_to: String, date_start: String?, price: String, comment: String?) {

        val dialog = context?.let { Dialog(it) }
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_intercity_create)

        val btnDialogOk = dialog.findViewById<Button>(R.id.btnDialogOk)
        val tvCreatedAddress = dialog.findViewById<TextView>(R.id.tvCreatedAddress)
        val tvCreatedDate = dialog.findViewById<TextView>(R.id.tvCreatedDate)
        val tvCreatedComment = dialog.findViewById<TextView>(R.id.tvCreatedComment)
        val tvCreatedPrice = dialog.findViewById<TextView>(R.id.tvCreatedPrice)
        val tvCreatedTime = dialog.findViewById<TextView>(R.id.tvCreatedTime)

        tvCreatedAddress.text = "$location_from - $location_to"
        tvCreatedDate.text = date_start?.substringBefore(" ")
        tvCreatedTime.text = date_start?.substringAfter(" ")?.dropLast(3)
        if (comment!=null){
            tvCreatedComment.text = comment
            tvCreatedComment.visibility = View.VISIBLE
        }
        tvCreatedPrice.text = "$price \u20B8"
        btnDialogOk.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
        dialog.window?.setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
    }

    /**
     * The one progress indicator, toggled by responseEvent and hidden after a simple completion.
     */
    private fun showProgress(){
        pbCreateOrderIntercity.visibility=View.VISIBLE
    }

    private fun hideProgress(){
        pbCreateOrderIntercity.visibility=View.GONE
    }

    /**
     * The receiver is registered on the application context each time the fragment resumes
     * and unregistered when it pauses.
     */
    override fun onResume() {
        super.onResume()
        LocalBroadcastManager.getInstance(activity!!.applicationContext).registerReceiver(mMessageReceiver,
            IntentFilter("driverGetOrder") )
    }

    /**
     * Unregistering here pairs with onResume, so broadcasts reach the receiver only while the
     * fragment is resumed.
     */
    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(activity!!.applicationContext).unregisterReceiver(mMessageReceiver)
    }

}
