/*
 * Checks the driver's profile screen, reached through MainActivity's drawer, against a fresh
 * in-process Backend with the seeded driver signed in and local city and car values set. Reviewed
 * rides are added straight into the backend's data before the screen opens. The tests then wait
 * for the fragment's loads to fill its text views. They cover the shown fields and rating, a photo
 * upload reaching both the backend and local data, the plural form of the age, and the reviews
 * list opened from the review count.
 */
package com.dev.taxi_inqar.profiles

import android.Manifest
import backend.Backend
import backend.driverProfile
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.signIn
import com.dev.taxi_inqar.ui.driverprofile.driverreviews.DriverReviewsFragment
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.waitFor
import kotlinx.android.synthetic.main.fragment_driver_reviews.view.rv_reviews
import kotlinx.android.synthetic.main.fragment_profile_driver.view.*
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The driver's profile (drawer nav_driver_profile). */
@RunWith(RobolectricTestRunner::class)
class DriverProfileTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var backend: Backend
    private lateinit var local: LocalData

    @Before
    fun start() {
        backend = Backend.start()
        // What MainActivity keeps of the sign-in and of the driver's car.
        local = signIn(backend.db.users[1]).apply { city = "Караганда"; carModel = "Toyota Camry"; carNumber = "123ABC09" }
    }

    @Test
    fun profileShowsTheDriverAndANewPhotoIsUploaded() {
        // Two rides rated 5 and 4 for the driver give the 4.5 average checked below; only the
        // first carries a comment.
        backend.reviewedRide(null, "", 5, "Отличный водитель")
        backend.reviewedRide(null, "", 4, "")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = drawer(R.id.nav_driver_profile)
        val view = shown(activity)!!.requireView()
        waitFor { view.tvFioBlank.text.toString() == "Ерлан Водитель" }
        assertEquals(listOf("23 года", "Караганда", "Toyota Camry\n123ABC09", "4.5", "1 отзывов", "2/1"),
            listOf(view.tvAge, view.tvRegister, view.tvCarNumber, view.tvRating, view.tvReviews, view.quantityReviews).map { it.text.toString() })
        // The profile load also stores the driver's car id, 2, in local data.
        assertEquals(2, local.carId)

        view.cIVDriverImage.performClick()
        takePhoto(activity, "driver.jpg")
        // Waits first for the backend to hold an avatar, then for local data to carry the same
        // value.
        waitFor { backend.db.users[1].avatar.isNotEmpty() }
        waitFor { local.userAvatar == backend.db.users[1].avatar }
    }

    @Test
    fun ageTakesThePluralFormOfItsNumber() {
        // The pairs cover each form: 21 and 101 end in 1, 24 ends in 2 to 4, and 25 takes the
        // general form. 12 and 111 end in the teens and take it too.
        for ((age, shown) in listOf("21" to "21 год", "24" to "24 года", "25" to "25 лет", "12" to "12 лет", "101" to "101 год", "111" to "111 лет")) {
            backend.db.driverProfile(2).age = age
            // A new MainActivity is built for each age, so the profile loads the value just
            // written to the backend.
            val fragment = shown(drawer(R.id.nav_driver_profile))!!
            waitFor { fragment.requireView().tvAge.text.toString() == shown }
        }
    }

    @Test
    fun reviewsNameThePassengersWhoWroteThem() {
        backend.reviewedRide(null, "", 5, "Отличный водитель")
        val activity = drawer(R.id.nav_driver_profile)
        val fragment = shown(activity)!!
        waitFor { fragment.requireView().tvReviews.text.toString() == "1 отзывов" }
        fragment.requireView().tvReviews.performClick()
        // Tapping the review count replaces the profile with the reviews fragment in the same
        // container.
        val reviews = shown(activity) as DriverReviewsFragment
        val list = reviews.requireView().rv_reviews
        assertEquals("Айгерим Пассажир", rowText(list, 0))
        assertEquals("Отличный водитель", rowText(list, 0, R.id.tvComment))
    }
}
