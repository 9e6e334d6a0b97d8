/*
 * Displays the static passenger rules layout, and its back control is its only behavior.
 */
package com.dev.taxi_inqar.ui.new_design.user_rules

import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.dev.taxi_inqar.R

class PassengerRulesAcitivty : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_passenger_rules_acitivty)

        // finish() pops this activity, which returns the user to the screen that launched it.
        findViewById<ImageView>(R.id.iv_btn_back).setOnClickListener {
            finish()
        }
    }
}
