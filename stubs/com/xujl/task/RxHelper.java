package com.xujl.task;
// SKELETON (update helper replaces)
public class RxHelper {
    public static abstract class DelayTask extends Task<Object> {
        public DelayTask(long delay) {}
        public abstract void timeOver();
    }
}
