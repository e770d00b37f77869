/*
 * Shows a long toast with the application context, so no activity is needed.
 */
package com.beltenix.utils;

import android.widget.Toast;

import com.beltenix.MainApplication;

public class ToastUtils {
    public static void toast(String message) {
        Toast.makeText(MainApplication.getApplication(), message, Toast.LENGTH_LONG).show();
    }
}
