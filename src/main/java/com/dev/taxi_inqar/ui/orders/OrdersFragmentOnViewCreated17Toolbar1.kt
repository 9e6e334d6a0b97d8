/*
 * Reads and writes the toolbar property, an ActionBar, of the OrdersFragment given at
 * construction, exposing it with its name, owner class and getter signature.
 */
package com.dev.taxi_inqar.ui.orders

import androidx.appcompat.app.ActionBar
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

internal class OrdersFragmentOnViewCreated17Toolbar1(fragment: OrdersFragment) : MutablePropertyReference0(fragment) {
    override fun get(): Any? =
            (receiver as OrdersFragment).toolbar

    /**
     * The cast throws for null or any non-ActionBar value.
     */
    override fun set(value: Any?) {
        (receiver as OrdersFragment).toolbar = value as ActionBar
    }

    override val name: String
        get() = "toolbar"

    override fun getOwner(): KDeclarationContainer = OrdersFragment::class

    override fun getSignature(): String = "getToolbar()Landroidx/appcompat/app/ActionBar;"
}
