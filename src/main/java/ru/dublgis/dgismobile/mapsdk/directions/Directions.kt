package ru.dublgis.dgismobile.mapsdk.directions

/**
 * Class for using the Routing API.
 * To receive the route, create a Directions object on the map
 * and specify the parameters that will be required to receive the route.
 */
public interface Directions {
    /**
     * Request route.
     *
     * @param carRouteOptions route display parameters (points)
     */
    public fun carRoute(carRouteOptions: CarRouteOptions)

    /**
     * Clear routes.
     */
    public fun clear()

    /**
     * Destroy Directions is deleting object from the map.
     * After destroy, application won't receive any notifications about this Directions
     * and any actions with it won't affect the map.
     * You will need to create a new Directions to continue working.
     */
    public fun destroy()

}
