package com.dev.taxi_inqar.ui.to_gis

/**
 * Bundle keys; the writing and reading sides must use identical strings.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
