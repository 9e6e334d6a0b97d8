/*
 * Shows the referral rules layout with its toolbar installed as the action bar. The title comes
 * from a string resource and a custom back arrow is shown. Pressing that arrow closes the
 * activity.
 */
package com.dev.taxi_inqar.ui.referral

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.dev.taxi_inqar.R

class ReferralActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_referral_rules)
        // The toolbar must be installed as the support action bar before the supportActionBar
        // calls below, or they would act on nothing.
        setSupportActionBar(findViewById(R.id.toolbarReferral))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        val toolbar = findViewById<Toolbar>(R.id.toolbarReferral)
        toolbar.title = getString(R.string.condition_and_rules)
        // Replaces the default up indicator with the app's own arrow drawable.
        findViewById<Toolbar>(R.id.toolbarReferral).setNavigationIcon(R.drawable.ic_arrow_back)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The navigation arrow is reported as android.R.id.home, so tapping it finishes the
            // screen.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
