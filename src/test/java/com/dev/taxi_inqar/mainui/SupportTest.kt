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

    /** Opens support from the drawer, picks tab [tab], sends [text] and waits for the outcome it shows. */
    private fun send(tab: Int, text: String): String {
        signIn(backend.db.users[0])
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.pick(R.id.nav_help)
        val tabs = activity.screen as SupportTabs
        tabs.requireView().findViewById<TabLayout>(R.id.tabsSupport).getTabAt(tab)!!.select()
        val shown = tabs.childFragmentManager.fragments[tab]
        waitFor { shown.isResumed }
        val page = shown.requireView()
        page.findViewById<EditText>(R.id.etSupportText).setText(text)
        page.findViewById<View>(R.id.btnSupportSend).performClick()
        val result = page.findViewById<TextView>(R.id.tvSupportResult)
        waitFor { result.text.isNotEmpty() }
        assertEquals("", page.findViewById<EditText>(R.id.etSupportText).text.toString())
        return result.text.toString()
    }

    @Test
    fun callBackOrderIsSentAndConfirmed() {
        assertEquals(app.getString(R.string.support_call_ordered), send(1, "7011111111, после 18:00"))
        val order = backend.db.main.supportMessages.single()
        assertEquals("7011111111, после 18:00", order["text"])
        assertEquals("2", order["type"])
    }

    @Test
    fun messageToSupportIsSentAndConfirmed() {
        assertEquals(app.getString(R.string.successful_send), send(0, "Водитель не приехал"))
        val message = backend.db.main.supportMessages.single()
        assertEquals("Водитель не приехал", message["text"])
        assertEquals("1", message["type"])
    }
}
