/*
 * Builds the ReactNativeHost the React activity uses and, at startup, initializes Ktx and
 * SoLoader. getPackages decides which native modules and views JS can reach. The other overrides
 * fix the entry module, developer support, architecture and JS engine.
 */
package com.beltenix;

import android.app.Application;

import com.altelin.Ktx;
import com.beltenix.bridge.BridgePackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {
    private static MainApplication application;

    private final ReactNativeHost mReactNativeHost = new DefaultReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // BridgePackage adds the app's DataModule and its map and QR code views.
            return Arrays.asList(new MainReactPackage(), new BridgePackage());
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }

        @Override
        protected boolean isNewArchEnabled() {
            return false;
        }

        @Override
        protected Boolean isHermesEnabled() {
            return true;
        }
    };

    public static MainApplication getApplication() {
        return application;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getApplication returns null until this line has run.
        application = this;
        // Ktx.init also registers KtxActivityManger's activity callbacks
        Ktx.init(this);
        // SoLoader must be ready before React Native loads its native libraries.
        SoLoader.init(this, /* native exopackage */ false);
    }
}
