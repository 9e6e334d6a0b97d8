/*
 * Shows one screen filled from LocalData: the title comes from isDeleted and the reason line from
 * reasonOfBlock, both read once when the activity is created.
 */
package com.dev.taxi_inqar.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.util.LocalData
import kotlinx.android.synthetic.main.activity_blocked.*
import org.koin.android.ext.android.inject

/** Tells a blocked or deleted user so, with the reason the server gave. */
class BlockedActivity : AppCompatActivity() {
    private val localData: LocalData by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blocked)
        // Only isDeleted is checked here, so every user who is not flagged deleted sees the
        // blocked title.
        tvBlockedTitle.setText(if (localData.isDeleted) R.string.account_deleted else R.string.account_blocked)
        tvBlockedReason.text = localData.reasonOfBlock
    }
}
