package com.dev.taxi_inqar.ui.rules

import com.dev.taxi_inqar.ui.new_design.user_rules.TermsOfUseFragment

/** The drawer's terms of use: the passenger's and the driver's rules. */
typealias RulesTabs = TermsOfUseFragment
