// Stand-in for play-services-location, which needs the Google Play services app on the device
// (absent under Robolectric, the host here). Only the six classes and the members that
// MainActivity calls; requests go on to Android's own LocationManager.
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
}

object Priority {
    const val PRIORITY_HIGH_ACCURACY = 100
}

class LocationRequest private constructor(val intervalMillis: Long, val maxUpdates: Int) {
    // Fixes always come from the GPS provider; the priority and the minimum interval have no
    // counterpart in LocationManager's request.
    class Builder(priority: Int, private val intervalMillis: Long) {
        private var maxUpdates = Int.MAX_VALUE
        fun setMinUpdateIntervalMillis(millis: Long) = this
        fun setMaxUpdates(maxUpdates: Int) = apply { this.maxUpdates = maxUpdates }
        fun build() = LocationRequest(intervalMillis, maxUpdates)
    }
}

class LocationResult(val locations: List<Location>) {
    val lastLocation: Location? get() = locations.lastOrNull()
}

abstract class LocationCallback {
    open fun onLocationResult(locationResult: LocationResult) {}
}

class FusedLocationProviderClient(context: Context) {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = mutableMapOf<LocationCallback, LocationListener>()

    /**
     * Returns nothing, here and in removeLocationUpdates, whereas the Play services client returns
     * a Task from both.
     */
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper) {
        removeLocationUpdates(callback)
        var updates = 0
        val listener = LocationListener { location ->
            if (++updates >= request.maxUpdates) removeLocationUpdates(callback)
            callback.onLocationResult(LocationResult(listOf(location)))
        }
        listeners[callback] = listener
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.intervalMillis, 0f, listener, looper)
    }

    fun removeLocationUpdates(callback: LocationCallback) {
        listeners.remove(callback)?.let { locationManager.removeUpdates(it) }
    }
}
