/*
 * The activity registers with EventBus on creation and unregisters on destroy. Its @Subscribe
 * methods run on the main thread and start a picker, a permission request or a version check.
 * Picker results return through onActivityResult, keyed by request code, and chosen paths go to
 * the callback held by the registered DataModule. Permission results pass from EasyPermissions to
 * this activity, which forwards them to PermissionManger and, for the QR code request, posts a
 * PermissionsEvent. Resume and pause are announced as MainActivityLifeEvent.
 */
package com.beltenix

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import com.altelin.image.ChooseImageUtils
import com.altelin.utils.PermissionManger
import com.beltenix.bridge.DataModule
import com.beltenix.consts.PermissionGroup
import com.beltenix.event.CheckVersionEvent
import com.beltenix.event.ChooseFileEvent
import com.beltenix.event.ChooseImageEvent
import com.beltenix.event.MainActivityLifeEvent
import com.beltenix.event.PermissionsEvent
import com.beltenix.event.PhotoQrCodeEvent
import com.beltenix.event.QrCodeEvent
import com.beltenix.manager.RNModuleManager
import com.beltenix.utils.update.VersionHelper
import com.beltenix.widget.QRCodeViewManager
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultReactActivityDelegate
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pub.devrel.easypermissions.EasyPermissions
import java.io.File

/**
 * Hosts the React Native root view and carries out what DataModule and the views ask for through
 * EventBus: pickers, permission requests and the version check.
 */
class MainActivity : ReactActivity(), EasyPermissions.PermissionCallbacks {
    companion object {
        /**
         * These codes are matched in onActivityResult to route the file picker and the QR photo
         * picker results.
         */
        const val CHOOSE_FILE_CODE = 201
        const val PHOTO_QR_CODE = 202
    }

    /**
     * Name of the JS component that the React root view mounts; it must match the name JS
     * registers.
     */
    override fun getMainComponentName(): String = "beltenix"

    /**
     * The false argument keeps fabric off, which agrees with isNewArchEnabled in MainApplication.
     */
    override fun createReactActivityDelegate(): ReactActivityDelegate =
        DefaultReactActivityDelegate(this, mainComponentName, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration is needed before any @Subscribe method receives events.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().post(MainActivityLifeEvent(MainActivityLifeEvent.RESUMED))
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().post(MainActivityLifeEvent(MainActivityLifeEvent.PAUSED))
    }

    override fun onDestroy() {
        // Unregistering before super means no event reaches the activity while it is being torn
        // down.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Returns null when no DataModule is registered with RNModuleManager; picker results are then
     * dropped.
     */
    private fun dataModule(): DataModule? = RNModuleManager.getInstance().getModule(DataModule::class.java)

    /**
     * Asks for perms; the outcome reaches onPermissionsGranted/onPermissionsDenied with requestCode
     * (at once when they are already granted).
     */
    fun requestRuntimePermissions(perms: Array<String>, requestCode: Int) {
        EasyPermissions.requestPermissions(this, "", requestCode, *perms)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions splits the raw result into granted and denied lists and calls
        // onPermissionsGranted, onPermissionsDenied or both on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        PermissionManger.onPermissionsGranted(requestCode, perms)
        // A partial grant also calls this method, so success is posted only once every permission
        // in QR_CODE is held.
        if (requestCode == PermissionGroup.QR_CODE_CODE && EasyPermissions.hasPermissions(this, *PermissionGroup.QR_CODE)) {
            EventBus.getDefault().post(PermissionsEvent(true))
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        PermissionManger.onPermissionsDenied(requestCode, perms)
        // With a mixed result, the granted callback above posts nothing, so listeners see only
        // false.
        if (requestCode == PermissionGroup.QR_CODE_CODE) {
            EventBus.getDefault().post(PermissionsEvent(false))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCheckVersionEvent(event: CheckVersionEvent) {
        // Only a refused update does anything: finishAffinity closes this activity and those below
        // it in its task.
        VersionHelper.newInstance(this).checkVersion(object : VersionHelper.VersionCheckCallback {
            override fun onVersionPass() {}
            override fun onVersionFail() {}
            override fun versionIsNew() {}
            // cancel on a forced update
            override fun onVersionRefuse() = finishAffinity()
        }, event.isShowLoading)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChooseImageEvent(event: ChooseImageEvent) {
        // event.type and event.num pick the kind and number of media, and the paths reach
        // DataModule's callback unchanged.
        ChooseImageUtils.chooseImage(event.type, event.num) { paths -> dataModule()?.callback?.invoke(paths) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChooseFileEvent(event: ChooseFileEvent) {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE)
        // CATEGORY_OPENABLE limits the picker to uris that openInputStream can read, which
        // filePath relies on.
        startActivityForResult(Intent.createChooser(intent, null), CHOOSE_FILE_CODE)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQrCodeEvent(event: QrCodeEvent) {
        requestRuntimePermissions(PermissionGroup.QR_CODE, PermissionGroup.QR_CODE_CODE)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPhotoQrCodeEvent(event: PhotoQrCodeEvent) {
        startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), PHOTO_QR_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled pickers return here, so neither DataModule nor QRCodeViewManager hears about
        // them.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // A result without a uri, or one that filePath cannot resolve, sends nothing to JS.
            CHOOSE_FILE_CODE -> data?.data?.let { uri -> filePath(uri)?.let { dataModule()?.callback?.invoke(it) } }
            PHOTO_QR_CODE -> QRCodeViewManager.onPhotoQrCodeResult(data)
        }
    }

    /**
     * A file uri's own path; a content uri is copied into the cache under its display name, so JS
     * gets a path it can read.
     */
    private fun filePath(uri: Uri): String? {
        // A file uri already names a readable path, so nothing is copied.
        if (uri.scheme == "file") return uri.path
        // The display name comes from the provider's first row, then the uri's last segment. With
        // neither, the result is null.
        val name = contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment ?: return null
        // File(name).name strips any directory part, so the copy lands directly in cacheDir; a
        // later file with the same name overwrites it.
        val file = File(cacheDir, File(name).name)
        val input = contentResolver.openInputStream(uri) ?: return null
        // Both streams are closed even if the copy throws, and the exception still propagates to
        // onActivityResult.
        input.use { file.outputStream().use { out -> input.copyTo(out) } }
        return file.path
    }
}
