/*
 * Lets the driver cancel a delivery by picking a reason and sending it through DeliveryViewModel.
 * The order id comes from the launching intent, and a radio group fills a local cause string
 * shared by the listeners. The send button passes id and cause to driverCancelDelivery, then
 * disables itself until the view model answers. Success on driverCancelDeliveryValue starts
 * MainActivity in a fresh task with fragment_tag set to delivery. driverCancelDeliveryError
 * re-enables the button so the driver can retry.
 */
package com.dev.taxi_inqar.ui.delivery.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.MainActivity
import com.dev.taxi_inqar.ui.delivery.DeliveryViewModel
import kotlinx.android.synthetic.main.activity_delivery_cancel.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class DeliveryCancelActivity: AppCompatActivity() {

    private val deliveryModel: DeliveryViewModel by viewModel()
    private var id: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delivery_cancel)
        // A missing extra yields 0, which is then sent to the view model as the string "0".
        id = intent.getIntExtra("id", 0)
        setSupportActionBar(findViewById(R.id.toolbarDriverCancel))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        toolbarDriverCancel.setTitle(getString(R.string.cancel))
        toolbarDriverCancel.setNavigationIcon(R.drawable.ic_arrow_back)

        ivPhone.setOnClickListener{
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel: " + getString(R.string.phone_support_delivery))
            startActivity(intent)
        }

        // Both the radio listener and the send button capture this value. An empty value means no
        // reason has been chosen yet, which the send handler checks before sending.
        var cause = ""

        tvCancelDeliveryCause.setOnCheckedChangeListener { group, checkedId ->

            if (checkedId == passenger_not_answer.id){
                cause="Клиент не отвечает на звонки"
                Toast.makeText(this, cause, Toast.LENGTH_SHORT).show()
                edOtherReason.visibility = View.GONE
            }
            if (checkedId == passenger_decline_delivery.id){
                cause="Клиент отказался от заказа"
                Toast.makeText(this, cause, Toast.LENGTH_SHORT).show()
                edOtherReason.visibility = View.GONE
            }
            if (checkedId == technical_difficulites.id){
                cause="Техническая неисправность"
                Toast.makeText(this, cause, Toast.LENGTH_SHORT).show()
                edOtherReason.visibility = View.GONE
            }
            // The typed text is read when this option becomes checked. Text entered afterwards
            // is read again when send is tapped. With an empty field
            // the resource string is used instead.
            if (checkedId == other_reasons.id){
                cause = if (edOtherReason.text.isNotEmpty()){
                    edOtherReason.text.toString()
                } else{
                    getString(R.string.other_reasons)
                }
                Toast.makeText(this, cause, Toast.LENGTH_SHORT).show()
                edOtherReason.visibility = View.VISIBLE
            }
        }

        buttonSendCancel.setOnClickListener {
            if (tvCancelDeliveryCause.checkedRadioButtonId == other_reasons.id){
                cause = if (edOtherReason.text.isNotEmpty()){
                    edOtherReason.text.toString()
                } else{
                    getString(R.string.other_reasons)
                }
            }
            // Disabling the button after the request stops a second tap from sending a duplicate
            // cancellation while the first is pending. Only the error observer turns it back on.
            if (cause != ""){
                deliveryModel.driverCancelDelivery(id.toString(), cause)
                buttonSendCancel.setBackgroundResource(R.drawable.rounded_pressed)
                buttonSendCancel.isEnabled=false
            }else
            {
                Toast.makeText(this, "Выберите причину отмены", Toast.LENGTH_SHORT).show()
            }
        }


        // The observed value itself is ignored, so any emission counts as success. The flags clear
        // the existing task, so back navigation cannot return to this or earlier delivery screens.
        deliveryModel.driverCancelDeliveryValue.observe(this, Observer {
            Toast.makeText(this, "Отмена доставки", Toast.LENGTH_SHORT).show()
            startActivity(
                Intent(this, MainActivity::class.java)
                    .putExtra(
                        "fragment_tag",
                        "delivery"
                    ).setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    )
            )
        })

        // Restores the normal background and enabled state that were changed before sending,
        // letting the driver send again.
        deliveryModel.driverCancelDeliveryError.observe(this, Observer{ errorMessage ->
            buttonSendCancel.setBackgroundResource(R.drawable.rounded_btn)
            buttonSendCancel.isEnabled=true
            Toast.makeText(this,"Заказ не найден", Toast.LENGTH_SHORT).show()
        })
    }

    /**
     * The up arrow finishes this activity instead of navigating to a parent. The item is still
     * passed to super afterwards.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
