/*
 * Shows one service's title, description, price, image and call button, all taken from the extras
 * that ServiceActivity puts on the launching intent. Each field is filled only when its extra is
 * present. The stored phone is used later by the call button to open the dialer.
 */
package com.dev.taxi_inqar.ui.services

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.util.getProgressDrawable
import com.dev.taxi_inqar.util.loadImage
import kotlinx.android.synthetic.main.activity_service_detail.*
import org.koin.android.ext.android.inject

class ServiceDetailActivity : AppCompatActivity() {
    private val localData: LocalData by inject()

    /**
     * Holds the number that btnCall dials. It stays empty when the intent has no "phone" extra,
     * and in that case the button is hidden.
     */
    private var phone: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_detail)
        val progressDrawable = getProgressDrawable(this)

        setSupportActionBar(toolbarServiceDetail)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        toolbarServiceDetail.setNavigationIcon(R.drawable.ic_arrow_back)

        // Keep the screen on while the lock setting is active
        if (localData.activeLockState == "true") {
            window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        if (intent.hasExtra("phone")) {
            phone = intent?.getStringExtra("phone")
        } else {
            btnCall.visibility = View.GONE
        }

        if (intent.hasExtra("price")) {
            // The tenge sign is appended after the price text.
            tvPriceDetail.text = "${intent?.getStringExtra("price")} ₸"
        }

        if (intent.hasExtra("title")) {
            tvTitle.text = intent?.getStringExtra("title")
            toolbarServiceDetail.title = intent?.getStringExtra("title")
        }

        if (intent.hasExtra("description")) {
            tvDescription.text = intent?.getStringExtra("description")
        }

        if (intent.hasExtra("image")) {
            // The progress drawable built at the start of onCreate is passed along with the image
            // address.
            ivDetail.loadImage(intent?.getStringExtra("image"), progressDrawable)
        }

        btnCall.setOnClickListener {
            // ACTION_DIAL only opens the dialer with the number filled in and does not place the
            // call. Uri.encode escapes characters such as '#' that would otherwise be read as URI
            // syntax.
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:" + Uri.encode(phone))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar back arrow finishes this screen.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
