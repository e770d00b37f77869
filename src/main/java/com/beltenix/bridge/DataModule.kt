/*
 * Exposes native actions to React Native JavaScript: permission requests, consent for third-party
 * SDKs, picking images or files, sharing, saving images, storing user data, APK download and a
 * date picker. The picker methods do not answer JS themselves. Each one keeps the JS callback in
 * the `callback` field, which other code can read, and posts an EventBus event for whatever
 * answers it. A later choose call replaces the earlier callback. Config lookups go from
 * `getCommonData` to `getConfigData`, which answers only the host key, as JSON.
 */
package com.beltenix.bridge

import android.content.Context
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.Log
import android.webkit.MimeTypeMap
import com.amap.api.location.AMapLocationClient
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.google.gson.Gson
import com.mob.MobSDK
import com.altelin.Ktx
import com.altelin.calendar.DateSelectUtils
import com.altelin.download.ImageSaveUtils
import com.beltenix.service.UpdateService
import com.altelin.lifecycle.KtxActivityManger
import com.altelin.maplib.MapManager
import com.altelin.share.ShareUtils
import com.altelin.utils.PermissionManger
import com.beltenix.MainActivity
import com.beltenix.R
import com.beltenix.base.BaseModule
import com.beltenix.consts.PermissionGroup
import com.beltenix.consts.SpName
import com.beltenix.event.CheckVersionEvent
import com.beltenix.event.ChooseFileEvent
import com.beltenix.event.ChooseImageEvent
import com.beltenix.http.NetworkManager
import com.beltenix.utils.StringUtils
import org.greenrobot.eventbus.EventBus
import pub.devrel.easypermissions.EasyPermissions

class DataModule(reactContext: ReactApplicationContext) : BaseModule(reactContext) {
    companion object {
        /**
         * This is the only key `getConfigData` answers, and it begins with `TYPE_CONFIG`, so
         * `getCommonData` sends it there.
         */
        private const val DATA_HOST = "config_host"
        const val MAP_POSITION = "map_position"
        const val ON_SCAN_FINISH_BLOCK = "onScanFinishBlock"
        const val RN_ACTION_MUST_PERMISSION = "RN_ACTION_MUST_PERMISSION"
        private const val TYPE_CONFIG = "config_"
        private const val TAG = "DataModule"
    }

    /**
     * Each choose method sets this field and the next choose call overwrites it, and only this
     * class can assign it.
     */
    var callback: Callback? = null
        private set

    override fun getName(): String {
        return "DataModule"
    }

    @ReactMethod
    fun requestMustPermission() {
        // MainActivity is looked up in the activity tracker, and if none is alive no permission
        // request is made.
        if (KtxActivityManger.findActivity(MainActivity::class.java) != null) {
            (KtxActivityManger.findActivity(MainActivity::class.java) as MainActivity).requestRuntimePermissions(
                PermissionGroup.MUST, PermissionGroup.MUST_CODE
            )
        }
        // SDK consent and map setup run whether or not MainActivity was found.
        threadSdkGrantResult()
    }

    @ReactMethod
    fun checkVersion(isLoading: String) {
        Log.i("DataModule", "checkVersion:$isLoading")
        // The flag is false only for the exact string "initlization" and true for any other value,
        // including an empty one.
        EventBus.getDefault().post(CheckVersionEvent(!StringUtils.equals(isLoading, "initlization")))
    }

    @ReactMethod
    fun getCommonData(key: String, callback: Callback?) {
        // An empty key, a missing callback or a key without the `TYPE_CONFIG` prefix all end
        // without invoking the callback.
        if (StringUtils.isEmpty(key)) return
        if (callback == null) return
        if (StringUtils.startWith(key, TYPE_CONFIG)) {
            getConfigData(key, callback)
            return
        }
    }

    /**
     * 判断文件类型
     */
    @ReactMethod
    fun getFileType(path: String?, callback: Callback) {
        // With no extension the callback is never invoked. For "clip.MP4" the result is "mp4", for
        // "a.png" it is "image/png", and an extension the MIME table does not know gives null.
        val type = MimeTypeMap.getFileExtensionFromUrl(path)
        if (!TextUtils.isEmpty(type)) {
            callback.invoke(
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(type.toLowerCase())
                    ?.replace("video/", "")
            )
        }

    }

    @ReactMethod
    fun chooseImage(callback: Callback?) {
        this.callback = callback
        // The empty type is the plain image case, while "video" and "faceCer" below ask for other
        // modes through the same event.
        EventBus.getDefault().post(ChooseImageEvent(""))
    }

    @ReactMethod
    fun chooseImageMulit(num: Int, callback: Callback?) {
        this.callback = callback
        EventBus.getDefault().post(ChooseImageEvent("", num))
    }

    @ReactMethod
    fun chooseImageOrVideo(callback: Callback?) {
        this.callback = callback
        EventBus.getDefault().post(ChooseImageEvent("video"))
    }

    @ReactMethod
    fun chooseFaceImage(callback: Callback?) {
        this.callback = callback
        EventBus.getDefault().post(ChooseImageEvent("faceCer"))
    }

    @ReactMethod
    fun nativeShareFile(url: String?, title: String?, text: String?) {
        // The launcher icon is decoded on every call as the share image, and `url` serves as both
        // the link and the title link.
        ShareUtils.share(
            ShareUtils.Builder().setTitle(title).setUrl(url).setText(text).setImgBitmap(
                BitmapFactory.decodeResource(Ktx.app.resources, R.mipmap.ic_launcher)
            ).setTitleUrl(url)
        )
    }

    @ReactMethod
    fun chooseFile(callback: Callback?) {
        this.callback = callback
        EventBus.getDefault().post(ChooseFileEvent())
    }

    @ReactMethod
    fun saveUserAccout(json: String?) {
        // apply writes in the background, and a null json removes the stored entry.
        context.getSharedPreferences(SpName.SP_TABLE, Context.MODE_PRIVATE).edit().putString(SpName.USER_INFO, json).apply()
    }


    @ReactMethod
    fun threadSdkGrantResult() {
        // Consent is recorded with MobSDK and the AMap location SDK before MapManager is
        // initialised, so map setup comes after the privacy flags are set.
        MobSDK.submitPolicyGrantResult(true, null)
        AMapLocationClient.updatePrivacyShow(context, true, true)
        AMapLocationClient.updatePrivacyAgree(context, true)
        MapManager.getInstance().init(context)
    }

    @ReactMethod
    fun downloadApk(url: String?, content: String?, isMust: Boolean) {
        Log.i("DataModule", "downloadApk: ")
        // UpdateService does the download, and `isMust` is only passed on inside its intent.
        context.startService(UpdateService.getUpdateIntent(context, url, content, isMust))
    }

    @ReactMethod
    fun savaImgToPhoto(url: String?) {
        // The listener and the request must both use IMAGE_SAVE_MANAGE_CODE for the grant to reach
        // this listener. On denial JS gets no result.
        PermissionManger.addPermissionListener(
            PermissionGroup.IMAGE_SAVE_MANAGE_CODE,
            object : PermissionManger.PermissionListener {
                override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
                    // A null url throws here, when the grant arrives, not when JS calls the
                    // method.
                    ImageSaveUtils.instance.saveImage(url!!)
                }

                override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {

                }
            })
        // A live activity from the tracker is needed to show the system dialog.
        EasyPermissions.requestPermissions(
            KtxActivityManger.firstActivity!!, "", PermissionGroup.IMAGE_SAVE_MANAGE_CODE,
            *PermissionGroup.IMAGE_SAVE_MANAGE
        )
    }

    @ReactMethod
    fun selectDate(params: ReadableMap, promise: Promise) {
        val map = HashMap<String, String>()
        // Every value is turned into text, and React Native numbers arrive as Double, so 3 becomes
        // "3.0".
        for ((key, value) in params.toHashMap()) {
            map[key] = value.toString()
        }
        // The promise resolves with whatever the picker hands back.
        DateSelectUtils(map).showDatePicker { promise.resolve(it) }
    }
    private fun getConfigData(key: String, callback: Callback) {
        // Any other config_ key gets no answer.
        if (key == DATA_HOST) {
            val map = HashMap<String, String>(1)
            map["host"] = NetworkManager.getInstance().url
            // The result is a one-field JSON object such as {"host":"<current base url>"}.
            callback.invoke(Gson().toJson(map))
            return
        }

    }
}
