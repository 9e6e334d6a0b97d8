/*
 * Hosts the password-restore screens in one container. It shows the SMS-request fragment first,
 * lets the window resize for the keyboard, and keeps the screen on only while the stored lock
 * state reads "true".
 */
package com.dev.taxi_inqar.ui.auth

import android.os.Bundle
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.util.LocalData

import org.koin.android.ext.android.inject

class NewRestorePassActivity : AppCompatActivity() {

    private val localData: LocalData by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_restore_pass)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // The savedInstanceState check stops a recreated activity from replacing the fragment the
        // system has already restored.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().replace(
            R.id.restoreContainer,
            SendRestoreSmsFragment.newInstance()
        ).commit()
        if (localData.getActiveLockState() == "true") {
            window?.addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            )
        }else{
            window?.clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            )
        }
    }
    override fun onSupportNavigateUp(): Boolean {
        // The first fragment is never put on the back stack, so a count of one means a single
        // later screen was pushed, and Up closes the whole activity.
        if (supportFragmentManager.backStackEntryCount == 1) finish() else if (supportFragmentManager.backStackEntryCount > 1) supportFragmentManager.popBackStack() else super.onBackPressed()
        return true
    }
}
