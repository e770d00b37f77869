package com.beltenix.http;

import android.content.Context;

// SKELETON (update helper replaces)
public class NetworkUtil {
    public static boolean isNetworkAvailable(Context context) { return true; }
}
