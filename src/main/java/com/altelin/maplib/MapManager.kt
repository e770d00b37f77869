package com.altelin.maplib

import android.content.Context
import com.altelin.maplib.api.LocationListener

// SKELETON (map helper replaces)
class MapManager {
    companion object {
        private val instance = MapManager()
        @JvmStatic
        fun getInstance() = instance
    }
    fun init(context: Context) {}
    fun addLocationListener(listener: LocationListener) {}
    fun startLocation() {}
}
