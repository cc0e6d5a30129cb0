/*
 * Holds the user-facing messages for failed location lookups, and JvmName sets their Java class
 * name.
 */
@file:JvmName("CZLocationProviderKt")

package ie.telsario.android.service.location

const val UNABLE_TO_GET_LOCATION = "Unable to determine your location - please try again"

const val UNABLE_TO_GET_LOCATION_NO_PERMISSION = "Unable to determine your location - please enable location services and try again"
