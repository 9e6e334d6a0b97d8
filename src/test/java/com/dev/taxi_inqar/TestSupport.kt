package com.dev.taxi_inqar

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import backend.User
import com.google.android.material.navigation.NavigationView
import com.dev.taxi_inqar.util.LocalData
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/** Runs the main looper until [done] holds: requests answer on other threads, results land on the main one. */
fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        Thread.sleep(20)
    }
}

/** Holds once the backend has had no request for 300 ms, counted from the first check. */
private fun backendQuiet(): () -> Boolean {
    var seen = -1
    var since = 0L
    return {
        val now = System.currentTimeMillis()
        Backend.current.requests.size.let { if (it != seen) { seen = it; since = now } }
        now - since > 300
    }
}

/** Lets the screen shown finish loading: waits until the backend has had no request for 300 ms. */
fun settle() = waitFor(done = backendQuiet())

/**
 * Before the next test is set up, lets the last test's answers still on their way arrive (at most
 * 10 s). Their results then land in the main looper before Robolectric clears it; arriving later,
 * they would run while the next test's app is being made, on views whose app is gone. Found
 * through META-INF/services.
 */
class LastAnswersLand : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        if (RuntimeEnvironment.application == null) return
        val quiet = backendQuiet()
        val end = System.currentTimeMillis() + 10_000
        while (!quiet() && System.currentTimeMillis() < end) Thread.sleep(20)
    }
}

/** Stores [user]'s sign-in as the app's sign-in screen does. */
fun signIn(user: User): LocalData = LocalData(RuntimeEnvironment.getApplication()).apply {
    token = user.token
    userId = user.id
    driverId = user.driverId
    username = user.fio
    phone = user.phone
    cityId = user.cityId
    role = if (user.modeDriver) "driver" else "passenger"
}

/** The next activity [activity] started, once it has started one (a request's answer may start it). */
fun next(activity: Activity): Intent {
    waitFor { shadowOf(activity).peekNextStartedActivity() != null }
    return shadowOf(activity).nextStartedActivity
}

/** Shows [fragment] as MainActivity's drawer does: in its layout's container, under its toolbar. */
fun host(fragment: Fragment): ActivityController<AppCompatActivity> {
    val controller = Robolectric.buildActivity(AppCompatActivity::class.java).create()
    controller.get().apply {
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolbarMain))
        supportFragmentManager.beginTransaction().replace(R.id.container_fragment, fragment).commitNow()
    }
    return controller.start().resume().visible()
}

/** The shown fragment of [type], at the top or in a top fragment's pages. */
fun <T : Fragment> AppCompatActivity.page(type: Class<T>): T =
    supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments + it }.filterIsInstance(type).first()

private val http = OkHttpClient()

/** Sends a form as another app would: the driver's app (the seeded driver) or the passenger's own. */
fun call(token: String, method: String, path: String, vararg form: Pair<String, Any>): Int {
    val body = FormBody.Builder().apply { form.forEach { add(it.first, it.second.toString()) } }.build()
    val request = Request.Builder().url("https://${Backend.HOST}/$path").header("Authorization", token)
        .method(method, body).build()
    return http.newCall(request).execute().use { it.code }
}

/** The screen MainActivity's container shows now. */
val FragmentActivity.screen: Fragment? get() = supportFragmentManager.findFragmentById(R.id.container_fragment)

/**
 * Picks a drawer item as a user does: open the drawer, tap the item, and let the drawer close (its
 * slide runs as the host draws frames, so the close is finished here).
 */
fun Activity.pick(itemId: Int) {
    settle()
    val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
    drawer.openDrawer(GravityCompat.START, false)
    findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(itemId, 0)
    drawer.closeDrawer(GravityCompat.START, false)
    shadowOf(Looper.getMainLooper()).idle()
}

/** Clicks the row at [position] once the list shows it. */
fun clickRow(list: RecyclerView, position: Int) {
    waitFor { list.adapter?.itemCount ?: 0 > position }
    list.scrollToPosition(position)
    waitFor { list.findViewHolderForAdapterPosition(position) != null }
    list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
}
