/*
 * Exercises the v3 sign-in, registration and forgot-password activities and the passenger's newer
 * pages (intercity order and history, support, order history tabs, saved addresses) under
 * Robolectric, against a Backend started anew before each test. Activity steps are chained by
 * building the next activity from the Intent that next(...) returns. Fragment pages are placed in
 * a host activity with host(fragment), after signIn(...) for a user from backend.db. Rows the
 * pages load, such as rides, orders and reviews, are added to backend.db before the fragment is
 * hosted, and waitFor polls until the answers are bound to views.
 */
package com.dev.taxi_inqar.auth

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import backend.Ride
import backend.auth
import backend.newDesign
import backend.Order
import backend.OrderStatus
import backend.Review
import backend.orders
import androidx.viewpager.widget.ViewPager
import android.widget.RatingBar
import com.dev.taxi_inqar.ui.new_design.user_profile.user_address.EditAddressUserActivity
import com.dev.taxi_inqar.ui.new_design.user_profile.user_address.UserAddressesActivity
import com.dev.taxi_inqar.ui.new_design.userhistory.OrdersTabsHistoryFragment
import com.dev.taxi_inqar.ui.new_design.userhistory.history_orders.TaxiHistoryFullContentItemActivity
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.signIn
import com.dev.taxi_inqar.ui.intro.IntroActivity
import com.dev.taxi_inqar.ui.new_design.auth.SignInActivity
import com.dev.taxi_inqar.ui.new_design.auth.forgot_pass.ForgotPassVerificationActivity
import com.dev.taxi_inqar.ui.new_design.auth.forgot_pass.ForgotPasswordActivity
import com.dev.taxi_inqar.ui.new_design.registration.user_registration.RegistrationMain
import com.dev.taxi_inqar.ui.new_design.registration.user_registration.RegistrationVerifyCodeActivity
import com.dev.taxi_inqar.ui.new_design.support.SupportFragmentNew
import com.dev.taxi_inqar.ui.new_design.user_intercity.history.HistoryInterCityFragment
import com.dev.taxi_inqar.ui.new_design.user_intercity.to_order.ToOrderInterCityFragment
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.host
import com.dev.taxi_inqar.next
import com.dev.taxi_inqar.waitFor
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.android.synthetic.main.activity_sign_in.*
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The v3 sign-in, registration and restore screens, and the passenger's new-design pages. */
@RunWith(RobolectricTestRunner::class)
class NewDesignTest {
    private lateinit var backend: Backend
    private val localData get() = LocalData(RuntimeEnvironment.getApplication())

    @Before
    fun start() {
        backend = Backend.start()
    }

    /**
     * Shorthand for a typed findViewById on the activity's own layout.
     */
    private fun <T : View> AppCompatActivity.v(id: Int): T = findViewById(id)

    @Test
    fun signInWithTheMaskedPhone() {
        val activity = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        // This mask formats the ten digits as "+7 (702) 222-22-22", unlike the older screens' "8
        // (...)".
        activity.maskEditText.setText("7022222222")
        assertEquals("+7 (702) 222-22-22", activity.maskEditText.text.toString())
        activity.editTextTextPassword.setText("000000")
        activity.btnPass.performClick()
        // The wrong password's answer arrives asynchronously, so the test waits for its toast
        // before retrying.
        waitFor { ShadowToast.getTextOfLatestToast() == "Неверный пароль" }

        activity.editTextTextPassword.setText("222222")
        activity.btnPass.performClick()
        assertEquals(IntroActivity::class.java.name, next(activity).component!!.className)
        // User 2 signs in as a driver, so the driver id is stored next to the token and role.
        assertEquals(listOf("token-driver", "driver", 2), listOf(localData.token, localData.role, localData.driverId))
        // After signing in, the last request is v3/firebase/create, and it carries the stored
        // token as its Authorization header with nothing in front of it.
        assertEquals("token-driver", backend.requests.last().getHeader("Authorization"))
        assertEquals("v3/firebase/create", backend.requests.last().requestUrl!!.encodedPath.trim('/'))
    }

    @Test
    fun registerWithACityFromTheSheetAndTheCodeSent() {
        val activity = Robolectric.buildActivity(RegistrationMain::class.java).setup().get()
        activity.v<EditText>(R.id.etName).setText("Арман")
        // The tap opens a bottom sheet tagged "search_dialog"; the wait lasts until its list holds
        // every city in db, and also() keeps the list for the clicks below.
        activity.v<TextView>(R.id.tvCity).performClick()
        lateinit var cities: RecyclerView
        waitFor {
            val sheet = activity.supportFragmentManager.findFragmentByTag("search_dialog") as BottomSheetDialogFragment?
            sheet?.dialog?.findViewById<RecyclerView>(R.id.rcView_city)?.also { cities = it }?.adapter?.itemCount == backend.db.cities.size
        }
        // The sheet lists cities sorted by name, so the row to click is the city's index in db
        // after the same sort.
        val astana = backend.db.cities.sortedBy { it.name }.indexOfFirst { it.name == "Астана" }
        // The row may not be laid out yet, so the test waits until a holder exists at that
        // position.
        waitFor { cities.findViewHolderForAdapterPosition(astana) != null }
        cities.findViewHolderForAdapterPosition(astana)!!.itemView.performClick()
        assertEquals("Астана", activity.v<TextView>(R.id.tvCity).text.toString())
        activity.v<EditText>(R.id.etPhoneForgotPass).setText("7066666666")
        activity.v<Button>(R.id.btnVerifCode).performClick()

        // The code screen is built from the Intent the send started, so it gets the phone and name
        // passed on.
        val verify = Robolectric.buildActivity(RegistrationVerifyCodeActivity::class.java, next(activity)).setup().get()
        // The confirm button stays disabled until a code is typed.
        assertEquals(false, verify.v<Button>(R.id.btnVerifyCode).isEnabled)
        verify.v<EditText>(R.id.edSmsCode).setText(backend.db.auth.codes["7066666666"])
        verify.v<Button>(R.id.btnVerifyCode).performClick()
        assertEquals(IntroActivity::class.java.name, next(verify).component!!.className)
        val user = backend.db.users.last()
        // The chosen city's id 3 is saved on the new user along with the typed name and phone.
        assertEquals(listOf("Арман", "7066666666", 3), listOf(user.fio, user.phone, user.cityId))
        assertEquals(user.token, localData.token)
    }

    @Test
    fun forgotPasswordSignsInWithTheCodeSent() {
        val activity = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().get()
        activity.v<EditText>(R.id.edPhoneForgotPass).setText("7011111111")
        activity.v<Button>(R.id.btnVerifCode).performClick()
        val verify = Robolectric.buildActivity(ForgotPassVerificationActivity::class.java, next(activity)).setup().get()
        // The phone is kept as "7" followed by the ten digits, while the code is stored under the
        // ten digits alone.
        assertEquals("77011111111", localData.phone)
        verify.v<EditText>(R.id.edSmsCode).setText(backend.db.auth.codes["7011111111"])
        verify.v<Button>(R.id.btnVerifyCode).performClick()
        assertEquals(IntroActivity::class.java.name, next(verify).component!!.className)
        // User 1 is the passenger, so the code signs in with its token.
        assertEquals("token-passenger", localData.token)
    }

    @Test
    fun orderAnIntercityRideThenFinishIt() {
        signIn(backend.db.users[0])
        val fragment = ToOrderInterCityFragment.newInstance()
        val activity = host(fragment).get()
        // The fragment's first load request must be recorded before the form is filled.
        waitFor { backend.requests.isNotEmpty() }
        // Looks ids up in the hosted fragment's view.
        fun <T : View> v(id: Int): T = fragment.requireView().findViewById(id)
        v<EditText>(R.id.etAddressFrom).setText("Караганда")
        v<EditText>(R.id.etAddressTo).setText("Астана")
        v<EditText>(R.id.etPriceTaxi).setText("7000")
        // Date and time are set as text, bypassing the pickers, and are sent as written: the ride
        // row holds "2030-5-1" without padding.
        v<TextView>(R.id.tvDate).text = "2030-5-1"
        v<TextView>(R.id.tvTime).text = "09:30"
        v<Button>(R.id.btnToOrderTaxi).performClick()

        // The form switches to its in-progress card once the created ride is loaded; waiting on
        // the filled from-address makes sure the ride's fields are bound.
        waitFor { v<View>(R.id.clInProgress).visibility == View.VISIBLE && v<TextView>(R.id.tvFromAdrOrder).text.isNotEmpty() }
        assertEquals("Астана", v<TextView>(R.id.tvToAdrOrder).text.toString())
        val ride = backend.db.newDesign.rides.single()
        // The creator is the signed-in user 1, and the price is kept as the text typed.
        assertEquals(listOf(1, "7000", "2030-5-1", "09:30"), listOf(ride.creatorId, ride.price, ride.dateStart, ride.time))

        // Finishing the ride sets its status to 2 and brings back the order form with its fields
        // cleared.
        v<View>(R.id.fabDone).performClick()
        waitFor { v<View>(R.id.clOrder).visibility == View.VISIBLE }
        assertEquals(2, ride.status)
        assertEquals("", v<EditText>(R.id.etAddressFrom).text.toString())
    }

    @Test
    fun historyListsFinishedRides() {
        signIn(backend.db.users[0])
        // Only the ride with status 2 appears in the history; the second ride keeps its default
        // status and is left out, so the list has one row.
        backend.db.newDesign.rides.add(Ride(1, 1, "Караганда", "Астана", "7000", "2030-05-01", "09:30", "").apply { status = 2 })
        backend.db.newDesign.rides.add(Ride(2, 1, "Караганда", "Темиртау", "900", "2030-05-02", "10:00", ""))
        val fragment = HistoryInterCityFragment.newInstance()
        host(fragment)
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.rcViewHistoryDrivers)
        waitFor { list.adapter?.itemCount == 1 && list.findViewHolderForAdapterPosition(0) != null }
        assertEquals("Астана", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvAddressToCity).text.toString())
    }

    @Test
    fun supportMessageReachesTheBackend() {
        signIn(backend.db.users[0])
        val fragment = SupportFragmentNew.newInstance()
        val activity = host(fragment).get()
        // The hosted support page hides the host's toolbar.
        assertEquals(View.GONE, activity.v<View>(R.id.toolbarMain).visibility)
        fragment.requireView().findViewById<EditText>(R.id.etTextFromUser).setText("Не приходит машина")
        fragment.requireView().findViewById<Button>(R.id.btnSendSupportMsg).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.successful_send) }
        assertEquals(Triple(1, "1", "Не приходит машина"), backend.db.newDesign.supportMessages.single())
        // A successful send clears the message field.
        assertEquals("", fragment.requireView().findViewById<EditText>(R.id.etTextFromUser).text.toString())
    }

    @Test
    fun orderHistoryTabsShowCurrentAndPastOrdersWithTheirDetail() {
        signIn(backend.db.users[0])
        // A completed order with driver 2 and a review belongs in the past tab; the second order
        // keeps its default status and shows in the current tab.
        backend.db.orders.orders.add(Order(1, 1, "Ерубаева 10", "Бухар-Жырау 5", "", "", 900, "", "taxi").apply {
            status = OrderStatus.COMPLETED; driverId = 2 })
        backend.db.orders.reviews.add(Review(1, 1).apply { ratingForPassenger = 4; commentForPassenger = "Вежливый пассажир" })
        backend.db.orders.orders.add(Order(2, 1, "Гоголя 3", "Абая 7", "", "", 700, "", "taxi"))
        val fragment = OrdersTabsHistoryFragment.newInstance()
        val activity = host(fragment).get()
        val pager = fragment.requireView().findViewById<ViewPager>(R.id.viewpagerHistory)
        // Reaches through the pager's adapter to the fragment for a tab and returns its first row,
        // or null until that fragment's view and list are bound.
        fun row(tab: Int): View? = (pager.adapter as OrdersTabsHistoryFragment.Adapter).getItem(tab).view
            ?.findViewById<RecyclerView>(R.id.rcViewHistory)?.findViewHolderForAdapterPosition(0)?.itemView
        waitFor { row(0) != null }
        assertEquals("Гоголя 3", row(0)!!.findViewById<TextView>(R.id.tvAddrFrom).text.toString())
        row(0)!!.performClick()
        val current = Robolectric.buildActivity(TaxiHistoryFullContentItemActivity::class.java, next(activity)).setup().get()
        // The detail screen shows the price followed by " ₸".
        assertEquals(listOf("Абая 7", "700 ₸"), listOf(current.v<TextView>(R.id.tvAddressTo).text.toString(), current.v<TextView>(R.id.tvPriceTaxi).text.toString()))

        // Switching to tab 1 creates the past-orders page, so its row is awaited before clicking.
        pager.currentItem = 1
        waitFor { row(1) != null }
        row(1)!!.performClick()
        val detail = Robolectric.buildActivity(TaxiHistoryFullContentItemActivity::class.java, next(activity)).setup().get()
        assertEquals("Вежливый пассажир", detail.v<TextView>(R.id.tvReview).text.toString())
        assertEquals(4f, detail.v<RatingBar>(R.id.ratingBarPassenger).rating)
        // The driver's name on the detail comes from the user row of driverId 2.
        assertEquals("Ерлан Водитель", detail.v<TextView>(R.id.tvNameDriver).text.toString())
    }

    @Test
    fun addressesOpenInTheEditorAndDelete() {
        // No sign-in is made here; the list loads the addresses from the backend.
        val activity = Robolectric.buildActivity(UserAddressesActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rcViewAddrDelivery)
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("+7 700 000 00 01", row.findViewById<TextView>(R.id.tvFullPhoneNumb).text.toString())
        row.findViewById<View>(R.id.ivEditAddressItem).performClick()
        // The editor is built from the Intent the edit icon started and fills its fields from the
        // row it was given.
        val edit = Robolectric.buildActivity(EditAddressUserActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("+7 700 000 00 01", edit.findViewById<EditText>(R.id.etPhoneEdit).text.toString())
        assertEquals("ул.Примерная, 1", edit.findViewById<EditText>(R.id.etFullAddressEdit).text.toString())

        row.findViewById<View>(R.id.ivDeleteAddressItem).performClick()
        // After the delete the adapter holds 6 items.
        assertEquals(6, list.adapter!!.itemCount)
    }
}
