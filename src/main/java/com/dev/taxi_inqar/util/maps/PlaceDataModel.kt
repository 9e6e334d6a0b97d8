package com.dev.taxi_inqar.util.maps

import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient
import java.util.concurrent.TimeUnit

/** One row of the place search: the place's id and its full description. */
data class PlaceDataModel(val placeId: String, val fullText: String)

/**
 * The predictions for [query], or null when the lookup fails. It waits for the answer, so it
 * runs off the main thread (PlaceArrayAdapter's filter thread).
 */
fun getAutocomplete(placesClient: PlacesClient, query: String): List<AutocompletePrediction>? = try {
    val request = FindAutocompletePredictionsRequest.builder().setQuery(query).build()
    Tasks.await(placesClient.findAutocompletePredictions(request), 30, TimeUnit.SECONDS).autocompletePredictions
} catch (e: Exception) {
    null
}
