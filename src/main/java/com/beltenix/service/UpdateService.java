/*
 * Android service that downloads the app's update package into one fixed file. An intent with
 * command 1 shows a DownloadProgressDialog over the current activity. Tapping the dialog's update
 * button downloads through the shared DownloadUtil and reports progress, success or failure back
 * to the dialog, and dismissing the dialog stops this start. An intent with any other command
 * downloads at once and broadcasts progress inside the app's own package. Both paths pass the url
 * through resolve, which turns a bare file id into a url under the base url's file path.
 */
package com.beltenix.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.altelin.download.DownloadProgressDialog;
import com.altelin.download.DownloadUtil;
import com.altelin.lifecycle.KtxActivityManger;
import com.beltenix.consts.BundleKey;
import com.beltenix.consts.FileConst;
import com.beltenix.http.DataSource;
import com.beltenix.http.NetworkManager;
import com.beltenix.utils.InstallUtils;

import java.io.File;

import okhttp3.HttpUrl;

/**
 * 更新服务. command 0: download url (a file id or an absolute url) and broadcast the progress;
 * command 1: show DownloadProgressDialog, which downloads when its update button is tapped.
 */
public class UpdateService extends Service {
    private static final String TAG = "UpdateService";
    public static final String ACTION_PROGRESS = "com.altelin.service.update_progress";
    public static final int COMMAND_DOWNLOAD = 0;
    public static final int COMMAND_DIALOG = 1;
    private static final String CONTENT = "content";
    private static final String IS_MUST = "isMust";

    /**
     * One DownloadUtil serves both paths and every start of the service.
     */
    private final DownloadUtil downloadUtil = new DownloadUtil();
    /**
     * The dialog shown most recently; a new dialog request that arrives while it is still showing
     * only refreshes its data.
     */
    private DownloadProgressDialog dialog;

    /**
     * Builds an intent for the dialog path; url may be a file id or an absolute url, because it is
     * resolved only when a download starts.
     */
    public static Intent getUpdateIntent(Context context, String url, String content, boolean isMust) {
        return new Intent(context, UpdateService.class)
                .putExtra(BundleKey.COMMAND, COMMAND_DIALOG)
                .putExtra(BundleKey.URL, url)
                .putExtra(CONTENT, content)
                .putExtra(IS_MUST, isMust);
    }

    /**
     * 安装下载好的更新包
     */
    public static void install(Context context) {
        InstallUtils.installApk(context, FileConst.UPDATE_PATH + FileConst.UPDATE_APK);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no command, so nothing is started.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        String url = intent.getStringExtra(BundleKey.URL);
        // A missing command extra defaults to COMMAND_DOWNLOAD, so any intent without
        // COMMAND_DIALOG downloads.
        if (intent.getIntExtra(BundleKey.COMMAND, COMMAND_DOWNLOAD) == COMMAND_DIALOG) {
            showDialog(url, intent.getStringExtra(CONTENT), intent.getBooleanExtra(IS_MUST, false), startId);
        } else {
            Log.d(TAG, "download version " + intent.getStringExtra(BundleKey.VERSION));
            download(url, startId);
        }
        return START_NOT_STICKY;
    }

    private void download(String url, int startId) {
        downloadUtil.download(resolve(url), updateFile(), new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloading(int progress) {
                // setPackage limits the progress broadcast to this app; the progress value travels
                // under BundleKey.DATA.
                sendBroadcast(new Intent(ACTION_PROGRESS).setPackage(getPackageName()).putExtra(BundleKey.DATA, progress));
            }

            @Override
            public void onDownloadSuccess(File file) {
                // stopSelf(startId) stops the service only when no later start has arrived, so a
                // newer command keeps it running.
                stopSelf(startId);
            }

            @Override
            public void onDownloadFailed(Exception e) {
                Log.e(TAG, "download failed", e);
                stopSelf(startId);
            }
        });
    }

    private void showDialog(String url, String content, boolean isMust, int startId) {
        // Reusing the visible dialog avoids stacking a second one; the dismiss listener set
        // earlier still holds the earlier start's id.
        if (dialog != null && dialog.isShowing()) {
            dialog.setUpdateData(url, content, isMust);
            return;
        }
        // The dialog attaches to whatever activity KtxActivityManger reports as current, since a
        // service has no window of its own.
        DownloadProgressDialog progressDialog = new DownloadProgressDialog(KtxActivityManger.INSTANCE.getCurrentActivity(), url, content, isMust);
        // The button callback hands back the url to download, and it is resolved here, so the
        // dialog may hold either a file id or a full url.
        progressDialog.setDialogBtnCallBack(apkUrl -> downloadUtil.download(resolve(apkUrl), updateFile(), new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloading(int progress) {
                progressDialog.setProgress(progress);
            }

            @Override
            public void onDownloadSuccess(File file) {
                progressDialog.downSuccess(file.getPath());
            }

            @Override
            public void onDownloadFailed(Exception e) {
                Log.e(TAG, "download failed", e);
                progressDialog.downloadFailed();
            }
        }));
        // Dismissing the dialog ends this start of the service, whatever the state of the
        // download.
        progressDialog.setOnDismissListener(d -> stopSelf(startId));
        dialog = progressDialog;
        progressDialog.show();
    }

    /**
     * A file id resolves against the base url.
     */
    private static String resolve(String url) {
        // HttpUrl.parse returns non-null only for an absolute http or https url, which is used as
        // is; null also passes through unchanged.
        if (url == null || HttpUrl.parse(url) != null) {
            return url;
        }
        return NetworkManager.getInstance().getUrl() + DataSource.FILE_PATH + url;
    }

    /**
     * Both paths write to the same file that install hands to the installer.
     */
    private static File updateFile() {
        return new File(FileConst.UPDATE_PATH + FileConst.UPDATE_APK);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
