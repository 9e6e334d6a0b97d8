// Stand-in for the card payment provider that the driver's cabinet pays through (a billing
// service, which is not rebuilt here): every payment answers unpaid.
package payment

import android.content.Context

object PaymentProvider {
    /** Pays for [purpose] ("payment", "debt" or "shift"); true once the money is taken. */
    fun pay(context: Context, purpose: String): Boolean = false
}
