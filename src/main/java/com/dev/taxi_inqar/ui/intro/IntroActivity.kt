package com.dev.taxi_inqar.ui.intro

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dev.taxi_inqar.ui.mainscreen.MainScreenActivity

/**
 * The first screen after a login or a registration: it hands the signed-in user on to the home
 * screen, as SplashActivity does for a stored sign-in.
 */
class IntroActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = Intent(applicationContext, MainScreenActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }
}
