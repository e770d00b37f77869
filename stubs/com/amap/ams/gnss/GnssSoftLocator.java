// Stands in for AMap's GNSS soft locator, which the served AMap location jar (com.amap.api:location:11.1.001)
// creates on its location thread but does not contain. A no-op: it never starts and reports nothing, so fixes
// come from the system location providers only.
package com.amap.ams.gnss;

import com.amap.location.support.location.AbstractLocator;

public class GnssSoftLocator extends AbstractLocator {
    @Override public void init() { }
    @Override public void release() { }
    @Override public boolean isRunning() { return false; }
    @Override public void startLocation() { }
    @Override public void stopLocation() { }
}
