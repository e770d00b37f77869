/*
 * React Native calls these factories while building its instance. The module list and view manager
 * list they return are what JS can reach by name.
 */
package com.beltenix.bridge;

import androidx.annotation.NonNull;

import com.beltenix.manager.RNModuleManager;
import com.beltenix.widget.MapViewManager;
import com.beltenix.widget.QRCodeViewManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's own React Native package: the DataModule bridge and the MapView and QRCodeView
 * components.
 */
public class BridgePackage implements ReactPackage {
    @NonNull
    @Override
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
        DataModule dataModule = new DataModule(reactContext);
        // Registering lets MainActivity find this instance to deliver picker results; each call
        // creates and registers a fresh DataModule.
        RNModuleManager.getInstance().register(dataModule);
        return Collections.singletonList(dataModule);
    }

    @NonNull
    @Override
    public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
        return Arrays.asList(new MapViewManager(), new QRCodeViewManager());
    }
}
