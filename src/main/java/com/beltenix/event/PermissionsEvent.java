/*
 * Posted by MainActivity for the QR code request; true only when every QR permission is held.
 */
package com.beltenix.event;

/**
 * 权限申请结果事件
 */
public class PermissionsEvent {
    private final boolean success;

    public PermissionsEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
