package com.dev.taxi_inqar.ui.home

import android.app.Dialog
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.addoption.AddOption
import com.dev.taxi_inqar.ui.home.addoptions.OptionsAdapter
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.OnMapReadyCallback
import com.karumi.dexter.listener.single.PermissionListener

// This file shows part 6 of 8 of the HomeFragment class. This part covers the add-options
// dialog, the progress helpers, the fragment lifecycle hooks and device information.
// Members used here and declared in other parts:
// var countOfPassenger: String
// fun startLocationUpdates()
// fun setupSocket()
// val localData: LocalData
// val model: OrdersViewModel
// val modelAuth: AuthViewModel
class HomeFragment : Fragment(), View.OnClickListener, OnMapReadyCallback,
    PermissionListener {
    private var listOptions = mutableListOf<AddOption>()
    var countPeople: String = ""
    var comment: String = ""
    private fun showAddOptionsDlg() {
        val adapter = OptionsAdapter()
        val dialog = Dialog(context!!)
        dialog.setOnDismissListener {
            // On dismiss the main comment field is rebuilt from the saved values as "comment,
            // passenger text". For example, comment "Ребенок" and passenger count 3 give "Ребенок,
            // " followed by the passenger label and " 3". If both values are empty, the field
            // keeps its current text.
            if (countOfPassenger.isNotEmpty() && comment.isNotEmpty()) view!!.findViewById<EditText>(R.id.edComment).setText("${comment}, ${countOfPassenger}")
            else if (countOfPassenger.isEmpty() && comment.isNotEmpty()) view!!.findViewById<EditText>(R.id.edComment).setText(comment)
            else if (countOfPassenger.isNotEmpty() && comment.isEmpty()) view!!.findViewById<EditText>(R.id.edComment).setText(countOfPassenger)
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The transparent background removes the default dialog frame around the custom layout.
        if (dialog.window != null) dialog.window!!.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_add_options)
        val btn = dialog.findViewById<Button>(R.id.dialogBtnAddOptions)
        val edDialogComment = dialog.findViewById<EditText>(R.id.edDialogComment)
        val edCountPeople = dialog.findViewById<EditText>(R.id.edCountPeople)
        if (comment.isNotEmpty()) edDialogComment.setText(comment)
        if (countPeople.isNotEmpty()) edCountPeople.setText(countPeople)
        // These observers use the activity as lifecycle owner, so they stay active after the
        // dialog and the fragment view are gone.
        modelAuth.currentVersionValue.observe(activity!!, Observer {
            val version = it.appVersion
            localData.setVersion(version)
        })
        modelAuth.currentVersionError.observe(activity!!, Observer {
            // On error the version falls back to the app_version resource. toInt throws
            // NumberFormatException if that text is not an integer.
            localData.setVersion(getString(R.string.app_version).toInt())
        })
        model.passengerChangeStatusToPassengerExitError.observe(activity!!, Observer {
            model.passengerChangeOrderStatusToPassengerExit(localData.activeOrderCityId)
        })
        model.postPassengerDeclinePriceError.observe(activity!!, Observer {
            // Only the exact value "error" triggers the refetch and resets currentOrderStatus to
            // 1.
            if (it == "error") {
                model.getActivePassengerOrder("driverLocation")
                currentOrderStatus = 1
            }

        })
        model.postDriverAlreadyDeclineOfferError.observe(activity!!, Observer {
            Toast.makeText(activity, "Водитель уже отказался", Toast.LENGTH_SHORT).show()
            model.getActivePassengerOrder("driverLocation")
        })
        adapter.setOnItemClick {
            var flag = true
            // Options are matched by id. An option is added only when no option with the same id
            // is already in the list; otherwise a toast is shown.
            listOptions.forEach { option ->
                if (option.id == it.id) {
                    flag = false
                }
            }
            if (flag) {
                listOptions.add(it)
            } else {
                Toast.makeText(
                    activity!!,
                    getString(R.string.option_already_added),
                    Toast.LENGTH_SHORT
                ).show()
            }
            countPeople = edCountPeople.text.toString()
            // A blank dialog field leaves the earlier comment in place, so clearing it does not
            // erase the saved comment. countPeople is overwritten every time, even with an empty
            // string.
            if (edDialogComment.text.toString().isNotEmpty()) comment =
                edDialogComment.text.toString()
            // countOfPassenger changes only when a count is entered. Once set, it stays even if
            // the field is later cleared.
            if (edCountPeople.text.toString().isNotEmpty()) countOfPassenger =
                "${getString(R.string.passenge_rs)} ${edCountPeople.text}"
            if (countOfPassenger.isNotEmpty() && comment.isNotEmpty()) view!!.findViewById<EditText>(R.id.edComment).setText("${comment}, ${countOfPassenger}")
            else if (countOfPassenger.isEmpty() && comment.isNotEmpty()) view!!.findViewById<EditText>(R.id.edComment).setText(
                comment
            )
            else if (countOfPassenger.isNotEmpty() && comment.isEmpty()) view!!.findViewById<EditText>(R.id.edComment).setText(
                countOfPassenger
            )


        }
        // This path saves the same values and applies the same joining rule as the item click and
        // the dismiss listener, so the three places must be changed together.
        btn.setOnClickListener {
            dialog.dismiss()
            countPeople = edCountPeople.text.toString()
            if (edDialogComment.text.toString().isNotEmpty()) comment =
                edDialogComment.text.toString()
            if (edCountPeople.text.toString().isNotEmpty()) countOfPassenger =
                "${getString(R.string.passenge_rs)} ${edCountPeople.text}"
            if (countOfPassenger.isNotEmpty() && comment.isNotEmpty()) view!!.findViewById<EditText>(R.id.edComment).setText("${comment}, ${countOfPassenger}")
            else if (countOfPassenger.isEmpty() && comment.isNotEmpty()) view!!.findViewById<EditText>(R.id.edComment).setText(
                comment
            )
            else if (countOfPassenger.isNotEmpty() && comment.isEmpty()) view!!.findViewById<EditText>(R.id.edComment).setText(
                countOfPassenger
            )

        }
        // The width matches the screen and the height follows the content. It is set after
        // setContentView and before show.
        if (dialog.window != null) {
            var params: ViewGroup.LayoutParams? = null
            params = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            dialog.window!!.setLayout(params.width, params.height)
        }
        dialog.show()
    }


    private fun showProgress() {
        view!!.findViewById<ProgressBar>(R.id.progressBarHome).visibility = View.VISIBLE
    }

    private fun hideProgress() {
        view!!.findViewById<ProgressBar>(R.id.progressBarHome).visibility = View.GONE
    }

    private val updateTextTask = UpdateTextTask()
    private lateinit var mainHandler: Handler
    override fun onResume() {
        super.onResume()
        setupSocket()
        // mainHandler is lateinit and must be assigned before onResume runs. The task is removed
        // again in onPause.
        mainHandler.post(updateTextTask)
        // Every receiver is non-null asserted, so each one must exist before the fragment resumes.
        LocalBroadcastManager.getInstance(activity!!.applicationContext)
            .registerReceiver((mMessageReceiver)!!, IntentFilter("driverGetOrder"))

        LocalBroadcastManager.getInstance(activity!!.applicationContext)
            .registerReceiver(
                (mMessageReceiverOfferPrice)!!, IntentFilter("priceOffer")
            )
        LocalBroadcastManager.getInstance(activity!!.applicationContext)
            .registerReceiver(
                (mMessageReceiverDriverWait)!!, IntentFilter("driverWait")
            )
        LocalBroadcastManager.getInstance(activity!!.applicationContext)
            .registerReceiver(
                (mMessageReceiverOrderComplete)!!, IntentFilter("orderComplete")
            )
        LocalBroadcastManager.getInstance(activity!!.applicationContext)
            .registerReceiver(
                (mMessageReceiverDriverCancelOrder)!!,
                IntentFilter("driverCancelOrder")
            )
        LocalBroadcastManager.getInstance(activity!!.applicationContext)
            .registerReceiver((mMessageReceiverDriverSendGo)!!, IntentFilter("onTheWay"))
        LocalBroadcastManager.getInstance(activity!!.applicationContext)
            .registerReceiver(
                (mMessageReceiverDriverTimeArrive)!!,
                IntentFilter("driverSetTimeArrive")
            )



    }


    private var locationCallback: LocationCallback? = null
    override fun onDestroy() {
        super.onDestroy()
        // The stop sequence is the same as in onPause. The null check makes the second call a
        // no-op.
        if (wsManager != null) {
            wsManager!!.stopConnect()
            wsManager = null
        }
    }

    override fun onPause() {
        super.onPause()
        if (wsManager != null) {
            wsManager!!.stopConnect()
            wsManager = null
        }
        if (locationCallback != null) {
            LocationServices.getFusedLocationProviderClient(activity!!)
                .removeLocationUpdates(locationCallback!!)
        }

        mainHandler.removeCallbacks(updateTextTask)

    }

    override fun onStart() {
        super.onStart()
        // Updates start only while no callback is held. onPause removes updates but keeps the
        // reference.
        if (locationCallback == null) startLocationUpdates()
    }

    private fun getDeviceInfo(): String {
        // An empty string is returned if reading the build fields throws.
        var result = ""
        try {
            val brand: String = Build.MANUFACTURER
            val apiVersion = Build.VERSION.SDK_INT
            // The result has the form "<br>MANUFACTURER MODEL <br>Версия андроида: 13<br>Sdk
            // version: 33".
            result += "<br>" + brand + " " + Build.MODEL + " <br>Версия андроида: " + Build.VERSION.RELEASE + "<br>Sdk version: " + apiVersion
        } catch (e:Exception){

        }

        return result
    }
}
