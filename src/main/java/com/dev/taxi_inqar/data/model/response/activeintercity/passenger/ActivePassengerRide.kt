/*
 * Gives a JSON array of passenger rides its own named list type, so the whole array parses into
 * one object.
 */
package com.dev.taxi_inqar.data.model.response.activeintercity.passenger

class ActivePassengerRide : ArrayList<ActivePassengerRideItem>(){
    /**
     * Each override only calls ArrayList's version; matching uses ActivePassengerRideItem's
     * data-class equality across all fields.
     */
    override fun contains(element: ActivePassengerRideItem): Boolean {
        return super.contains(element)
    }
    override fun removeAt(index: Int): ActivePassengerRideItem {
        return super.removeAt(index)
    }
    override val size: Int
        get() = super.size

    override fun indexOf(element: ActivePassengerRideItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: ActivePassengerRideItem): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: ActivePassengerRideItem): Boolean {
        return super.remove(element)
    }
}
