/*
 * Walks a driver through editing the car, from the profile screen to saving it, against a new
 * Backend per test with storage permissions granted for the gallery picks. The test signs in
 * users[1] with a car model and number set in LocalData and opens the profile from the drawer. It
 * follows each picker by launching the intent the previous screen started, and then launches the
 * docs screen again from the picker's result. It ends by checking the car that the backend stored
 * in driver 2's state.
 */
package com.dev.taxi_inqar.profiles

import android.Manifest
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import backend.driverState
import backend.profiles
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.signIn
import com.dev.taxi_inqar.ui.MainActivity
import com.dev.taxi_inqar.ui.carmodel.CarModelActivity
import com.dev.taxi_inqar.ui.carmodel.carcolor.CarColorActivity
import com.dev.taxi_inqar.ui.registration.driver.DriverAttachCarDocsActivity
import com.dev.taxi_inqar.next
import com.dev.taxi_inqar.clickRow
import com.dev.taxi_inqar.waitFor
import kotlinx.android.synthetic.main.activity_car_color.*
import kotlinx.android.synthetic.main.activity_driver_attach_car_docs.*
import kotlinx.android.synthetic.main.fragment_profile_driver.view.ivEditCar
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DriverCarTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = Backend.start()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @Test
    fun driverPicksBrandModelColourUploadsPhotosAndSavesTheCar() {
        val local = signIn(backend.db.users[1]).apply { carModel = "Toyota Camry"; carNumber = "123ABC09" }
        val host = drawer(R.id.nav_driver_profile)
        val profile = shown(host)!!
        // carId becoming 2 in LocalData shows that the profile's load has finished before the edit
        // is tapped.
        waitFor { local.carId == 2 }
        profile.requireView().ivEditCar.performClick()
        // Tapping edit clears the car fields in LocalData, yet the docs screen still shows brand
        // and number once loaded.
        assertEquals(listOf<Any>(0, "", ""), listOf(local.carModelId, local.carModel, local.carNumber))
        var docs: DriverAttachCarDocsActivity = launch(next(host))
        waitFor { docs.tvCarBrand.text.toString() == "Toyota Camry" }
        assertEquals("123ABC09", docs.edNumber.text.toString())

        // Brand, then the model from the second page of Toyota's models.
        docs.tvCarBrand.performClick()
        val models: CarModelActivity = launch(next(docs))
        val list = { models.findViewById<RecyclerView>(R.id.rvCountries) }
        // The list first shows four brands; tapping row 3 fills the same list with that brand's
        // models, 20 at first.
        waitFor { list().adapter?.itemCount == 4 }
        assertEquals("Lada", rowText(list(), 2))
        clickRow(list(), 3)
        waitFor { list().adapter?.itemCount == 20 }
        // Scrolling far past the end loads the next page and grows the list to 23, so row 21 lies
        // on that second page.
        list().scrollBy(0, 100_000)
        waitFor { list().adapter?.itemCount == 23 }
        clickRow(list(), 21)
        docs = launch(next(models))
        assertEquals("Toyota Wish", docs.tvCarBrand.text.toString())

        docs.tvCarColor.performClick()
        val colours: CarColorActivity = launch(next(docs))
        // Row 7 of the colour list is the one that comes back as the colour text checked below.
        clickRow(colours.rvColors, 7)
        docs = launch(next(colours))
        assertEquals("Красный", docs.tvCarColor.text.toString())

        // The three photos: each slot uploads its document type.
        for ((slot, type) in listOf(docs.ivVehicleRegistrationSideOne to 5, docs.ivVehicleRegistrationSideTwo to 6,
                docs.ivBodyCarPhotoFrontSideOne to 7)) {
            slot.performClick()
            // Each gallery pick runs inside reloadsAfter with the v1/driver/view path; afterwards
            // driver 2 has exactly one document of that slot's type, so no pick stores a
            // duplicate.
            reloadsAfter(backend, "v1/driver/view") { pickFromGallery(docs, "car$type.jpg") }
            assertEquals(1, backend.db.profiles.documents.count { it.driverId == 2 && it.documentId == type })
        }
        docs.edNumber.setText("777AAA09")
        // The yes option is checked before saving; saving then returns to MainActivity.
        docs.yesRb.performClick()
        docs.btnDoneAttach.performClick()
        waitFor { shadowOf(docs).nextStartedActivity?.component?.className == MainActivity::class.java.name }
        val state = backend.db.driverState(2)
        // Model id 20 is the one the backend holds for the model picked from the second page.
        assertEquals(listOf(20, "Красный", "777AAA09"), listOf(state.carModel, state.carColor, state.carNumber))
    }
}
