/*
 * Gives a list of MixedResponseItem its own type, so one class covers the whole array.
 */
package com.dev.taxi_inqar.data.model.response.mixed_orders

class MixedResponse : ArrayList<MixedResponseItem>()
