package com.dev.taxi_inqar.ui.shop

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dev.taxi_inqar.R
import kotlinx.android.synthetic.main.activity_shop.*

/** The customer's delivery shop. The server lists no shops for the app, so it says so. */
class ShopActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop)
        setSupportActionBar(toolbarShop)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbarShop.setNavigationOnClickListener { finish() }
    }
}
