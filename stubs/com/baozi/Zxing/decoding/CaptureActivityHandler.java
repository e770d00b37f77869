package com.baozi.Zxing.decoding;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.google.zxing.BarcodeFormat;
import java.util.Vector;
// SKELETON (qr helper replaces)
public class CaptureActivityHandler extends Handler {
    public CaptureActivityHandler(Looper looper, CaptureInterface capture, Activity activity, Vector<BarcodeFormat> formats, String characterSet) { super(looper); }
    public void quitSynchronously() {}
}
