package com.baozi.Zxing.view;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
// SKELETON (qr helper replaces)
public class ViewfinderView extends View {
    public ViewfinderView(Context context, AttributeSet attrs) { super(context, attrs); }
    public void drawViewfinder() { invalidate(); }
}
