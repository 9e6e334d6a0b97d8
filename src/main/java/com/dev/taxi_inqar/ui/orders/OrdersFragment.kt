/*
 * Builds the order screen in onViewCreated by wiring observers on three shared view models and
 * then starting the first loads. Taps on orders first pass a shift check. They then pass through
 * checkBalance, which stores a pending action that runs only when the balance result arrives. Most
 * one-shot results are read and then reset to null on the LiveData, so a recreated view does not
 * replay them. The socket connection and the "priceAccept" receiver live only between onResume and
 * onPause. Every write to the host's switch, toolbar or balance text is first guarded by isSet,
 * because those lateinit fields may never be assigned.
 */
package com.dev.taxi_inqar.ui.orders

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.BlockedActivity
import com.dev.taxi_inqar.data.model.response.mixed_orders.MixedResponseItem
import com.dev.taxi_inqar.ui.auth.AuthViewModel
import com.dev.taxi_inqar.ui.delivery.SwitchFragment
import com.dev.taxi_inqar.ui.driver.DriverTimeFragment
import com.dev.taxi_inqar.ui.owncabinet.OwnCabinetActivity
import com.dev.taxi_inqar.ui.profile.UserViewModel
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.util.socket.SocketSingleton
import com.google.firebase.iid.FirebaseInstanceId
import com.rabtman.wsmanager.WsManager
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.emptyParameterDefinition
import kotlin.jvm.internal.Ref
import kotlin.reflect.KProperty0

/**
 * The driver's city-order feed (or the mixed feed of city, courier and delivery orders when
 * LocalData.mixedOrderStatus is "true"), with the shift switch and balance of the host's toolbar.
 * A row opens the take-or-offer dialog (a delivery, its delivery screen) after the balance check;
 * an active order opens its screen.
 */
class OrdersFragment : Fragment() {

    companion object {
        fun newInstance() = OrdersFragment()
        private const val STATUS_FOUND = 2
        /** Statuses of an order the driver runs: found, arrival time set, waiting, in the ride, on the way. */
        private val ACTIVE_STATUSES = setOf(STATUS_FOUND, 12, 4, 5, 10)
        const val EXPAND = "passengerEntity"
    }

    /**
     * The same order view model is also fed by the response and error consumers in this package,
     * for example the offer-price ones, so its LiveData is what those consumers report into.
     */
    val model: OrdersViewModel by sharedViewModel(from = OrdersFragmentSharedActivity1(this))
    private val userModel: UserViewModel by sharedViewModel(from = OrdersFragmentSharedActivity2(this))
    private val modelAuth: AuthViewModel by sharedViewModel(from = OrdersFragmentSharedActivity3(this))
    /**
     * Resolved on first access, so localData is not touched until onViewCreated or a click first
     * reads it.
     */
    private val localData: LocalData by lazy(OrdersFragmentLocalDataResolver(this, "", null, emptyParameterDefinition()))

    /** The host's shift switch, toolbar and balance; a host without them leaves these unset. */
    lateinit var switch: Switch
    lateinit var toolbar: ActionBar
    lateinit var tvBalanceValue: TextView

    private val adapter = OrdersAdapter()
    private val mixedAdapter = MixedOrdersAdapter()
    private var wsManager: WsManager? = null
    /** What a passed balance check goes on to do: take the order or offer a price. */
    private var afterBalanceCheck: (() -> Unit)? = null
    /**
     * Stays 0 until an offer has passed the balance check; the decline button sends whatever value
     * is here.
     */
    private var offeredOrderId = 0
    /**
     * Kept so that showReview skips opening a second dialog while one is showing, and so that
     * postDriverReviewDone can dismiss the open one.
     */
    private var reviewDialog: Dialog? = null

    /** The push service's "priceAccept": the passenger took this driver's price. */
    private val priceAcceptReceiver = object : BroadcastReceiver() {
        // Only receives while registered, that is between onResume and onPause.
        override fun onReceive(context: Context?, intent: Intent?) {
            model.getActiveDriverOrder(EXPAND)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_orders, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? AppCompatActivity)?.let { host ->
            host.findViewById<Switch>(R.id.switch_available)?.let { switch = it }
            host.supportActionBar?.let { toolbar = it }
            host.findViewById<TextView>(R.id.tvBalanceValue)?.let { tvBalanceValue = it }
        }
        // Shows the cached shift state straight away; the server value later replaces it through
        // driverShiftInfoValue.
        setIsAvailableFromLocal()
        val rvOrders = view.findViewById<RecyclerView>(R.id.rvOrders)
        rvOrders.layoutManager = LinearLayoutManager(activity)
        // isMixed is read once per view here, while loadOrders reads it again on every call.
        rvOrders.adapter = if (isMixed()) mixedAdapter else adapter

        // The error observer is given this same success observer instance.
        val activeOrderObserver = ActiveDriverOrderObserver(this)
        model.activeDriverOrder.observe(viewLifecycleOwner, activeOrderObserver)
        model.activeDriverOrderError.observe(viewLifecycleOwner, ActiveDriverOrderErrorObserver(activeOrderObserver))
        model.getActiveDriverOrder(EXPAND)
        model.getDriverShiftInfo()
        userModel.getUserData(localData.userId, "")
        loadOrders()
        // Any exception thrown while registering the listener is caught and ignored, so the screen
        // still opens. On success the token is sent through modelAuth and cached locally.
        try {
            FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener {
                modelAuth.saveToken(localData.userId, it.token)
                localData.firebaseToken = it.token
            }
        } catch (e: Exception) {
        }

        // The switch is shown and wired only when the host supplied it.
        if (OrdersFragmentOnViewCreated11Switch(this).isSet()) {
            switch.visibility = View.VISIBLE
            switch.setOnClickListener { model.switchShift() }
        }
        view.findViewById<SwipeRefreshLayout>(R.id.refreshView).setOnRefreshListener {
            // The pull spinner is cleared at once; loading progress is shown by showState instead.
            view.findViewById<SwipeRefreshLayout>(R.id.refreshView).isRefreshing = false
            loadOrders()
            model.getDriverShiftInfo()
        }

        // A failed load clears the matching list, so stale orders do not stay on screen.
        model.orders.observe(viewLifecycleOwner, Observer { adapter.setDataOrder(it) })
        model.orderErrors.observe(viewLifecycleOwner, Observer { adapter.clear() })
        model.mixedOrders.observe(viewLifecycleOwner, Observer { mixedAdapter.setDataOrder(it) })
        model.mixedOrdersErrors.observe(viewLifecycleOwner, Observer { mixedAdapter.clear() })
        model.responseEvent.observe(viewLifecycleOwner, Observer { showState(it) })
        userModel.postUserData.observe(viewLifecycleOwner, Observer {
            it?.let { user -> localData.courierStatus = user.courierStatus.toString() }
        })

        adapter.onItemClick = { openOrder(it.id, it.location_from, it.location_to, it.price) }
        adapter.onItemClickComplaint = { showComplaint(it.id) }
        // Non-delivery rows go through openOrder, which does its own shift check. A delivery needs
        // on_shift here, then a "supply" balance check, and only then opens its screen.
        mixedAdapter.onItemClick = {
            if (it.orderType != "delivery") openOrder(it.id, it.location_from, it.location_to, it.price)
            else if (localData.workStatus != "on_shift") toast(getString(R.string.go_on_shift))
            else checkBalance(it.id, "supply") { openDelivery(it) }
        }
        mixedAdapter.onItemClickComplaint = { showComplaint(it.id) }

        // Shift: the switch's result, its refusals, and the balance with the shift state.
        model.switchShiftValue.observe(viewLifecycleOwner, Observer {
            // An empty data list counts as not available, so the state becomes "busy". The
            // getDriverShiftInfo call at the end then applies the server's value through
            // setIsAvailable.
            val available = it.data.firstOrNull()?.available == true
            localData.workStatus = if (available) "on_shift" else "busy"
            if (available) {
                if (OrdersFragmentOnViewCreated17Toolbar1(this).isSet()) toolbar.title = getString(R.string.on_shift)
                if (OrdersFragmentOnViewCreated17Switch2(this).isSet()) switch.isChecked = true
            } else {
                if (OrdersFragmentOnViewCreated17Toolbar3(this).isSet()) toolbar.title = getString(R.string.busy)
                if (OrdersFragmentOnViewCreated17Switch4(this).isSet()) switch.isChecked = false
            }
            model.getDriverShiftInfo()
        })
        // Clicking a Switch toggles its checked state by itself, so a failed request resets it
        // from the cached workStatus.
        model.switchShiftError.observe(viewLifecycleOwner, Observer { setIsAvailableFromLocal() })
        model.switchShiftErrorBalance.observe(viewLifecycleOwner, Observer {
            if (OrdersFragmentOnViewCreated13Switch1(this).isSet()) switch.isChecked = false
            showCabinetDialog(getString(R.string.shift_no_balance), "payment") { DismissClickListener(it) }
        })
        model.switchShiftFinishedError.observe(viewLifecycleOwner, Observer {
            if (OrdersFragmentOnViewCreated14Switch1(this).isSet()) switch.isChecked = false
            showCabinetDialog(getString(R.string.shift_finished), null) { ShiftFinishedDismissClickListener(it) }
        })
        model.driverShiftInfoValue.observe(viewLifecycleOwner, Observer {
            // Example: balance 1500 shows as "1500 ₸".
            if (OrdersFragmentOnViewCreated15TvBalanceValue1(this).isSet()) tvBalanceValue.text = "${it.data.balance} ₸"
            setIsAvailable(it.data.available)
        })
        model.driverShiftInfoError.observe(viewLifecycleOwner, Observer {
            // An unknown balance text is shown together with the cached shift state.
            setBalanceDefaultValue()
            setIsAvailableFromLocal()
        })

        // Taking an order: the balance check, then the take or the offer.
        model.checkBalanceValue.observe(viewLifecycleOwner, Observer { event ->
            event.getContentIfNotHandled()?.let { afterBalanceCheck?.invoke() }
            // Cleared on every emission, so one balance check runs at most one action. The error
            // branches below leave it set, but the next checkBalance overwrites it.
            afterBalanceCheck = null
        })
        model.checkBalanceError.observe(viewLifecycleOwner, Observer { event ->
            event.getContentIfNotHandled()?.let { showCabinetDialog(getString(R.string.shift_no_balance), "payment") { DismissClickListener(it) } }
        })
        model.checkBalanceShiftError.observe(viewLifecycleOwner, Observer { event ->
            event.getContentIfNotHandled()?.let { showCabinetDialog(getString(R.string.shift_finished), null) { ShiftFinishedDismissClickListener(it) } }
        })
        model.checkBalanceLimitError.observe(viewLifecycleOwner, Observer { event ->
            event.getContentIfNotHandled()?.let { showCabinetDialog(getString(R.string.limit_reached), "debt") { DismissClickListener(it) } }
        })
        model.checkBalanceRequestError.observe(viewLifecycleOwner, Observer { event ->
            event.getContentIfNotHandled()?.let { toast(it) }
        })
        // Pattern used below: act only on a non-null value, then set it to null. The null
        // re-emission returns early, and a recreated view does not act twice.
        model.postChangeOrderEvent.observe(viewLifecycleOwner, Observer {
            it ?: return@Observer
            model.postChangeOrderEvent.value = null
            model.getActiveDriverOrder(EXPAND)
        })
        model.postDriverGetAccesError.observe(viewLifecycleOwner, Observer {
            it ?: return@Observer
            model.postDriverGetAccesError.value = null
            toast(it.toString())
            // Reloads after an access error so the list reflects the order's current state.
            loadOrders()
        })
        // OfferPriceByDriverResponseConsumer posts here, and to driverShiftFinishedError, only for
        // its two exact server texts.
        model.driverNoBalanceForOrderError.observe(viewLifecycleOwner, Observer {
            it ?: return@Observer
            model.driverNoBalanceForOrderError.value = null
            showCabinetDialog(getString(R.string.shift_no_balance), "payment") { DismissClickListener(it) }
        })
        model.driverShiftFinishedError.observe(viewLifecycleOwner, Observer {
            it ?: return@Observer
            model.driverShiftFinishedError.value = null
            showCabinetDialog(getString(R.string.shift_finished), null) { ShiftFinishedDismissClickListener(it) }
        })
        model.postOfferPriceEvent.observe(viewLifecycleOwner, Observer {
            it ?: return@Observer
            model.postOfferPriceEvent.value = null
            // The server accepted the offer; the wait panel stays up until a decline, an accept or
            // a reject event hides it.
            showOfferWait(true)
        })
        // Sends offeredOrderId, which is still 0 if no offer has passed the balance check.
        view.findViewById<Button>(R.id.btnDeclineOffer).setOnClickListener { model.driverDeclineHisOffer(offeredOrderId) }
        model.driverDeclineHisOfferValue.observe(viewLifecycleOwner, Observer {
            it ?: return@Observer
            model.driverDeclineHisOfferValue.value = null
            showOfferWait(false)
            loadOrders()
        })
        userModel.passengerSocketAcceptPriceEvent.observe(viewLifecycleOwner, Observer {
            it ?: return@Observer
            userModel.passengerSocketAcceptPriceEvent.value = null
            showOfferWait(false)
            // Refetches the active order, as priceAcceptReceiver does.
            model.getActiveDriverOrder(EXPAND)
        })
        // Reloads on any non-null value; unlike its neighbours, this one is not reset after
        // reading.
        userModel.passengerChangePriceEvent.observe(viewLifecycleOwner, Observer { it?.let { loadOrders() } })
        userModel.postSocketEvent.observe(viewLifecycleOwner, Observer {
            it ?: return@Observer
            userModel.postSocketEvent.value = null
            // Only the passenger's price rejection hides the wait panel; every socket event
            // reloads the list.
            if (it == "event_passenger_reject_price") showOfferWait(false)
            loadOrders()
        })

        model.complaintValue.observe(viewLifecycleOwner, Observer {
            it ?: return@Observer
            model.complaintValue.value = null
            toast(getString(R.string.complaint_sent))
        })
        model.rideWithoutComment.observe(viewLifecycleOwner, Observer {
            it ?: return@Observer
            model.rideWithoutComment.value = null
            // The passenger's extraName may be null, which leaves the name text empty.
            showReview(it.reviewId, it.passengerEntity?.extraName)
        })
        model.postDriverReviewDone.observe(viewLifecycleOwner, Observer {
            it ?: return@Observer
            model.postDriverReviewDone.value = null
            reviewDialog?.dismiss()
            toast(getString(R.string.review_sent))
        })
    }

    override fun onResume() {
        super.onResume()
        // A fresh listener built on userModel is set on every resume before connecting.
        wsManager = SocketSingleton.getInstance(requireActivity(), localData.userId)
        wsManager?.setWsStatusListener(DriverSocketListener(userModel))
        wsManager?.startConnect()
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(priceAcceptReceiver, IntentFilter("priceAccept"))
    }

    override fun onPause() {
        super.onPause()
        // Dropped after stopping, so the next onResume fetches the instance again.
        wsManager?.stopConnect()
        wsManager = null
        // Pairs with the registration in onResume; the receiver is never left registered while
        // paused.
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(priceAcceptReceiver)
    }

    private fun isMixed() = localData.mixedOrderStatus == "true"

    private fun loadOrders() {
        // The city feed always asks for page 1 with the EXPAND value.
        if (isMixed()) model.getMixedOrders() else model.getOrders(1, EXPAND)
    }

    /** Opens the screen of the driver's active order: the arrival time once found, else the order itself. */
    fun goToActiveCityOrder(status: Int?) {
        val order = model.activeDriverOrder.value
        // Example: status 12 proceeds; status 3, a null order or a detached fragment returns
        // without navigating.
        if (order == null || status !in ACTIVE_STATUSES || !isAdded) return
        // Caches the passenger and route in localData, with the price formatted as, for example,
        // "500 ₸".
        localData.activeOrderCityUserAvatar = order.passenger.avatar
        localData.activeOrderCityUserName = order.passenger.extraName
        localData.activeOrderCityUserAddressFrom = order.location_from
        localData.activeOrderCityUserAddressTo = order.location_to
        localData.activeOrderCityUserOrderPrice = "${order.price} ₸"
        val activeOrder = DriverTimeFragment.newInstance(order.passenger.extraName, order.location_from, order.location_to,
            order.price, order.id, order.passenger.phone, order.passenger.avatar, order.coordinates_from,
            order.coordinates_to, order.orderOptions.toString() != "[]")
        // For status 2 a bare DriverTimeFragment is built and given the same arguments; any other
        // active status uses the newInstance result directly.
        val screen = if (status == STATUS_FOUND) DriverTimeFragment().apply { arguments = activeOrder.arguments } else activeOrder
        // Not added to the back stack, so Back does not return to this list; openDelivery, by
        // contrast, does add itself.
        requireActivity().supportFragmentManager.beginTransaction().replace(R.id.container_fragment, screen).commit()
    }

    /**
     * Applies the same shift state as the switchShiftValue observer, but without refetching shift
     * info.
     */
    fun setIsAvailable(available: Boolean) {
        localData.workStatus = if (available) "on_shift" else "busy"
        if (available) {
            if (OrdersFragmentSetIsAvailable1Toolbar(this).isSet()) toolbar.title = getString(R.string.on_shift)
            if (OrdersFragmentSetIsAvailable2Switch(this).isSet()) switch.isChecked = true
        } else {
            if (OrdersFragmentSetIsAvailable3Toolbar(this).isSet()) toolbar.title = getString(R.string.busy)
            if (OrdersFragmentSetIsAvailable4Switch(this).isSet()) switch.isChecked = false
        }
    }

    fun setIsAvailableFromLocal() {
        if (localData.workStatus == "on_shift") {
            if (OrdersFragmentSetIsAvailableFromLocal1Switch(this).isSet()) switch.isChecked = true
            if (OrdersFragmentSetIsAvailableFromLocal2Toolbar(this).isSet()) toolbar.title = getString(R.string.on_shift)
        } else {
            if (OrdersFragmentSetIsAvailableFromLocal3Switch(this).isSet()) switch.isChecked = false
            if (OrdersFragmentSetIsAvailableFromLocal4Toolbar(this).isSet()) toolbar.title = getString(R.string.busy)
        }
    }

    fun setBalanceDefaultValue() {
        if (OrdersFragmentSetBalanceDefaultValue1TvBalanceValue(this).isSet()) tvBalanceValue.text = getString(R.string.balance_unknown)
    }

    /** Whether the lateinit property this reference reads has been set. */
    private fun KProperty0<*>.isSet() = try {
        get()
        true
    } catch (e: UninitializedPropertyAccessException) {
        false
    }

    private fun toast(text: String) = Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()

    /** Loading, the empty feed, and the account states the order lists report. */
    private fun showState(event: OrdersViewModel.ResponseEvent?) {
        // Does nothing once the view is gone or when the event is null.
        val view = view ?: return
        event ?: return
        view.findViewById<ProgressBar>(R.id.progressOrders).visibility = if (event.isLoading) View.VISIBLE else View.GONE
        // A blocked event stores the flag and any posted reason, opens BlockedActivity, and skips
        // the message handling below.
        if (event.isBlocked) {
            localData.setIsBlocked(true)
            model.postReason.value?.let { localData.setReasonOfBlock(it) }
            startActivity(Intent(activity, BlockedActivity::class.java))
            return
        }
        // The first true flag wins. MixedOrdersDoOnError posts isNull, so a failed mixed load also
        // shows feed_empty.
        val message = when {
            event.isNull -> R.string.feed_empty
            event.connectionTimeout -> R.string.no_connection_available
            event.isPassenger -> R.string.not_a_driver
            event.isWaitVerification -> R.string.wait_verification
            event.isFeedback -> R.string.contact_support
            event.isDeleted -> R.string.account_deleted
            event.isProcessing -> R.string.request_processing
            else -> null
        }
        val tvNoData = view.findViewById<TextView>(R.id.tvNoData)
        // Events with no message and no success, such as loading or error events, leave tvNoData
        // as it was.
        if (message != null) {
            tvNoData.visibility = View.VISIBLE
            tvNoData.setText(message)
        } else if (event.isSuccess) tvNoData.visibility = View.GONE
    }

    /** The order's dialog: take it at its price, or offer another; either goes through the balance check. */
    private fun openOrder(id: Int, from: String?, to: String?, price: Int) {
        // Checked before the dialog is built, so a driver who is off shift sees only the toast.
        if (localData.workStatus != "on_shift") {
            toast(getString(R.string.go_on_shift))
            return
        }
        val dialog = dialog(R.layout.dialog_take_order)
        dialog.findViewById<TextView>(R.id.tvTakeFrom).text = from
        dialog.findViewById<TextView>(R.id.tvTakeTo).text = to
        val btnTake = dialog.findViewById<Button>(R.id.btnTakeOrder)
        btnTake.text = getString(R.string.take_for, price)
        btnTake.setOnClickListener {
            dialog.dismiss()
            checkBalance(id, "order") { model.driverGetOrder(id) }
        }
        dialog.findViewById<Button>(R.id.btnOfferPrice).setOnClickListener {
            // Example: "abc" or "0" leaves the dialog open with a toast, while "700" closes it and
            // starts the balance check.
            val offer = dialog.findViewById<EditText>(R.id.edOfferPrice).text.toString().toIntOrNull()
            if (offer == null || offer <= 0) toast(getString(R.string.enter_price))
            else {
                dialog.dismiss()
                checkBalance(id, "order") {
                    // Set only after the balance check passes, so a refused check leaves the
                    // previous id in place.
                    offeredOrderId = id
                    model.offerPriceByDriver(id, offer)
                }
            }
        }
        dialog.show()
    }

    /** Checks the balance for an order ("order") or a delivery ("supply"), then does [then]. */
    private fun checkBalance(id: Int, type: String, then: () -> Unit) {
        // Only the latest action is kept. A second call made before the first result arrives
        // replaces the first action, and whichever result comes next runs it.
        afterBalanceCheck = then
        model.checkBalance(id.toString(), type)
    }

    /** A delivery of the mixed feed opens as the delivery list opens it; Back returns here. */
    private fun openDelivery(item: MixedResponseItem) {
        // Added to the back stack under "OrdersFragment", so Back returns to this list.
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(R.id.container_fragment, SwitchFragment.newInstance(item.id, item.delivery_price, item.price, item.pay_type,
                item.client_sum, item.comment, item.address, item.shopInfo.address, item.shopInfo.name, item.shopInfo.icon,
                item.created_at, item.userPhone, item.status, item.ready_time, item.shopInfo.phone, item.productBankName))
            .addToBackStack("OrdersFragment").commit()
    }

    private fun showOfferWait(waiting: Boolean) {
        // Safe-call on view, so a late event after the view is gone does nothing.
        view?.findViewById<LinearLayout>(R.id.llOfferWait)?.visibility = if (waiting) View.VISIBLE else View.GONE
    }

    private fun showComplaint(orderId: Int) {
        val dialog = dialog(R.layout.dialog_complaint)
        dialog.findViewById<Button>(R.id.btnSendComplaint).setOnClickListener {
            val reason = dialog.findViewById<EditText>(R.id.edComplaint).text.toString()
            // A blank reason shows a toast and keeps the dialog open.
            if (reason.isBlank()) toast(getString(R.string.enter_reason))
            else {
                model.sendComplaint(orderId, reason)
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    /** Rates the passenger of the last ride that has no comment yet, with a preset reason or a text. */
    private fun showReview(reviewId: Int, passengerName: String?) {
        // While a review dialog is showing, further rideWithoutComment values are ignored.
        if (reviewDialog?.isShowing == true) return
        val dialog = dialog(R.layout.dialog_completed_review)
        reviewDialog = dialog
        dialog.findViewById<TextView>(R.id.tvReviewName).text = passengerName
        val edDialogCompletedReview = dialog.findViewById<EditText>(R.id.edDialogCompletedReview)
        val tvFirst = dialog.findViewById<TextView>(R.id.tvFirst)
        // The four reason listeners share this one holder.
        val reason = Ref.ObjectRef<String>().apply { element = "" }
        tvFirst.setOnClickListener(ReasonFirstClickListener(reason, tvFirst, edDialogCompletedReview))
        dialog.findViewById<TextView>(R.id.tvSecond).let { it.setOnClickListener(ReasonSecondClickListener(reason, tvFirst, edDialogCompletedReview, it)) }
        dialog.findViewById<TextView>(R.id.tvThird).let { it.setOnClickListener(ReasonThirdClickListener(reason, tvFirst, edDialogCompletedReview, it)) }
        dialog.findViewById<TextView>(R.id.tvFourth).let { it.setOnClickListener(ReasonFourthClickListener(reason, tvFirst, edDialogCompletedReview, it)) }
        dialog.findViewById<Button>(R.id.btnSendReview).setOnClickListener {
            // The star rating is truncated to an Int, so 3.5 is sent as 3. The text sent is the
            // edit field's contents, not the holder's value.
            val rating = dialog.findViewById<RatingBar>(R.id.rbPassenger).rating.toInt()
            // The dialog stays open here; the postDriverReviewDone observer dismisses it once the
            // review is stored.
            model.updateReviewForDriver(reviewId, rating, edDialogCompletedReview.text.toString())
        }
        dialog.show()
    }

    /** A dialog sending the driver to the cabinet ([extra] names its section); [close] makes the close listener. */
    private fun showCabinetDialog(text: String, extra: String?, close: (Dialog) -> View.OnClickListener) {
        // Results can arrive after detachment, and requireActivity in dialog would then throw, so
        // a detached fragment shows nothing.
        if (!isAdded) return
        val dialog = dialog(R.layout.dialog_cabinet)
        dialog.findViewById<TextView>(R.id.tvCabinetText).text = text
        dialog.findViewById<ImageView>(R.id.ivCloseCabinet).setOnClickListener(close(dialog))
        dialog.findViewById<Button>(R.id.btnGoToCabinet).setOnClickListener {
            val intent = Intent(activity, OwnCabinetActivity::class.java)
            // The extra uses the same string as key and value. Example: "payment" adds
            // payment=payment, while null adds no extra.
            extra?.let { intent.putExtra(it, it) }
            startActivity(intent)
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun dialog(layout: Int) = Dialog(requireActivity()).apply {
        // The window background is made transparent, and the width is set to full screen after
        // setContentView.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(true)
        setContentView(layout)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
