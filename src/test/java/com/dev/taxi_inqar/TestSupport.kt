package com.dev.taxi_inqar

import android.os.Looper
import backend.User
import com.dev.taxi_inqar.util.LocalData
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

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
