package com.beltenix.window;

import android.content.Context;

import razerdp.basepopup.BasePopupWindow;

/**
 * Base of the app's popup windows.
 */
public class BaseWindow extends BasePopupWindow {
    public BaseWindow(Context context) {
        super(context);
    }
}
