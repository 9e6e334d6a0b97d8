/*
 * Shows a splash layout for one second, then sends the user to the next screen based on stored
 * state. Blocked users go to BlockedActivity, users with a non-empty token go to the main screen,
 * and everyone else goes to AuthActivity. The delayed navigation is posted in onCreate and removed
 * in onDestroy.
 */
package com.dev.taxi_inqar.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.auth.AuthActivity
import com.dev.taxi_inqar.ui.mainscreen.MainScreenActivity
import com.dev.taxi_inqar.util.LocalData
import org.koin.android.ext.android.inject

class SplashActivity : AppCompatActivity() {
  private val localData: LocalData by inject()
  private var mDelayHandler: Handler? = null
  private val splashDelay: Long = 1000 //1 seconds

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_splash_new)

    // The screen stays on only when activeLockState is exactly the string "true"; any other value
    // clears the flag.
    if (localData.activeLockState == "true") {
      window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    } else {
      window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    //Initialize the Handler
    mDelayHandler = Handler()

    //Navigate with delay
    mDelayHandler!!.postDelayed(mRunnable, splashDelay)
  }

  private val mRunnable: Runnable = Runnable {
    // Skips navigation if the activity is already finishing, for example when the user leaves
    // before the delay ends.
    if (!isFinishing) {
      // Both token branches check isBlocked, so a blocked user reaches BlockedActivity whether or
      // not a token exists.
      if (localData.token != "") {

        if (!localData.isBlocked) {
          // A reload that names a screen (settings) goes straight to it.
          val intent = Intent(applicationContext, if (this.intent.hasExtra("fragment_tag")) MainActivity::class.java else MainScreenActivity::class.java)
          // Passes every extra from the launching intent on, including fragment_tag, so the target
          // screen can read it.
          intent.putExtras(this.intent)
          intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
          startActivity(intent)
          // Finishing here removes the splash from the back stack, so Back does not return to it.
          finish()
        } else {
          val intent = Intent(applicationContext, BlockedActivity::class.java)
          intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
          startActivity(intent)
          finish()
        }

      } else {

        if (!localData.isBlocked) {
          val intent = Intent(applicationContext, AuthActivity::class.java)
          intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
          startActivity(intent)
          finish()
        } else {
          val intent = Intent(applicationContext, BlockedActivity::class.java)
          intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
          startActivity(intent)
          finish()
        }
      }
    }
  }

  public override fun onDestroy() {
    if (mDelayHandler != null) {
      // Drops the pending navigation so it cannot start a screen after this activity is destroyed.
      mDelayHandler!!.removeCallbacks(mRunnable)
    }
    super.onDestroy()
  }
}
