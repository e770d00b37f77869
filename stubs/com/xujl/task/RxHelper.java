package com.xujl.task;

/**
 * Stand-in for the task library's helpers (not served by any registry).
 */
public class RxHelper {
    /**
     * timeOver runs on the main thread once the delay has passed.
     */
    public static abstract class DelayTask extends Task<Object> {
        final long delayMillis;

        public DelayTask(long delayMillis) {
            this.delayMillis = delayMillis;
        }

        public abstract void timeOver();
    }
}
