/*
 * Posted by MainActivity from onResume and onPause; state holds RESUMED or PAUSED.
 */
package com.beltenix.event;

/**
 * MainActivity生命周期事件: 2 resumed, 3 paused
 */
public class MainActivityLifeEvent {
    public static final int RESUMED = 2;
    public static final int PAUSED = 3;
    private final int state;

    public MainActivityLifeEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
