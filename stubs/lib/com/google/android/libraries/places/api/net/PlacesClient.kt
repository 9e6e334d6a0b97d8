// Stand-in for the Places SDK's client: autocomplete predictions from the Places web service
// (maps.googleapis.com/maps/api/place/autocomplete), fetched on a background thread.
package com.google.android.libraries.places.api.net

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.model.AutocompletePrediction
import org.json.JSONObject
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Executors

class PlacesClient internal constructor(private val apiKey: String) {
    fun findAutocompletePredictions(request: FindAutocompletePredictionsRequest): Task<FindAutocompletePredictionsResponse> =
        Tasks.call(executor) {
            val url = "https://maps.googleapis.com/maps/api/place/autocomplete/json?input=" +
                URLEncoder.encode(request.query, "UTF-8") + "&key=" + apiKey
            val answer = JSONObject(URL(url).readText())
            // A status other than OK or ZERO_RESULTS fails the task with an IllegalStateException
            // carrying that status, where the Places SDK fails it with an ApiException.
            check(answer.getString("status") in listOf("OK", "ZERO_RESULTS")) { answer.getString("status") }
            val predictions = answer.getJSONArray("predictions")
            FindAutocompletePredictionsResponse((0 until predictions.length()).map {
                val prediction = predictions.getJSONObject(it)
                AutocompletePrediction(prediction.getString("place_id"), prediction.getString("description"))
            })
        }

    private companion object {
        val executor = Executors.newCachedThreadPool()
    }
}

class FindAutocompletePredictionsRequest private constructor(val query: String) {
    class Builder {
        private var query = ""
        fun setQuery(query: String) = apply { this.query = query }
        fun build() = FindAutocompletePredictionsRequest(query)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

class FindAutocompletePredictionsResponse(val autocompletePredictions: List<AutocompletePrediction>)
