/*
 * Reads and writes the switch property of the OrdersFragment given at construction, exposing it
 * with its name, owner class and getter signature.
 */
package com.dev.taxi_inqar.ui.orders

import android.widget.Switch
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

internal class OrdersFragmentOnViewCreated14Switch1(fragment: OrdersFragment) : MutablePropertyReference0(fragment) {
    override fun get(): Any? =
            (receiver as OrdersFragment).switch

    /**
     * The cast throws for null or any non-Switch value.
     */
    override fun set(value: Any?) {
        (receiver as OrdersFragment).switch = value as Switch
    }

    override val name: String
        get() = "switch"

    override fun getOwner(): KDeclarationContainer = OrdersFragment::class

    override fun getSignature(): String = "getSwitch()Landroid/widget/Switch;"
}
