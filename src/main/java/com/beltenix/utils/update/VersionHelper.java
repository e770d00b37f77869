/*
 * Checks the server for a newer app version and drives the update flow. checkVersion stores the
 * callback, requests update info, and compares the installed version code with the server's
 * version number. When the server's number is higher and a file id is present, it stores the info
 * and shows an UpdateInfoWindow, which is reused across checks. Otherwise it reports versionIsNew,
 * and a failed request reports onVersionFail. The window calls back into startDownloadService,
 * which hands the stored file id and version name to UpdateService, and into
 * getVersionCheckCallback to report a refusal.
 */
package com.beltenix.utils.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.beltenix.entity.UpdateInfo;
import com.beltenix.http.ApiDisposableObserver;
import com.beltenix.http.BaseResponse;
import com.beltenix.http.DataSource;
import com.beltenix.http.NetworkManager;
import com.beltenix.http.RequestCommonParams;
import com.beltenix.service.UpdateService;
import com.beltenix.utils.StringUtils;

public class VersionHelper {

    public static final String TAG = "VersionHelper";
    private Context mContext;
    private VersionCheckCallback mVersionCheckCallback;
    private UpdateInfoWindow infoWindow;
    private UpdateInfo mUpdateInfo;

    /**
     * Outcomes reported by checkVersion and UpdateInfoWindow; onVersionPass is not called in this
     * class.
     */
    public interface VersionCheckCallback {
        void onVersionPass();                                     //版本验证通过

        void onVersionFail();                                     //验证失败

        void versionIsNew();                                      //已是最新版本

        void onVersionRefuse();                                   //拒绝更新操作
    }

    private VersionHelper(Context context) {
        mContext = context;
    }

    public static VersionHelper newInstance(Context context) {
        return new VersionHelper(context);
    }

    public void checkVersion(VersionCheckCallback callback) {
        checkVersion(callback, true);
    }

    /**
     * showLoading toggles the request's loading dialog; the one-argument overload passes true.
     */
    public void checkVersion(VersionCheckCallback versionCheckCallback, boolean showLoading) {
        setVersionCheckCallback(versionCheckCallback);
        RequestCommonParams.Builder builder = RequestCommonParams.createParamBuilder();
        builder.addParams("appName","小马国炬企业版").addParams("type", "android");
        NetworkManager.execute(DataSource.createApi().queryUpdateInfo(builder.build()), new ApiDisposableObserver<UpdateInfo>() {
            @Override
            public void onResult(BaseResponse<UpdateInfo> response , UpdateInfo info) {
                // versionNum is parsed as a long. For example, a server value of "12" against an
                // installed code of 11 opens the update window, while "11" reports versionIsNew. A
                // non-numeric value makes parseLong throw inside onResult.
                if (info!=null && getAppVersionCode() < Long.parseLong(info.getVersionNum())) {
                    // A newer version without a file id has nothing to download, so it is reported
                    // as up to date.
                    if(StringUtils.isEmpty(info.getAppFileId())){
                        versionCheckCallback.versionIsNew();
                        return;
                    }
                    mUpdateInfo = info;
                    //弹出下载window框
                    if (infoWindow == null) {
                        infoWindow = new UpdateInfoWindow(mContext, VersionHelper.this);
                    }
                    infoWindow.setData(info);
                    infoWindow.showPopupWindow();
                }else {
                    versionCheckCallback.versionIsNew();
                }
            }

            @Override
            public void onResultFailed(String errors, String msg) {
                super.onResultFailed(errors, msg);
                versionCheckCallback.onVersionFail();
            }
        }.setEnableLoadingDialog(showLoading));
    }

    /**
     * Uses the long version code on P and later and the int versionCode before that. It returns 0
     * if the package lookup fails, so any server number above 0 then counts as newer.
     */
    public long getAppVersionCode() {
        long appVersionCode = 0;
        try {
            PackageInfo packageInfo = mContext.getApplicationContext().getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                appVersionCode = packageInfo.getLongVersionCode();
            } else {
                appVersionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }
        return appVersionCode;
    }

    public void setVersionCheckCallback(VersionCheckCallback versionCheckCallback) {
        this.mVersionCheckCallback = versionCheckCallback;
    }

    public VersionCheckCallback getVersionCheckCallback() {
        return mVersionCheckCallback;
    }

    /**
     * Passes the file id as url, the version name, and the download command to UpdateService.
     * mUpdateInfo must have been set by a check that found an update; otherwise this throws
     * NullPointerException.
     */
    public void startDownloadService() {
        Intent intent = new Intent(mContext, UpdateService.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", mUpdateInfo.getAppFileId());
        bundle.putString("version",mUpdateInfo.getVersionName());
        bundle.putInt("command", UpdateService.COMMAND_DOWNLOAD);
        intent.putExtras(bundle);
        mContext.startService(intent);
    }

}
