/*
 * Robolectric tests of the update flow against a MockWebServer. checkVersion queries update info
 * and shows a popup with the deploy note. Confirming the popup starts UpdateService, which the
 * test runs by hand. downloadApk opens the service's progress dialog directly, and getCommonData
 * answers the host. Tests wait by polling while idling the main looper so posted results are
 * delivered. They read outcomes from window views, the dialog, or the update file.
 */
package com.beltenix.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.*;
import android.widget.TextView;

import com.beltenix.FakeCatalystInstance;
import com.beltenix.MainActivity;
import com.beltenix.R;
import com.beltenix.bridge.*;
import com.beltenix.consts.*;
import com.facebook.react.bridge.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.nio.file.*;
import java.util.*;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.*;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * A fresh server for each test; its queued responses are served in order.
     */
    MockWebServer server = new MockWebServer();
    ActivityController<MainActivity> controller;
    MainActivity activity;
    DataModule module;

    @Before
    public void setUp() throws Exception {
        server.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ReactApplicationContext ctx = new ReactApplicationContext(activity);
        ctx.initializeWithInstance(new FakeCatalystInstance());
        module = (DataModule) new BridgePackage().createNativeModules(ctx).get(0);
    }

    @After
    public void tearDown() throws Exception { // EventBus outlives a test
        controller.destroy();
        server.shutdown();
    }

    void useServer() {
        // commit writes synchronously, so the next getUrl sees the server and getRetrofit rebuilds
        // against it.
        activity.getSharedPreferences(SpName.SP_TABLE, 0).edit().putString(SpName.BASE_URL, server.url("/").toString()).commit();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Fails after 10 seconds, checking every 10 ms and running main-looper tasks between
        // checks.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
        }
    }

    static String apk() throws Exception {
        return Files.readString(Path.of(FileConst.UPDATE_PATH + FileConst.UPDATE_APK));
    }

    void runStartedService() {
        // Robolectric records started services without running them, so this takes the next
        // recorded start intent and drives create and onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(UpdateService.class, shadowOf(activity.getApplication()).getNextStartedService()).create().startCommand(0, 1);
    }

    TextView windowText(int id) {
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        for (View root : wm.getViews()) // a popup's decor view is a root namespace: search below the proxy
            for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
                if (((ViewGroup) root).getChildAt(i).findViewById(id) != null) return ((ViewGroup) root).getChildAt(i).findViewById(id);
        return null;
    }

    @Test
    public void checkVersionShowsNoteAndConfirmDownloadsTheFile() throws Exception {
        useServer();
        // Two responses in order: the update info, whose appFileId f1 becomes the download url,
        // then the package body.
        server.enqueue(new MockResponse().setBody("{\"code\":\"200\",\"data\":{\"versionNum\":\"2\",\"deployNote\":\"new\","
                + "\"versionName\":\"1.1\",\"appFileId\":\"f1\",\"mustUpdate\":\"1\"}}"));
        server.enqueue(new MockResponse().setBody("apk bytes"));
        module.checkVersion("manual");
        // The popup is found through the shadow window manager's root views rather than as the
        // latest Dialog.
        waitFor(() -> windowText(R.id.tv_info) != null);
        assertEquals("new", windowText(R.id.tv_info).getText().toString());
        windowText(R.id.tv_confirm).performClick();
        // Confirming starts UpdateService with the file id as url, which resolve turns into
        // /app/file/f1 under the server's base url.
        runStartedService();
        // The title changes to the install text once the download has completed.
        waitFor(() -> "安装应用".contentEquals(windowText(R.id.tv_title).getText()));
        assertEquals("apk bytes", apk());
        RecordedRequest query = server.takeRequest();
        assertEquals("/app/queryUpdateInfo", query.getPath());
        // The query is posted as JSON and includes type android.
        assertTrue(query.getBody().readUtf8().contains("\"type\":\"android\""));
        assertEquals("/app/file/f1", server.takeRequest().getPath());
    }

    @Test
    public void downloadApkDialogDownloadsThenRetriesOnFailure() throws Exception {
        // The first click downloads apk; the second click gets 404, which exercises the failure
        // path.
        server.enqueue(new MockResponse().setBody("apk"));
        server.enqueue(new MockResponse().setResponseCode(404));
        // An absolute url passes through resolve unchanged.
        module.downloadApk(server.url("/x.apk").toString(), "notes", false);
        runStartedService();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView update = dialog.findViewById(R.id.tv_update);
        update.performClick();
        // Success makes the install view visible, and the file then holds the first body.
        waitFor(() -> dialog.findViewById(R.id.tv_install).getVisibility() == View.VISIBLE);
        assertEquals("apk", apk());
        // Clicking update again downloads once more; the 404 makes the dialog show the update
        // button again with the retry text.
        update.performClick();
        waitFor(() -> update.getVisibility() == View.VISIBLE);
        assertEquals("下载失败，点击重试", update.getText().toString());
    }

    @Test
    public void commonDataAnswersOnlyHost() {
        List<Object> got = new ArrayList<>();
        Callback cb = a -> got.add(a[0]);
        // Before useServer no base url is stored, so the answer uses the packaged default host.
        module.getCommonData("config_host", cb);
        useServer();
        module.getCommonData("config_host", cb);
        // Keys other than config_host produce no callback, so only two answers are recorded.
        module.getCommonData("config_other", cb);
        module.getCommonData("host", cb);
        assertEquals(List.of("{\"host\":\"http://127.0.0.1:8080/\"}", "{\"host\":\"" + server.url("/") + "\"}"), got);
    }
}
