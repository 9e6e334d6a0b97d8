package com.dev.taxi_inqar.ui.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.util.maps.NewMarkers
import com.google.android.gms.maps.OnMapReadyCallback
import com.karumi.dexter.listener.single.PermissionListener
import kotlinx.android.synthetic.main.fragment_home.*
import kotlinx.android.synthetic.main.fragment_home.view.*

open class HomeFragment : Fragment(), View.OnClickListener, OnMapReadyCallback, PermissionListener {

    // These stay 0.0 until a point is set, and they serve as the fallback when no search
    // coordinates are stored.
    private var longitudeFrom: Double = 0.0
    private var latitudeFrom: Double = 0.0
    private var longitudeTo: Double = 0.0
    private var latitudeTo: Double = 0.0

    private var passengerReady = false
    private var currentOrderStatus = 0
    private var advertId = 0
    private var advertLink = ""
    private val minimumPrice = 0
    private var cause: String? = null
    private var latLngTo: String? = null
    private var latLngFrom: String? = null



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?  = inflater.inflate(R.layout.fragment_home, container, false)


    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.btnSendOrder -> {
                if (edPrice.text.isNotEmpty()){
                    // Orders under 300 are rejected here. The checks run in order: empty price,
                    // minimum price, then empty addresses.
                    if(edPrice.text.toString().toInt() >= 300){
                        if(edFromAddress.text.isNotEmpty() && edToAddress.text.isNotEmpty() && edPrice.text.isNotEmpty()){

                            // The button stays disabled after the request so repeated taps cannot
                            // create duplicate orders.
                            btnSendOrder.setBackgroundResource(R.drawable.rounded_pressed )
                            btnSendOrder.isEnabled = false

                            // Search coordinates take priority; the map-picked values are used
                            // only when no search latitude is stored. For example, 43.25 and 76.95
                            // give "43.25,76.95".
                            latLngFrom = if(localData.fromSearchLat.isNullOrEmpty())
                                latitudeFrom.toString() + "," + longitudeFrom.toString()
                            else
                                localData.fromSearchLat + "," + localData.fromSearchLong

                            latLngTo = if(localData.toSearchLat.isNullOrEmpty())
                                latitudeTo.toString() + "," + longitudeTo.toString()
                            else
                                localData.toSearchLat + "," + localData.toSearchLong

                            // On a match, the order is created with empty coordinate strings
                            // instead of the joined values.
                            if (latLngFrom == "IntercityPassengerDriversListFragment"
                                || latLngFrom == "IntercityPassengerOrderFragment"){

                                model.createOrder(edFromAddress.text.toString(), edToAddress.text.toString(),
                                    edPrice.text.trim().toString().toInt(), edComment.text.toString(), "", "")
                            }else{

                                model.createOrder(edFromAddress.text.toString(), edToAddress.text.toString(),
                                    edPrice.text.trim().toString().toInt(), edComment.text.toString(), latLngFrom, latLngTo)
                            }
                        }else{

                            Toast.makeText(activity, getString(R.string.fill_all_fields), Toast.LENGTH_SHORT).show()
                        }
                    }else{

                        Toast.makeText(activity, getString(R.string.min_order_price), Toast.LENGTH_SHORT).show()
                    }
                }else{

                    Toast.makeText(activity, getString(R.string.enter_order_price), Toast.LENGTH_SHORT).show()
                }
            }

            R.id.btnShowMoreOptions -> { showAddOptionsDlg() }

            R.id.btnOrderCancel -> {

                clearCache()

                // The cancel button is disabled before the request so a second tap cannot send
                // another cancellation.
                requireView().btnCancelOrder.setBackgroundResource(R.drawable.back_cancel_order_pressed)
                requireView().btnCancelOrder.isEnabled = false
                requireView().btnCancelOrder.setTextColor(ContextCompat.getColor(activity!!, R.color.cancel_pressed))

                // При статусах 1 и 9 заказ отменяется сразу, при остальных - через диалог
                when (currentOrderStatus) {

                    // Statuses not listed in this block leave the order untouched; only the button
                    // state above changes.
                    1 -> {

                        requireView().pulsator.stop()
                        model.passengerCancelOrder(localData.activeOrderCityId)
                        cause = ""
                        // Clearing the stored state marks that no city order is active any longer.
                        localData.activeOrderCityState = ""
                    }

                    2 -> {

                        showCancelOrderDlg()
                    }

                    4 -> {

                        showCancelOrderDlg()
                    }

                    5 -> {

                        showCancelOrderDlg()
                    }

                    9 -> {

                        requireView().pulsator.stop()
                        model.passengerCancelOrder(localData.activeOrderCityId)
                        cause = ""
                        localData.activeOrderCityState = ""
                    }

                    10 -> {

                        showCancelOrderDlg()
                    }

                    12 -> {

                        showCancelOrderDlg()
                    }
                }
            }

            R.id.detailBtnOrderCancel -> {

                clearCache()

                requireView().detailCancelOrder.setBackgroundResource(R.drawable.back_cancel_order_pressed)
                requireView().detailCancelOrder.isEnabled = false
                requireView().detailCancelOrder.setTextColor(ContextCompat.getColor(activity!!, R.color.cancel_pressed))

                // This cancels directly, with no dialog, using the same stored order id.
                model.passengerCancelOrderWithoutDriver(localData.activeOrderCityId)
            }

            R.id.detailBtnChangePrice -> {

                requireView().detailBtnChangePrice.setBackgroundResource(R.drawable.rounded_pressed)
                requireView().detailBtnChangePrice.isEnabled = false
                model.passengerChangePrice(localData.activeOrderCityId, requireView().detailTvEditablePrice.text.toString().toInt())
            }

            R.id.btnAddOrder -> {

                requireView().cardViewShowMore.visibility = View.GONE
                requireView().cardViewStartOrder.visibility = View.VISIBLE
                // The price edited in the detail card carries over to the new order form.
                requireView().tvPrice.text = requireView().detailTvEditablePrice.text
            }

            R.id.btnOrderDone -> {

                requireView().btnOrderDone.setBackgroundResource(R.drawable.rounded_pressed)
                requireView().btnOrderDone.isEnabled = false
                model.passengerOrderDone(localData.activeOrderCityId)
                // The ready flag resets once the order is reported done.
                passengerReady = false
            }

            R.id.edSetAddressFrom -> {

                hideKeyboard()

                activity?.supportFragmentManager?.beginTransaction()
                    ?.setCustomAnimations(R.anim.sliding_out_right, R.anim.sliding_in_left)
                    ?.replace(R.id.flContainer, NewMarkers.newInstance("from"))
                    ?.addToBackStack("HomeFragment")
                    ?.commit()
                // Values are saved so this screen can restore its fields when the marker screen is
                // popped from the back stack.
                saveValues()
            }

            R.id.edSetAddressTo -> {

                hideKeyboard()

                activity?.supportFragmentManager?.beginTransaction()
                    ?.setCustomAnimations(R.anim.sliding_out_right, R.anim.sliding_in_left)
                    ?.replace(R.id.flContainer, NewMarkers.newInstance("to"))
                    ?.addToBackStack("HomeFragment")
                    ?.commit()
                saveValues()
            }

            R.id.detailPhoneDriver -> {

                val call = Intent(Intent.ACTION_DIAL)
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed.
                call.data = Uri.parse("tel:${localData.activeDriverPhone}")
                startActivity(call)
            }

            R.id.detailBtnEdit -> {

                // The icon doubles as the mode flag. The first tap enables editing of both
                // addresses, and the second tap sends them.
                if (requireView().detailIvDetailEdit.drawable.constantState == resources.getDrawable(R.drawable.ic_edit_detail_order).constantState) {
                    requireView().detailIvDetailEdit.setImageResource(R.drawable.edit_pencil_done)
                    setEditableEditText(requireView().detailTvFrom)
                    setEditableEditText(requireView().detailTvWhere)
                }else { // Если мы нажали не на редактирование, а в режиме редактирования
                    model.passengerChangeAddress(localData.activeOrderCityId, requireView().detailTvFrom.text.toString(), requireView().detailTvWhere.text.toString())
                }
            }

            R.id.btnViewDetail -> { showOrderDetail(localData.activeOrderCityFrom, localData.activeOrderCityTo, localData.activeOrderCityPrice) }

            R.id.btnDown -> {

                // With minimumPrice at 0, any non-negative price may be lowered. The 300 floor is
                // enforced only when an order is sent.
                if(requireView().detailTvEditablePrice.text.toString().toInt() >= minimumPrice) {

                    decreasePrice()
                }else{

                    Toast.makeText(activity, getString(R.string.min_order_price), Toast.LENGTH_SHORT).show()
                }
            }

            R.id.btnUp -> { increasePrice() }

            R.id.payWhile ->{

                Toast.makeText(activity, "Click", Toast.LENGTH_SHORT).show()
            }

            R.id.btnTakenAdvert ->{

                // startActivity needs the fragment to be attached to an activity.
                if(isAdded){

                    // An id of 0 means no advert is loaded, so no click is recorded. The link is
                    // still opened.
                    if(advertId != 0){

                        model.clickAdvert(advertId)
                    }

                    // If no app can handle the link, the exception is ignored and nothing opens.
                    try { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(advertLink))) }
                    catch (e: Exception) {}
                }
            }
        }
    }
}
