package com.xujl.task;
// SKELETON (update helper replaces)
public class Emitter<T> { public void next(T value) {} }
