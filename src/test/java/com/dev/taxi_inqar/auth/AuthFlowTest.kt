/*
 * Drives the older sign-in, registration, password-restore and city-pick screens under Robolectric
 * against a Backend started anew before each test, then checks the screens, LocalData and the
 * backend's db and requests. Each test builds an activity, types into its views and clicks, then
 * reads the Intent that next(...) gives back; where the flow goes on, the test builds the
 * following activity from that Intent itself. Steps held in a fragment container are reached
 * through shows, which waits until the container holds a fragment of the asked type. Data the
 * screens read, such as a stored city or phone, is put into LocalData or backend.db before the
 * activity is built.
 */
package com.dev.taxi_inqar.auth

import android.content.Intent
import android.view.View
import backend.Backend
import backend.auth
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.auth.AuthActivity
import com.dev.taxi_inqar.ui.auth.NewPassAuthFragment
import com.dev.taxi_inqar.ui.auth.NewRestorePassActivity
import com.dev.taxi_inqar.ui.auth.SendRestoreSmsFragment
import com.dev.taxi_inqar.ui.intro.IntroActivity
import com.dev.taxi_inqar.ui.registration.EnterSmsFragment
import com.dev.taxi_inqar.ui.registration.NewRegisterActivity
import com.dev.taxi_inqar.ui.restorepass.NewPassFragment
import com.dev.taxi_inqar.ui.restorepass.RestorePassActivty
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.next
import com.dev.taxi_inqar.waitFor
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import android.app.Activity
import com.dev.taxi_inqar.ui.registration.countries.CountryActivity
import com.dev.taxi_inqar.ui.registration.countries.cities.CitiesFragment
import com.dev.taxi_inqar.ui.registration.countries.regions.RegionsFragment
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

/** The sign-in, registration and password restore screens that SplashActivity's AuthActivity leads to. */
@RunWith(RobolectricTestRunner::class)
class AuthFlowTest {
    /**
     * Reassigned in start() before every test, so each test sees its own db and its own list of
     * recorded requests.
     */
    private lateinit var backend: Backend
    /**
     * A getter, not a stored value: each access builds a new LocalData from the Robolectric
     * application, so reads after a click see what the screens wrote.
     */
    private val localData get() = LocalData(RuntimeEnvironment.getApplication())

    @Before
    fun start() {
        backend = Backend.start()
    }

    /**
     * Turns each recorded request into its path without the slashes at either end, e.g.
     * "/v1/firebase/create" becomes "v1/firebase/create"; the !! throws for a request that has no
     * URL.
     */
    private fun paths() = backend.requests.map { it.requestUrl!!.encodedPath.trim('/') }

    /**
     * F is reified so the `is F` check works at run time; waitFor polls until the container holds
     * an F, and the cast then cannot fail. Passing Fragment accepts whatever fragment the
     * container shows first.
     */
    private inline fun <reified F : Fragment> AppCompatActivity.shows(container: Int): F {
        waitFor { supportFragmentManager.findFragmentById(container) is F }
        return supportFragmentManager.findFragmentById(container) as F
    }

    /**
     * Looks the id up in the fragment's own view; requireView throws if the fragment has no view
     * yet, which is why callers go through shows first.
     */
    private fun <T : View> Fragment.view(id: Int): T = requireView().findViewById(id)

    @Test
    fun logInStoresTheUserAndGoesThroughIntroToHome() {
        val activity = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
        // The field masks its input: the ten digits typed come back as "8 (701) 111-11-11".
        activity.edPhone.setText("7011111111")
        assertEquals("8 (701) 111-11-11", activity.edPhone.text.toString())
        activity.edPass.setText("111111")
        activity.btnLogin.performClick()

        val intro = next(activity)
        assertEquals(IntroActivity::class.java.name, intro.component!!.className)
        // NEW_TASK together with CLEAR_TASK drops the login screen from the back stack, so back
        // from the next screen cannot return to it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, intro.flags)
        assertEquals("token-passenger", localData.token)
        assertEquals("passenger", localData.role)
        // The version the backend returns on login is stored alongside the token and role.
        assertEquals(33, localData.version)
        assertTrue("v1/firebase/create" in paths())

        // The intro is built from the Intent the login started, so it sees the same extras and
        // flags; it starts the main screen and finishes itself.
        val introActivity = Robolectric.buildActivity(IntroActivity::class.java, intro).setup().get()
        assertEquals("com.dev.taxi_inqar.ui.mainscreen.MainScreenActivity",
            shadowOf(introActivity).nextStartedActivity.component!!.className)
        assertTrue(introActivity.isFinishing)
    }

    @Test
    fun wrongPasswordShowsTheErrorAndStays() {
        val activity = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
        activity.edPhone.setText("7011111111")
        activity.edPass.setText("000000")
        activity.btnLogin.performClick()
        // The button is disabled while the login request is in flight; waitFor below uses its
        // re-enabling as the sign that the failed answer has been handled.
        assertFalse(activity.btnLogin.isEnabled)

        waitFor { activity.btnLogin.isEnabled }
        assertEquals(activity.getString(R.string.wrong_login_or_password), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).peekNextStartedActivity())
        // A failed login leaves the token empty, so no session is stored.
        assertEquals("", localData.token)
    }

    @Test
    fun registerANewPhoneWithTheCodeSent() {
        val auth = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
        auth.btnGoToRegistration.performClick()
        // Only the Intent is checked here; the registration screen is then built on its own below.
        assertEquals(NewRegisterActivity::class.java.name, next(auth).component!!.className)
        // The city pick leaves its choice in LocalData and reopens the screen with the city's name.
        localData.cityId = 3
        localData.city = "Астана"
        // The "name" extra carries the city name that the city field shows, while the city id
        // comes from LocalData.
        val activity = Robolectric.buildActivity(NewRegisterActivity::class.java,
            Intent().putExtra("name", "Астана")).setup().get()
        val input = activity.shows<Fragment>(R.id.regContainer)
        assertEquals("Астана", input.view<EditText>(R.id.edCity).text.toString())
        input.view<EditText>(R.id.edName).setText("Дана")
        input.view<EditText>(R.id.edPhone).setText("7055555555")
        input.view<Button>(R.id.btnSendSms).performClick()

        val sms = activity.shows<EnterSmsFragment>(R.id.regContainer)
        // The backend keeps the code it sent under the ten-digit phone, without the leading 8 the
        // mask shows.
        sms.view<EditText>(R.id.etSmsCode).setText(backend.db.auth.codes["7055555555"])
        sms.view<Button>(R.id.btnConfirmSms).performClick()

        assertEquals(IntroActivity::class.java.name, next(activity).component!!.className)
        val user = backend.db.users.last()
        // The new user row takes its name and phone from the form and its city id from LocalData.
        assertEquals(listOf("Дана", "7055555555", 3), listOf(user.fio, user.phone, user.cityId))
        assertEquals(user.token, localData.token)
        assertEquals(user.id, localData.userId)
    }

    @Test
    fun aStoredPhoneRefilledIsTheNumberTheCodeGoesTo() {
        // The phone kept from an earlier visit of the screen, as its send and city pick store it
        localData.cityId = 3
        // Stored with a leading 8 (11 digits); the field shows it masked, and the code goes to the
        // ten digits without the 8, as the assertion on the code keys shows.
        localData.phone = "87077777777"
        localData.userName = "Дана"
        val activity = Robolectric.buildActivity(NewRegisterActivity::class.java,
            Intent().putExtra("name", "Астана")).setup().get()
        val input = activity.shows<Fragment>(R.id.regContainer)
        assertEquals("8 (707) 777-77-77", input.view<EditText>(R.id.edPhone).text.toString())
        input.view<Button>(R.id.btnSendSms).performClick()
        activity.shows<EnterSmsFragment>(R.id.regContainer)
        assertEquals(setOf("7077777777"), backend.db.auth.codes.keys)
    }

    @Test
    fun registrationRefusesAShortPhoneAndAnEmptyName() {
        localData.cityId = 1
        val activity = Robolectric.buildActivity(NewRegisterActivity::class.java).setup().get()
        val input = activity.shows<Fragment>(R.id.regContainer)
        input.view<EditText>(R.id.edName).setText("Дана")
        // Nine digits are one short, so the phone error becomes visible and nothing is sent.
        input.view<EditText>(R.id.edPhone).setText("701111111")
        input.view<Button>(R.id.btnSendSms).performClick()
        assertEquals(View.VISIBLE, input.view<TextView>(R.id.tvPhoneError).visibility)

        // With a valid phone but an empty name, only the name error is set.
        input.view<EditText>(R.id.edName).setText("")
        input.view<EditText>(R.id.edPhone).setText("7011111111")
        input.view<Button>(R.id.btnSendSms).performClick()
        assertEquals(activity.getString(R.string.enter_your_name), input.view<TextView>(R.id.tvErrorName).text.toString())
        // Running the main looper first lets anything posted by the clicks happen, so the check
        // that no v2/auth request went out is not made too early.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(paths().any { it.startsWith("v2/auth") })
    }

    @Test
    fun restoreBySmsSignsInWithTheCode() {
        val auth = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
        auth.tvForgotPass.performClick()
        assertEquals(NewRestorePassActivity::class.java.name, next(auth).component!!.className)

        val activity = Robolectric.buildActivity(NewRestorePassActivity::class.java).setup().get()
        val send = activity.shows<SendRestoreSmsFragment>(R.id.restoreContainer)
        send.view<EditText>(R.id.edPhone).setText("7022222222")
        send.view<Button>(R.id.btnConfirmSms).performClick()

        val code = activity.shows<NewPassAuthFragment>(R.id.restoreContainer)
        // For this user the restore sets the password to the code itself, so the code can be used
        // to sign in.
        assertEquals(backend.db.auth.codes["7022222222"], backend.db.users.first { it.id == 2 }.password)
        code.view<EditText>(R.id.etSmsCode).setText(backend.db.auth.codes["7022222222"])
        code.view<Button>(R.id.btnConfirmSms).performClick()
        assertEquals(IntroActivity::class.java.name, next(activity).component!!.className)
        // User 2 is a driver, so signing in with the code stores the role "driver".
        assertEquals("driver", localData.role)

        // Its back link returns to the phone step in the same container.
        code.view<TextView>(R.id.tvBack).performClick()
        activity.shows<SendRestoreSmsFragment>(R.id.restoreContainer)
    }

    @Test
    fun restoreByEmailSetsTheNewPassword() {
        // The email lookup needs a user holding that address; the code sent is then kept under the
        // email.
        backend.db.users.first { it.id == 1 }.email = "aigerim@example.kz"
        val activity = Robolectric.buildActivity(RestorePassActivty::class.java).setup().get()
        val send = activity.shows<Fragment>(R.id.restorePassContainer)
        send.view<EditText>(R.id.edEmail).setText("aigerim@example.kz")
        send.view<Button>(R.id.btnNext).performClick()

        val change = activity.shows<NewPassFragment>(R.id.restorePassContainer)
        change.view<EditText>(R.id.edConfirmationCode).setText(backend.db.auth.codes["aigerim@example.kz"])
        change.view<EditText>(R.id.edNewPass).setText("secret7")
        change.view<Button>(R.id.btnChangePass).performClick()
        // After the change the screen leads back to the sign-in screen, and the new password is in
        // the user row.
        assertEquals(AuthActivity::class.java.name, next(activity).component!!.className)
        assertEquals("secret7", backend.db.users.first { it.id == 1 }.password)
    }

    @Test
    fun cityPickListsTheRegionsThenTheirCitiesAndReturns() {
        // With this set to "register", finishing the city pick starts NewRegisterActivity, as the
        // end of the test checks.
        localData.whichActivity = "register"
        val activity = Robolectric.buildActivity(CountryActivity::class.java).setup().get()
        val list = activity.shows<RegionsFragment>(R.id.countryContainer).view<RecyclerView>(R.id.rvCountries)
        // findViewHolderForAdapterPosition returns null until a row is laid out, so the wait
        // covers both the three regions loading and their first row being bound.
        waitFor { list.adapter?.itemCount == 3 && list.findViewHolderForAdapterPosition(0) != null }
        assertEquals("Акмолинская область",
            list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvName).text.toString())
        // The regions request carries this country_id.
        assertEquals("81", backend.requests.last().requestUrl!!.queryParameter("country_id"))

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val cities = activity.shows<CitiesFragment>(R.id.countryContainer).view<RecyclerView>(R.id.rvCountries)
        waitFor { cities.adapter?.itemCount == 2 && cities.findViewHolderForAdapterPosition(0) != null }
        cities.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(NewRegisterActivity::class.java.name, next(activity).component!!.className)
        // Picking the city stores both its name and its id in LocalData before returning.
        assertEquals(listOf("Астана", 3), listOf(localData.city, localData.cityId))
    }

    @Test
    fun theSmsConsentFillsAndSendsTheCode() {
        localData.cityId = 1
        localData.userName = "Дана"
        localData.phone = "87055555555"
        val activity = Robolectric.buildActivity(NewRegisterActivity::class.java).setup().get()
        // Puts the code step in place directly, skipping the input step; the name and phone it
        // sends come from LocalData set above.
        activity.supportFragmentManager.beginTransaction().replace(R.id.regContainer, EnterSmsFragment.newInstance()).commitNow()
        // Sets the code the backend expects for this phone so the one in the SMS text is accepted.
        backend.db.auth.codes["7055555555"] = "482913"
        val consent = Intent("com.google.android.gms.auth.api.phone.ACTION_USER_CONSENT")
        // A Retriever broadcast with SUCCESS and a consent Intent; the code step answers it by
        // starting that Intent for a result.
        activity.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
            .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
            .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Keeps the recorded request so receiveResult can answer it with the SMS text below.
        val asked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(consent.action, shadowOf(activity).nextStartedActivity.action)
        // The result holds the whole message; the code step takes the code from it and completes
        // registration without a tap.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK,
            Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Ваш код: 482913"))
        assertEquals(IntroActivity::class.java.name, next(activity).component!!.className)
        assertEquals("Дана", backend.db.users.last().fio)
    }
}
