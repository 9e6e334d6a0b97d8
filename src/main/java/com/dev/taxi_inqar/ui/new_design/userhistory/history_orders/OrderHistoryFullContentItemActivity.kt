/*
 * Fills the item_current_orders layout from the extras "title", "orderNumb", "orderDate" and
 * "orderStatus" (strings) and "orderImg" (a drawable resource id). Callers must put these keys.
 * OrderCurrentFullContentItemActivity inherits this unchanged.
 */
package com.dev.taxi_inqar.ui.new_design.userhistory.history_orders

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.dev.taxi_inqar.R

/**
 * One delivery order in full: the institution, its number, date and status, from the extras the
 * order lists put.
 */
open class OrderHistoryFullContentItemActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.item_current_orders)
        findViewById<TextView>(R.id.tvInstitutionName).text = intent.getStringExtra("title")
        findViewById<TextView>(R.id.tvOrderNumb).text = intent.getStringExtra("orderNumb")
        findViewById<TextView>(R.id.tvOrderDate).text = intent.getStringExtra("orderDate")
        findViewById<TextView>(R.id.tvOrderStatus).text = intent.getStringExtra("orderStatus")
        // A missing string extra leaves its text null, and a missing "orderImg" passes 0.
        findViewById<ImageView>(R.id.ivDriverImage).setImageResource(intent.getIntExtra("orderImg", 0))
    }
}
