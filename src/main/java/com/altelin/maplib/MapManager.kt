package com.altelin.maplib

import android.content.Context
import android.os.Looper
import com.altelin.maplib.api.LocationListener
import com.altelin.maplib.entity.Location
import com.amap.api.location.AMapLocationClient
import com.amap.api.services.core.ServiceSettings

/**
 * Holds the AMap location client; every successful fix reaches each added listener.
 */
class MapManager private constructor() {
    companion object {
        private val instance = MapManager()
        @JvmStatic
        fun getInstance() = instance
    }

    private val listeners = ArrayList<LocationListener>()
    private var client: AMapLocationClient? = null

    /**
     * Called once the user has agreed to the privacy policy: the search SDK gets the same consent
     * the location SDK got, then the location client is created.
     */
    fun init(context: Context) {
        val app = context.applicationContext
        ServiceSettings.updatePrivacyShow(app, true, true)
        ServiceSettings.updatePrivacyAgree(app, true)
        // fixes arrive on the main thread: listeners move the map
        client = AMapLocationClient(Looper.getMainLooper(), app).apply {
            setLocationListener { fix ->
                if (fix != null && fix.errorCode == 0) {
                    val location = Location(fix.latitude, fix.longitude, fix.address)
                    listeners.toList().forEach { it.onReceiveLocation(location) }
                }
            }
        }
    }

    /** A listener added twice is called once. */
    fun addLocationListener(listener: LocationListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeLocationListener(listener: LocationListener) {
        listeners.remove(listener)
    }

    /** Does nothing before init. */
    fun startLocation() {
        client?.startLocation()
    }
}
