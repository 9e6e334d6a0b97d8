/*
 * Drives the driver-documents screen under Robolectric against an in-process Backend. The seeded
 * driver is signed in, the screen is launched directly, and each photo goes through the shared
 * camera or gallery helpers, which answer the app's picker intents. The test then reads the
 * backend's stored documents and recorded requests. It checks that a first photo creates a
 * document, a second one updates it, and the age typed in is saved when moving on to the car
 * screen.
 */
package com.dev.taxi_inqar.profiles

import android.Manifest
import android.content.Intent
import backend.Backend
import backend.driverProfile
import backend.profiles
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.signIn
import com.dev.taxi_inqar.ui.registration.driver.DriverAttachCarDocsActivity
import com.dev.taxi_inqar.ui.registration.driver.DriverDocsAttachActivity
import com.dev.taxi_inqar.waitFor
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DriverDocsTest {
    /**
     * Read on each use, so it always returns the application of the test being run.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var backend: Backend

    @Before
    fun start() {
        // Started before every test, so requests and stored data from another test never carry
        // over.
        backend = Backend.start()
        // Granted up front, so the photo dialog's camera and gallery rows can start their intents
        // without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @Test
    fun driverUploadsTheLicenceThenReplacesItAndGoesOnToTheCar() {
        // users[1] is the seeded driver; the assertions below expect its driver id to be 2.
        signIn(backend.db.users[1])
        // Declared in the manifest; no screen of the app starts it.
        val docs: DriverDocsAttachActivity = launch(Intent(app, DriverDocsAttachActivity::class.java))
        val next = docs.findViewById<Button>(R.id.btnGoNext)
        // Pressing next with no licence photo must be refused with a toast before anything is
        // uploaded.
        next.performClick()
        assertEquals("Загрузите фото водительского удостоверения (лицевая сторона)", ShadowToast.getTextOfLatestToast())

        // First photo of the slot: a new document of type 3; the screen shows the uploaded picture.
        docs.findViewById<ImageView>(R.id.ivDriverLicenseSideOne).performClick()
        // Waits for the screen's reload of the driver view, so the shown document and the
        // backend's record are both settled before asserting.
        reloadsAfter(backend, "v1/driver/view") { takePhoto(docs, "licence.jpg") }
        val licence = backend.db.profiles.documents.single()
        // The first photo stores one document for driver 2 with document type 3, sent through the
        // create endpoint.
        assertEquals(listOf(2, 3), listOf(licence.driverId, licence.documentId))
        assertEquals(true, backend.requests.any { it.path == "/v1/driver-document/create" })

        // The slot now has a document: a second photo replaces it.
        docs.findViewById<ImageView>(R.id.ivDriverLicenseSideOne).performClick()
        // Kept before the replacement so the changed file URL can be compared afterwards.
        val firstUrl = licence.fileUrl
        reloadsAfter(backend, "v1/driver/view") { pickFromGallery(docs, "licence2.jpg") }
        // Replacing goes to the update endpoint with the existing document's id instead of
        // creating a second record.
        assertEquals("/v1/driver-document/update?id=${licence.id}", backend.requests.last { it.method == "POST" }.path)
        assertEquals(1, backend.db.profiles.documents.size)
        // The same record object now holds a different file URL.
        assertEquals(false, firstUrl == licence.fileUrl)

        docs.findViewById<EditText>(R.id.edAge).setText("31")
        next.performClick()
        // Moving on shows as the next started activity being the car-documents screen; the saved
        // age is then read from driver profile 2.
        waitFor { shadowOf(docs).nextStartedActivity?.component?.className == DriverAttachCarDocsActivity::class.java.name }
        assertEquals("31", backend.db.driverProfile(2).age)
    }
}
