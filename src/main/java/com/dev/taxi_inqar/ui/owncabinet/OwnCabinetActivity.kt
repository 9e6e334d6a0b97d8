/*
 * Shows the driver's balance on this screen, first from the value cached in LocalData and then
 * from the server, and offers one pay button whose purpose is fixed in onCreate from the launching
 * intent's extras. After a payment reported as done, the balance is fetched again. Each fetch
 * replaces the previous one through balanceRequest, which onDestroy also disposes. A balance the
 * server returns is written back to LocalData, so the next opening starts from it.
 */
package com.dev.taxi_inqar.ui.owncabinet

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.custom.with
import com.dev.taxi_inqar.data.repository.MyDriversRepository
import com.dev.taxi_inqar.util.LocalData
import com.dev.taxi_inqar.util.rx.SchedulerProvider
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_own_cabinet.*
import org.koin.android.ext.android.inject
import payment.PaymentProvider

/**
 * The driver's cabinet: the balance, and paying to get orders again. The extra "payment" tops up
 * the balance, "debt" pays off the debt, and none buys a new shift. The payment goes through the
 * payment provider; the balance is the server's, so only a paid payment changes it.
 */
class OwnCabinetActivity : AppCompatActivity() {
    private val localData: LocalData by inject()
    private val myDriversRepository: MyDriversRepository by inject()
    private val scheduler: SchedulerProvider by inject()
    private var balanceRequest: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_own_cabinet)
        setSupportActionBar(toolbarCabinet)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbarCabinet.setNavigationOnClickListener { finish() }
        // Only the presence of an extra is checked, not its value; when both are present,
        // "payment" wins over "debt".
        val purpose = when {
            intent.hasExtra("payment") -> "payment"
            intent.hasExtra("debt") -> "debt"
            else -> "shift"
        }
        tvCabinetPurpose.setText(when (purpose) {
            "payment" -> R.string.cabinet_payment
            "debt" -> R.string.cabinet_debt
            else -> R.string.cabinet_shift
        })
        // The cached value appears at once; loadBalance overwrites it only if the server answers
        // with a usable number.
        showBalance(localData.getUserBalance())
        loadBalance()
        btnCabinetPay.setOnClickListener {
            // purpose is captured once in onCreate, so every tap pays for the same thing; only a
            // true result starts a new balance fetch.
            if (PaymentProvider.pay(this, purpose)) {
                tvCabinetStatus.setText(R.string.cabinet_paid)
                loadBalance()
            } else {
                tvCabinetStatus.setText(R.string.cabinet_unpaid)
            }
        }
    }

    private fun loadBalance() {
        // Disposing the earlier fetch keeps a slower, older answer from overwriting a newer one
        // after a second payment.
        balanceRequest?.dispose()
        balanceRequest = myDriversRepository.getDriverBalance(localData.getDriverId()).with(scheduler)
            .subscribe({ response ->
                response.body()?.balance?.toDoubleOrNull()?.toInt()?.let {
                    localData.setUserBalance(it)
                    showBalance(it)
                }
            }, { })
    }

    private fun showBalance(balance: Int) {
        tvCabinetBalance.text = getString(R.string.cabinet_balance, balance)
    }

    override fun onDestroy() {
        // Disposing before super means an answer that comes later never reaches the views of this
        // destroyed activity.
        balanceRequest?.dispose()
        super.onDestroy()
    }
}
