package com.xujl.task;
// SKELETON (update helper replaces)
public class Task<T> {
    public void run(Emitter<T> emitter) throws Exception {}
    public void onNext(T value) {}
}
