/*
 * Builds and launches the system package-installer intent for the downloaded update APK stored
 * under FileConst.UPDATE_PATH. It also checks or requests the permission to install packages from
 * unknown sources. On Android 7.0 (N) and later the file is exposed through FileProvider with the
 * FileConst.fileProvider authority and a URI read grant, while older versions use a plain file
 * URI. getInstallIntent returns the installer intent for the caller to start. installApk starts it
 * directly, after checking the path and reporting failures through a toast and a log.
 */
package com.beltenix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.beltenix.consts.FileConst;

import java.io.File;

public class InstallUtils {
    private static final String TAG = "UpdateService";
    /**
     * Returns the intent without starting it and without checking that the file exists.
     * FLAG_ACTIVITY_NEW_TASK lets it be started from a non-activity context such as a service.
     */
    public static Intent getInstallIntent(Context context) {
        Log.d(TAG,"startInstall");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = new File(FileConst.UPDATE_PATH+"xmgj.apk");
        Log.d(TAG,"startInstall--file-"+file.getPath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri mUri = FileProvider.getUriForFile(context, FileConst.fileProvider, file);
            intent .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setDataAndType(mUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }

        return intent;
    }

    /**
     * 是否有安装apk的权限
     */
    public static boolean haveInstallPermission(Context context) {
        // Before O, unknown-source installs are a global setting rather than a per-app permission,
        // so this check returns true there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        } else {
            return  context.getPackageManager().canRequestPackageInstalls();
        }
    }

    /**
     * 跳转未知来源设置
     *
     * @param activity 上下文
     */
    public static void jumpInstallPermission(Activity activity, int requestCode) {
        // The package: URI opens the settings screen on this app's own toggle. The result returns
        // through onActivityResult with requestCode, where haveInstallPermission can be checked
        // again.
        Uri packageUri = Uri.parse("package:" + activity.getApplication().getPackageName());
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        }
        activity.startActivityForResult(intent, requestCode);
    }


    //安装apk
    public static void installApk(Context context) {
        // Uses the same fixed file as getInstallIntent, so both methods target the same download.
        installApk(context, FileConst.UPDATE_PATH + "xmgj.apk");
    }

    /**
     * @return whether the installer was started
     */
    public static boolean installApk(Context context, String apkPath) {

            // Returns false for a null or empty path, a missing file, or anything thrown while
            // building or starting the intent; only a completed startActivity returns true.
            try {
                if (TextUtils.isEmpty(apkPath)) {
                    Log.e(TAG, "apk文件路径为空");
                    return false;
                }
                File file = new File(apkPath);
                if (!file.exists()) {
                    ToastUtils.toast("下载文件不存在");
                    Log.e(TAG, "下载文件不存在!");
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Only read access is granted here, whereas getInstallIntent grants write access
                // as well.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果在Android7.0以上,使用FileProvider获取Uri
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                intent.setDataAndType(getPathUri(context, apkPath), "application/vnd.android.package-archive");
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "安装异常：" + e.getMessage());
                ToastUtils.toast("安装失败，请重新下载");
            } catch (Error error) {
                error.printStackTrace();
                Log.e(TAG, "安装异常：" + error.getMessage());
                ToastUtils.toast("安装失败，请重新下载");
            }
            return false;
    }

    /**
     * Chooses the URI form the same way getInstallIntent does. FileProvider throws
     * IllegalArgumentException for a path outside its configured roots, and installApk catches
     * that.
     */
    private static Uri getPathUri(Context context, String path) {
        Uri fileUri = null;
        //当前的android系统版本
        int currentVersion = Build.VERSION.SDK_INT;
        //android7.0之前
        if (currentVersion < Build.VERSION_CODES.N) {
            fileUri = Uri.fromFile(new File(path));
        } else {
            //android7.0及以后
            fileUri = FileProvider.getUriForFile(context, FileConst.fileProvider, new File(path));
        }
        return fileUri;
    }
}
