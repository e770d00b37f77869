package com.beltenix.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

// SKELETON (update helper replaces)
public class UpdateService extends Service {
    public static void install(Context context) { }
    public static Intent getUpdateIntent(Context context, String url, String content, boolean isMust) { return new Intent(context, UpdateService.class); }
    @Override public IBinder onBind(Intent intent) { return null; }
}
