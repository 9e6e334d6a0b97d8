/*
 * Hosts the two-step password recovery flow in restorePassContainer. It starts with
 * SendRestoreCodeFragment, which later replaces itself with NewPassFragment in the same container,
 * and it keeps the screen on according to a stored lock setting.
 */
package com.dev.taxi_inqar.ui.restorepass

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.util.LocalData
import org.koin.android.ext.android.inject

class RestorePassActivty : AppCompatActivity() {

    private val localData: LocalData by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_restore_pass)
        // Runs only on first creation. After recreation the fragment manager restores the current
        // step, and adding the fragment again would send the user back to the first step.
        if (savedInstanceState == null) {
            switchFragment(SendRestoreCodeFragment.newInstance())
        }
        // The stored state is compared with the string "true". Any other value clears the
        // keep-screen-on flag.
        if (localData.getActiveLockState() == "true") {
            window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    private fun switchFragment(fragmentToSwitch: Fragment) {
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.restorePassContainer, fragmentToSwitch)
            .commit()
    }
}
