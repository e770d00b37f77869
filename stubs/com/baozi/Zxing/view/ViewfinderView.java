package com.baozi.Zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.beltenix.R;

/**
 * Stand-in for the ZXing glue library's viewfinder (not served by any registry): a centred square
 * scan frame with corner marks over a dimmed mask.
 */
public class ViewfinderView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();
    private final int maskColor;
    private final int frameColor;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskColor = ContextCompat.getColor(context, R.color.scan_mask);
        frameColor = ContextCompat.getColor(context, R.color.theme_blue);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The frame depends only on the view's size, unlike ZXing-derived viewfinders, which take
        // it from the camera's framing rectangle and also draw a scan line that this stub does not
        // draw.
        int side = Math.min(width, height) * 3 / 5;
        frame.set((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);

        paint.setColor(maskColor);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(frameColor);
        int corner = side / 10;
        int thick = Math.max(4, side / 80);
        for (int x : new int[]{frame.left, frame.right - corner}) {
            canvas.drawRect(x, frame.top, x + corner, frame.top + thick, paint);
            canvas.drawRect(x, frame.bottom - thick, x + corner, frame.bottom, paint);
        }
        for (int y : new int[]{frame.top, frame.bottom - corner}) {
            canvas.drawRect(frame.left, y, frame.left + thick, y + corner, paint);
            canvas.drawRect(frame.right - thick, y, frame.right, y + corner, paint);
        }
    }

    public void drawViewfinder() {
        postInvalidate();
    }
}
