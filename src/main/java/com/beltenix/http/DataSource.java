/*
 * Declares the Retrofit API that queries update info and builds its proxy from NetworkManager's
 * shared Retrofit, so each proxy uses the base url current at creation; createBody serializes a
 * map into a JSON request body.
 */
package com.beltenix.http;

import com.beltenix.entity.UpdateInfo;
import com.google.gson.Gson;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class DataSource {
    /**
     * 文件下载路径, relative to the base url; a file id is appended
     */
    public static final String FILE_PATH = "app/file/";

    public interface Api {
        /**
         * 查询版本更新信息
         */
        @POST("app/queryUpdateInfo")
        Observable<BaseResponse<UpdateInfo>> queryUpdateInfo(@Body Map<String, Object> params);
    }

    /**
     * Creates a new proxy on each call; a proxy made before the base url changed keeps the
     * Retrofit it was built from.
     */
    public static Api createApi() {
        return NetworkManager.getInstance().getRetrofit().create(Api.class);
    }

    public static RequestBody createBody(Map<String, Object> map) {
        return RequestBody.create(new Gson().toJson(map), MyGsonConverterFactory.JSON);
    }
}
