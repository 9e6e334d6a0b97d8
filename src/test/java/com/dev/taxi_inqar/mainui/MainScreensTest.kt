/*
 * Robolectric tests of screens outside the intercity flow: the services catalogue, the cabinet,
 * the QR scan hand-off, the loan web page and the referral screen. Each test runs against a
 * Backend started in @Before. Activities are built directly, and the Intent one of them starts is
 * fed to the next, so a chain of screens is tested without a real activity stack. Assertions look
 * at synthetic view properties, started Intents and the backend records.
 */
package com.dev.taxi_inqar.mainui

import android.app.Activity
import android.content.Intent
import backend.Backend
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.signIn
import android.content.ClipboardManager
import android.content.Context
import com.dev.taxi_inqar.ui.MainActivity
import backend.main
import backend.referralCode
import com.dev.taxi_inqar.ui.moneyhelp.MoneyHelpActivity
import com.dev.taxi_inqar.ui.referral.ReferralActivity
import com.dev.taxi_inqar.ui.referral.ReferralFragment
import kotlinx.android.synthetic.main.fragment_referral.*
import com.dev.taxi_inqar.ui.owncabinet.OwnCabinetActivity
import com.dev.taxi_inqar.ui.qr.CapturePortraitActivity
import com.dev.taxi_inqar.ui.qr.QrCodeActivity
import com.dev.taxi_inqar.ui.services.ServiceActivity
import com.dev.taxi_inqar.ui.services.ServiceDetailActivity
import com.dev.taxi_inqar.ui.services.ServicesCatActivity
import com.dev.taxi_inqar.screen
import com.dev.taxi_inqar.pick
import com.dev.taxi_inqar.clickRow
import com.dev.taxi_inqar.waitFor
import com.google.zxing.client.android.Intents
import kotlinx.android.synthetic.main.activity_own_cabinet.*
import kotlinx.android.synthetic.main.activity_service_detail.*
import kotlinx.android.synthetic.main.fragment_services.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreensTest {
    /**
     * A getter, so each access reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var backend: Backend

    @Before
    fun start() {
        // Started in @Before so every test gets fresh data.
        backend = Backend.start()
    }

    @Test
    fun servicesCatalogueLeadsToAServiceToCall() {
        signIn(backend.db.users[0])
        val catalogue = Robolectric.buildActivity(ServicesCatActivity::class.java).setup().get()
        // The base category is left out of the list.
        waitFor { catalogue.rvServices.adapter?.itemCount == 2 }
        clickRow(catalogue.rvServices, 0)
        val category = shadowOf(catalogue).nextStartedActivity
        // The first row passes its category id 2 as the "id" extra.
        assertEquals(2, category.getIntExtra("id", 0))

        // Replays the Intent the catalogue started, so the services screen reads the same "id".
        val services = Robolectric.buildActivity(ServiceActivity::class.java, category).setup().get()
        waitFor { services.rvServices.adapter?.itemCount == 2 }
        // The second service of that category; its detail screen is built from the Intent the list
        // started.
        clickRow(services.rvServices, 1)
        val detail = Robolectric.buildActivity(ServiceDetailActivity::class.java, shadowOf(services).nextStartedActivity).setup().get()
        assertEquals("Эвакуатор за город", detail.tvTitle.text.toString())
        assertEquals("15000 ₸", detail.tvPriceDetail.text.toString())
        detail.btnCall.performClick()
        // The dialer URI carries the leading plus percent-encoded as %2B.
        assertEquals("tel:%2B77010000002", shadowOf(detail).nextStartedActivity.data.toString())
    }

    @Test
    fun emptyServiceCategoryShowsNoData() {
        signIn(backend.db.users[0])
        // A category id that has no services, so the screen falls back to tvNoData.
        val services = Robolectric.buildActivity(ServiceActivity::class.java,
            Intent(app, ServiceActivity::class.java).putExtra("id", 6)).setup().get()
        waitFor { services.tvNoData.visibility == android.view.View.VISIBLE }
    }

    @Test
    fun cabinetShowsTheServersBalanceAndAnUnpaidPaymentChangesNothing() {
        signIn(backend.db.users[1])
        // The "debt" extra makes the cabinet show the cabinet_debt purpose.
        val cabinet = Robolectric.buildActivity(OwnCabinetActivity::class.java,
            Intent(app, OwnCabinetActivity::class.java).putExtra("debt", "debt")).setup().get()
        // The balance text is formatted from the server's value of 1500.
        waitFor { cabinet.tvCabinetBalance.text.toString() == app.getString(R.string.cabinet_balance, 1500) }
        assertEquals(app.getString(R.string.cabinet_debt), cabinet.tvCabinetPurpose.text.toString())
        // Pressing pay without a completed payment only shows cabinet_unpaid.
        cabinet.btnCabinetPay.performClick()
        assertEquals(app.getString(R.string.cabinet_unpaid), cabinet.tvCabinetStatus.text.toString())
        // The stored balance stays at 1500.
        assertEquals(1500, backend.db.users[1].balance)
    }

    @Test
    fun scannedQrLinkOpensAndCancelCloses() {
        val qr = Robolectric.buildActivity(QrCodeActivity::class.java).setup().get()
        // QrCodeActivity starts the portrait capture activity for a result as soon as it is set
        // up.
        val scan = shadowOf(qr).nextStartedActivityForResult
        assertEquals(CapturePortraitActivity::class.java.name, scan.intent.component!!.className)
        // A successful scan result is fed back, which opens the scanned link with ACTION_VIEW and
        // finishes the activity.
        shadowOf(qr).receiveResult(scan.intent, Activity.RESULT_OK,
            Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, "https://menu.example.kz/cafe"))
        val open = shadowOf(qr).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("https://menu.example.kz/cafe", open.dataString)
        assertTrue(qr.isFinishing)

        val cancelled = Robolectric.buildActivity(QrCodeActivity::class.java).setup().get()
        // A cancelled scan finishes the activity, and the test checks nothing else.
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertTrue(cancelled.isFinishing)
    }

    @Test
    fun loanPageLoadsAndHandsPhoneLinksToTheDialer() {
        val page = Robolectric.buildActivity(MoneyHelpActivity::class.java).setup().get()
        val webView = page.findViewById<android.webkit.WebView>(R.id.webView)
        // The page loads a fixed URL on start.
        assertEquals("https://moneyhelp.kz/", shadowOf(webView).lastLoadedUrl)
        val client = shadowOf(webView).webViewClient
        // Ordinary web links stay in the WebView, so the client returns false.
        assertTrue(!client.shouldOverrideUrlLoading(webView, "https://moneyhelp.kz/loans"))
        // Phone links are taken over and handed to an external activity.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:+77000000000"))
        assertEquals("tel:+77000000000", shadowOf(page).nextStartedActivity.dataString)
    }

    @Test
    fun referralScreenShowsTheLinkAndInvitedCountToCopyAndShare() {
        val driver = backend.db.users[1]
        signIn(driver)
        // Records the first user as invited by the driver, so the invited count reads 1.
        backend.db.main.invitedBy[backend.db.users[0].id] = driver.id
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        host.pick(R.id.nav_referral)
        val fragment = host.screen as ReferralFragment
        // The expected link is built from the backend host and the driver's referral code.
        val link = "https://${Backend.HOST}/ref/${referralCode(driver)}"
        // Waits until both the link and the count have arrived from the server.
        waitFor { fragment.tvLink.text.toString() == link && fragment.tvCount.text.toString() == "1" }

        // Copying puts the link on the clipboard.
        fragment.ivCopy.performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(link, clipboard.primaryClip!!.getItemAt(0).text.toString())
        fragment.btnShare.performClick()
        // Sharing starts a chooser whose wrapped Intent carries the link as EXTRA_TEXT.
        val chooser = shadowOf(host).nextStartedActivity
        @Suppress("DEPRECATION")
        assertEquals(link, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        // The rules text opens ReferralActivity.
        fragment.tvRules.performClick()
        assertEquals(ReferralActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }
}
