package com.dev.taxi_inqar.profiles

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.dev.taxi_inqar.ui.MainActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import backend.Order
import backend.Review
import backend.orders
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.pick
import com.dev.taxi_inqar.waitFor
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Starts MainActivity and picks [item] in its drawer, as the signed-in user does. */
fun drawer(item: Int, intent: Intent? = null): MainActivity {
    val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    activity.pick(item)
    shown(activity)
    return activity
}

/** The fragment MainActivity's container shows now. */
fun shown(activity: AppCompatActivity): Fragment? {
    activity.supportFragmentManager.executePendingTransactions()
    return activity.supportFragmentManager.findFragmentById(R.id.container_fragment)
}

/** Starts the activity [intent] names, as the system would. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> launch(intent: Intent): T =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

/** The text of the row at [position] (the row's [id] view). */
fun rowText(list: RecyclerView, position: Int, id: Int = R.id.tvName): String {
    waitFor { list.findViewHolderForAdapterPosition(position) != null }
    return list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id).text.toString()
}

/** Runs [action], then waits until the app has asked [backend] for [path] and had the answer. */
fun reloadsAfter(backend: Backend, path: String, action: () -> Unit) {
    val before = backend.requests.size
    action()
    waitFor { backend.requests.drop(before).any { it.path!!.startsWith("/$path") } }
    val asked = System.currentTimeMillis()
    waitFor { System.currentTimeMillis() - asked > 300 }
}

/** Clicks [id] in the dialog shown last. */
fun clickInDialog(id: Int): Dialog = ShadowDialog.getLatestDialog().also { it.findViewById<View>(id).performClick() }

/** A photo as a gallery or camera would hand it over: a small JPEG file. */
fun photo(name: String): File = File(RuntimeEnvironment.getApplication().cacheDir, name).apply {
    outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
}

/**
 * Picks a photo through the gallery row of the choose_image_dialog [activity] shows, answering
 * as the host's gallery does: with a content URI of the picture.
 */
fun pickFromGallery(activity: Activity, name: String) {
    clickInDialog(R.id.tvLoadFromGallery)
    val request = generateSequence { shadowOf(activity).nextStartedActivityForResult }.first { it.intent.action == Intent.ACTION_PICK }
    val file = photo(name)
    val uri = Uri.parse("content://host.gallery/images/$name")
    shadowOf(activity.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
}

/**
 * Takes a photo through the camera row of the choose_image_dialog [activity] shows: the host's
 * camera writes it where the app's capture intent says and answers OK.
 */
fun takePhoto(activity: Activity, name: String) {
    // FileProvider keeps the roots of the first test's files directory; each test has its own.
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "host.camera"; this.name = "Camera" } })
    clickInDialog(R.id.tvTakePicture)
    val request = generateSequence { shadowOf(activity).nextStartedActivityForResult }
        .first { it.intent.action == MediaStore.ACTION_IMAGE_CAPTURE }
    val output = request.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
    photo(name).copyTo(File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.lastPathSegment!!), true)
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
}

/** A finished city ride between the seeded passenger and driver, and what each said of the other. */
fun Backend.reviewedRide(ofPassenger: Int?, aboutPassenger: String, ofDriver: Int?, aboutDriver: String) = synchronized(db) {
    val order = Order(db.orders.nextId++, 1, "Ерубаева 3", "Гоголя 40", "", "", 900, "", "in_city").apply { driverId = 2 }
    db.orders.orders.add(order)
    db.orders.reviews.add(Review(db.orders.nextId++, order.id).apply {
        ratingForPassenger = ofPassenger; commentForPassenger = aboutPassenger
        ratingForDriver = ofDriver; commentForDriver = aboutDriver
    })
}
