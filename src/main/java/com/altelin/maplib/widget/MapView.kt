package com.altelin.maplib.widget

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.altelin.maplib.entity.LatLon
import com.altelin.maplib.entity.Location
import com.altelin.maplib.entity.Marker
import com.amap.api.maps.model.LatLng
import com.amap.api.services.poisearch.PoiResult

// SKELETON (map helper replaces)
class MapView(context: Context) : FrameLayout(context) {
    interface OnMapTapPositionListener {
        fun onMapTapPostion(poiResult: PoiResult, latLng: LatLng)
    }
    fun onCreate(bundle: Bundle?) {}
    fun onResume() {}
    fun onPause() {}
    fun onDestroy() {}
    fun setZoomLevel(level: Float) {}
    fun setCenterPoint(lat: Double, lon: Double) {}
    fun setCenterPoint(location: Location) {}
    fun setZoomLevelListener(listener: (zoom: Float, lat: Double, lng: Double) -> Unit) {}
    fun setLocationIcon(res: Int) {}
    fun addMarker(markers: List<Marker>, icon: Int, selectedIcon: Int) {}
    fun drawLine(points: List<LatLon>, width: Float, color: Int) {}
    fun addInfoWindow(markers: List<Marker>, builder: (position: Int) -> View) {}
    fun removetherObject(key: String) {}
    fun setMapTapPostion(listener: OnMapTapPositionListener) {}
}
