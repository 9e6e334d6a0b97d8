/*
 * Supplies place autocomplete suggestions to a list. The Filter's performFiltering, run off the UI
 * thread, sends the typed text through getAutocomplete with the PlacesClient and turns each
 * prediction into a PlaceDataModel of place id and full text. publishResults swaps that list into
 * resultList and notifies observers. getCount, getItem and getView read only resultList, not the
 * ArrayAdapter's own storage.
 */
package unnamed

import android.content.Context
import android.graphics.Typeface
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import com.dev.taxi_inqar.R
import com.dev.taxi_inqar.util.maps.PlaceDataModel
import com.dev.taxi_inqar.util.maps.getAutocomplete
import com.google.android.libraries.places.api.net.PlacesClient

/**
 * Custom adapter for showing autocomplete results.
 */
class PlaceArrayAdapter(context: Context, val resource: Int, val mPlacesClient: PlacesClient) :
    ArrayAdapter<PlaceDataModel>(context, resource), Filterable {
    private var mContext: Context = context
    /**
     * Replaced as a whole by publishResults and never edited in place; it starts empty, so
     * getCount is 0 until results arrive.
     */
    private var resultList = ArrayList<PlaceDataModel>()

    override fun getCount(): Int {
        return if (resultList.isEmpty()) 0 else resultList.size
    }

    /**
     * Returns null on an empty list; otherwise position must lie inside resultList.
     */
    override fun getItem(position: Int): PlaceDataModel? {
        return if (resultList.isEmpty()) {
            null
        } else {
            resultList[position]
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val view: View
        val holder: ViewHolder

        // Inflates once per new row and caches the TextView in the tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            holder = ViewHolder()

            view = LayoutInflater.from(context).inflate(resource, parent, false)

            holder.description = view.findViewById(R.id.searchFullText) as TextView

            view.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
            view = convertView
        }

        bindView(holder, resultList, position)

        return view
    }

    private fun bindView(viewHolder: ViewHolder, place: ArrayList<PlaceDataModel>, position: Int) {
        if (place.isNotEmpty()) {
            viewHolder.description?.text = place[position].fullText
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {

            /**
             * With a null constraint, values is null, so resultList keeps its old entries and
             * observers get an invalidation. With zero predictions, resultList becomes empty and
             * observers also get an invalidation.
             */
            @Suppress("UNCHECKED_CAST")
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                (results?.values as? ArrayList<PlaceDataModel>)?.let { resultList = it }
                if (results != null && results.count > 0) {
                    notifyDataSetChanged()
                } else {
                    notifyDataSetInvalidated()
                }
            }

            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val filterResults = FilterResults()
                if (constraint != null) {
                    val newList = ArrayList<PlaceDataModel>()
                    val autocompletePredictions = getAutocomplete(mPlacesClient, constraint.toString())

                    autocompletePredictions?.let {
                        for (i in 0 until it.size) {
                            val prediction = it[i]
                            // The bold span is dropped by toString, so fullText is stored as plain
                            // text.
                            newList.add(PlaceDataModel(prediction.placeId, prediction.getFullText(StyleSpan(Typeface.BOLD)).toString()))
                        }
                    }
                    filterResults.values = newList
                    filterResults.count = newList.size
                }
                return filterResults
            }
        }
    }

    class ViewHolder {
        var description: TextView? = null

    }

}
