/*
 * A React Native view manager that creates the native map view, exposes it to JS, and runs the map
 * commands JS dispatches by name. getCommandsMap turns command names into the integer ids that
 * receiveCommand switches on, to run lifecycle calls, drawing, centering or a location request.
 * mMapView holds the view from the latest createViewInstance, and most drawing commands and
 * location callbacks act on it rather than on the root passed in. Zoom changes, map taps and
 * location fixes go back to JS as JSON events through DataModule.sendEvent. ON_CREATE registers
 * this manager for location fixes and ON_DESTROY unregisters it.
 */
package com.beltenix.widget

import android.util.Log
import android.widget.TextView
import com.amap.api.maps.model.LatLng
import com.amap.api.services.poisearch.PoiResult
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.google.gson.Gson
import com.altelin.Ktx
import com.altelin.ext.toJson
import com.altelin.lifecycle.KtxActivityManger
import com.altelin.maplib.MapManager
import com.altelin.maplib.api.LocationListener
import com.altelin.maplib.entity.LatLon
import com.altelin.maplib.entity.Location
import com.altelin.maplib.entity.Marker
import com.altelin.maplib.widget.MapView
import com.altelin.utils.PermissionManger
import com.beltenix.R
import com.beltenix.bridge.DataModule
import com.beltenix.consts.PermissionGroup
import com.beltenix.manager.RNModuleManager
import com.beltenix.utils.CollectionsUtils
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest
import android.view.LayoutInflater

class MapViewManager : SimpleViewManager<MapView>(), LocationListener {

    /**
     * Set only in createViewInstance, so with several map views it points at the newest one; the
     * !! uses below fail if no view was ever created.
     */
    private var mMapView: MapView? = null

    /**
     * The name JS uses to look up this native component.
     */
    override fun getName(): String {
        return "MapView"
    }

    /**
     * Besides building the view, it installs a zoom listener that forwards zoomLevel, latitude and
     * longitude as one JSON object under "MAP_ZOOM_LEVEL"; if DataModule is not registered the
     * change is dropped.
     */
    override fun createViewInstance(reactContext: ThemedReactContext): MapView {
        mMapView = MapView(reactContext)
        mMapView!!.setZoomLevelListener { zoomLevel, lat, lng ->
            val module = RNModuleManager.getInstance().getModule(DataModule::class.java)
            if (module != null) {
                val map = mutableMapOf<String, Any>()
                map["zoomLevel"] = zoomLevel
                map["latitude"] = lat
                map["longitude"] = lng
                module.sendEvent("MAP_ZOOM_LEVEL", map.toJson())
            }
        }

        return mMapView!!
    }

    /**
     * Key that ON_DESTROY passes to removetherObject; TRACK_KEY below is used the same way.
     */
    private var MONITOR_KEY: String = "MONITOR_KEY"

    private var TRACK_KEY: String = "TRACK_KEY"

    /**
     * 纯绘制擦擦型号根据发送过来的指令
     * 区分类型
     */
    private val MAP_USE_TYPE = 0

    /**
     * Ids come from the companion object and must match the branches in receiveCommand; a name JS
     * sends that is not listed here never reaches the native side.
     */
    override fun getCommandsMap(): Map<String, Int> {
        val map = HashMap<String, Int>()
        map["onCreate"] = ON_CREATE
        map["onResume"] = ON_RESUME
        map["onPause"] = ON_PAUSE
        map["onDestroy"] = ON_DESTROY
        map["startLocation"] = START_LOCATION
        map["drawOverlay"] = DRAW_OVERLAY
        map["drawLine"] = DRAW_LINE
        map["drawOverlayTotal"] = DRAW_OVERLAY_TOTAL
        map["setCenter"] = SET_CENTER
        map["DRAW_LINE_AND_CAR_MOVE"] = DRAW_LINE_AND_CAR_MOVE
        map["SET_CAR_MOVE_PROGRESS"] = SET_CAR_MOVE_PROGRESS
        map["SET_CAR_RESUME_MOVE"] = SET_CAR_RESUME_MOVE
        map["SET_TRACK_MARKERS"] = SET_TRACK_MARKERS
        map["TRACK_PAUSE_CAR"] = TRACK_PAUSE_CAR
        map["TRACK_RESUME_CAR"] = TRACK_RESUME_CAR
        map["DRAW_MONITOR_MARKER"] = DRAW_MONITOR_MARKER

        map["DRAW_MONITOR_MARKER_TOTAL"] = DRAW_MONITOR_MARKER_TOTAL
        map["MAP_CLEAR_DRAW"] = MAP_CLEAR_DRAW


        return map
    }


    /**
     * 设置定位图标
     */
    @ReactProp(name = "locationIcon")
    fun locationIcon(mapView: MapView, locationIcon: String?) {
        // A null name maps to 0, and getIdentifier also returns 0 for a name with no matching
        // drawable.
        mapView.setLocationIcon(
            if (locationIcon == null) 0
            else Ktx.getApp().resources.getIdentifier(locationIcon, "drawable", Ktx.getApp().packageName)
        )
    }

    /**
     * 处理地图的点击事件
     */
    @ReactProp(name = "isTapPosition")
    fun isTapPostion(mapView: MapView, isTapPosition: Boolean) {
        // Passing false returns early without touching the map, so a listener installed by an
        // earlier true stays in place.
        if (!isTapPosition)
            return
        mapView.setMapTapPostion(object : MapView.OnMapTapPositionListener {
            override fun onMapTapPostion(poiResult: PoiResult, latLng: LatLng) {
                // Each POI is flattened into a map of strings so the whole list serializes as one
                // JSON array for "MAP_TAP_POSITION".
                val pois = ArrayList<MutableMap<String, String?>>()
                for (item in poiResult.pois) {
                    val map = mutableMapOf<String, String?>()
                    map["adCode"] = item.adCode
                    map["businessArea"] = item.businessArea
                    map["area"] = item.adName
                    map["direction"] = item.direction
                    // Coordinates are sent as strings, e.g. latitude 31.23 becomes "31.23".
                    map["latitude"] = item.latLonPoint.latitude.toString() + ""
                    map["longitude"] = item.latLonPoint.longitude.toString() + ""
                    map["city"] = item.cityName
                    map["cityCode"] = item.cityCode
                    map["province"] = item.provinceName
                    map["provinceCode"] = item.provinceCode
                    map["indoorData"] = item.indoorData.floorName
                    map["street"] = item.snippet
                    map["name"] = item.title
                    pois.add(map)
                }
                //发送出去
                RNModuleManager.getInstance().getModule(DataModule::class.java)
                    ?.sendEvent("MAP_TAP_POSITION", pois.toJson())
            }
        })
    }

    /**
     * super runs first, then the id is logged and dispatched; ids with no branch fall into the
     * empty else.
     */
    override fun receiveCommand(root: MapView, commandId: Int, args: ReadableArray?) {
        super.receiveCommand(root, commandId, args)
        Log.i(TAG, "receiveCommand:" + commandId)
        when (commandId) {
            ON_CREATE -> {
                // Registered before the map is created so fixes from a later startLocation reach
                // onReceiveLocation.
                MapManager.getInstance().addLocationListener(this)
                root.onCreate(null)
                if (args != null) {
                    // The config map is the first element of args; the cast is unchecked, so a
                    // non-map element throws ClassCastException here.
                    val obj: Any? =
                        args?.let { args.toArrayList()?.get(MAP_USE_TYPE) }
                    val map = obj as Map<String, String?>
                    // zoomLevel arrives as a string, e.g. "15.5" gives 15.5f; without it the level
                    // defaults to 18, and a non-numeric string throws NumberFormatException.
                    val level = if (map["zoomLevel"] != null) {
                        (map["zoomLevel"])!!.toFloat()
                    } else {
                        18F
                    }
                    // With no mapType no zoom is set at all. mapType "1" needs an explicit
                    // zoomLevel, e.g. "12" gives 12; any other mapType uses the level or the
                    // default 18, e.g. "2" alone gives 18.
                    map["mapType"]?.toInt()?.apply {
                        if (this == 1) {
                            if (map["zoomLevel"] == null)
                                // apply is inline, so this return leaves receiveCommand itself.
                                return
                            else {
                                //区域缩放
                                root.setZoomLevel(level)
                            }
                        } else {
                            root.setZoomLevel(level)
                        }

                    }
                }
            }
            ON_RESUME -> root.onResume()
            ON_PAUSE -> root.onPause()
            ON_DESTROY -> {
                // The monitor and track objects are removed by their keys before onDestroy tears
                // the map down. Fixes stop once the view they recenter is gone.
                if (root == mMapView) MapManager.getInstance().removeLocationListener(this)
                root.removetherObject(MONITOR_KEY)
                root.removetherObject(TRACK_KEY)
                root.onDestroy()
            }
            START_LOCATION -> startLocation()
            // args[0] holds an optional "icon" drawable name and args[1] holds "list", a list of
            // lat/lon maps; without an icon the default location image is used.
            DRAW_OVERLAY -> {

                if (args == null) return
                val argsList = args.toArrayList()
                val data = argsList[0] as Map<String, String>
                val mapList = argsList[1] as Map<String, List<Map<String, Double>>>
                var resID = R.mipmap.imgv_map_location
                data["icon"]?.apply {
                    resID = getDrawableIDFromName(this)
                }
                val markers = ArrayList<Marker>()
                // A missing "list" throws NullPointerException, and every item needs both "lat"
                // and "lon".
                val list = mapList["list"]?.let { mapList["list"]!! }!!
                for (item in list) {
                    val latitude = item["lat"]!!
                    val longitude = item["lon"]!!
                    markers.add(Marker(latitude, longitude, resID))
                }
                // An empty list leaves the map unchanged.
                if (CollectionsUtils.isEmpty(markers)) return
                mMapView!!.addMarker(markers, resID, resID)
            }
            // args[0] holds "list" of lat/lon points, drawn on mMapView in order as one line with
            // a fixed width of 25f and a fixed color.
            DRAW_LINE -> {
                if (args == null) return
                val argsList = args.toArrayList()
                val mapList = argsList[0] as  Map<String, List<Map<String, Double>>>
                val latlons = ArrayList<LatLon>()

                val list = mapList["list"]?.let { mapList["list"]!! }!!


                for (item in list) {
                    val latitude = item["lat"]!!
                    val longitude = item["lon"]!!
                    latlons.add(LatLon(latitude, longitude))
                }

                if (CollectionsUtils.isEmpty(latlons))
                    return
                mMapView!!.drawLine(latlons, 25f, -0xa85a01)
            }
            // Draws count markers: each point gets the default icon and its "num" as the marker
            // data, then addInfoWindow is given a factory for each marker's window.
            DRAW_OVERLAY_TOTAL -> {
                if (args == null) return
                val argsList = args.toArrayList()
                val mapList = argsList[0] as Map<String, List<Map<String, Double>>>
                val markers = ArrayList<Marker>()
                val list = mapList["list"]?.let { mapList["list"]!! }!!

                for (item in list) {
                    val latitude = item["lat"]!!
                    val longitude = item["lon"]!!
                    // num comes from JS as a Double and is shown as a whole count, so 3 shows as
                    // "3"; a missing num shows nothing.
                    val num = item["num"]?.toLong()?.toString() ?: ""
                    markers.add(Marker(latitude, longitude, R.drawable.default_img_icon, num))
                }
                if (CollectionsUtils.isEmpty(markers))
                    return
                // position indexes the markers list built above, and a fresh view is inflated on
                // each call with its count text filled in.
                mMapView!!.addInfoWindow(markers) { position ->
                    val view = LayoutInflater.from(mMapView!!.context)
                        .inflate(R.layout.item_map_info_window, null)
                    val tvNum = view.findViewById<TextView>(R.id.tv_num)
                    tvNum.text = markers[position].data
                    view
                }
            }
            // args[0] must hold both "lat" and "lon" as numbers, or the !! throws.
            SET_CENTER -> {
                if (args == null) return
                val argsList = args.toArrayList()
                val map = argsList[0] as Map<String, Double>
                mMapView!!.setCenterPoint(map.get("lat")!!, map.get("lon")!!)
            }

            else -> {
            }
        }
    }

    /**
     * 申请定位权限，授权后开始定位
     */
    fun startLocation() {
        // Without an activity the request is skipped silently. The listener is registered under
        // LOCATION_CODE before the request, so the grant result can start location; a denial does
        // nothing.
        val activity = KtxActivityManger.getFirstActivity() ?: return
        PermissionManger.addPermissionListener(PermissionGroup.LOCATION_CODE, object : PermissionManger.PermissionListener {
            override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
                MapManager.getInstance().startLocation()
            }

            override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
            }
        })
        val request =
            PermissionRequest.Builder(activity, PermissionGroup.LOCATION_CODE, *PermissionGroup.LOCATION).build()
        EasyPermissions.requestPermissions(request)
    }

    /**
     * Called by MapManager for listeners added in ON_CREATE: the latest view is recentered on the
     * fix, then the fix goes to JS as "LOCATION_RESULT" serialized with Gson.
     */
    override fun onReceiveLocation(location: Location) {
        mMapView!!.setCenterPoint(location)
        val module = RNModuleManager.getInstance().getModule(DataModule::class.java)
        if (module != null) {
            module.sendEvent("LOCATION_RESULT", Gson().toJson(location))
        }
    }

    /**
     * Returns 0 when no drawable with that name exists in the app package.
     */
    fun getDrawableIDFromName(imgName: String?): Int {
        return Ktx.getApp().resources.getIdentifier(imgName, "drawable", Ktx.getApp().packageName)
    }

    /**
     * Command ids 1 to 18 used by getCommandsMap and receiveCommand; TAG prefixes the command log.
     */
    companion object {

        protected val TAG = "MapViewManager"
        //开启
        private val ON_CREATE = 1
        private val ON_RESUME = 2
        private val ON_PAUSE = 3
        private val ON_DESTROY = 4
        private val START_LOCATION = 5
        //添加标记
        private val DRAW_OVERLAY = 6
        //绘制路线
        private val DRAW_LINE = 7

        //绘制聚合标记
        private val DRAW_OVERLAY_TOTAL = 8

        //设置中心点
        private val SET_CENTER = 9

        //绘制路线以及设置车辆的移动方向
        private val DRAW_LINE_AND_CAR_MOVE = 10

        /**
         * 设置车辆的移动位置
         */
        private val SET_CAR_MOVE_PROGRESS = 11


        /**
         * 车辆恢复移动
         */
        private val SET_CAR_RESUME_MOVE = 12

        /**
         * 设置轨迹标记
         */
        private val SET_TRACK_MARKERS = 13


        /**
         * 循迹暂停车辆移动
         */
        private val TRACK_PAUSE_CAR = 14

        /**
         * 循迹恢复车辆移动
         */
        private val TRACK_RESUME_CAR = 15


        /**
         * 监控 marker 指令
         */
        private val DRAW_MONITOR_MARKER = 16

        /**
         * 监控状态总览
         */
        private val DRAW_MONITOR_MARKER_TOTAL = 17


        /**
         * 清除地图绘制
         */
        private val MAP_CLEAR_DRAW = 18
    }
}
