package com.beltenix.event;

/**
 * 检查版本事件; showLoading is false for the silent check at start-up
 */
public class CheckVersionEvent {
    private final boolean showLoading;

    public CheckVersionEvent(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public boolean isShowLoading() {
        return showLoading;
    }
}
