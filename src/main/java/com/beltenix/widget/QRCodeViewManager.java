/*
 * Exposes a camera QR scanner to React Native as a native component: React creates QrCodeView
 * instances here, sets the torchMode prop, and drives the view with numbered commands. Starting a
 * scan also subscribes this manager to EventBus, so main-activity resume and pause events reach
 * the current view until its onDestroy command. A separate static path decodes a QR code from a
 * picked image on a background task. It reports the text through DataModule's onScanFinishBlock
 * event, the same event a live camera scan sends.
 */
package com.beltenix.widget;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.baozi.Zxing.utils.ZXingUtils;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.beltenix.bridge.DataModule;
import com.beltenix.event.MainActivityLifeEvent;
import com.beltenix.event.PhotoQrCodeEvent;
import com.beltenix.manager.RNModuleManager;
import com.xujl.task.Emitter;
import com.xujl.task.RxExecutor;
import com.xujl.task.Task;
import com.zhongjh.albumcamerarecorder.settings.MultiMediaSetting;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class QRCodeViewManager extends SimpleViewManager<QrCodeView> {

    private static final String TAG = "QRCodeViewManager";
    /**
     * Holds only the most recently created view, because createViewInstance overwrites it; the
     * lifecycle subscriber and the unregister check in ON_DESTROY both act on this instance, not
     * on the view a command arrived for.
     */
    private QrCodeView mQrCodeView;

    @Override
    public String getName() {
        // React Native looks up the native component by this name on the JavaScript side.
        return "QRCodeView";
    }

    @Override
    protected QrCodeView createViewInstance(ThemedReactContext reactContext) {
        mQrCodeView = new QrCodeView(reactContext);
        return mQrCodeView;
    }

    @ReactProp(name = "torchMode")
    public void torchMode(QrCodeView qrCodeView, boolean torchMode) {
        if (torchMode) {
            qrCodeView.lightOn();
        } else {
            qrCodeView.lightOff();
        }
    }

    //开始动画
    private static final int START_ANNIMATION = 1;
    //停止动画
    private static final int STOP_ANNIMATION = 2;
    //开始扫描
    private static final int START_SCAN = 3;
    //结束扫描
    private static final int STOP_SCAN = 4;
    //扫描图库图片
    private static final int SCARN_PHOTO_LIBRARY_IMAGE = 5;
    //onDestroy
    private static final int ON_DESTROY = 6;

    @Override
    public Map<String, Integer> getCommandsMap() {
        // Maps the command names JS sends to the ids below; receiveCommand switches on these ids,
        // so a new command needs an entry in both places.
        HashMap<String, Integer> result = new HashMap<String, Integer>();
        result.put("startAnnimation", START_ANNIMATION);
        result.put("stopAnnimation", STOP_ANNIMATION);
        result.put("startScan", START_SCAN);
        result.put("stopScan", STOP_SCAN);
        result.put("scarnPhotoLibraryImage", SCARN_PHOTO_LIBRARY_IMAGE);
        result.put("onDestroy", ON_DESTROY);
        return result;
    }

    @Override
    public void receiveCommand(QrCodeView qrCodeView, int commandId, ReadableArray args) {
        // Unknown ids fall through to default and are ignored.
        super.receiveCommand(qrCodeView, commandId, args);
        switch (commandId) {
            case START_ANNIMATION:
                Log.i(TAG, "START_ANNIMATION");
                qrCodeView.startAnimation();
                break;

            case STOP_ANNIMATION:
                Log.i(TAG, "STOP_ANNIMATION");
                qrCodeView.stopAnimation();
                break;

            // The manager subscribes to EventBus only once a scan starts, so lifecycle events
            // reach the view only after that, and until its onDestroy. The isRegistered check
            // matters because EventBus throws if the same subscriber registers twice.
            case START_SCAN:
                Log.i(TAG, "START_SCAN");
                qrCodeView.startScan();
                try {
                    if (!EventBus.getDefault().isRegistered(this)) {
                        EventBus.getDefault().register(this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case STOP_SCAN:
                Log.i(TAG, "STOP_SCAN");
                qrCodeView.stopScan();
                break;

            case SCARN_PHOTO_LIBRARY_IMAGE:
                Log.i(TAG, "SCARN_PHOTO_LIBRARY_IMAGE");
                // Only posts a PhotoQrCodeEvent; this class has no subscriber for it, and the
                // view's scan state is untouched.
                EventBus.getDefault().post(new PhotoQrCodeEvent());
                break;

            case ON_DESTROY:
                Log.i(TAG, "ON_DESTROY");
                qrCodeView.onDestroy();
                // The subscription ends only when the destroyed view is the latest one; destroying
                // an older instance leaves this manager subscribed.
                if (qrCodeView == mQrCodeView) {
                    EventBus.getDefault().unregister(this);
                }
                break;

            default:
                break;
        }
    }

    @Subscribe
    public void onMainActivityLifeEvent(MainActivityLifeEvent event) {
        // Any state other than RESUMED or PAUSED is ignored.
        if (event.getState() == MainActivityLifeEvent.RESUMED) {
            mQrCodeView.onResume();
        } else if (event.getState() == MainActivityLifeEvent.PAUSED) {
            mQrCodeView.onPause();
        }
    }

    /**
     * Takes the Intent returned by the media picker; a null Intent or an empty path list sends no
     * event at all, and only the first selected path is decoded.
     */
    public static void onPhotoQrCodeResult(Intent data) {
        if (data == null) {
            return;
        }
        List<String> pathList = MultiMediaSetting.obtainPathResult(data);
        String photoPath = "";
        if (pathList != null && pathList.size() != 0) {
            try {
                photoPath = pathList.get(0);
                // An exception while starting the analysis is caught and dropped, so no event is
                // sent in that case.
                analysisImage(photoPath);
            } catch (Exception e) {
            }
        }
    }

    public static void analysisImage(String photoPath) {
        // An empty path still reports a finished scan, with "" as its result.
        if (TextUtils.isEmpty(photoPath)) {
            sendData("");
            return;
        }
        // Decoding runs in the task's run method on the RxExecutor; its result is emitted to
        // onNext, which forwards it to JS.
        RxExecutor.getInstance().executeTask(new Task<String>() {
            @Override
            public void run(Emitter<String> emitter) throws Exception {
                super.run(emitter);
                Log.i(TAG, "图标识别结果" + ZXingUtils.syncDecodeQRCode(photoPath) + "图片路径" + photoPath);
                emitter.next(ZXingUtils.syncDecodeQRCode(photoPath));
            }

            @Override
            public void onNext(String s) {
                super.onNext(s);
                sendData(s);
            }
        });
    }

    /**
     * Uses the same event name as QrCodeView.handleDecode, so JS gets library-image and camera
     * results through one listener.
     */
    private static void sendData(String url) {
        RNModuleManager.getInstance().getModule(DataModule.class)
                .sendEvent("onScanFinishBlock", url);
    }
}
