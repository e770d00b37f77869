package com.beltenix;

import com.beltenix.bridge.BridgePackage;
import com.beltenix.bridge.DataModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Starts the app under Robolectric as Android would and plays React Native's part: a React context
 * whose JS side records events, the app's package creating its modules, then two DataModule calls.
 * Run: mvn test -Dtest=AppExample -Dpath=clip.MP4 (see README); not part of the suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {
    @Test
    public void run() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(activity.getApplication());
        context.initializeWithInstance(new FakeCatalystInstance());
        BridgePackage appPackage = new BridgePackage();
        DataModule dataModule = (DataModule) appPackage.createNativeModules(context).get(0);
        System.out.println("view managers: " + appPackage.createViewManagers(context).size());

        dataModule.getCommonData("config_host", args -> System.out.println("getCommonData -> " + Arrays.toString(args)));
        String path = System.getProperty("path", "clip.MP4");
        dataModule.getFileType(path, args -> System.out.println("getFileType(" + path + ") -> " + Arrays.toString(args)));
    }
}
