/*
 * An alias of ErrorBody, so this error parses as that shape.
 */
package com.dev.taxi_inqar.data.model.response.deliveryswitcherror

import com.dev.taxi_inqar.data.model.response.errorbody.ErrorBody

typealias DeliverySwitchError = ErrorBody
