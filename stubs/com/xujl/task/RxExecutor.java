package com.xujl.task;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.schedulers.Schedulers;

/**
 * Stand-in for the task library's executor (not served by any registry): runs a task on RxJava's
 * io scheduler, or a DelayTask's timeOver on the main thread after its delay.
 */
public class RxExecutor {
    private static final RxExecutor INSTANCE = new RxExecutor();

    public static RxExecutor getInstance() {
        return INSTANCE;
    }

    public <T> void executeTask(Task<T> task) {
        if (task instanceof RxHelper.DelayTask) {
            RxHelper.DelayTask delayTask = (RxHelper.DelayTask) task;
            new Handler(Looper.getMainLooper()).postDelayed(delayTask::timeOver, delayTask.delayMillis);
            return;
        }
        Emitter<T> emitter = new Emitter<>(task);
        Schedulers.io().scheduleDirect(() -> {
            try {
                task.run(emitter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
