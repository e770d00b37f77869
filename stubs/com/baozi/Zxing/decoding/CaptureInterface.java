package com.baozi.Zxing.decoding;
import android.graphics.Bitmap;
import android.os.Handler;
import com.baozi.Zxing.view.ViewfinderView;
import com.google.zxing.Result;
// SKELETON (qr helper replaces)
public interface CaptureInterface {
    ViewfinderView getViewfinderView();
    void drawViewfinder();
    void handleDecode(Result result, Bitmap barcode);
    Handler getHandler();
}
