package com.beltenix.base;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Base of the app's native modules: keeps the React context and sends events to JS.
 */
public abstract class BaseModule extends ReactContextBaseJavaModule {
    protected final ReactApplicationContext context;

    public BaseModule(@NonNull ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }

    /**
     * Emits an event that JS receives through DeviceEventEmitter.addListener(eventName, ...).
     */
    public void sendEvent(String eventName, Object data) {
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, data);
    }
}
