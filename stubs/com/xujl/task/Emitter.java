package com.xujl.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the task library's emitter (not served by any registry): hands each value a task
 * emits to its onNext on the main thread.
 */
public class Emitter<T> {
    private final Task<T> task;

    Emitter(Task<T> task) {
        this.task = task;
    }

    public void next(T value) {
        new Handler(Looper.getMainLooper()).post(() -> task.onNext(value));
    }
}
