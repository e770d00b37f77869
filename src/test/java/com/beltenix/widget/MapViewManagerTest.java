/*
 * Drives MapViewManager commands against a real MapView under Robolectric. FakeCatalystInstance
 * stands in for JS and records every event it is sent. setUp builds the app's activity, a React
 * context bound to that instance, the package's DataModule and MapViewManager, and one view. The
 * tests check that draw commands leave objects under MONITOR_KEY and TRACK_KEY, that onCreate
 * zooms as its arguments allow, that fixes reach JS until the view is destroyed, and that camera
 * and POI callbacks arrive as JSON strings.
 */
package com.beltenix.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;
import com.altelin.maplib.widget.MapView;
import com.amap.api.maps.model.*;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.IndoorData;
import com.amap.api.services.poisearch.PoiResult;
import com.beltenix.*;
import com.beltenix.bridge.BridgePackage;
import com.beltenix.bridge.DataModule;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import java.time.Duration;
import java.util.*;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapViewManagerTest {
    MainActivity activity;
    FakeCatalystInstance js = new FakeCatalystInstance();
    DataModule module;
    MapViewManager manager;
    ThemedReactContext themed;
    MapView view;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactApplicationContext ctx = new ReactApplicationContext(activity.getApplication());
        ctx.initializeWithInstance(js);
        BridgePackage pkg = new BridgePackage();
        // The DataModule must be the package's first native module and the MapViewManager its
        // first view manager, or these casts fail.
        module = (DataModule) pkg.createNativeModules(ctx).get(0);
        manager = (MapViewManager) pkg.createViewManagers(ctx).get(0);
        themed = new ThemedReactContext(ctx, activity);
        view = manager.createViewInstance(themed);
    }

    /**
     * Builds a point with lat and lon, then adds the extras as key-value pairs, so pt(30, 120,
     * "num", 3.0) gives lat 30.0, lon 120.0 and num 3.0. The map is copied into a HashMap because
     * Map.of cannot take the extra puts, and an odd number of extras throws
     * ArrayIndexOutOfBoundsException.
     */
    static Map<String, Object> pt(double lat, double lon, Object... more) {
        Map<String, Object> m = new HashMap<>(Map.of("lat", lat, "lon", lon));
        for (int i = 0; i < more.length; i += 2) m.put((String) more[i], more[i + 1]);
        return m;
    }

    /**
     * Each recorded call has the event name at index 2 and the payload at index 3. The loop keeps
     * the last match, and the assertion fails with the name when no such event was sent.
     */
    List<Object> lastEvent(String name) {
        List<Object> found = null;
        for (List<Object> c : js.jsCalls) if (c.get(2).equals(name)) found = c;
        assertNotNull(name, found);
        return found;
    }

    @Test
    public void drawCommandsPutObjectsOnTheMap() {
        // Command 6 reads the point list from its second argument, and each point becomes a marker
        // at its lat and lon.
        manager.receiveCommand(view, 6, JavaOnlyArray.of(Map.of(), Map.of("list", List.of(pt(30, 120), pt(31, 121)))));
        List<Object> markers = view.getObjects().get(MapView.MONITOR_KEY);
        assertEquals(new LatLng(30, 120), ((Marker) markers.get(0)).getPosition());
        assertEquals(new LatLng(31, 121), ((Marker) markers.get(1)).getPosition());
        assertEquals(2, markers.size());
        // Without a list, the same command throws NullPointerException.
        assertThrows(NullPointerException.class, () -> manager.receiveCommand(view, 6, JavaOnlyArray.of(Map.of(), Map.of())));

        // Command 8 reads the list from its first argument. A num of 3.0 shows as "3" in the
        // marker view's tv_num, and a point without num leaves it empty.
        manager.receiveCommand(view, 8, JavaOnlyArray.of(Map.of("list", List.of(pt(30, 120, "num", 3.0), pt(31, 121)))));
        List<String> nums = new ArrayList<>();
        for (Object m : view.getObjects().get(MapView.MONITOR_KEY))
            nums.add(((TextView) ((android.view.View) ((Marker) m).getObject()).findViewById(R.id.tv_num)).getText().toString());
        assertEquals(List.of("3", ""), nums);
        // Nothing is asserted here; a null icon only has to pass without throwing.
        manager.locationIcon(view, null);

        // An empty list leaves nothing under TRACK_KEY, while two points make one polyline through
        // both.
        manager.receiveCommand(view, 7, JavaOnlyArray.of(Map.of("list", List.of())));
        assertNull(view.getObjects().get(MapView.TRACK_KEY));
        manager.receiveCommand(view, 7, JavaOnlyArray.of(Map.of("list", List.of(pt(30, 120), pt(31, 121)))));
        List<Object> lines = view.getObjects().get(MapView.TRACK_KEY);
        assertEquals(List.of(new LatLng(30, 120), new LatLng(31, 121)), ((Polyline) lines.get(0)).getPoints());
        assertEquals(1, lines.size());

        // Command 4 with no arguments takes every kept object off the map.
        manager.receiveCommand(view, 4, null);
        assertTrue(view.getObjects().isEmpty());
    }

    @Test
    public void onCreateZoomsOnlyWhenMapTypeAllows() {
        List<Float> zooms = new ArrayList<>();
        // The overridden setZoomLevel records each level instead of moving the camera. Together
        // the three onCreate calls yield exactly 15 then 18, so one of these argument sets zooms
        // nothing.
        for (Map<String, String> args : List.of(Map.of("mapType", "1"), Map.of("mapType", "1", "zoomLevel", "15"), Map.of("mapType", "0")))
            manager.receiveCommand(new MapView(themed) {
                @Override public void setZoomLevel(float level) { zooms.add(level); }
            }, 1, JavaOnlyArray.of(args));
        assertEquals(List.of(15f, 18f), zooms);
    }

    @Test
    public void startLocationSendsTheFix() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        module.threadSdkGrantResult();
        manager.receiveCommand(view, 1, null);
        // The shadow LocationManager is set to report location and GPS as enabled before command 5
        // starts locating.
        LocationManager lm = (LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        manager.receiveCommand(view, 5, null);
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.15);
        fix.setAccuracy(5);
        // Runs up to 100 rounds and stops once any call is recorded. Each round stamps the fix
        // with the current time, feeds it in, runs the main looper one second ahead and sleeps 200
        // ms.
        Runnable fixes = () -> {
            for (int i = 0; i < 100 && js.jsCalls.isEmpty(); i++) {
                fix.setTime(System.currentTimeMillis());
                shadowOf(lm).simulateLocation(fix);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                try { Thread.sleep(200); } catch (InterruptedException e) { }
            }
        };
        fixes.run();
        lastEvent("LOCATION_RESULT");
        for (List<Object> call : js.jsCalls) { // only successful fixes; AMap shifts them to GCJ-02 by a few hundred metres
            // The payload is a JSON string, and both coordinates must lie within 0.01 degrees of
            // the simulated fix.
            Map<?, ?> sent = new com.google.gson.Gson().fromJson((String) call.get(3), Map.class);
            assertEquals(30.25, (Double) sent.get("latitude"), 0.01);
            assertEquals(120.15, (Double) sent.get("longitude"), 0.01);
        }

        manager.receiveCommand(view, 4, null); // destroyed: the next fix, from a fresh client, reaches a probe but not JS
        js.jsCalls.clear();
        // The probe records a call with its name at index 2, the same shape lastEvent reads.
        com.altelin.maplib.MapManager.getInstance().addLocationListener(l -> js.jsCalls.add(List.of("", "", "probe")));
        module.threadSdkGrantResult();
        manager.receiveCommand(view, 5, null);
        fixes.run();
        lastEvent("probe");
        // Every recorded call is the probe, so no LOCATION_RESULT reached JS after the destroy.
        assertTrue(js.jsCalls.stream().allMatch(c -> c.get(2).equals("probe")));
    }

    @Test
    public void mapCallbacksReachJs() {
        view.onCameraChangeFinish(new CameraPosition(new LatLng(30.5, 120.5), 12f, 0, 0));
        assertEquals("{\"zoomLevel\":12.0,\"latitude\":30.5,\"longitude\":120.5}", lastEvent("MAP_ZOOM_LEVEL").get(3));

        manager.isTapPostion(view, true);
        // The click must come first, because onPoiSearched reports only when a tapped point is
        // stored; 1000 is the code that passes its success check.
        view.onMapClick(new LatLng(30.5, 120.5));
        PoiItem item = new PoiItem("id1", new LatLonPoint(30.5, 120.5), "Cafe", "1 Main St");
        item.setIndoorDate(new IndoorData("b1", 2, "F2"));
        PoiResult result = PoiResult.createPagedResult(null, null, null, null, 10, 1, new ArrayList<>(List.of(item)));
        view.onPoiSearched(result, 1000);
        String pois = (String) lastEvent("MAP_TAP_POSITION").get(3);
        // The POI reaches JS with its latitude as a string and its indoor floor name F2.
        assertTrue(pois, pois.contains("\"latitude\":\"30.5\"") && pois.contains("\"indoorData\":\"F2\"") && pois.contains("\"name\":\"Cafe\""));
    }
}
