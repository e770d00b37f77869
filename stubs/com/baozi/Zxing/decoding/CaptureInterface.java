package com.baozi.Zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;

import com.baozi.Zxing.view.ViewfinderView;
import com.google.zxing.Result;

/**
 * Stand-in for the ZXing glue library's capture interface (not served by any registry): what the
 * capture handler needs from the screen that scans.
 */
public interface CaptureInterface {
    ViewfinderView getViewfinderView();

    void drawViewfinder();

    void handleDecode(Result result, Bitmap barcode);

    Handler getHandler();
}
