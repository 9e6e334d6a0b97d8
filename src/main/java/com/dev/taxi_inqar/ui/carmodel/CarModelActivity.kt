/*
 * Hosts car brand and model selection in one container, starting with the brand list and letting
 * back step through fragment history before leaving. The keep-awake flag follows a lock state read
 * from local storage on each creation.
 */
package com.dev.taxi_inqar.ui.carmodel

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.carmodel.brands.CarBrandFragment
import com.dev.taxi_inqar.util.LocalData
import org.koin.android.ext.android.inject

class CarModelActivity : AppCompatActivity() {
    private val localData: LocalData by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_car_model)


        // On recreation the fragment manager restores the existing fragment, so adding again would
        // stack a duplicate.
        if (savedInstanceState == null) {
            switchFragment(CarBrandFragment.newInstance())
        }

        // Keep the screen on while the active lock state is enabled
        if (localData.getActiveLockState() == "true") {
            window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    /**
     * Adds without a back stack entry, so this first fragment is never popped.
     */
    private fun switchFragment(fragment: Fragment) {
        supportFragmentManager
            .beginTransaction()
            .add(R.id.carModelContainer, fragment)
            .commit()
    }

    /**
     * Back first undoes fragment transitions; the activity finishes only when the stack is empty.
     */
    override fun onBackPressed() {
        val count = supportFragmentManager.getBackStackEntryCount();
        if (count > 0) {
            supportFragmentManager.popBackStack();
        }
        else
        super.onBackPressed()

    }
}
