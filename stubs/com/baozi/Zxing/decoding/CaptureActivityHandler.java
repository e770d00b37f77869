package com.baozi.Zxing.decoding;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.baozi.Zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;

/**
 * Stand-in for the ZXing glue library's capture handler (not served by any registry): asks the
 * camera for preview frames, decodes them with zxing on a decode thread and hands a result to the
 * capture on this handler's looper; a frame without a code asks for the next one.
 */
public class CaptureActivityHandler extends Handler {
    private static final int DECODE = 1;
    private final CaptureInterface capture;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    private volatile boolean running = true;

    public CaptureActivityHandler(Looper looper, CaptureInterface capture, Activity activity,
                                  Vector<BarcodeFormat> formats, String characterSet) {
        super(looper);
        this.capture = capture;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        Collection<BarcodeFormat> possible = formats == null || formats.isEmpty()
                ? EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13,
                BarcodeFormat.EAN_8, BarcodeFormat.CODE_39, BarcodeFormat.CODE_128, BarcodeFormat.ITF,
                BarcodeFormat.CODABAR)
                : formats;
        hints.put(DecodeHintType.POSSIBLE_FORMATS, possible);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper(), this::decode);
        post(() -> {
            capture.drawViewfinder();
            requestFrame();
        });
    }

    private void requestFrame() {
        if (running) {
            CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    private boolean decode(Message message) {
        int width = message.arg1;
        int height = message.arg2;
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource((byte[]) message.obj, width, height,
                0, 0, width, height, false);
        Result result = null;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException ignored) {
        } finally {
            reader.reset();
        }
        if (result == null) {
            post(this::requestFrame);
            return true;
        }
        Result found = result;
        Bitmap bitmap = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
                source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
        post(() -> {
            if (running) {
                capture.handleDecode(found, bitmap);
            }
        });
        return true;
    }

    public void quitSynchronously() {
        running = false;
        CameraManager.get().stopPreview();
        decodeThread.quit();
        try {
            decodeThread.join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeCallbacksAndMessages(null);
    }
}
