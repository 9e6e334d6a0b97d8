package com.dev.taxi_inqar.ui.support

import com.dev.taxi_inqar.ui.new_design.support.SupportFragmentNew

/** The drawer's support screen: a message to support, mail, a call or WhatsApp. */
typealias SupportTabs = SupportFragmentNew
