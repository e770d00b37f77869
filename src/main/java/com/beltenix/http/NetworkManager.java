package com.beltenix.http;

import io.reactivex.Observable;
import io.reactivex.Observer;

// SKELETON (update helper replaces)
public class NetworkManager {
    private static final NetworkManager INSTANCE = new NetworkManager();
    public static NetworkManager getInstance() { return INSTANCE; }
    public String getUrl() { return ""; }
    public static <T> void execute(Observable<T> observable, Observer<? super T> observer) { observable.subscribe(observer); }
}
