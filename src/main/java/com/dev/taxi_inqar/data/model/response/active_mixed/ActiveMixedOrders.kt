/*
 * Subclassing ArrayList lets Gson parse a top-level JSON array straight into a list of
 * ActiveMixedOrdersItem.
 */
package com.dev.taxi_inqar.data.model.response.active_mixed

class ActiveMixedOrders : ArrayList<ActiveMixedOrdersItem>()
