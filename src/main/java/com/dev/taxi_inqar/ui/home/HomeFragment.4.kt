package com.dev.taxi_inqar.ui.home

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.util.loadImage
import com.google.android.gms.maps.OnMapReadyCallback
import com.karumi.dexter.listener.single.PermissionListener
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Drives the passenger home screen. Order state comes from getLocalData(), and price or readiness
 * changes are sent through getModel() keyed by the active order id.
 */
class HomeFragment : Fragment(), View.OnClickListener, OnMapReadyCallback, PermissionListener {
    private var passengerReady = false

    private lateinit var progressDrawable: CircularProgressDrawable

    /**
     * Turns the order form into a read-only summary: input fields and the send button hide, and
     * the price label takes their place.
     */
    private fun hideItems(price: String) {
        requireView().findViewById<ImageView>(R.id.ivTenge).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.ivMessage).visibility = View.GONE
        requireView().findViewById<EditText>(R.id.edPrice).visibility = View.GONE
        requireView().findViewById<EditText>(R.id.edComment).visibility = View.GONE
        requireView().findViewById<Button>(R.id.btnSendOrder).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvPrice).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.ivShowMore).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvPrice).text = price
    }

    /**
     * Only one of the detail card and the start card is visible at a time.
     */
    private fun showOrderDetail(from: String, to: String, price: String) {
        requireView().findViewById<CardView>(R.id.cardViewShowMore).visibility = View.VISIBLE
        requireView().findViewById<CardView>(R.id.cardViewStartOrder).visibility = View.GONE
        requireView().findViewById<EditText>(R.id.detailTvFrom).setText(from)
        requireView().findViewById<EditText>(R.id.detailTvWhere).setText(to)
        requireView().findViewById<TextView>(R.id.detailTvEditablePrice).text = price
    }

    /**
     * All of these flags are needed together: enabling alone leaves the field without focus or a
     * cursor. setNonEditableEditText reverses them.
     */
    private fun setEditableEditText(view: EditText) {
        view.isClickable = true
        view.isFocusable = true
        view.isCursorVisible = true
        view.isFocusableInTouchMode = true
        view.isTextSelectable
        view.isEnabled = true
    }

    private fun setNonEditableEditText(view: EditText) {
        view.isClickable = false
        view.isFocusable = false
        view.isCursorVisible = false
        view.isFocusableInTouchMode = false
        view.isEnabled = false
    }

    private fun increasePrice() {

        if (getLocalData().getIsPercent()) {
            val finalPrice: Int
            finalPrice =
                requireView().findViewById<TextView>(R.id.detailTvEditablePrice).text.toString().toInt()
            // With a percent discount the new price is based on the undiscounted amount
            val itPrice =
                requireView().findViewById<TextView>(R.id.tvPriceWithoutDiscount).text.toString().substringBefore(" ").toInt()
            // Example: "1000 ₸" without discount sends 1050. The displayed price is left for the
            // server to update.
            getModel().passengerChangePrice(getLocalData().getActiveOrderCityId(), itPrice + 50)
        } else {
            // Example: a shown price of 700 becomes 750, is written back, then sent. Non-numeric
            // or empty text throws NumberFormatException.
            val finalPrice = requireView().findViewById<TextView>(R.id.detailTvEditablePrice).text.toString().toInt() + 50
            requireView().findViewById<TextView>(R.id.detailTvEditablePrice).text = finalPrice.toString()
            getModel().passengerChangePrice(
                getLocalData().getActiveOrderCityId(),
                requireView().findViewById<TextView>(R.id.detailTvEditablePrice).text.toString().toInt()
            )
        }

    }

    private fun decreasePrice() {
        if (getLocalData().getIsPercent()) {
            val finalPrice: Int
            finalPrice =
                requireView().findViewById<TextView>(R.id.detailTvEditablePrice).text.toString().toInt()
            // With a percent discount the new price is based on the undiscounted amount
            val itPrice =
                requireView().findViewById<TextView>(R.id.tvPriceWithoutDiscount).text.toString().substringBefore(" ").toInt()
            // Example: "1000 ₸" without discount sends 950. There is no lower bound, so repeated
            // taps can send zero or negative prices.
            getModel().passengerChangePrice(getLocalData().getActiveOrderCityId(), itPrice - 50)
        } else {
            val finalPrice = requireView().findViewById<TextView>(R.id.detailTvEditablePrice).text.toString().toInt() - 50
            requireView().findViewById<TextView>(R.id.detailTvEditablePrice).text = finalPrice.toString()
            getModel().passengerChangePrice(
                getLocalData().getActiveOrderCityId(),
                requireView().findViewById<TextView>(R.id.detailTvEditablePrice).text.toString().toInt()
            )
        }


    }

    /**
     * Swaps the start and detail cards for the in-progress card and fills it from the stored
     * active order.
     */
    private fun driverGetOrder(driverName: String, avatarUrl: String, offeredPrice: Int = 0) {

        requireView().findViewById<CardView>(R.id.cardViewStartOrder).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.cardViewOrderInProgress).visibility = View.VISIBLE
        requireView().findViewById<CardView>(R.id.cardViewShowMore).visibility = View.GONE

        requireView().findViewById<TextView>(R.id.tvPersonName).text = driverName
        loadImage(requireView().findViewById<CircleImageView>(R.id.profile_image_driver), avatarUrl, progressDrawable)
        requireView().findViewById<TextView>(R.id.tvFromAddress).text = getLocalData().getActiveOrderCityFrom()
        requireView().findViewById<TextView>(R.id.tvToAddress).text = getLocalData().getActiveOrderCityTo()
        // An offeredPrice of 0 means no counter-offer, so the stored order price is shown instead.
        // For example, a stored 900 shows "900 ₸".
        if (offeredPrice != 0) {
            requireView().findViewById<TextView>(R.id.tvPriceNew).text = "$offeredPrice ₸"
        } else {
            requireView().findViewById<TextView>(R.id.tvPriceNew).text = "${getLocalData().getActiveOrderCityPrice()} ₸"
        }

    }

    private fun showDriverArriveDlg(
        driverName: String,
        driverCarNumber: String,
        driverAvatar: String,
        driverPhone: String,
        driverRtng: String,
    ) {

        passengerReady = true


        // Throws if the fragment is detached; the dialog needs a live context. passengerReady is
        // set first, even when the dialog is later dismissed for a missing phone.
        val dialog = Dialog(context!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        // Not cancelable, so the only ways out are the ready and call buttons, or the
        // missing-phone path.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_driver_arrive)
        val dialogBtnCall = dialog.findViewById(R.id.btnCall) as Button
        val dialogBtnReady = dialog.findViewById(R.id.btnGoOut) as Button
        val dialogDriverFIO = dialog.findViewById(R.id.tvDialogDriverArriveName) as TextView
        val dialogDriverCarNumber =
            dialog.findViewById(R.id.tvDialogDriverArriveNumber) as TextView
        val dialogDriverRating = dialog.findViewById(R.id.tvRaitingCount) as TextView
        val dialogRatingIcon = dialog.findViewById(R.id.tvRaitingCount) as TextView
        val dialogDriverAvatar = dialog.findViewById(R.id.cvDriverImage) as CircleImageView
        // The rating arrives as text. "null", an empty string or the newbie label all show the
        // newbie label in green. Anything else must parse as a float, so "4" shows as "4.0" and
        // non-numeric text throws.
        if (driverRtng != "null" && driverRtng != getString(R.string.newbie) && driverRtng != "") {
            dialogDriverRating.text = driverRtng.toFloat().toString()
            dialogRatingIcon.visibility = View.VISIBLE
        } else {
            dialogDriverRating.text = getString(R.string.newbie)
            dialogDriverRating.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.textColorGreen
                )
            )
            dialogRatingIcon.visibility = View.GONE
        }
        if (driverName.isNotEmpty()){
            dialogDriverFIO.text = driverName
            dialogDriverFIO.visibility = View.VISIBLE
        }
        if (driverCarNumber.isNotEmpty()){
            dialogDriverCarNumber.text = driverCarNumber
            dialogDriverCarNumber.visibility = View.VISIBLE
            if (driverAvatar.isNotEmpty()){
                loadImage(dialogDriverAvatar,driverAvatar,progressDrawable)
            }
            dialogBtnReady.setOnClickListener {
                dialog.dismiss()
                getModel().passengerReadyNew(getLocalData().getActiveOrderCityId())
            }
            if (driverPhone.isNotEmpty()) {
                dialogBtnCall.setOnClickListener {
                    dialog.dismiss()
                    val intent = Intent(Intent.ACTION_DIAL)
                    // Dials the stored active driver phone. driverPhone only decides whether the
                    // button gets a listener.
                    intent.data = Uri.parse("tel:" +getLocalData().getActiveDriverPhone())
                    startActivity(intent)
                }
            } else {
                Toast.makeText(
                    activity!!,
                    getString(R.string.no_driver_phone),
                    Toast.LENGTH_SHORT
                ).show()
                dialog.dismiss()
            }
            dialog.show()
            // Applied after show() so the dialog window spans the full width instead of wrapping
            // its content.
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        }else{
            // Without a car number the number view is still made visible, keeping its layout text.
            dialogDriverCarNumber.visibility = View.VISIBLE
            if (driverAvatar.isNotEmpty()){
                loadImage(dialogDriverAvatar,driverAvatar,progressDrawable)
            }
            dialogBtnReady.setOnClickListener {
                dialog.dismiss()
                getModel().passengerReadyNew(getLocalData().getActiveOrderCityId())
            }
            if (driverPhone.isNotEmpty()) {
                dialogBtnCall.setOnClickListener {
                    dialog.dismiss()
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse("tel:" +getLocalData().getActiveDriverPhone())
                    startActivity(intent)
                }
            } else {
                Toast.makeText(
                    activity!!,
                    getString(R.string.no_driver_phone),
                    Toast.LENGTH_SHORT
                ).show()
                dialog.dismiss()
            }
            dialog.show()
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

    }
}
