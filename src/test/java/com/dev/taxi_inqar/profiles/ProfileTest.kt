/*
 * Exercises the passenger's profile, reached through MainActivity's drawer item, against a fresh
 * Backend for each test. The profile helper opens the drawer and casts the fragment shown in the
 * container. Every test waits for the profile's load before asserting on views, on backend data or
 * on the requests the backend recorded. The flows covered are the shown data and rating with an
 * avatar upload, the newcomer label, permission answers routed back to the profile's picker,
 * editing and saving data, and the drivers' reviews list with back navigation.
 */
package com.dev.taxi_inqar.profiles

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import backend.Backend
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.signIn
import com.dev.taxi_inqar.ui.profile.EditProfileFragment
import com.dev.taxi_inqar.ui.profile.ProfileFragment
import com.dev.taxi_inqar.ui.profile.reviewsuser.UserReviewsFragment
import com.dev.taxi_inqar.waitFor
import kotlinx.android.synthetic.main.fragment_driver_reviews.view.rv_reviews
import kotlinx.android.synthetic.main.fragment_edit_profile.view.btnSave
import kotlinx.android.synthetic.main.fragment_edit_profile.view.editEmail
import kotlinx.android.synthetic.main.fragment_edit_profile.view.editFio
import kotlinx.android.synthetic.main.fragment_edit_profile.view.editPhone
import kotlinx.android.synthetic.main.fragment_profile.view.*
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The passenger's profile (drawer nav_profile). */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var backend: Backend

    @Before
    fun start() {
        // Each test begins with a fresh backend and signs in users[0] itself.
        backend = Backend.start()
    }

    /**
     * Casts the container's fragment; the cast throws if the drawer item showed anything else.
     */
    private fun profile(): Pair<AppCompatActivity, ProfileFragment> {
        val activity = drawer(R.id.nav_profile)
        return activity to shown(activity) as ProfileFragment
    }

    @Test
    fun profileShowsTheUserAndANewAvatarReachesTheDrawerHeader() {
        // Two rides rate the passenger 4 and 5, giving the 4.5 average and the count of 2 checked
        // below.
        backend.reviewedRide(4, "Вежливая", null, "")
        backend.reviewedRide(5, "", null, "")
        // signIn returns the local data, kept here to compare its avatar with the backend's.
        val local = signIn(backend.db.users[0])
        // Storage is granted, so the gallery row starts its pick without asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val (activity, fragment) = profile()
        val view = fragment.requireView()
        waitFor { view.tvFio.text.toString() == "Айгерим Пассажир" }
        assertEquals(listOf("Караганда", "7011111111", "4.5", "2 отзывов"),
            listOf(view.tvCity, view.tvPhoneBlank, view.tvRating, view.tvReviews).map { it.text.toString() })
        // The rating bar holds the same average as a float.
        assertEquals(4.5f, view.ratingBarPassenger.rating)

        view.clUserProfile.performClick()
        pickFromGallery(activity, "avatar.jpg")
        waitFor { backend.db.users[0].avatar.isNotEmpty() }
        waitFor { local.userAvatar == backend.db.users[0].avatar }
        // The success toast is checked only after the avatar has reached local data.
        assertEquals(app.getString(R.string.successfully_uploaded), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun passengerWithoutRatingsIsANewbie() {
        signIn(backend.db.users[0])
        val view = profile().second.requireView()
        // With no reviewed rides, the passenger is labelled a newcomer and has zero reviews.
        waitFor { view.tvNew.text.toString() == "Новичок" }
        assertEquals("0 отзывов", view.tvReviews.text.toString())
    }

    @Test
    fun permissionAnswersReachTheProfile() {
        signIn(backend.db.users[0])
        // Location was allowed before: the start screen asks for nothing that stays unanswered
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val (activity, fragment) = profile()
        fragment.requireView().clUserProfile.performClick()
        clickInDialog(R.id.tvLoadFromGallery)
        // Without storage permission, the gallery row asks for it; the request's first permission
        // must be read storage.
        val asked = shadowOf(activity).lastRequestedPermission!!
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0])
        // The grant is also made on the application, so a permission check after the answer sees
        // it granted.
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        // Drains the started activities until a gallery pick turns up; any other started ones are
        // skipped.
        assertEquals(true, generateSequence { shadowOf(activity).nextStartedActivityForResult }
            .any { it.intent.action == android.content.Intent.ACTION_PICK })

        fragment.requireView().clUserProfile.performClick()
        clickInDialog(R.id.tvTakePicture)
        val camera = shadowOf(activity).lastRequestedPermission!!
        // Denying the camera request must end in the no-permission toast.
        activity.onRequestPermissionsResult(camera.requestCode, camera.requestedPermissions,
            IntArray(camera.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertEquals("Нет разрешения", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun editedDataIsSavedAndShownOnTheProfile() {
        signIn(backend.db.users[0])
        val (activity, fragment) = profile()
        // Waits for the profile's load, so the edit screen opens with the user's current data.
        waitFor { fragment.requireView().tvFio.text.isNotEmpty() }
        fragment.requireView().tvEditData.performClick()
        val edit = shown(activity) as EditProfileFragment
        assertEquals("Айгерим Пассажир", edit.requireView().editFio.text.toString())
        edit.requireView().apply {
            editFio.setText("Айгерим Сейтова")
            editEmail.setText("aigerim@mail.kz")
            editPhone.setText("7011111112")
            btnSave.performClick()
        }
        // Saving returns the container to the profile; the new name and email are checked on
        // screen and the phone in the backend.
        waitFor { shown(activity) is ProfileFragment }
        val view = shown(activity)!!.requireView()
        waitFor { view.tvFio.text.toString() == "Айгерим Сейтова" }
        assertEquals("aigerim@mail.kz", view.tvEmailBlank.text.toString())
        assertEquals("7011111112", backend.db.users[0].phone)
    }

    @Test
    fun reviewsNameTheDriversWhoWroteThem() {
        backend.reviewedRide(4, "Вежливая", null, "")
        signIn(backend.db.users[0])
        val (activity, fragment) = profile()
        waitFor { fragment.requireView().tvReviews.text.toString() == "1 отзывов" }
        fragment.requireView().tvReviews.performClick()
        val reviews = shown(activity) as UserReviewsFragment
        // Waits until a passenger-reviews request has been recorded, then reads the expand query
        // parameter of the last such request.
        assertEquals("infoAboutDriver", backend.requests.let { waitFor { it.any { r -> r.path!!.startsWith("/v1/review/passenger") } }; it }
            .last { it.path!!.startsWith("/v1/review/passenger") }.requestUrl!!.queryParameter("expand"))
        val list = reviews.requireView().rv_reviews
        assertEquals("Ерлан Водитель", rowText(list, 0))
        assertEquals("Вежливая", rowText(list, 0, R.id.tvComment))
        // Back returns to the profile.
        activity.onBackPressed()
        assertEquals(true, shown(activity) is ProfileFragment)
    }
}
