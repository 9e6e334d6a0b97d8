package com.dev.taxi_inqar.ui.home

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.MainActivity
import com.dev.taxi_inqar.util.getProgressDrawable
import com.dev.taxi_inqar.util.loadImage
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.karumi.dexter.listener.single.PermissionListener
import de.hdodenhof.circleimageview.CircleImageView
import me.zhanghai.android.materialratingbar.MaterialRatingBar
import pl.bclogic.pulsator4droid.library.PulsatorLayout

class HomeFragment : Fragment(), View.OnClickListener, OnMapReadyCallback,
    PermissionListener {

    /**
     * Holds the text of the last checked cancel reason. It is a field, so it keeps its value
     * between dialog openings.
     */
    private var cause: String? = null


    private fun showCancelOrderDlg() {
        // The pulse animation stops before the dialog opens, and neither dialog button restarts it
        // here.
        view!!.findViewById<PulsatorLayout>(R.id.pulsator).stop()

        val dialog = Dialog(context!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back and outside touches do not close the dialog. Only OK with a reason checked, or
        // Cancel, dismisses it.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_cancel_ride_passenger)
        val cancelTxt = dialog.findViewById(R.id.tvCancel) as TextView
        val okClicked = dialog.findViewById(R.id.tvOk) as TextView
        val radioGroupOptions = dialog.findViewById<RadioGroup>(R.id.tvCancelCause)
        // The dialog opens with no reason checked, so OK shows the prompt until the user picks
        // one.
        radioGroupOptions.clearCheck()

        val orderLongCar = dialog.findViewById<RadioButton>(R.id.long_feed_car)
        val orderDriverCanceled = dialog.findViewById<RadioButton>(R.id.driver_canceled)
        val orderDriverComplaint = dialog.findViewById<RadioButton>(R.id.driver_complaint)
        val orderOtherReasons = dialog.findViewById<RadioButton>(R.id.other_reasons)
        val orderNevermind = dialog.findViewById<RadioButton>(R.id.nevermind)
        val orderInvalidAddress = dialog.findViewById<RadioButton>(R.id.invalid_address)
        val edOtherReason = dialog.findViewById<EditText>(R.id.edOtherReason)


        // Each option puts its string into cause. Only "other reasons" shows the free-text field;
        // every other option hides it again.
        radioGroupOptions.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == orderLongCar.id) {
                cause = getString(R.string.long_feed_car)
                Toast.makeText(activity, cause, Toast.LENGTH_SHORT).show()
                edOtherReason.visibility = GONE
            }

            if (checkedId == orderDriverCanceled.id) {
                cause = getString(R.string.driver_canceled)
                Toast.makeText(activity, cause, Toast.LENGTH_SHORT).show()
                edOtherReason.visibility = GONE
            }

            if (checkedId == orderDriverComplaint.id) {
                cause = getString(R.string.driver_complaint)
                Toast.makeText(activity, cause, Toast.LENGTH_SHORT).show()
                edOtherReason.visibility = GONE
            }

            if (checkedId == orderOtherReasons.id) {
                cause = getString(R.string.other_reasons)
                Toast.makeText(activity, cause, Toast.LENGTH_SHORT).show()
                edOtherReason.visibility = VISIBLE
            }

            if (checkedId == orderNevermind.id) {
                cause = getString(R.string.nevermind)
                Toast.makeText(activity, cause, Toast.LENGTH_SHORT).show()
                edOtherReason.visibility = GONE
            }

            if (checkedId == orderInvalidAddress.id) {
                cause = getString(R.string.invalid_address)
                Toast.makeText(activity, cause, Toast.LENGTH_SHORT).show()
                edOtherReason.visibility = GONE
            }
        }

        okClicked.setOnClickListener {
            val id = radioGroupOptions.checkedRadioButtonId
            // checkedRadioButtonId is -1 when no option is checked, and then nothing is cancelled.
            if (id != -1) {
                model.passengerCancelOrder(localData.activeOrderCityId)
                // Typed text is appended only while the free-text field is shown and not empty,
                // giving "<reason>: <text>".
                if (edOtherReason.visibility == VISIBLE) {
                    if (edOtherReason.text.isNotEmpty()) {
                        cause = cause + ": " + edOtherReason.text
                    }
                }
                // Only the stored state is cleared here. activeOrderCityId keeps its value.
                localData.activeOrderCityState = ""
                dialog.dismiss()

            } else {
                Toast.makeText(
                    activity, getString(R.string.choose_canceling_reason), Toast.LENGTH_SHORT
                ).show()
            }
        }

        // Restores only one button. If btnCancelOrder is visible, detailCancelOrder is left as it
        // is.
        cancelTxt.setOnClickListener {
            // Re-enable whichever cancel button is currently shown
            val btnCancelOrder = view!!.findViewById<Button>(R.id.btnCancelOrder)
            if (btnCancelOrder.visibility == VISIBLE) {
                btnCancelOrder.setBackgroundResource(R.drawable.back_cancel_order)
                btnCancelOrder.isEnabled = true
                btnCancelOrder.setTextColor(ContextCompat.getColor(activity!!, R.color.red))
            } else {
                val detailCancelOrder = view!!.findViewById<Button>(R.id.detailCancelOrder)
                if (detailCancelOrder.visibility == VISIBLE) {
                    detailCancelOrder.setBackgroundResource(R.drawable.back_cancel_order)
                    detailCancelOrder.isEnabled = true
                    detailCancelOrder.setTextColor(ContextCompat.getColor(activity!!, R.color.red))
                }
            }
            dialog.dismiss()
        }

        // The size is set after show() so it applies to the shown window: full width, height
        // wrapped to the content.
        dialog.show()
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Returns null when the drawable is not found. createBitmap throws if the intrinsic width or
     * height is 0 or less, as with drawables that have no intrinsic size.
     */
    private fun bitmapDescriptorFromVector(context: Context, vectorResId: Int): BitmapDescriptor? {
        return ContextCompat.getDrawable(context, vectorResId)?.run {
            // Without bounds the drawable has empty bounds and draws nothing onto the bitmap.
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            val bitmap =
                Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888)
            draw(Canvas(bitmap))
            BitmapDescriptorFactory.fromBitmap(bitmap)
        }
    }

    /**
     * The defaults are read from localData each time the dialog is shown.
     */
    private fun showOrderCompleteDlg(
        reviewId: Int,
        avatar: String? = localData.activeOrderCityDriverAvatar,
        nameDriver: String? = localData.activeOrderCityDriverName
    ) {

        val circularProgressDrawable = getProgressDrawable(activity!!.applicationContext)

        val dialog = Dialog(context!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_rate_trip_passenger)

        val btnOrderRate = dialog.findViewById(R.id.btnDialogCompletedRateTrip) as TextView
        val edCompletedOrderFeedback = dialog.findViewById(R.id.edDialogCompletedReview) as TextView
        val completedOrderDriverRating =
            dialog.findViewById<MaterialRatingBar>(R.id.rbDialogCompletedPassengerRaiting)
        val completedOrderDriverName = dialog.findViewById<TextView>(R.id.tvDialogCompletedPassengerName)
        val txtSkip = dialog.findViewById<TextView>(R.id.tvSkip)
        val btnExcellent = dialog.findViewById<Button>(R.id.btnExcellent)
        val btnGood = dialog.findViewById<Button>(R.id.btnGood)
        val btnNormal = dialog.findViewById<Button>(R.id.btnNormal)
        val btnTolerantly = dialog.findViewById<Button>(R.id.btnTolerantly)
        val btnBad = dialog.findViewById<Button>(R.id.btnBad)
        val btnAwfull = dialog.findViewById<Button>(R.id.btnAwful)
        val changeImage = dialog.findViewById<CircleImageView>(R.id.profile_image)


        // Each rating button gets its own listener, holding the feedback field and the button
        // itself.
        btnExcellent.setOnClickListener(RateExcellentListener(edCompletedOrderFeedback, btnExcellent))
        btnGood.setOnClickListener(RateGoodListener(edCompletedOrderFeedback, btnGood))
        btnNormal.setOnClickListener(RateNormalListener(edCompletedOrderFeedback, btnNormal))
        btnTolerantly.setOnClickListener(
            RateTolerantlyListener(
                edCompletedOrderFeedback,
                btnTolerantly
            )
        )
        btnBad.setOnClickListener(RateBadListener(edCompletedOrderFeedback, btnBad))
        btnAwfull.setOnClickListener(RateAwfulListener(edCompletedOrderFeedback, btnAwfull))

        // A null name or avatar leaves the layout's default text or image.
        nameDriver?.let {
            completedOrderDriverName.text = nameDriver
        }
        avatar?.let {
            changeImage.loadImage(it, circularProgressDrawable)
        }

        btnOrderRate.setOnClickListener {
            // Empty feedback is replaced by a fixed placeholder text. The rating is sent either
            // way.
            if (edCompletedOrderFeedback.text.isNotEmpty()) {
                model.updateReviewForPassenger(
                    reviewId,
                    (completedOrderDriverRating.progress) / 2,
                    edCompletedOrderFeedback.text.toString()
                )
                dialog.dismiss()
            } else {
                model.updateReviewForPassenger(
                    reviewId,
                    (completedOrderDriverRating.progress) / 2,
                    "Нет комментария"
                )
                dialog.dismiss()
            }
        }

        // Skip restarts MainActivity in a cleared task, resets the active order id to 0 and the
        // state to "", and sends rating 0 with the placeholder text.
        txtSkip.setOnClickListener {
            val intent = Intent(activity, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            }
            startActivity(intent)
            localData.activeOrderCityId = 0
            localData.activeOrderCityState = ""
            model.updateReviewForPassenger(reviewId, 0, "Нет комментария")
            dialog.dismiss()
        }

        dialog.show()
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    private fun saveDataOrder(
        from: String,
        to: String,
        price: String,
        comment: String,
        addOption: String
    ) {
        // The values are stored as given, with no checks; price stays a string.
        localData.activeOrderCityFrom = from
        localData.activeOrderCityTo = to
        localData.activeOrderCityPrice = price
        localData.activeOrderCityComment = comment
        localData.activeOrderCityAddOptions = addOption
    }

}
