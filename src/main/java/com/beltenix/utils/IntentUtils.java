/*
 * Sends the user to the launcher home screen.
 */
package com.beltenix.utils;

import android.content.Context;
import android.content.Intent;

public class IntentUtils {
    /**
     * 回到系统桌面, leaving the app in the background
     */
    public static void goSystemHome(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK lets a non-activity context, such as the application, start the home activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
