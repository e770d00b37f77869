package com.altelin.maplib.widget

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.altelin.maplib.entity.LatLon
import com.altelin.maplib.entity.Location
import com.altelin.maplib.entity.Marker
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Marker as AMapMarker
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch

/**
 * A FrameLayout around AMap's map view. Markers are kept under MONITOR_KEY and the polyline under TRACK_KEY;
 * each add replaces what its key held, and removetherObject(key) takes them off the map.
 */
open class MapView(context: Context) : FrameLayout(context), AMap.OnCameraChangeListener, AMap.OnMapClickListener,
    PoiSearch.OnPoiSearchListener {
    companion object {
        const val MONITOR_KEY = "MONITOR_KEY"
        const val TRACK_KEY = "TRACK_KEY"
        /** Metres around a tapped point searched for POIs. */
        private const val TAP_SEARCH_RADIUS = 1000
    }

    interface OnMapTapPositionListener {
        fun onMapTapPostion(poiResult: PoiResult, latLng: LatLng)
    }

    private val mapView = com.amap.api.maps.MapView(context)
    private val map: AMap = mapView.map
    /** The map objects (AMap markers and polylines) kept under each key. */
    val objects = HashMap<String, List<Any>>()
    private var zoomLevelListener: ((Float, Double, Double) -> Unit)? = null
    private var tapListener: OnMapTapPositionListener? = null
    private var tapLatLng: LatLng? = null

    init {
        addView(mapView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        map.setOnCameraChangeListener(this)
        map.setOnMapClickListener(this)
    }

    fun onCreate(bundle: Bundle?) = mapView.onCreate(bundle)
    fun onResume() = mapView.onResume()
    fun onPause() = mapView.onPause()
    fun onDestroy() = mapView.onDestroy()

    open fun setZoomLevel(level: Float) = map.moveCamera(CameraUpdateFactory.zoomTo(level))

    fun setCenterPoint(lat: Double, lon: Double) = map.moveCamera(CameraUpdateFactory.changeLatLng(LatLng(lat, lon)))

    fun setCenterPoint(location: Location) = setCenterPoint(location.latitude, location.longitude)

    /** Called with zoom, latitude and longitude each time the camera stops. */
    fun setZoomLevelListener(listener: (zoom: Float, lat: Double, lng: Double) -> Unit) {
        zoomLevelListener = listener
    }

    override fun onCameraChange(position: CameraPosition?) {}

    override fun onCameraChangeFinish(position: CameraPosition) {
        zoomLevelListener?.invoke(position.zoom, position.target.latitude, position.target.longitude)
    }

    /** Shows the user's position on the map with this icon; 0 keeps AMap's own icon. */
    fun setLocationIcon(res: Int) {
        val style = MyLocationStyle().myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER)
        if (res != 0) style.myLocationIcon(BitmapDescriptorFactory.fromResource(res))
        map.myLocationStyle = style
        map.isMyLocationEnabled = true
    }

    /** The markers show [icon]; a tapped one shows [selectedIcon] until another of them is tapped. */
    fun addMarker(markers: List<Marker>, icon: Int, selectedIcon: Int) {
        val normal = BitmapDescriptorFactory.fromResource(icon)
        val selected = BitmapDescriptorFactory.fromResource(selectedIcon)
        val added = markers.map { map.addMarker(MarkerOptions().position(LatLng(it.latitude, it.longitude)).icon(normal)) }
        map.setOnMarkerClickListener { clicked ->
            if (clicked in added) added.forEach { it.setIcon(if (it == clicked) selected else normal) }
            false
        }
        keep(MONITOR_KEY, added)
    }

    /** Each marker is drawn as the view [adapter] builds for its position in [markers]; the AMap marker keeps that view as its object. */
    fun addInfoWindow(markers: List<Marker>, adapter: (position: Int) -> View) {
        keep(MONITOR_KEY, markers.mapIndexed { i, m ->
            val view = adapter(i)
            map.addMarker(MarkerOptions().position(LatLng(m.latitude, m.longitude)).icon(BitmapDescriptorFactory.fromView(view)))
                .apply { setObject(view) }
        })
    }

    fun drawLine(points: List<LatLon>, width: Float, color: Int) {
        keep(TRACK_KEY, listOf(map.addPolyline(PolylineOptions().addAll(points.map { LatLng(it.latitude, it.longitude) }).width(width).color(color))))
    }

    private fun keep(key: String, added: List<Any>) {
        removetherObject(key)
        objects[key] = added
    }

    fun removetherObject(key: String) {
        objects.remove(key)?.forEach {
            when (it) {
                is AMapMarker -> it.remove()
                is Polyline -> it.remove()
            }
        }
    }

    /** From now on a tap on the map searches the POIs around the tapped point and hands the answer to [listener]. */
    fun setMapTapPostion(listener: OnMapTapPositionListener) {
        tapListener = listener
    }

    override fun onMapClick(latLng: LatLng) {
        if (tapListener == null) return
        tapLatLng = latLng
        try {
            PoiSearch(context, PoiSearch.Query("", "", "")).apply {
                bound = PoiSearch.SearchBound(LatLonPoint(latLng.latitude, latLng.longitude), TAP_SEARCH_RADIUS)
                setOnPoiSearchListener(this@MapView)
                searchPOIAsyn()
            }
        } catch (e: AMapException) {
            // no privacy consent yet: the search SDK refuses to build the search
        }
    }

    override fun onPoiSearched(result: PoiResult?, code: Int) {
        val latLng = tapLatLng
        if (code == AMapException.CODE_AMAP_SUCCESS && result != null && latLng != null) {
            tapListener?.onMapTapPostion(result, latLng)
        }
    }

    override fun onPoiItemSearched(item: PoiItem?, code: Int) {}
}
