/*
 * Robolectric smoke test of app start. MainActivity reaches RESUMED under the app's
 * MainApplication. BridgePackage creates DataModule first and registers that instance with
 * RNModuleManager. It then lists the MapView and QRCodeView managers in that order.
 */
package com.beltenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import androidx.lifecycle.Lifecycle;
import org.robolectric.RuntimeEnvironment;

import com.beltenix.bridge.BridgePackage;
import com.beltenix.bridge.DataModule;
import com.beltenix.manager.RNModuleManager;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartsAndItsPackageCreatesTheModules() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Lifecycle.State.RESUMED, controller.get().getLifecycle().getCurrentState());
        assertSame(MainApplication.getApplication(), controller.get().getApplication());

        // No Catalyst instance is attached here, so the package creates its modules from the bare
        // context.
        ReactApplicationContext ctx = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        BridgePackage pkg = new BridgePackage();
        List<NativeModule> modules = pkg.createNativeModules(ctx);
        assertEquals("DataModule", modules.get(0).getName());
        // assertSame proves the package registered the very instance it returned, which views and
        // helpers later look up by class.
        assertSame(modules.get(0), RNModuleManager.getInstance().getModule(DataModule.class));
        List<ViewManager> managers = pkg.createViewManagers(ctx);
        assertEquals("MapView", managers.get(0).getName());
        assertEquals("QRCodeView", managers.get(1).getName());
    }
}
