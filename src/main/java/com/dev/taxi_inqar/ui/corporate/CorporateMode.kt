/*
 * Runs the corporate ordering screen: the user enters pickup and destination addresses, sends an
 * order, follows it while a driver is found and en route, and then marks it done. onCreate wires
 * the buttons to OrdersViewModel calls, and LiveData observers switch the form between states by
 * toggling field editability and view visibility. The order id stored in LocalData links these
 * flows: it is saved when an order arrives, read to reload or finish the order, and cleared on
 * completion or status 3. A driver lookup chains into a car model lookup, and the two results
 * combine to fill the arrival text.
 */
package com.dev.taxi_inqar.ui.corporate

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.carmodel.CarBrand
import com.dev.taxi_inqar.data.model.response.corporate_order.CorporateOrder
import com.dev.taxi_inqar.data.model.response.getonedriver.Driver
import com.dev.taxi_inqar.ui.orders.OrdersViewModel
import com.dev.taxi_inqar.util.LocalData
import kotlinx.android.synthetic.main.fragment_corporate_mode.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class CorporateMode : AppCompatActivity() {

    private val model: OrdersViewModel by viewModel()
    private val localData: LocalData by inject()

    /**
     * Text shown in tvDriverArrive when the screen enters the done state; nullable because
     * getStringExtra can return null.
     */
    var price: String? = ""
    /**
     * Assigned by the driver observer and read by the car model observer, which joins them into
     * the arrival message.
     */
    var carColor: String = ""; var carNumber: String = ""

    companion object {
        fun newInstance() = CorporateMode()
    }

    /**
     * Built in onCreate; its handler shows a toast and moves the form into the done state.
     */
    private var mMessageReceiverCorporateMode: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fragment_corporate_mode)

        setSupportActionBar(toolbarCorporate)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // This later call overrides the earlier true, so the home icon is hidden while the up
        // arrow stays enabled.
        supportActionBar?.setDisplayShowHomeEnabled(false)
        toolbarCorporate.setTitle(getString(R.string.corporate_mode))

        // The lock state is stored as a string, and only the exact value "true" keeps the screen
        // on.
        if (localData.getActiveLockState() == "true") {
            window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        // A "price" extra opens the screen straight in the done state: both addresses are locked,
        // and only the price text and the Done button are shown.
        if (intent.hasExtra("price")) {
            price = intent.getStringExtra("price")
            edFromAddress.isEnabled = false
            edToAddress.isEnabled = false
            tvMessage.visibility = View.GONE
            btnCall.visibility = View.GONE
            btnSendOrder.visibility = View.GONE
            btnDone.visibility = View.VISIBLE
            tvDriverArrive.visibility = View.VISIBLE
            tvDriverArrive.text = price
        }

        mMessageReceiverCorporateMode = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Toast.makeText(
                    this@CorporateMode.applicationContext,
                    this@CorporateMode.getString(R.string.passenger_cancel_order),
                    Toast.LENGTH_SHORT
                )
                    .show()

                // Without the extra, the previous price is kept and shown again.
                if (intent.hasExtra("price")) {
                    price = intent.getStringExtra("price")
                }

                edFromAddress.isEnabled = false
                edToAddress.isEnabled = false
                tvMessage.visibility = View.GONE
                btnCall.visibility = View.GONE
                btnSendOrder.visibility = View.GONE
                btnDone.visibility = View.VISIBLE
                tvDriverArrive.visibility = View.VISIBLE
                tvDriverArrive.text = price

            }
        }

        // An empty id means there is no active order. Otherwise the order is fetched so the form
        // restores its state. toInt relies on the numeric id saved by the corporateOrderValue
        // observer.
        if (localData.getCorporateOrderId() != ""){
            model.getCorporateOrder(localData.getCorporateOrderId().toInt())
        }

        btnSendOrder.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Both fields must be non-empty, and whitespace counts as content.
                if (edFromAddress.text.length > 0 &&
                    edToAddress.text.length > 0
                ) {

                    val fromA = edFromAddress.text.toString()
                    val toA = edToAddress.text.toString()
                    model.createCorporateOrder(fromA, toA)
                    // The button stays disabled with the pressed drawable until either
                    // corporateOrderValue or the create error observer restores it, which blocks
                    // duplicate submissions.
                    btnSendOrder.setBackgroundResource(R.drawable.rounded_pressed)
                    btnSendOrder.isEnabled = false

                } else
                    Toast.makeText(
                        this@CorporateMode,
                        getString(R.string.fill_all_fields),
                        Toast.LENGTH_SHORT
                    ).show()
            }
        })

        btnCall.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(Intent.ACTION_DIAL)
                // ACTION_DIAL only opens the dialer with the support number filled in, so no call
                // is placed automatically.
                intent.data = Uri.parse("tel: " + getString(R.string.phone_support))
                startActivity(intent)
            }
        })

        btnDone.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Sends the stored id. The button stays disabled until either the done observer or
                // the done error observer re-enables it.
                model.doneCorporateOrder(localData.getCorporateOrderId().toInt())
                btnDone.setBackgroundResource(R.drawable.rounded_pressed)
                btnDone.isEnabled = false
            }
        })

        // On success the whole form returns to the new-order state, and the stored id is cleared
        // so a later launch does not reload this order.
        model.corporateOrderDoneValue.observe(this, object : Observer<Any> {
            override fun onChanged(p0: Any?) {
                btnDone.setBackgroundResource(R.drawable.rounded_btn)
                btnDone.isEnabled = true
                edFromAddress.isEnabled = true
                edToAddress.isEnabled = true
                edFromAddress.setText("")
                edToAddress.setText("")
                tvMessage.visibility = View.GONE
                tvDriverArrive.visibility = View.GONE
                tvMessage.text = ""
                tvDriverArrive.text = ""
                btnCall.visibility = View.GONE
                btnSendOrder.visibility = View.VISIBLE
                btnDone.visibility = View.GONE
                localData.setCorporateOrderId("")
                Toast.makeText(
                    this@CorporateMode,
                    "Заказ завершен",
                    Toast.LENGTH_SHORT
                ).show()
            }
        })

        model.corporateOrderDoneValueError.observe(this, object : Observer<Any> {
            override fun onChanged(p0: Any?) {
                btnDone.setBackgroundResource(R.drawable.rounded_btn)
                btnDone.isEnabled = true
                // On failure the order is fetched again by its stored id so the form can follow
                // the server's current status.
                model.getCorporateOrder(localData.getCorporateOrderId().toInt())
            }
        })


        model.corporateOrderValue.observe(this, object : Observer<CorporateOrder> {
            override fun onChanged(p0: CorporateOrder?) {
                // The id is saved first because Done, the launch-time reload and the done error
                // path all read it later.
                localData.setCorporateOrderId(p0!!.id.toString())
                tvMessage.visibility = View.VISIBLE
                btnSendOrder.visibility = View.GONE
                // Restores the send button's normal look and enables it while it is hidden, ready
                // for the next order.
                btnSendOrder.setBackgroundResource(R.drawable.rounded_btn)
                btnSendOrder.isEnabled = true
                edFromAddress.isEnabled = false
                edToAddress.isEnabled = false
                edFromAddress.setText(p0.location_from)
                edToAddress.setText(p0.location_to)
                tvMessage.visibility = View.VISIBLE
                btnCall.visibility = View.VISIBLE
                btnSendOrder.visibility = View.GONE
            }
        })

        model.corporateOrderValueCreateError.observe(this, object : Observer<Any> {
            override fun onChanged(p0: Any?) {
                btnSendOrder.setBackgroundResource(R.drawable.rounded_btn)
                btnSendOrder.isEnabled = true
            }
        })

        model.corporateActiveOrderValue.observe(this, object : Observer<CorporateOrder> {
            override fun onChanged(p0: CorporateOrder?) {
                // Each status maps to a fixed layout. Status 1 shows the message and the call
                // button. Status 2 shows the arrival text and Done, and also requests the driver.
                // Status 3 resets the form and clears the id. Any other status leaves the screen
                // unchanged.
                if (p0!!.status == 1){
                    edFromAddress.isEnabled = false
                    edToAddress.isEnabled = false
                    edFromAddress.setText(p0.location_from)
                    edToAddress.setText(p0.location_to)
                    tvMessage.visibility = View.VISIBLE
                    btnCall.visibility = View.VISIBLE
                    btnSendOrder.visibility = View.GONE
                }
                if (p0!!.status == 2){
                    edFromAddress.isEnabled = false
                    edToAddress.isEnabled = false
                    edFromAddress.setText(p0.location_from)
                    edToAddress.setText(p0.location_to)
                    tvMessage.visibility = View.GONE
                    tvDriverArrive.visibility = View.VISIBLE
                    btnCall.visibility = View.GONE
                    btnSendOrder.visibility = View.GONE
                    btnDone.visibility = View.VISIBLE
                    // The driver result feeds the observer below, which in turn requests the car
                    // model.
                    model.getDriverById(p0.driver_id, "user")
                }
                if (p0!!.status == 3){
                    edFromAddress.isEnabled = true
                    edToAddress.isEnabled = true
                    edFromAddress.setText("")
                    edToAddress.setText("")
                    tvMessage.visibility = View.GONE
                    tvDriverArrive.visibility = View.GONE
                    tvDriverArrive.text = ""
                    btnCall.visibility = View.GONE
                    btnSendOrder.visibility = View.VISIBLE
                    btnDone.visibility = View.GONE
                    localData.setCorporateOrderId("")
                }
            }

        })

        model.postGetDriverById.observe(this, object : Observer<Driver> {
            override fun onChanged(p0: Driver?) {

                p0!!.car.model
                // The car model id goes on to getCarModel, while the color and number are kept in
                // fields for the message built when the car model result arrives.
                model.getCarModel(p0!!.car.model)

                p0.car.car_color
                carColor = p0.car.car_color

                p0.car.car_number
                carNumber = p0.car.car_number

            }
        })

        model.postCarModel.observe(this, object : Observer<List<CarBrand>> {
            override fun onChanged(p0: List<CarBrand>?) {
                // Only the first list entry is used. Make, model, color and number are joined with
                // single spaces after the fixed prefix.
                tvDriverArrive.setText("К вам выехал(а) " + p0?.get(0)?.make + " " + p0?.get(0)?.model + " " + carColor + " " + carNumber)
            }
        })
        model.responseEvent.observe(this, object : Observer<OrdersViewModel.ResponseEvent> {
            override fun onChanged(responseEvent: OrdersViewModel.ResponseEvent?) {
                responseEvent?.let {
                    // Progress is visible only while loading, and any event that is not loading
                    // hides it.
                    if (it.isLoading) {
                        showProgress()
                    } else hideProgress()

                    // The network error toast appears only when the call failed and an error
                    // object is present.
                    if (!it.isSuccess && it.error != null) {
                        Toast.makeText(this@CorporateMode, R.string.network_error, Toast.LENGTH_LONG).show()
                    }
                }
            }
        })
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow closes the activity, and the item is still passed to super.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Only the responseEvent observer calls this and hideProgress.
     */
    private fun showProgress(){
        progressCorporate.visibility = View.VISIBLE
    }

    private fun hideProgress(){
        progressCorporate.visibility = View.GONE
    }
}
