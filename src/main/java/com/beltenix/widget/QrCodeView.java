/*
 * Shows a camera preview with a sweeping scan line and viewfinder, and acts as the
 * CaptureInterface the ZXing CaptureActivityHandler calls back into. startScan either opens the
 * camera at once if the preview surface exists or registers for surface callbacks; surfaceCreated
 * checks the camera permission, posts a QrCodeEvent if it is missing, and otherwise opens the
 * camera on a background task. A later PermissionsEvent re-enters surfaceCreated when the
 * permission is granted. Each decoded result beeps, vibrates and is sent to JS as
 * onScanFinishBlock. stopScan, onPause and onDestroy share one lock and the stopped flag with
 * initCamera, so a background open cannot reopen a closed scan.
 */
package com.beltenix.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baozi.Zxing.camera.CameraManager;
import com.baozi.Zxing.decoding.CaptureActivityHandler;
import com.baozi.Zxing.decoding.CaptureInterface;
import com.baozi.Zxing.decoding.InactivityTimer;
import com.baozi.Zxing.utils.ZXingUtils;
import com.baozi.Zxing.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.altelin.lifecycle.KtxActivityManger;
import com.beltenix.MainApplication;
import com.beltenix.R;
import com.beltenix.bridge.DataModule;
import com.beltenix.consts.PermissionGroup;
import com.beltenix.event.PermissionsEvent;
import com.beltenix.event.QrCodeEvent;
import com.beltenix.manager.RNModuleManager;
import com.xujl.task.Emitter;
import com.xujl.task.RxExecutor;
import com.xujl.task.Task;

import java.io.IOException;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pub.devrel.easypermissions.EasyPermissions;

public class QrCodeView extends FrameLayout implements SurfaceHolder.Callback, CaptureInterface {

    /**
     * Set only in surfaceCreated once the permission is present, cleared in surfaceDestroyed;
     * startScan reads it to choose between opening now and waiting for the callback.
     */
    private boolean hasSurface;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;

    private ViewfinderView viewfinderView;
    private ImageView scanLine;
    private SurfaceView mPreviewView;
    private TranslateAnimation translateAnimation;

    /**
     * Written by initCamera, which may run on an executor thread, and read on the main thread
     * through getHandler.
     */
    private volatile CaptureActivityHandler handler;
    /**
     * Set by stopScan, onPause and onDestroy, cleared by startScan; a camera open still running in
     * the background when it is set gives up.
     */
    private volatile boolean stopped;

    /**
     * MediaPlayer volume scale, applied to both left and right channels.
     */
    private static final float BEEP_VOLUME = 0.10f;
    /**
     * Vibration length in milliseconds.
     */
    private static final long VIBRATE_DURATION = 200L;

    /**
     * startScan resets both to null after its own initCamera call, and nothing else assigns them,
     * so the handler always receives null for both.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;

    /**
     * 提示音播放完后回到开头
     */
    private final MediaPlayer.OnCompletionListener beepListener = mediaPlayer -> mediaPlayer.seekTo(0);

    public QrCodeView(Context context) {
        super(context);
        init(context);
    }

    public QrCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QrCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // CameraManager is a shared singleton, so it is initialised with the application context
        // before any camera call from this view.
        CameraManager.init(getContext().getApplicationContext());
        LayoutInflater lif = LayoutInflater.from(context);
        View v = lif.inflate(R.layout.widget_scanner, null);
        addView(v);
        viewfinderView = this.findViewById(R.id.mo_scanner_viewfinder_view);
        scanLine = this.findViewById(R.id.capture_scan_line);
        mPreviewView = this.findViewById(R.id.mo_scanner_preview_view);
        // The timer is bound to whatever activity is current when the view is built.
        inactivityTimer = new InactivityTimer(KtxActivityManger.INSTANCE.getCurrentActivity());
        initAnimation();

        // Registering at construction lets permission results reach the view before any scan
        // starts; onDestroy undoes this.
        EventBus.getDefault().register(this);
    }

    /**
     * 权限申请结果
     * @param event
     */
    @Subscribe
    public void onPermissionsEvent(PermissionsEvent event) {
        // On success the permission is checked again, then the same surfaceCreated path retries
        // the camera open; otherwise JS is told through PAGE_CONTROL_QRCODE with 1.
        if (event.isSuccess() && EasyPermissions.hasPermissions(MainApplication.getApplication(), PermissionGroup.QR_CODE)) {
            surfaceCreated(mPreviewView.getHolder());
        } else {
            DataModule dataModule = RNModuleManager.getInstance().getModule(DataModule.class);
            if (dataModule != null) {
                dataModule.sendEvent("PAGE_CONTROL_QRCODE", 1);
            }
        }
    }

    private void initAnimation() {
        // X stays at 0 while Y runs from 0 to 0.9 of the parent height, so in a 1000-pixel-high
        // parent the line sweeps 0 to 900 pixels, 2500 ms each way, reversing forever.
        translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0F,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.9f);
        translateAnimation.setDuration(2500);
        translateAnimation.setRepeatCount(TranslateAnimation.INFINITE);
        translateAnimation.setRepeatMode(TranslateAnimation.REVERSE);
    }

    /**
     * Size changes are ignored; the camera keeps the settings it opened with.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * If opening the driver fails, no handler is created and getHandler keeps returning null. The
     * handler is built only once and always runs on the main looper, even when this method is
     * called from a background task. It holds the same lock as the teardowns, so a scan stopped
     * meanwhile stays closed.
     */
    private synchronized void initCamera(SurfaceHolder surfaceHolder) {
        if (stopped) {
            return;
        }
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (handler == null) {
            handler = new CaptureActivityHandler(Looper.getMainLooper(), this, KtxActivityManger.INSTANCE.getCurrentActivity(), decodeFormats, characterSet);
        }
    }

    public void startAnimation() {
        scanLine.startAnimation(translateAnimation);
    }

    public void stopAnimation() {
        // Reads the animation from scanLine rather than the translateAnimation field, so it does
        // not depend on that field after onDestroy has cleared it.
        if (scanLine != null && scanLine.getAnimation() != null) {
            scanLine.getAnimation().cancel();
        }
    }

    public void lightOn() {
        // Torch calls go straight to the CameraManager singleton and do not check this view's scan
        // state.
        CameraManager.get().openLight();
    }

    public void lightOff() {
        CameraManager.get().offLight();
    }

    public void startScan() {
        // Cleared first so that a camera open scheduled by surfaceCreated, or the direct call
        // below, is not abandoned.
        stopped = false;
        SurfaceHolder surfaceHolder = mPreviewView.getHolder();
        if (hasSurface) {
            // With a live surface the camera opens synchronously on the calling thread.
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // Any ringer mode other than normal, such as silent or vibrate, turns the beep off, while
        // vibration stays on in every mode.
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
    }

    private void initBeepSound() {
        // The player is built once and reused across scans; on IOException it is dropped, so
        // playBeepSoundAndVibrate then only vibrates.
        if (playBeep && mediaPlayer == null) {
            Activity currentActivity = KtxActivityManger.INSTANCE.getCurrentActivity();
            // Makes the volume keys of the current activity control the music stream the beep
            // uses.
            currentActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.mo_scanner_beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();

            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    public synchronized void stopScan() {
        // The method holds the lock, so it waits for an open in progress, and the flag makes any
        // later background open give up.
        stopped = true;
        if (handler != null) {
            // Waits for the handler to finish, then clears it so getHandler returns null; the
            // driver is closed even when no handler was ever built.
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Without the permission the flag is left false, so a granted PermissionsEvent calling
        // back here can still start the open.
        if (!EasyPermissions.hasPermissions(MainApplication.getApplication(), PermissionGroup.QR_CODE)) {
            EventBus.getDefault().post(new QrCodeEvent());
            return;
        }
        // Guards against scheduling a second background open while the same surface is alive.
        if (!hasSurface) {
            hasSurface = true;
            // 在后台线程打开相机
            RxExecutor.getInstance().executeTask(new Task<Object>() {
                @Override
                public void run(Emitter<Object> emitter) throws Exception {
                    super.run(emitter);

                    initCamera(holder);
                }
            });
        }

    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only clears the flag; the camera stays open until stopScan, onPause or onDestroy.
        hasSurface = false;
    }

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    @Override
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    @Override
    public void handleDecode(Result result, Bitmap bitmap) {
        // Resets the inactivity timer, then signals the hit before sending the result; ZXing's
        // Result.toString returns the decoded text.
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        String text = result.toString();
        String recode = ZXingUtils.recode(text);
        RNModuleManager.getInstance().getModule(DataModule.class)
                .sendEvent("onScanFinishBlock", recode);
    }

    @Override
    public Handler getHandler() {
        // Overrides View.getHandler, so callers get the CaptureActivityHandler, or null while no
        // camera is open, not the view's own UI handler.
        return handler;
    }

    private void playBeepSoundAndVibrate() {
        // Needs both the ringer-mode decision and a player that prepared without error.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }

        if (vibrate) {
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * Same teardown as stopScan; onResume undoes it through startScan, which reopens now if the
     * surface survived or waits for surfaceCreated.
     */
    protected synchronized void onPause() {
        stopped = true;
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    protected void onResume() {
        Log.i("QrcodView", "onResume: ");
        startScan();
    }

    /**
     * The view unregisters first so no more permission events reach it. The animation and the beep
     * player are dropped, so startAnimation must not run after this.
     */
    public synchronized void onDestroy() {
        EventBus.getDefault().unregister(this);
        stopped = true;
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
        // The timer is shut down here, and a later handleDecode would still call onActivity on it.
        inactivityTimer.shutdown();
        if (translateAnimation != null) {
            translateAnimation.cancel();
            translateAnimation = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

}
