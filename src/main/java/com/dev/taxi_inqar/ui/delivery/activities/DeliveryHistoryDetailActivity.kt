/*
 * Shows the details of one past delivery, using the values passed in the launching Intent. The
 * activity then asks the view model for the driver's delivery history. When that list arrives, it
 * picks the entry whose id matches the passed id and shows that entry's products in a list.
 * Payment and change text depend on the pay type code. Both back routes restart MainActivity with
 * the "history_driver" fragment tag and clear the task.
 */
package com.dev.taxi_inqar.ui.delivery.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.ui.MainActivity
import com.dev.taxi_inqar.ui.delivery.DeliveryViewModel
import com.dev.taxi_inqar.ui.history_driver.DeliveryHistoryProductAdapter
import com.dev.taxi_inqar.util.getProgressDrawable
import com.dev.taxi_inqar.util.loadImageDelivery

import kotlinx.android.synthetic.main.activity_delivery_history_detail.*

import org.koin.androidx.viewmodel.ext.android.viewModel

class DeliveryHistoryDetailActivity : AppCompatActivity() {

    /**
     * These fields are set once from the Intent extras in onCreate and are read only during that
     * call.
     */
    private var shopName: String? = null
    private var shopAddress: String? = null
    private var address: String? = null
    private var comment: String? = null
    private var deliveryPrice: Int? = null
    private var deliveryId: Int? = null
    private var shopIcon: String? = null
    private var createdAt: String? = null
    private var orderPrice: Int? = null
    private var payType: Int? = null
    private var changeSum: String? = null
    private var userPhone: String? = null
    private var productList: String? = null
    private var bankName: String? = null

    /**
     * Koin supplies this view model, scoped to this activity.
     */
    private val deliveryModel by viewModel<DeliveryViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delivery_history_detail)

        val progressDrawable = getProgressDrawable(this)
        setSupportActionBar(toolbarDetailHistory)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        toolbarDetailHistory.title = getString(R.string.delivery)
        toolbarDetailHistory.setNavigationIcon(R.drawable.ic_arrow_back)

        // getIntExtra returns 0 when an extra is missing, so each Int field here holds 0 rather
        // than null for an absent value.
        deliveryId = intent?.getIntExtra("id", 0)
        deliveryPrice = intent?.getIntExtra("deliveryPrice", 0)
        address = intent?.getStringExtra("address")
        shopAddress = intent?.getStringExtra("shopAddress")
        comment = intent?.getStringExtra("comment")
        shopName = intent?.getStringExtra("shopName")
        shopIcon = intent?.getStringExtra("shopIcon")
        createdAt = intent?.getStringExtra("createdAt")
        orderPrice = intent?.getIntExtra("orderPrice", 0)
        payType = intent?.getIntExtra("payType", 0)
        // The change amount comes in as an Int and is turned into text. A missing extra therefore
        // becomes "0", never null, and later checks parse it back with toInt.
        changeSum = intent?.getIntExtra("changeSum", 0).toString()
        userPhone = intent?.getStringExtra("userPhone")
        productList = intent?.getStringExtra("productList")
        bankName = intent?.getStringExtra("bankName")

        tvShopName.text = shopName
        tvAddress.text = shopAddress
        tvClientAddress.text = address
        tvComment.text = comment
        tvDeliveryPrice.text = "$deliveryPrice ₸"
        tvDeliveryId.text = "# $deliveryId"
        // hours and minutes taken from the createdAt timestamp
        tvTime.text = "${createdAt?.substring(11, 13)}:${createdAt?.substring(14, 16)}"
        tvOrderPrice.text = "$orderPrice ₸"

        // This only starts the load. The result comes back later through getHistoryDeliveryValue,
        // which is observed further down.
        deliveryModel.driverDeliveryHistory()

        // The dial listener is attached only when a phone extra was passed. Without it, tapping
        // the icon does nothing.
        if (userPhone != null) {
            findViewById<ImageView>(R.id.ivPhone).setOnClickListener {
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel: $userPhone")
                startActivity(intent)
            }
        }

        // Code 1 means unpaid, 2 means cash, and 3 means card transfer with the bank name. Any
        // other value, including the default 0 for a missing extra, shows cash with no change.
        when (payType) {
            1 -> {
                tvPaymentMethod.text = getString(R.string.unpaid_payment)
                tvСhange.text = getString(R.string.without_change_to_client)
            }
            2 -> {
                tvPaymentMethod.text = getString(R.string.сash_payment)
                // A change sum of "500" shows the change label and "500 ₸". A sum of "0" shows the
                // no-change text instead.
                if (changeSum != null && changeSum!!.toInt() > 0) {
                    tvСhange.text = getString(R.string.сhange_from_amount)
                    tvChangeSum.text = "$changeSum ₸"
                } else {
                    tvСhange.text = getString(R.string.without_change_to_client)
                }
            }
            3 -> {
                tvPaymentMethod.text = getString(R.string.transfer_to_card) + " " + bankName
                // A card transfer has no change, so its whole label is hidden.
                tvСhange.visibility = View.GONE
            }
            else -> {
                tvPaymentMethod.text = getString(R.string.сash_payment)
                tvСhange.text = getString(R.string.without_change_to_client)
            }
        }

        // The shop image is loaded only when an icon path was passed, with the progress drawable
        // shown while it loads.
        if (shopIcon != null) {
            val iconBuilder = shopIcon
            iconBuilder?.let { iconBuilderLet ->
                shop_image.loadImageDelivery(iconBuilderLet, progressDrawable)
            }
        }

        // The adapter is created empty. It is attached to the list only when a matching delivery
        // is found.
        val deliveryHistory = DeliveryHistoryProductAdapter()

        // This runs on every emission and scans all entries. If no id matches, the product list
        // stays empty. If several match, the last one's products are shown.
        deliveryModel.getHistoryDeliveryValue.observe(this, Observer { productArray ->
            if (!productArray.isNullOrEmpty()) {
                for (i in productArray) {
                    if (i.id != deliveryId) continue
                    deliveryHistory.setDataOrder(i.supplyProducts)
                    rvListProducts.layoutManager = LinearLayoutManager(this)
                    rvListProducts.adapter = deliveryHistory
                }
            }
        })

        // This dials the support number from string resources, not a number for the shop.
        btnCallToShop.setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel: " + getString(R.string.phone_support_delivery))
            startActivity(intent)
        }
    }

    /**
     * Up navigation opens MainActivity on the history tab as a fresh task. The result from the
     * superclass is still returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                val intent = Intent(this, MainActivity::class.java)
                intent.putExtra("fragment_tag", "history_driver")
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * super.onBackPressed finishes this screen first, and then MainActivity is started with the
     * same tag and flags as Up navigation.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("fragment_tag", "history_driver")
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }
}
