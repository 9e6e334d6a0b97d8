/*
 * Robolectric UI tests for the courier's food-delivery flow, run against a Backend whose db,
 * request log and socket map the tests both set up and read. Before each test a new Backend
 * starts, users[1] is made available for food and marked as courier, and signIn returns the
 * LocalData the tests later read for shift and courier state. Each test either launches a delivery
 * screen straight from an Intent or opens the drawer workspace. It then clicks buttons, dialogs
 * and list rows and waits on backend state, started intents or adapter counts. The assertions take
 * this user's driver id and socket key to be 2.
 */
package com.dev.taxi_inqar.profiles

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import backend.SUPPLY_CANCELED
import backend.SUPPLY_DELIVERED
import backend.cancelSupply
import backend.delivery
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.settle
import com.dev.taxi_inqar.signIn
import com.dev.taxi_inqar.ui.delivery.activities.DeliveryCancelActivity
import com.dev.taxi_inqar.ui.delivery.activities.DeliveryDriverDoneActivity
import com.dev.taxi_inqar.ui.delivery.activities.DeliveryDriverGetActivity
import com.dev.taxi_inqar.ui.delivery.activities.DeliveryDriverInProcessActivity
import com.dev.taxi_inqar.page
import com.dev.taxi_inqar.next
import com.dev.taxi_inqar.host
import com.dev.taxi_inqar.clickRow
import com.dev.taxi_inqar.waitFor
import android.widget.Switch
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import backend.Supply
import backend.SupplyItem
import backend.activateCourier
import backend.publishSupply
import com.dev.taxi_inqar.ui.delivery.CurrentDeliveryOrders
import com.dev.taxi_inqar.ui.delivery.DeliveryFragment
import com.dev.taxi_inqar.ui.delivery.HistoryDeliveryGroupedFragment
import com.dev.taxi_inqar.ui.delivery.SwitchFragment
import com.dev.taxi_inqar.ui.delivery.activities.DeliveryHistoryDetailActivity
import com.dev.taxi_inqar.ui.history_driver.HistoryDriverTabs
import com.dev.taxi_inqar.util.LocalData
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DeliveryTest {
    /**
     * A getter, so each use reads the application Robolectric holds at that moment and not one
     * captured when the instance was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var backend: Backend
    private val mainActivity = "com.dev.taxi_inqar.ui.MainActivity"

    @Before
    fun start() {
        backend = Backend.start()
        // Index 1 is the courier every test acts as; the checks on driverId 2 and socket key 2 go
        // with this user.
        backend.db.users[1].apply { availableFood = true; courierStatus = true }
        local = signIn(backend.db.users[1])
    }

    /**
     * Holds the LocalData from signIn; tests read workStatusDelivery and courierStatus from it to
     * see what the app stored.
     */
    private lateinit var local: LocalData

    /** The delivery workspace (drawer nav_delivery), on the food-delivery shift once its switch is flipped. */
    private fun workspace(onShift: Boolean): AppCompatActivity {
        // availableFood is cleared first so the screen opens in the busy state the wait below
        // expects; the shift is then turned on only by flipping the switch.
        backend.db.users[1].availableFood = false
        val activity = drawer(R.id.nav_delivery)
        val title = { activity.supportActionBar!!.title.toString() }
        waitFor { title() == app.getString(R.string.busy) }
        settle() // the screen's first answers land before the switch is flipped
        if (onShift) {
            // Flipping the switch sends the shift request; the title changing to on_shift shows
            // that the answer has arrived.
            activity.findViewById<Switch>(R.id.switch_available).performClick()
            waitFor { title() == app.getString(R.string.on_shift) }
        }
        return activity
    }

    private fun refresh(fragment: Fragment) {
        // Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh directly,
        // which runs the fragment's own refresh handler without a swipe gesture; this depends on
        // the library keeping that field name.
        val layout = fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.refreshView)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /**
     * Counts logged requests whose path starts with a slash and then the given path; path!!
     * assumes that every logged request has a path.
     */
    private fun calls(path: String) = backend.requests.count { it.path!!.startsWith("/$path") }

    /** The screen SwitchFragment opens for an open supply. */
    private fun takeScreen(id: Int) = Intent(app, DeliveryDriverGetActivity::class.java).putExtra("id", id)
        .putExtra("createdAt", "2026-12-17 12:05:00").putExtra("payType", 2).putExtra("changeSum", 5000)

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * peekNextStartedActivity does not take the intent, so the wait can poll; once the class
     * matches, the intent is handed over through next.
     */
    private fun waitForStart(activity: Activity, name: String): Intent {
        waitFor { shadowOf(activity).peekNextStartedActivity()?.component?.className == name }
        return next(activity)
    }

    @Test
    fun driverTakesTheDeliveryCarriesItAndHandsItOver() {
        // Opens the take screen for supply 101 directly, with the extras built by takeScreen.
        val get: DeliveryDriverGetActivity = launch(takeScreen(101))
        assertEquals("12:05", text(get, R.id.tvTime))
        assertEquals(app.getString(R.string.сhange_from_amount), text(get, R.id.tvСhange))
        get.findViewById<Button>(R.id.btnGetDelivery).performClick()
        // Taking the supply assigns it to driver 2 on the backend before the in-process screen
        // opens.
        val inProcess: DeliveryDriverInProcessActivity = launch(waitForStart(get, DeliveryDriverInProcessActivity::class.java.name))
        assertEquals(2, backend.db.delivery.supplies.first { it.id == 101 }.driverId)
        // The products of the taken supply come with the active list.
        val products = inProcess.findViewById<RecyclerView>(R.id.rvListProducts)
        // The in-process screen's product list fills with the two items of supply 101.
        waitFor { products.adapter?.itemCount == 2 }
        assertEquals("Плов", rowText(products, 0))

        inProcess.findViewById<Button>(R.id.btnStartDelivery).performClick()
        val done: DeliveryDriverDoneActivity = launch(waitForStart(inProcess, DeliveryDriverDoneActivity::class.java.name))
        done.findViewById<Button>(R.id.btnDoneDelivery).performClick()
        // Handing the delivery over returns to MainActivity with fragment_tag "delivery" and marks
        // the supply as delivered.
        assertEquals("delivery", waitForStart(done, mainActivity).getStringExtra("fragment_tag"))
        assertEquals(SUPPLY_DELIVERED, backend.db.delivery.supplies.first { it.id == 101 }.status)
    }

    @Test
    fun takeRefusalsOpenTheirOwnDialogs() {
        // First refusal: at zero balance the dialog's cabinet button starts an intent with the
        // "payment" extra.
        backend.db.users[1].balance = 0
        val get: DeliveryDriverGetActivity = launch(takeScreen(101))
        get.findViewById<Button>(R.id.btnGetDelivery).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("Недостаточно средств на балансе", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvDescription).text.toString())
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.goToOwnCabinet).performClick()
        assertEquals("payment", next(get).getStringExtra("payment"))

        // Second refusal: with enough balance but availableFood false, the same cabinet button
        // starts an intent without that extra, so the two refusals route differently.
        backend.db.users[1].apply { balance = 100; availableFood = false }
        val shiftOver: DeliveryDriverGetActivity = launch(takeScreen(101))
        shiftOver.findViewById<Button>(R.id.btnGetDelivery).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvDescription)?.text?.toString() == "Смена закончена" }
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.goToOwnCabinet).performClick()
        assertEquals(false, next(shiftOver).hasExtra("payment"))
    }

    @Test
    fun onlyThisSuppliesCancellationClosesTheTakeScreen() {
        val get: DeliveryDriverGetActivity = launch(takeScreen(101))
        // The screen is listening only once the backend holds a socket for user 2; a cancel sent
        // before that point could be missed.
        waitFor { backend.sockets.containsKey(2) }
        backend.cancelSupply(102)
        // Half a second of wall time gives the cancellation of supply 102 a chance to show a
        // dialog; when none appears, the screen reacts only to its own id.
        val quiet = System.currentTimeMillis()
        waitFor { System.currentTimeMillis() - quiet > 500 }
        assertEquals(null, ShadowDialog.getLatestDialog())
        backend.cancelSupply(101)
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("Данный заказ отменен.", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvTitle).text.toString())
    }

    @Test
    fun driverCancelsWithAReason() {
        // The test sets status 11 before opening supply 103 in process; the SwitchFragment loop
        // below maps the same status to this screen.
        backend.db.delivery.supplies.first { it.id == 103 }.status = 11
        val inProcess: DeliveryDriverInProcessActivity = launch(Intent(app, DeliveryDriverInProcessActivity::class.java)
            .putExtra("id", 103).putExtra("createdAt", "2026-12-17 11:50:00"))
        inProcess.findViewById<Button>(R.id.btnCancel).performClick()
        val cancel: DeliveryCancelActivity = launch(next(inProcess))
        // Sending with no reason checked only shows a toast; once a radio button is checked, the
        // send goes through.
        cancel.findViewById<Button>(R.id.buttonSendCancel).performClick()
        assertEquals("Выберите причину отмены", ShadowToast.getTextOfLatestToast())
        cancel.findViewById<RadioButton>(R.id.passenger_not_answer).performClick()
        cancel.findViewById<Button>(R.id.buttonSendCancel).performClick()
        assertEquals("delivery", waitForStart(cancel, mainActivity).getStringExtra("fragment_tag"))
        val supply = backend.db.delivery.supplies.first { it.id == 103 }
        // The checked radio button's label is stored as the cancel reason.
        assertEquals(listOf<Any?>(SUPPLY_CANCELED, "Клиент не отвечает на звонки"), listOf(supply.status, supply.cancelReason))
    }

    @Test
    fun otherReasonSendsTheTextTypedAfterItIsChecked() {
        backend.db.delivery.supplies.first { it.id == 103 }.status = 11
        val cancel: DeliveryCancelActivity = launch(Intent(app, DeliveryCancelActivity::class.java).putExtra("id", 103))
        cancel.findViewById<RadioButton>(R.id.other_reasons).performClick()
        // The text typed after the other-reasons button is checked is what the backend stores as
        // the reason.
        cancel.findViewById<EditText>(R.id.edOtherReason).setText("Сломалась машина")
        cancel.findViewById<Button>(R.id.buttonSendCancel).performClick()
        waitFor { backend.db.delivery.supplies.first { it.id == 103 }.cancelReason != null }
        assertEquals("Сломалась машина", backend.db.delivery.supplies.first { it.id == 103 }.cancelReason)
    }

    @Test
    fun workspaceFlipsTheShiftAndFollowsTheSocket() {
        val activity = workspace(onShift = true)
        // Flipping the shift stores "true" as a string in LocalData.
        assertEquals("true", local.workStatusDelivery)
        assertEquals("1500 ₸", activity.findViewById<TextView>(R.id.tvBalanceValue).text.toString())
        val list = activity.page(DeliveryFragment::class.java).requireView().findViewById<RecyclerView>(R.id.rvDelivery)
        waitFor { list.adapter?.itemCount == 2 }
        // The socket's opening reloads the list: let that answer land before the push
        waitFor { backend.sockets.containsKey(2) && backend.requests.count { it.path!!.contains("driver-wait") } >= 2 }
        settle()
        // Pushing supply 104 over the socket grows the list from two rows to three without a
        // reload being asked for.
        backend.publishSupply(Supply(104, 2, 1, "ул. Мира, 5", "", listOf(SupplyItem(3, 1)), 700, 2, 0, "", "14:00",
            "2026-12-17 13:30:00", 3, 0))
        waitFor { list.adapter?.itemCount == 3 }
        assertEquals("Пицца Мир", rowText(list, 0))
        // Cancelling 101 over the socket removes its row again.
        backend.cancelSupply(101)
        waitFor { list.adapter?.itemCount == 2 }
        // Resetting courierStatus locally means the wait below can pass only after
        // activateCourier's push writes "true" back.
        local.courierStatus = "false"
        backend.activateCourier(2)
        waitFor { local.courierStatus == "true" }
    }

    @Test
    fun shiftWithoutBalanceSendsToTheCabinet() {
        // With no balance, flipping the switch opens the cabinet dialog, and availableFood stays
        // false on the backend.
        backend.db.users[1].balance = 0
        val activity = workspace(onShift = false)
        activity.findViewById<Switch>(R.id.switch_available).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.goToOwnCabinet).performClick()
        assertEquals("payment", next(activity).getStringExtra("payment"))
        assertEquals(false, backend.db.users[1].availableFood)
    }

    @Test
    fun takingAnOpenDeliveryPassesTheShiftCourierAndBalanceChecks() {
        var activity = workspace(onShift = false)
        var list = activity.page(DeliveryFragment::class.java).requireView().findViewById<RecyclerView>(R.id.rvDelivery)
        // Off shift, tapping a row only shows a toast.
        clickRow(list, 0)
        assertEquals("Вы должны быть на смене", ShadowToast.getTextOfLatestToast())

        // Backend courierStatus false reaches LocalData as "false" once the workspace loads; a row
        // tap then shows a dialog whose OK opens the courier registration link.
        backend.db.users[1].courierStatus = false
        activity = workspace(onShift = true)
        list = activity.page(DeliveryFragment::class.java).requireView().findViewById<RecyclerView>(R.id.rvDelivery)
        waitFor { local.courierStatus == "false" }
        clickRow(list, 0)
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnDialogOk).performClick()
        assertEquals(app.getString(R.string.courier_reg_link), next(activity).dataString)

        // With courier status restored, the tap sends check-take-order and opens the take screen
        // for 101 with its shop address.
        backend.db.users[1].courierStatus = true
        activity = workspace(onShift = true)
        list = activity.page(DeliveryFragment::class.java).requireView().findViewById<RecyclerView>(R.id.rvDelivery)
        waitFor { local.courierStatus == "true" }
        clickRow(list, 0)
        val take = waitForStart(activity, DeliveryDriverGetActivity::class.java.name)
        assertEquals(101, take.getIntExtra("id", 0))
        assertEquals("ул. Бухар-Жырау, 50", take.getStringExtra("shopAddress"))
        assertEquals(true, backend.requests.any { it.path == "/v2/driver/check-take-order" })
    }

    @Test
    fun activeDeliveriesOpenTheStepOfTheirStatusAndRefreshThemselves() {
        val activity = workspace(onShift = true)
        val current = activity.page(CurrentDeliveryOrders::class.java)
        val list = current.requireView().findViewById<RecyclerView>(R.id.rvCurrentDelivery)
        waitFor { list.adapter?.itemCount == 1 }
        settle()
        // Counts taken before the pull, so the test can show that a refresh calls the active
        // endpoint exactly once more and leaves the open-list endpoint alone.
        val (active, open) = calls("v2/delivery/supply/driver-active") to calls("v2/delivery/supply/driver-wait")
        refresh(current)
        waitFor { calls("v2/delivery/supply/driver-active") == active + 1 }
        assertEquals(open, calls("v2/delivery/supply/driver-wait"))
        clickRow(list, 0)
        // The single active row is supply 103, which opens the in-process screen.
        assertEquals(103, waitForStart(activity, DeliveryDriverInProcessActivity::class.java.name).getIntExtra("id", 0))

        // Statuses 3, 11 and 4 passed to SwitchFragment.newInstance each start a different screen
        // while every other argument stays the same.
        for ((status, screen) in listOf(3 to DeliveryDriverGetActivity::class.java, 11 to DeliveryDriverInProcessActivity::class.java,
                4 to DeliveryDriverDoneActivity::class.java)) {
            val switch = host(SwitchFragment.newInstance(103, 600, 1800, 1, 0, "", "ул. Гоголя, 40", "ул. Бухар-Жырау, 50",
                "Кафе Алем", "", "2026-12-17 11:50:00", "7055555502", status, "12:30", "77212500101", "")).get()
            assertEquals(screen.name, next(switch).component!!.className)
        }
    }

    @Test
    fun historyByDayDeletesAndOpensADelivery() {
        // Picks the delivery tab before the history drawer item opens, so the grouped delivery
        // page is the one shown.
        local.setSelectedDriverHistoryTab("HistoryDelivery")
        val activity = drawer(R.id.nav_history_rides_driver)
        // A lambda, because the fragment and its list get replaced later; each call looks them up
        // again.
        val list = { activity.page(HistoryDeliveryGroupedFragment::class.java).requireView().findViewById<RecyclerView>(R.id.rvHistoryDeliveryDriver) }
        waitFor { list().adapter?.itemCount == 5 }
        assertEquals("800 ₸", rowText(list(), 0, R.id.tvPriceOfOrder))
        // Row 1 shows the cancel label and row 2 hides it.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(1, 2).map {
            list().findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.tvCancelLabel).visibility })
        // Deleting row 1 sets deletedFromHistory on supply 92 and drops the count from 5 to 4.
        list().findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.ivDelete).performClick()
        waitFor { backend.db.delivery.supplies.first { it.id == 92 }.deletedFromHistory }
        assertEquals(4, list().adapter!!.itemCount)

        // After the deletion, row 1 holds another delivery, and its detail screen shows that
        // delivery's addresses, comment and products.
        clickRow(list(), 1)
        val detail: DeliveryHistoryDetailActivity = launch(next(activity))
        assertEquals(listOf("пр. Строителей, 12", "ул. Ленина, 8", "Позвонить заранее"),
            listOf(R.id.tvAddress, R.id.tvClientAddress, R.id.tvComment).map { text(detail, it) })
        val products = detail.findViewById<RecyclerView>(R.id.rvListProducts)
        assertEquals("Пицца Маргарита", rowText(products, 0))

        // Coming back to the history: the earlier screen's observers are gone with its view.
        activity.supportFragmentManager.beginTransaction().replace(R.id.container_fragment, HistoryDriverTabs()).commitNow()
        // The new tabs fragment loads again and still shows 4 rows, so the deleted delivery stays
        // out.
        waitFor { list().adapter?.itemCount == 4 }
    }
}
