package com.xujl.task;
// SKELETON (update helper replaces)
public class RxExecutor {
    private static final RxExecutor INSTANCE = new RxExecutor();
    public static RxExecutor getInstance() { return INSTANCE; }
    public <T> void executeTask(Task<T> task) {}
}
