/*
 * Exercises QrCodeView through QRCodeViewManager commands under Robolectric. FakeCatalystInstance
 * records each event sent to JS, and a camera shadow remembers the Camera the app opened. Every
 * test gets a fresh activity, React context and view. The tests cover decoding a picked image, the
 * permission request and a decoded preview frame after command 3, a stop that lands while the
 * camera is still opening, and the release done by command 6.
 */
package com.beltenix.widget;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;

import com.beltenix.FakeCatalystInstance;
import com.beltenix.MainActivity;
import com.beltenix.R;
import com.beltenix.bridge.BridgePackage;
import com.beltenix.consts.PermissionGroup;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Native graphics mode makes Bitmap encode and decode real pixels, which the PNG round trip needs.
 * The Config puts DeviceCamera in place of Camera.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = QrCodeViewTest.DeviceCamera.class)
public class QrCodeViewTest {
    /** The device's camera (Robolectric's), remembering the one the app opened. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * This field is static, so every test shares it; the stop test clears it to see whether a
         * later open happens.
         */
        static Camera opened;

        @Implementation
        protected static Camera open() {
            return opened = ShadowCamera.open();
        }
    }

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private final FakeCatalystInstance js = new FakeCatalystInstance();
    private QRCodeViewManager manager;
    private QrCodeView view;

    @Before
    public void setUp() {
        // the device plays the beep (startScan prepares it)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ReactApplicationContext ctx = new ReactApplicationContext(activity.getApplication());
        ctx.initializeWithInstance(js);
        BridgePackage pkg = new BridgePackage();
        pkg.createNativeModules(ctx);
        // The QR code manager is the package's second view manager.
        manager = (QRCodeViewManager) pkg.createViewManagers(ctx).get(1);
        view = manager.createViewInstance(new ThemedReactContext(ctx, activity));
    }

    @After
    public void tearDown() {
        // Command 6 runs after every test, so each view is destroyed before its activity is.
        manager.receiveCommand(view, 6, null);
        RxJavaPlugins.reset();
        controller.pause().stop().destroy();
    }

    /**
     * Runs up to 1000 rounds of idling the main looper and sleeping 10 ms, about ten seconds, and
     * returns the payload at index 3 of the first call with that name. Because the first match
     * wins, tests clear the calls before waiting for a second event of the same name.
     */
    private Object awaitEvent(String name) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (List<Object> call : js.jsCalls) {
                if (name.equals(call.get(2))) {
                    return call.get(3);
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + name);
    }

    @Test
    public void photoLibraryImageSendsItsCodeAndAnEmptyPathSendsEmpty() throws Exception {
        BitMatrix qr = new QRCodeWriter().encode("https://localhost/qr?id=7", BarcodeFormat.QR_CODE, 300, 300);
        // Turns the matrix into opaque black and white pixels in row order, where index i is x = i
        // % 300, y = i / 300; so i = 301 is module (1, 1).
        int[] pixels = new int[300 * 300];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = qr.get(i % 300, i / 300) ? 0xFF000000 : 0xFFFFFFFF;
        }
        File png = new File(activity.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(pixels, 300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Command 5 starts the picker for a result, and answering with the PNG's file Uri must
        // bring back its text as onScanFinishBlock.
        manager.receiveCommand(view, 5, null);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals("https://localhost/qr?id=7", awaitEvent("onScanFinishBlock"));

        js.jsCalls.clear();
        // An empty path still sends an empty string.
        QRCodeViewManager.analysisImage("");
        assertEquals("", awaitEvent("onScanFinishBlock"));
    }

    @Test
    public void startScanAsksForTheCameraThenDecodesAPreviewFrame() throws Exception {
        manager.receiveCommand(view, 3, null);
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) view.findViewById(R.id.mo_scanner_preview_view)).getFakeSurfaceHolder();
        // surfaceCreated is fired by hand on each callback the view registered.
        holder.getCallbacks().forEach(callback -> callback.surfaceCreated(holder));
        assertEquals(PermissionGroup.QR_CODE_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        int denied = PackageManager.PERMISSION_DENIED;
        // Denying both results sends PAGE_CONTROL_QRCODE with 1.
        activity.onRequestPermissionsResult(PermissionGroup.QR_CODE_CODE, PermissionGroup.QR_CODE, new int[]{denied, denied});
        assertEquals(1, awaitEvent("PAGE_CONTROL_QRCODE"));

        shadowOf(activity.getApplication()).grantPermissions(PermissionGroup.QR_CODE);
        activity.onRequestPermissionsResult(PermissionGroup.QR_CODE_CODE, PermissionGroup.QR_CODE, new int[]{0, 0});
        // After a grant with both results 0, the loop waits up to about ten seconds for the view's
        // handler to appear.
        for (int i = 0; i < 1000 && view.getHandler() == null; i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // an NV21 preview frame (640x480, the camera's preview size) whose luminance holds a QR code
        byte[] frame = new byte[640 * 480 * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        BitMatrix qr = new QRCodeWriter().encode("scan-42", BarcodeFormat.QR_CODE, 400, 400);
        // The 400x400 code is centred at offset (120, 40), so pixel (120, 40) is module (0, 0).
        // Luminance is 0 for dark modules and 255 for light ones.
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                int qx = x - 120, qy = y - 40;
                boolean dark = qx >= 0 && qx < 400 && qy >= 0 && qy < 400 && qr.get(qx, qy);
                frame[y * 640 + x] = dark ? 0 : (byte) 255;
            }
        }
        shadowOf(DeviceCamera.opened).invokePreviewCallback(frame);
        assertEquals("scan-42", awaitEvent("onScanFinishBlock"));

        manager.torchMode(view, true);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, DeviceCamera.opened.getParameters().getFlashMode());

        js.jsCalls.clear();
        // The result text is UTF-8 bytes read as ISO-8859-1, and the event must still carry the
        // original text.
        view.handleDecode(new Result(new String("扫码 ok".getBytes(UTF_8), ISO_8859_1), null, null, BarcodeFormat.QR_CODE), null);
        assertEquals("扫码 ok", awaitEvent("onScanFinishBlock"));
    }

    @Test
    public void aScanStoppedWhileTheCameraOpensStaysClosedUntilStartedAgain() {
        TestScheduler io = new TestScheduler();
        // The io scheduler becomes the TestScheduler, so the background camera open waits until
        // triggerActions.
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        shadowOf(activity.getApplication()).grantPermissions(PermissionGroup.QR_CODE);
        manager.receiveCommand(view, 3, null);
        view.surfaceCreated(((SurfaceView) view.findViewById(R.id.mo_scanner_preview_view)).getHolder());
        manager.receiveCommand(view, 4, null);
        DeviceCamera.opened = null;
        io.triggerActions(); // the background open ends after the stop
        // After the late open, no camera was opened and no handler exists; starting the scan again
        // brings the handler back.
        assertNull(DeviceCamera.opened);
        assertNull(view.getHandler());
        manager.receiveCommand(view, 3, null);
        assertNotNull(view.getHandler());
    }

    @Test
    public void destroyEndsLifecycleEventsAndReleasesTheBeep() {
        manager.receiveCommand(view, 3, null);
        // Command 3 creates the beep player, read here by reflection. Command 6 must leave it in
        // the END state and the manager unregistered from EventBus.
        MediaPlayer beep = ReflectionHelpers.getField(view, "mediaPlayer");
        manager.receiveCommand(view, 6, null);
        assertFalse(EventBus.getDefault().isRegistered(manager));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(beep).getState());
    }
}
