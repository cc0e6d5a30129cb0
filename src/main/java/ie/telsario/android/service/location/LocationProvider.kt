/*
 * A single-method contract that starts a location lookup and returns nothing to the caller.
 */
package ie.telsario.android.service.location

interface LocationProvider {
    fun fetchLocation()
}
