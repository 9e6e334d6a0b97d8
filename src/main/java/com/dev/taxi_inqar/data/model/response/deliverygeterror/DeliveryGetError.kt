/*
 * An alias of ErrorBody, so this error parses as that shape.
 */
package com.dev.taxi_inqar.data.model.response.deliverygeterror

import com.dev.taxi_inqar.data.model.response.errorbody.ErrorBody

typealias DeliveryGetError = ErrorBody
