/*
 * Reads and writes the tvBalanceValue property, a TextView, of the OrdersFragment given at
 * construction, exposing it with its name, owner class and getter signature.
 */
package com.dev.taxi_inqar.ui.orders

import android.widget.TextView
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

internal class OrdersFragmentSetBalanceDefaultValue1TvBalanceValue(fragment: OrdersFragment) : MutablePropertyReference0(fragment) {
    override fun get(): Any? =
            (receiver as OrdersFragment).tvBalanceValue

    /**
     * The cast throws for null or any value that is not a TextView.
     */
    override fun set(value: Any?) {
        (receiver as OrdersFragment).tvBalanceValue = value as TextView
    }

    override val name: String
        get() = "tvBalanceValue"

    override fun getOwner(): KDeclarationContainer = OrdersFragment::class

    override fun getSignature(): String = "getTvBalanceValue()Landroid/widget/TextView;"
}
