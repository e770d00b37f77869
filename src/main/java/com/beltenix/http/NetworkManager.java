/*
 * Owns the app's single Retrofit and OkHttpClient. getRetrofit reads the base url from shared
 * preferences on each call and rebuilds Retrofit whenever that url differs. Every rebuilt Retrofit
 * reuses one lazily built client, whose interceptor stamps common headers on each request. execute
 * subscribes an Observable on the io scheduler and delivers its results on the Android main
 * thread.
 */
package com.beltenix.http;

import android.content.Context;

import com.beltenix.MainApplication;
import com.beltenix.R;
import com.beltenix.consts.SpName;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class NetworkManager {
    private static final NetworkManager INSTANCE = new NetworkManager();
    private OkHttpClient client;
    private Retrofit retrofit;

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    /**
     * 服务器地址: SP_TABLE/BASE_URL, else the base_url resource
     */
    public String getUrl() {
        Context app = MainApplication.getApplication();
        return app.getSharedPreferences(SpName.SP_TABLE, Context.MODE_PRIVATE)
                .getString(SpName.BASE_URL, app.getString(R.string.base_url));
    }

    /**
     * Rebuilt when the base url has changed.
     */
    public synchronized Retrofit getRetrofit() {
        String url = getUrl();
        // Comparing with the built base url makes a url written to preferences take effect on the
        // next call, which UpdateTest's useServer relies on; synchronized keeps two threads from
        // building at once.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(url)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(getClient())
                    .addConverterFactory(MyGsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    private OkHttpClient getClient() {
        // Not synchronized itself, but its only caller is the synchronized getRetrofit, so one
        // client is built and then shared by every rebuilt Retrofit.
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        Request.Builder builder = chain.request().newBuilder();
                        // Headers are recomputed for each request, and header() replaces any value
                        // the request already set under the same name.
                        for (Map.Entry<String, String> header : RequestCommonParams.createHeaders().entrySet()) {
                            builder.header(header.getKey(), header.getValue());
                        }
                        return chain.proceed(builder.build());
                    })
                    .build();
        }
        return client;
    }

    /**
     * 请求在io线程, 结果回到主线程
     */
    public static <T> void execute(Observable<T> observable, Observer<? super T> observer) {
        // subscribeOn runs the call and its parsing on an io thread; observeOn delivers onNext and
        // onError on the main thread, so the observer may touch views.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
