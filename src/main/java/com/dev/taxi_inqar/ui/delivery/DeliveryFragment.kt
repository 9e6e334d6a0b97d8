/*
 * Shows the courier's list of delivery orders and keeps it current while the view exists. When the
 * view is created, it asks DeliveryViewModel for the orders and observes that model's LiveData.
 * Some socket events reload the whole list, others add or remove one entry in DeliveryAdapter, and
 * the result and error streams switch between the RecyclerView and the no-data text. A
 * ConnectivityManager callback writes "true" or "false" into connectionOnline, which reloads the
 * list or shows a no-connection message; the callback is registered in onViewCreated and
 * unregistered in onDestroyView. Tapping an order, if the shift and courier flags allow it, stores
 * a copy of the order and asks OrdersViewModel to check the balance. The outcome either opens
 * SwitchFragment with that copy or shows one of several dialogs.
 */
package com.dev.taxi_inqar.ui.delivery

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.data.model.response.delivery_orders.Data
import com.dev.taxi_inqar.data.model.response.delivery_orders.DeliveryShop
import com.dev.taxi_inqar.data.model.response.delivery_orders.DeliveryUser
import com.dev.taxi_inqar.ui.orders.OrdersViewModel
import com.dev.taxi_inqar.ui.owncabinet.OwnCabinetActivity
import com.victor.loading.rotate.RotateLoading
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import com.dev.taxi_inqar.util.LocalData

class DeliveryFragment : Fragment() {

    companion object {
        /**
         * Takes no arguments, and the fragment reads no arguments bundle.
         */
        fun newInstance() = DeliveryFragment()
    }

    /**
     * Injected by Koin. It supplies the workStatusDelivery and courierStatus strings, which must
     * equal "true" before a tapped order is processed.
     */
    private val localData: LocalData by inject()
    /**
     * sharedViewModel scopes both view models to the host activity, so other fragments in the same
     * activity share these instances and their LiveData values.
     */
    private val deliveryModel: DeliveryViewModel by sharedViewModel()
    private val model: OrdersViewModel by sharedViewModel()
    /**
     * Set only in the item click handler and read by goToOrderDelivery, which is why the
     * checkBalanceValue observer checks isInitialized before navigating.
     */
    private lateinit var deliveryOrder: Data
    /**
     * Holds the exact instance that was registered, so onDestroyView can unregister it; null while
     * nothing is registered.
     */
    private var connectivityCallback: ConnectivityManager.NetworkCallback? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only inflates the layout; all wiring happens in onViewCreated, once requireView()
        // returns this view.
        return inflater.inflate(R.layout.fragment_delivery, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new adapter is made each time the view is created. The socket observers change this
        // instance, and it is attached to the RecyclerView only when the first non-null order list
        // arrives.
        val adapter = DeliveryAdapter()
        // Initial load. The outcome comes back through getDeliveryOrdersValue or
        // getDeliveryOrdersError, which are observed further down.
        deliveryModel.getDeliveryOrders()
        // These observers are bound to the fragment view's lifecycle, so they stop firing when
        // the view is destroyed. Every new, updated or socket event triggers a full
        // reload of the list.
        deliveryModel.deliverySocketEvent.observe(viewLifecycleOwner, Observer {
            deliveryModel.getDeliveryOrders()
        })

        deliveryModel.deliveryUpdatedSocketEvent.observe(viewLifecycleOwner, Observer {
            deliveryModel.getDeliveryOrders()
        })
        // Canceled and already-taken events remove one entry from the adapter instead of reloading
        // the list; a null payload is ignored.
        deliveryModel.deliveryCanceledSocketEvent.observe(viewLifecycleOwner, Observer {
            it?.let { it1 ->
                adapter.deleteDelilveryFromList(it1)
            }
        })
        deliveryModel.deliveryAlreadyTakenSocketEvent.observe(viewLifecycleOwner, Observer {
            it?.let { it1 ->
                adapter.deleteDelilveryFromList(it1)
            }
        })
        // A new delivery is added to the adapter directly, without asking the server again.
        deliveryModel.deliverySocketEventNewDelivery.observe(viewLifecycleOwner, Observer {
            it?.let { it1 ->
                adapter.addNewDelilvery(it1)
            }
        })

        // The value is a string, not a boolean, and any value other than "true" or "false" is
        // ignored. Because LiveData replays its latest value to a new observer, a recreated view
        // that finds "true" stored reloads once more.
        deliveryModel.connectionOnline.observe(viewLifecycleOwner, Observer {
            when (it) {
                "true" -> deliveryModel.getDeliveryOrders()
                "false" -> {
                    // Only the text changes, not the visibility, so the message appears only if
                    // tvNoData is already shown.
                    if (requireView().findViewById<TextView>(R.id.tvNoData) != null)
                        requireView().findViewById<TextView>(R.id.tvNoData).text =
                            getString(R.string.no_connection_available)
                }
            }
        })

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) TODO("VERSION.SDK_INT < LOLLIPOP")
        else {
            val connectivityManager =
                context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager


            // postValue is used because ConnectivityManager calls these methods on its own thread,
            // not the main thread.
            val networkCallback = object : ConnectivityManager.NetworkCallback() {

                override fun onAvailable(network: Network) {
                    deliveryModel.connectionOnline.postValue("true")
                }

                override fun onLost(network: Network) {
                    deliveryModel.connectionOnline.postValue("false")
                }

            }
            // From API 24, only the system default network is tracked. Below that, the callback
            // fires for any network that has the internet capability.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                connectivityManager.registerDefaultNetworkCallback(networkCallback)
            } else {
                val builder = NetworkRequest.Builder()
                connectivityManager.registerNetworkCallback(
                    builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
                    networkCallback
                )
            }
            // Kept so the same object can be unregistered; without that, the callback would keep
            // posting into the shared model after this view is gone.
            connectivityCallback = networkCallback
        }
        // The swipe spinner is hidden right away instead of waiting for the request; the reloaded
        // list arrives through getDeliveryOrdersValue.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshView).setOnRefreshListener {
            requireView().findViewById<SwipeRefreshLayout>(R.id.refreshView).isRefreshing = false
            deliveryModel.getDeliveryOrders()
        }




        // A non-null list shows the RecyclerView, passes the data to the adapter and re-attaches
        // the layout manager and adapter on every emission. A null list shows the no-data text.
        // The isAdded check guards the requireView() calls.
        deliveryModel.getDeliveryOrdersValue.observe(viewLifecycleOwner, Observer {
            if (isAdded) {
                if (it != null) {
                    requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.rvDelivery).visibility =
                        View.VISIBLE
                    adapter.setDataOrder(it)
                    requireView().findViewById<RecyclerView>(R.id.rvDelivery).layoutManager =
                        LinearLayoutManager(activity)
                    requireView().findViewById<RecyclerView>(R.id.rvDelivery).adapter = adapter
                } else {
                    requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.rvDelivery).visibility = View.GONE
                }
            }
        })
        // Any error shows the no-data text; the error value itself is not read.
        deliveryModel.getDeliveryOrdersError.observe(viewLifecycleOwner, Observer {
            if (isAdded) {
                requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rvDelivery).visibility = View.GONE
            }
        })
        // The shift flag is checked first and shows a toast if it is not "true". The courier flag
        // is checked next and opens the registration dialog if it is not "true". The progress
        // spinner and the balance request start only when both flags pass.
        adapter.onItemClick = {
            if (localData.workStatusDelivery == "true") {
                if (isAdded) {
                    if (localData.courierStatus == "true") {
                        showProgress()
                        // Keep a reduced copy of the order for the next screen, then check the balance
                        deliveryOrder = Data(
                            it.address,
                            it.comment,
                            it.createdAt,
                            it.deliveryPrice,
                            id = it.id,
                            price = it.price,
                            status = it.status,
                            supplyProducts = emptyList(),
                            deliveryShop = DeliveryShop(
                                it.deliveryShop.address,
                                it.deliveryShop.icon,
                                it.deliveryShop.name,
                                it.deliveryShop.phone
                            ),
                            deliveryUser = DeliveryUser(phone = it.deliveryUser?.phone),
                            client_sum = it.client_sum,
                            pay_type = it.pay_type,
                            ready_time = it.ready_time,
                            bankName = it.bankName
                        )
                        // Sends the order id together with the "supply" type. The answer comes
                        // back through one of the five checkBalance LiveData below, and each of
                        // them hides the progress first.
                        model.checkBalance(it.id.toString(), "supply")
                    } else {
                        showCourierError()
                    }
                }
            } else {
                Toast.makeText(activity, "Вы должны быть на смене", Toast.LENGTH_SHORT).show()
            }
        }
        // These five observers use the activity as owner, not viewLifecycleOwner. They therefore
        // outlive this view, and each call to onViewCreated adds another set. The isAdded checks
        // stop an observer from acting while the fragment is detached.
        model.checkBalanceValue.observe(activity!!, Observer {
            hideProgress()
            // With &&, the content is taken only while the fragment is added and has an order. A
            // result that arrives otherwise is not consumed and stays pending for a later observer.
            if (isAdded && ::deliveryOrder.isInitialized && it.getContentIfNotHandled() != null) {
                goToOrderDelivery()
            }
        })
        // A balance error opens the dialog that asks the courier to top up the balance.
        model.checkBalanceError.observe(activity!!, Observer {
            hideProgress()
            if (isAdded && it.getContentIfNotHandled() != null) {
                showShiftErrorBalance()
            }
        })
        // A shift error opens the shift-finished dialog.
        model.checkBalanceShiftError.observe(activity!!, Observer {
            hideProgress()
            if (isAdded && it.getContentIfNotHandled() != null) {
                showShiftFinished()
            }
        })
        // A limit error opens the limit dialog.
        model.checkBalanceLimitError.observe(activity!!, Observer {
            hideProgress()
            if (isAdded && it.getContentIfNotHandled() != null) {
                showIsLimit()
            }
        })
        // The content here is a message and is shown as a toast; it is read only while the
        // fragment is added.
        model.checkBalanceRequestError.observe(activity!!, Observer {
            hideProgress()
            if (isAdded) {
                it.getContentIfNotHandled()?.let { message ->
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Registration dialog. Tapping the phone text opens the dialer. The title and the OK button
     * both try to open courier_reg_link in a viewer and then close the dialog.
     */
    private fun showCourierError() {
        val dialog = Dialog(context!!)
        // A transparent window background lets the layout's own shape show. The window is then
        // sized to full width and content height.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_courier_reg)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val btnOk: Button = dialog.findViewById(R.id.btnDialogOk)
        val tvPhone: TextView = dialog.findViewById(R.id.tvPhone)
        val tvTitle: TextView = dialog.findViewById(R.id.tvTitle)
        tvPhone.setOnClickListener {
            // ACTION_DIAL only fills in the number in the dialer and does not place the call, so
            // no call permission is needed.
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:+70000000000")
            startActivity(intent)
        }
        tvTitle.setOnClickListener {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.courier_reg_link)))
                startActivity(intent)
            } catch (e: Exception) {
            }
            dialog.dismiss()
        }
        btnOk.setOnClickListener {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.courier_reg_link)))
                startActivity(intent)
            } catch (e: Exception) {
            }
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Replaces container_fragment with SwitchFragment, built from the stored copy, and adds a back
     * stack entry so Back returns to this list. If activity is null, the safe-call chain does
     * nothing. deliveryUser.phone can be null, because the copy takes it through
     * it.deliveryUser?.phone.
     */
    private fun goToOrderDelivery() {
        activity?.supportFragmentManager?.beginTransaction()
            ?.setCustomAnimations(R.anim.sliding_out_right, R.anim.sliding_in_left)
            ?.replace(
                R.id.container_fragment,
                SwitchFragment.newInstance(
                    deliveryOrder.id,
                    deliveryOrder.deliveryPrice,
                    deliveryOrder.price,
                    deliveryOrder.pay_type,
                    deliveryOrder.client_sum,
                    deliveryOrder.comment,
                    deliveryOrder.address,
                    deliveryOrder.deliveryShop.address,
                    deliveryOrder.deliveryShop.name,
                    deliveryOrder.deliveryShop.icon,
                    deliveryOrder.createdAt,
                    deliveryOrder.deliveryUser.phone,
                    deliveryOrder.status,
                    deliveryOrder.ready_time,
                    deliveryOrder.deliveryShop.phone,
                    deliveryOrder.bankName
                )
            )
            ?.addToBackStack("DeliveryFragment")
            ?.commit()
    }

    /**
     * Top-up dialog. The cabinet button starts OwnCabinetActivity with the "payment" extra.
     */
    private fun showShiftErrorBalance() {
        val dialog = Dialog(context!!)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.show_shift_error)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val tvDescription: TextView = dialog.findViewById(R.id.tvDescription)
        val goToOwnCabinet: Button = dialog.findViewById(R.id.goToOwnCabinet)
        val ivClose: ImageView = dialog.findViewById(R.id.ivClose)
        tvDescription.text = getString(R.string.add_balance_for_shift)
        goToOwnCabinet.setOnClickListener {
            val intent = Intent(activity, OwnCabinetActivity::class.java)
            intent.putExtra("payment", "payment")
            startActivity(intent)
            dialog.dismiss()
        }
        ivClose.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Uses the same layout as the top-up dialog, but with fixed text and no extra on the
     * OwnCabinetActivity intent.
     */
    private fun showShiftFinished() {
        val dialog = Dialog(context!!)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.show_shift_error)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val tvDescription: TextView = dialog.findViewById(R.id.tvDescription)
        val goToOwnCabinet: Button = dialog.findViewById(R.id.goToOwnCabinet)
        val ivClose: ImageView = dialog.findViewById(R.id.ivClose)
        tvDescription.text =
            "Оплаченная Вами смена закончена.Для получения доступа к заказам оплатите новую смену или выберите способ оплаты “5% от заказа”"
        goToOwnCabinet.setOnClickListener {
            val intent = Intent(activity, OwnCabinetActivity::class.java)
            startActivity(intent)
            dialog.dismiss()
        }
        ivClose.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Limit dialog. Its button starts OwnCabinetActivity with the "debt" extra.
     */
    private fun showIsLimit() {
        val dialog = Dialog(context!!)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_is_limit)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val btnGoToCabinet: Button = dialog.findViewById(R.id.btnGoToCabinet)
        val ivClose: ImageView = dialog.findViewById(R.id.ivClose)
        btnGoToCabinet.setOnClickListener {
            val intent = Intent(activity, OwnCabinetActivity::class.java)
            intent.putExtra("debt", "debt")
            startActivity(intent)
            dialog.dismiss()
        }
        ivClose.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * The isAdded check matters here because the balance observers can call hideProgress after the
     * view is gone.
     */
    private fun showProgress() {
        if (isAdded)
            requireView().findViewById<RotateLoading>(R.id.progressDeliveryOrders).start()
    }

    private fun hideProgress() {
        if (isAdded)
            requireView().findViewById<RotateLoading>(R.id.progressDeliveryOrders).stop()
    }

    /**
     * Unregisters before super.onDestroyView(). Clearing the field afterwards means a repeated
     * call does nothing.
     */
    override fun onDestroyView() {
        connectivityCallback?.let { callback ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)
                    ?.unregisterNetworkCallback(callback)
            }
        }
        connectivityCallback = null
        super.onDestroyView()
    }
}
