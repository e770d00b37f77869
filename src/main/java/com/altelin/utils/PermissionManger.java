package com.altelin.utils;

import android.util.SparseArray;

import java.util.List;

/**
 * One permission listener per request code; the activity that receives the permission result
 * hands it on here, and the listener of that code is called.
 */
public class PermissionManger {
    private static final SparseArray<PermissionListener> listeners = new SparseArray<>();

    public interface PermissionListener {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    /**
     * Replaces any listener added earlier for the same code.
     */
    public static void addPermissionListener(int requestCode, PermissionListener listener) {
        listeners.put(requestCode, listener);
    }

    public static void onPermissionsGranted(int requestCode, List<String> perms) {
        PermissionListener listener = listeners.get(requestCode);
        if (listener != null) {
            listener.onPermissionsGranted(requestCode, perms);
        }
    }

    public static void onPermissionsDenied(int requestCode, List<String> perms) {
        PermissionListener listener = listeners.get(requestCode);
        if (listener != null) {
            listener.onPermissionsDenied(requestCode, perms);
        }
    }
}
