/*
 * Hosts the registration data-input screen, showing a RegisterDataInputFragment seeded with the
 * optional "name" intent extra. It keeps the screen awake only when the stored lock state says so.
 * Up navigation is resolved against the fragment back stack.
 */
package com.dev.taxi_inqar.ui.registration

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.util.LocalData
import org.koin.android.ext.android.inject

class NewRegisterActivity : AppCompatActivity() {

    private val localData: LocalData by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_register)
        if (intent.hasExtra("name")) {
            val name = intent.getStringExtra("name") ?: ""
            switchFragment(RegisterDataInputFragment.newInstance(name))
        } else {
            switchFragment(RegisterDataInputFragment.newInstance(""))
        }

        // Only the exact stored string "true" sets the keep-screen-on flag; any other value clears
        // it.
        val state = localData.getActiveLockState()
        if (state=="true"){
            window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else{
            window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    private fun switchFragment(fragment: Fragment) {
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.regContainer, fragment)
            .commit()
    }

    /**
     * One back-stack entry finishes the activity, several pop the top entry, and none falls back
     * to default back handling. True is returned in every case, so the up event is always treated
     * as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        if (supportFragmentManager.backStackEntryCount == 1) {
            finish()
        } else if (supportFragmentManager.backStackEntryCount > 1) {
            supportFragmentManager.popBackStack()
        } else {
            super.onBackPressed()
        }
        return true
    }
}
