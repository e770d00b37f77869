package com.baozi.Zxing.decoding;
import android.app.Activity;
// SKELETON (qr helper replaces)
public class InactivityTimer {
    public InactivityTimer(Activity activity) {}
    public void onActivity() {}
    public void shutdown() {}
}
