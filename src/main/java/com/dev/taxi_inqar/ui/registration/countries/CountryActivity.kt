/*
 * Opens a location-picking flow whose first screen is a RegionsFragment for the country id held in
 * kzCountryId. The fragment is added only on a fresh start, so after recreation the restored
 * fragment is reused rather than stacked a second time. Back presses unwind fragment back-stack
 * entries before the activity itself closes.
 */
package com.dev.taxi_inqar.ui.registration.countries

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.registration.RegisterViewModel
import com.dev.taxi_inqar.ui.registration.countries.regions.RegionsFragment
import com.dev.taxi_inqar.util.LocalData
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.android.ext.android.inject

class CountryActivity : AppCompatActivity() {
    val model: RegisterViewModel by viewModel()
    private val kzCountryId = 81
    private val localData: LocalData by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_country)
        if (savedInstanceState == null) {
            val fragment = RegionsFragment.newInstance(kzCountryId)
            switchFragment(fragment)
        }
        val state = localData.getActiveLockState()
        // Only the exact stored string "true" keeps the screen awake; anything else clears the
        // flag.
        if (state=="true"){
            window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else{
            window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    private fun switchFragment(fragment: Fragment) {
        supportFragmentManager
            .beginTransaction()
            .add(R.id.countryContainer, fragment)
            .commit()
    }

    /**
     * Each press pops one entry while the stack is non-empty; with nothing stacked, default back
     * handling closes the activity.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            super.onBackPressed()
        }
    }
}
