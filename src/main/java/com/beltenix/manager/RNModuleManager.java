package com.beltenix.manager;

import com.facebook.react.bridge.NativeModule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The native modules the app's package created, by class, for views and helpers that send events
 * through them.
 */
public class RNModuleManager {
    private static final RNModuleManager INSTANCE = new RNModuleManager();
    private final Map<Class<?>, NativeModule> modules = new ConcurrentHashMap<>();

    public static RNModuleManager getInstance() {
        return INSTANCE;
    }

    public void register(NativeModule module) {
        modules.put(module.getClass(), module);
    }

    /**
     * The registered module of that class, or null while none is.
     */
    public <T extends NativeModule> T getModule(Class<T> clazz) {
        return clazz.cast(modules.get(clazz));
    }
}
