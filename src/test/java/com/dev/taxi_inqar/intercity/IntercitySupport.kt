package com.dev.taxi_inqar.intercity

import android.os.Looper
import android.view.View
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import backend.IntercityRide
import backend.User
import backend.intercity
import com.dev.taxi_inqar.ui.MainActivity
import com.dev.taxi_inqar.waitFor
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Starts MainActivity as the city pick returns to it: [tag] names the screen it opens (with none,
 * the role's start screen).
 */
fun openMain(tag: String? = null): ActivityController<MainActivity> {
    val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
    tag?.let { intent.putExtra("fragment_tag", it) }
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { idle() }
}

/** A ride [user] posted: an offer (creator 2) or a request (creator 1), departing 5 March 2031. */
fun Backend.ride(creator: Int, user: User, from: String, to: String, status: Int = 1): IntercityRide =
    IntercityRide(
        db.intercity.nextId(), creator, user.id, user.fio, from, to, "", "", "", 5000,
        "2031-03-05 09:05:00", status, "2031-03-01 10:00:00"
    ).also { db.intercity.rides.add(it) }

fun Backend.calls(path: String) = requests.count { it.path!!.contains(path) }

fun Fragment.list(id: Int): RecyclerView = requireView().findViewById(id)

fun RecyclerView.rowCount() = adapter?.itemCount ?: 0

fun RecyclerView.click(position: Int) {
    // A reload (the socket's opening brings one) may replace the rows and scroll back
    waitFor { findViewHolderForAdapterPosition(position) != null || run { scrollToPosition(position); false } }
    findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    idle()
}

fun Fragment.click(id: Int) {
    requireView().findViewById<View>(id).performClick()
    idle()
}
