package com.dev.taxi_inqar.ui.new_design.userhistory.current_orders

import com.dev.taxi_inqar.ui.new_design.userhistory.history_orders.OrderHistoryFullContentItemActivity

/** A current delivery order in full: the same screen as a past one. */
class OrderCurrentFullContentItemActivity : OrderHistoryFullContentItemActivity()
