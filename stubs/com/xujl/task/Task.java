package com.xujl.task;

/**
 * Stand-in for the task library's task (not served by any registry): run works off the main
 * thread, onNext receives what it emits on the main thread.
 */
public class Task<T> {
    public void run(Emitter<T> emitter) throws Exception {
    }

    public void onNext(T value) {
    }
}
