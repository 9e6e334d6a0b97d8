/*
 * Routes a driver to one of three delivery screens according to an order's status. A caller builds
 * the fragment through newInstance, which packs the order fields into the argument bundle. Once
 * the view exists, onViewCreated copies those values back into the private fields. For status 3,
 * 11 or 4 it then starts the matching activity with the same values as intent extras. The fragment
 * inflates its own layout but binds nothing to it, so its role is the hand-off.
 */
package com.dev.taxi_inqar.ui.delivery

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.delivery.activities.DeliveryDriverDoneActivity
import com.dev.taxi_inqar.ui.delivery.activities.DeliveryDriverGetActivity
import com.dev.taxi_inqar.ui.delivery.activities.DeliveryDriverInProcessActivity

class SwitchFragment : Fragment() {

    /**
     * These fields are filled only in onViewCreated from the arguments and hold no state beyond
     * that single hand-off.
     */
    private var id: Int? = null
    private var deliveryPrice: Int? = null
    private var orderPrice: Int? = null
    private var payType: Int? = null
    private var changeSum: Int? = null
    private var comment: String? = null
    private var address: String? = null
    private var shopAddress: String? = null
    private var shopName: String? = null
    private var shopIcon: String? = null
    private var userPhone: String? = null
    private var createdAt: String? = null
    private var status: Int? = null
    private var ready_time: String? = null
    private var shopPhone: String? = null
    private var bankName:String? = null

    companion object {

        /**
         * Null ints are left out of the bundle, while strings are stored even when null. Because
         * Bundle.getInt returns 0 for a missing key, a null int reads back as 0 in onViewCreated,
         * and a null status therefore matches no branch there.
         */
        fun newInstance(id: Int?, deliveryPrice: Int?, orderPrice: Int?, payType: Int?,changeSum: Int?,
            comment: String?,  address: String?,
            shopAddress: String?, shopName: String?,  shopIcon: String?, createdAt: String?,
            userPhone: String?, status: Int?, ready_time: String?, shopPhone: String?, bankName:String?):SwitchFragment{
            val fragment = SwitchFragment()

            val bundle = Bundle()
            id?.let { bundle.putInt("id", it) }
            deliveryPrice?.let { bundle.putInt("deliveryPrice", it) }
            orderPrice?.let { bundle.putInt("orderPrice", it) }
            payType?.let { bundle.putInt("payType", it) }
            changeSum?.let { bundle.putInt("changeSum", it) }
            bundle.putString("comment",comment)
            bundle.putString("address",address)
            bundle.putString("shopAddress",shopAddress)
            bundle.putString("shopName",shopName)
            bundle.putString("shopIcon",shopIcon)
            bundle.putString("createdAt",createdAt)
            bundle.putString("userPhone",userPhone)
            bundle.putString("ready_time",ready_time)
            // shopPhone and bankName are stored only with a non-null status. With a null status
            // they read back as null, but status then reads as 0 and no activity starts, so
            // nothing uses them.
            status?.let {
                bundle.putInt("status", it)
                bundle.putString("shopPhone",shopPhone)
                bundle.putString("bankName",bankName)
            }

            // Arguments set before the fragment is attached survive recreation, which is why the
            // values travel this way rather than through the constructor.
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_delivery, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // arguments is null only if the fragment was created without newInstance. In that case
        // every field here stays null, status is null and the when below does nothing.
        id = arguments?.getInt("id")
        deliveryPrice = arguments?.getInt("deliveryPrice")
        address = arguments?.getString("address")
        shopAddress = arguments?.getString("shopAddress")
        comment = arguments?.getString("comment")
        shopName = arguments?.getString("shopName")
        shopIcon = arguments?.getString("shopIcon")
        createdAt = arguments?.getString("createdAt")
        orderPrice = arguments?.getInt("orderPrice")
        payType = arguments?.getInt("payType")
        changeSum = arguments?.getInt("changeSum")
        userPhone = arguments?.getString("userPhone")
        status = arguments?.getInt("status")
        ready_time = arguments?.getString("ready_time")
        shopPhone = arguments?.getString("shopPhone")
        bankName = arguments?.getString("bankName")

        // Each branch copies the same fields into an intent. A status outside 3, 11 and 4,
        // including the 0 read for a missing status, starts nothing and leaves the fragment
        // showing its own layout.
        when (status) {
            3 -> {
                val intent = Intent(activity, DeliveryDriverGetActivity::class.java)
                intent.putExtra("id", id)
                intent.putExtra("deliveryPrice", deliveryPrice)
                intent.putExtra("orderPrice", orderPrice)
                intent.putExtra("payType", payType)
                intent.putExtra("changeSum", changeSum)
                intent.putExtra("comment", comment)
                intent.putExtra("shopAddress", shopAddress)
                intent.putExtra("address", address)
                intent.putExtra("shopName", shopName)
                intent.putExtra("shopIcon", shopIcon)
                intent.putExtra("createdAt", createdAt)
                intent.putExtra("userPhone", userPhone)
                intent.putExtra("ready_time",ready_time)
                intent.putExtra("shopPhone", shopPhone)
                intent.putExtra("bankName",bankName)
                // This runs from onViewCreated, so the activity is started again each time the
                // fragment's view is recreated, for example when returning to a back-stack entry.
                startActivity(intent)
            }
            11 -> {
                val intent = Intent(activity, DeliveryDriverInProcessActivity::class.java)
                intent.putExtra("id", id)
                intent.putExtra("deliveryPrice", deliveryPrice)
                intent.putExtra("orderPrice", orderPrice)
                intent.putExtra("payType", payType)
                intent.putExtra("changeSum", changeSum)
                intent.putExtra("comment", comment)
                intent.putExtra("shopAddress", shopAddress)
                intent.putExtra("address", address)
                intent.putExtra("shopName", shopName)
                intent.putExtra("shopIcon", shopIcon)
                intent.putExtra("createdAt", createdAt)
                intent.putExtra("userPhone", userPhone)
                intent.putExtra("ready_time",ready_time)
                intent.putExtra("shopPhone", shopPhone)
                intent.putExtra("bankName",bankName)
                startActivity(intent)
            }
            // Unlike the other two branches, this one passes no ready_time or shopPhone extras, so
            // the done screen receives only the remaining fields.
            4 -> {
                val intent = Intent(activity, DeliveryDriverDoneActivity::class.java)
                intent.putExtra("id", id)
                intent.putExtra("deliveryPrice", deliveryPrice)
                intent.putExtra("orderPrice", orderPrice)
                intent.putExtra("payType", payType)
                intent.putExtra("changeSum", changeSum)
                intent.putExtra("comment", comment)
                intent.putExtra("shopAddress", shopAddress)
                intent.putExtra("address", address)
                intent.putExtra("shopName", shopName)
                intent.putExtra("shopIcon", shopIcon)
                intent.putExtra("createdAt", createdAt)
                intent.putExtra("userPhone", userPhone)
                intent.putExtra("bankName",bankName)
                startActivity(intent)
            }
        }
    }
}
