/*
 * Robolectric tests of DataModule.selectDate, which shows a date picker dialog and settles a React
 * promise. Each test builds the module through BridgePackage and calls selectDate with a key/value
 * map. It then reads the latest dialog's NumberPickers by tag and presses the positive button. A
 * proxy Promise records every method called on it.
 */
package com.altelin.calendar;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.NumberPicker;

import com.beltenix.FakeCatalystInstance;
import com.beltenix.MainActivity;
import com.beltenix.bridge.BridgePackage;
import com.beltenix.bridge.DataModule;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DateSelectTest {
    /**
     * Each entry is method name and first argument, e.g. resolve:2024-03-15 10:30.
     */
    private final List<Object> results = new ArrayList<>();
    private DataModule module;

    @Before
    public void setUp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ReactApplicationContext ctx = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        ctx.initializeWithInstance(new FakeCatalystInstance());
        module = (DataModule) new BridgePackage().createNativeModules(ctx).get(0);
    }

    private Dialog select(Object... params) {
        // JavaOnlyMap.of takes alternating keys and values; the dynamic proxy implements Promise,
        // so any settle call is logged without a bridge.
        module.selectDate(JavaOnlyMap.of(params), (Promise) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Promise.class}, (p, m, a) -> results.add(m.getName() + ":" + a[0])));
        return ShadowDialog.getLatestDialog();
    }

    private static void choose(Dialog d) {
        // button1 is the dialog's positive button, so clicking it confirms the current selection.
        d.findViewById(android.R.id.button1).performClick();
    }

    private static NumberPicker picker(Dialog d, int type) {
        // Pickers are found by an Integer tag equal to the type; an absent type gives null.
        return d.getWindow().getDecorView().findViewWithTag(type);
    }

    private static void turn(NumberPicker p, int v) {
        p.setValue(v);
        // setValue does not notify the listener, so the test fires onValueChange itself to let the
        // dialog recompute the other pickers' ranges.
        Shadows.shadowOf(p).getOnValueChangeListener().onValueChange(p, 0, v);
    }

    @Test
    public void selectDateResolvesTheChosenTime() {
        Dialog d = select("format", "yyyy-MM-dd HH:mm", "defaultTime", "2024-03-15 10:30");
        assertTrue(d.isShowing());
        choose(d);
        assertEquals(List.of("resolve:2024-03-15 10:30"), results);
        assertFalse(d.isShowing());
    }

    @Test
    public void pickersFollowTheFormatAndStayWithinMinAndMax() {
        // The default 2024-01-01 00:00 lies before minTime, so the pickers start clamped to
        // 2024-03-15 10:30: month shows 3 and the day minimum is 15.
        Dialog d = select("format", "yyyy-MM-dd HH:mm", "defaultTime", "2024-01-01 00:00",
                "minTime", "2024-03-15 10:30", "maxTime", "2024-06-20 08:00");
        for (int t = 0; t < 5; t++) assertNotNull(picker(d, t));
        assertNull(picker(d, 5));
        assertEquals(3, picker(d, 1).getValue());
        assertEquals(15, picker(d, 2).getMinValue());
        // Moving to month 6, the max's month, caps the day at 20; choosing day 20 then yields the
        // max's 08:00, as the resolve value shows.
        turn(picker(d, 1), 6);
        assertEquals(20, picker(d, 2).getMaxValue());
        turn(picker(d, 2), 20);
        choose(d);
        assertEquals(List.of("resolve:2024-06-20 08:00"), results);
    }

    @Test
    public void withoutAFormatThePromiseGetsMilliseconds() {
        // Without a format, the default is read as epoch milliseconds, a picker tagged 5 appears,
        // and the resolved value is milliseconds too.
        Dialog d = select("defaultTime", "1700000000000");
        assertNotNull(picker(d, 5));
        choose(d);
        assertEquals(List.of("resolve:1700000000000"), results);
    }
}
