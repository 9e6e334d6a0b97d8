/*
 * Two tests share sendFromTab, which signs in users[0], opens SupportTabs from the drawer, selects
 * a tab and sends text from it. It then checks the confirmation shown, the cleared field and the
 * single message stored in backend.db.main.supportMessages. Tab 0 sends type "1" and shows
 * successful_send; tab 1 sends type "2" and shows support_call_ordered.
 */
package com.dev.taxi_inqar.mainui

import android.view.View
import android.widget.EditText
import android.widget.TextView
import backend.Backend
import backend.main
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.pick
import com.dev.taxi_inqar.screen
import com.dev.taxi_inqar.signIn
import com.dev.taxi_inqar.ui.MainActivity
import com.dev.taxi_inqar.ui.support.SupportTabs
import com.dev.taxi_inqar.waitFor
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SupportTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = Backend.start()
    }

    /**
     * Opens support from the drawer, picks tab [tab], sends [text], and checks the outcome shown
     * ([outcome], the field cleared) and what the backend got (the text, as [type]).
     */
    private fun sendFromTab(tab: Int, text: String, outcome: Int, type: String) {
        signIn(backend.db.users[0])
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.pick(R.id.nav_help)
        val tabs = activity.screen as SupportTabs
        tabs.requireView().findViewById<TabLayout>(R.id.tabsSupport).getTabAt(tab)!!.select()
        // The child fragment at index tab is taken as that tab's page, so the fragment list must
        // follow the tab order.
        val shown = tabs.childFragmentManager.fragments[tab]
        // The page must be resumed before requireView and the clicks, so the test waits for it
        // after selecting the tab.
        waitFor { shown.isResumed }
        val page = shown.requireView()
        page.findViewById<EditText>(R.id.etSupportText).setText(text)
        page.findViewById<View>(R.id.btnSupportSend).performClick()
        val result = page.findViewById<TextView>(R.id.tvSupportResult)
        // The result text is set only after the server answers, so it is polled until it is no
        // longer empty.
        waitFor { result.text.isNotEmpty() }
        assertEquals(app.getString(outcome), result.text.toString())
        assertEquals("", page.findViewById<EditText>(R.id.etSupportText).text.toString())
        // single requires exactly one stored message, so each test must send exactly once.
        val sent = backend.db.main.supportMessages.single()
        assertEquals(text, sent["text"])
        assertEquals(type, sent["type"])
    }

    @Test
    fun callBackOrderIsSentAndConfirmed() =
        sendFromTab(1, "7011111111, после 18:00", R.string.support_call_ordered, "2")

    @Test
    fun messageToSupportIsSentAndConfirmed() =
        sendFromTab(0, "Водитель не приехал", R.string.successful_send, "1")
}
