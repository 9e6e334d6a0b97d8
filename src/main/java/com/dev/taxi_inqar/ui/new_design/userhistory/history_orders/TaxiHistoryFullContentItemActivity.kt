/*
 * Shows the full details of one past taxi order that arrives in the launching Intent. It fills the
 * address, time, price, driver and car fields from that order. The review and the passenger rating
 * appear only when the order has a non-empty review. The phone button opens the dialer with the
 * driver's number, and the back button closes the screen.
 */
package com.dev.taxi_inqar.ui.new_design.userhistory.history_orders

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.new_design.userhistory.OrderCity
import com.dev.taxi_inqar.util.getProgressDrawable
import com.dev.taxi_inqar.util.loadImage

import kotlinx.android.synthetic.main.activity_taxi_history_full_content.*

class TaxiHistoryFullContentItemActivity : AppCompatActivity() {
    // Stays 0.0 unless the order's passenger rating parses as a number.
    var ratingForPassenger: Double? = 0.0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_taxi_history_full_content)
        val progressBar: CircularProgressDrawable = getProgressDrawable(this)

        val intent = intent
        // The launching Intent must carry an OrderCity under "extra_object", or this cast throws.
        val orderItem = intent.extras?.get("extra_object") as OrderCity
        orderItem.let { item ->
            tvAddressFrom.text = item!!.location_from
            tvAddressTo.text = item!!.location_to
            tvTimeTaxi.text = item!!.date
            tvPriceTaxi.text = "${item!!.price} " + getString(R.string.tenge)
            tvNameDriver.text = item!!.driverName
            tvRatingNumb.text = "${item!!.driverRating}"
            tvNumberCar.text = item!!.carNumber
            tvCarType.text = item!!.carModel
            if (item!!.review != null && item!!.review != "") {
                tvReviewLabel.visibility = View.VISIBLE
                tvReview.text = item!!.review
                try {
                    // The value goes through a string and then a Double, so 4 becomes "4", then
                    // 4.0, then 4.0f; a non-numeric or null value throws and leaves the rating bar
                    // hidden.
                    ratingForPassenger = "${item!!.rating_for_passenger}".toDouble()
                    ratingBarPassenger.rating = ratingForPassenger!!.toFloat()
                    ratingBarPassenger.visibility = View.VISIBLE
                } catch (e: Exception) {

                }
            }
        }



        val image: String? = orderItem.image

        iv_btn_back.setOnClickListener {
            back()
        }


        fbPhone.setOnClickListener {
            orderItem.let { item ->
                val phNumber = item!!.phone
                if (phNumber != null) {
                    // ACTION_DIAL only fills in the dialer and places no call; a null phone opens
                    // nothing.
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phNumber"));
                    startActivity(intent);
                }
            }

        }

        ivDriverImage.loadImage(image, progressBar)
    }

    // Finishing pops this screen and returns to the previous one.
    fun back() {
        finish()
    }
}
