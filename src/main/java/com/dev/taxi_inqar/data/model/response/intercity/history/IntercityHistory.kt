/*
 * Defines a named, mutable list type for intercity history items.
 */
package com.dev.taxi_inqar.data.model.response.intercity.history

/**
 * Starts empty and adds nothing beyond ArrayList.
 */
class IntercityHistory : ArrayList<IntercityHistoryItem>()
