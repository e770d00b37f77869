/*
 * Robolectric tests of the DataModule calls that React makes. They cover choosing images and a
 * file, saving an image once the storage permission result arrives, building a share chooser,
 * storing the user record, asking for required permissions, and guessing file types. Each test
 * runs a real MainActivity and drives the module. The test then delivers by hand what the outside
 * would: the picker's result listener, an activity result, a permission result, or MIME mappings.
 * The first argument of every callback lands in got.
 */
package com.beltenix.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import com.beltenix.FakeCatalystInstance;
import com.beltenix.MainActivity;
import com.beltenix.consts.FileConst;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.mob.MobSDK;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private DataModule module;
    private final List<Object> got = new ArrayList<>();
    /**
     * Keeps only args[0], so each callback adds one element and a callback that never fires leaves
     * no trace.
     */
    private final Callback cb = args -> got.add(args[0]);

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ReactApplicationContext ctx = new ReactApplicationContext(activity.getApplication());
        ctx.initializeWithInstance(new FakeCatalystInstance());
        module = (DataModule) new BridgePackage().createNativeModules(ctx).get(0);
    }

    @After
    public void tearDown() {
        // Destroys the activity after each test so the next test starts from a fresh one.
        controller.pause().stop().destroy();
    }

    private void idle() {
        // Runs the tasks posted to the main looper, which Robolectric otherwise leaves pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean waitFor(File file, int tries) throws InterruptedException {
        // Polls up to tries times, about 10 ms apart, running main-looper tasks between checks;
        // 100 tries allow roughly a second.
        for (int i = 0; i < tries && !file.exists(); i++) {
            idle();
            Thread.sleep(10);
        }
        return file.exists();
    }

    @Test
    public void chosenImagesReachTheCallbackAsJsonArray() {
        module.chooseImageMulit(2, cb);
        idle();
        LocalMedia a = new LocalMedia(), b = new LocalMedia();
        a.setRealPath("/sdcard/a.jpg");
        b.setRealPath("/sdcard/b.jpg");
        // Calling the static PictureSelectionConfig.listener delivers the picked media as the
        // picker would; the real paths come back as one JSON array string.
        PictureSelectionConfig.listener.onResult(new ArrayList<>(Arrays.asList(a, b)));
        assertEquals(Arrays.asList("[\"/sdcard/a.jpg\",\"/sdcard/b.jpg\"]"), got);
    }

    @Test
    public void chosenFilePathReachesTheCallback() throws Exception {
        Uri uri = Uri.parse("content://docs.example/doc.pdf");
        // Registers contents for the content uri so the module can open and copy it.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("pdf".getBytes()));
        module.chooseFile(cb);
        idle();
        ShadowActivity.IntentForResult req = shadowOf(activity).getNextStartedActivityForResult();
        // chooseFile launches a picker for result under CHOOSE_FILE_CODE; delivering RESULT_OK
        // with the uri completes the request.
        assertEquals(MainActivity.CHOOSE_FILE_CODE, req.requestCode);
        shadowOf(activity).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // The copy lands in the cache dir under the uri's last segment, doc.pdf, and the callback
        // receives its path.
        File copy = new File(activity.getCacheDir(), "doc.pdf");
        assertEquals(Arrays.asList(copy.getPath()), got);
        assertEquals("pdf", new String(Files.readAllBytes(copy.toPath())));
    }

    @Test
    public void imageIsSavedUnderPicturesOnlyOnceGranted() throws Exception {
        File src = new File(activity.getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(src)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Gives the shadow environment an external dir, so getExternalMediaDirs has a usable first
        // entry.
        ShadowEnvironment.addExternalDir("sdcard");
        // Expected target: Pictures/xmgj under the first external media dir, named after the
        // source file.
        File saved = new File(activity.getExternalMediaDirs()[0], "Pictures/xmgj/pic.png");
        module.savaImgToPhoto(src.getPath());
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int d = PackageManager.PERMISSION_DENIED, g = PackageManager.PERMISSION_GRANTED;
        // Request code 106 with both permissions denied must not save, and about a second of
        // polling checks that nothing appears.
        activity.onRequestPermissionsResult(106, perms, new int[]{d, d});
        assertFalse(waitFor(saved, 100));

        // Granting in the shadow application too keeps permission checks consistent with the
        // granted result delivered next.
        shadowOf(activity.getApplication()).grantPermissions(perms);
        activity.onRequestPermissionsResult(106, perms, new int[]{g, g});
        assertTrue(waitFor(saved, 500));
        // The saved path is also handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
    }

    @Test
    public void shareChooserCarriesTitleTextUrlAndImage() throws Exception {
        // Arguments are url, title and text: the chooser wraps an ACTION_SEND whose subject is the
        // title and whose text is the text, a newline, then the url.
        module.nativeShareFile("https://example.com/p", "Title", "Look");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Title", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Look\nhttps://example.com/p", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri img = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // An image is attached through the app's FileProvider authority and must be readable.
        assertEquals(FileConst.fileProvider, img.getAuthority());
        assertTrue(activity.getContentResolver().openInputStream(img).read() >= 0);
    }

    @Test
    public void userInfoIsKeptAndMustPermissionAskedWithConsentRecorded() {
        module.saveUserAccout("{\"id\":7}");
        // The account JSON is stored verbatim under app_sp/user_info.
        assertEquals("{\"id\":7}", activity.getSharedPreferences("app_sp", 0).getString("user_info", null));

        module.requestMustPermission();
        // requestMustPermission asks with request code 100 and also records a granted privacy
        // consent with MobSDK.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Boolean.TRUE, MobSDK.getPolicyGrantResult());
    }

    @Test
    public void fileTypeRules() {
        // Mappings are added to the shadow MimeTypeMap so the lookups for mp4 and png can succeed.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        module.getFileType("clip.MP4", cb);
        module.getFileType("a.png", cb);
        module.getFileType("noext", cb);
        module.getFileType("a.qqq", cb);
        // Four calls give three entries: clip.MP4 answers mp4 rather than a MIME type, a.png
        // answers image/png, and of the two unknown names one answers null while the other never
        // calls back.
        assertEquals(Arrays.asList("mp4", "image/png", null), got);
    }
}
