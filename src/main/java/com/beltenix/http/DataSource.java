package com.beltenix.http;

import com.beltenix.entity.UpdateInfo;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.RequestBody;

// SKELETON (update helper replaces)
public class DataSource {
    public interface Api {
        Observable<BaseResponse<UpdateInfo>> queryUpdateInfo(Map<String, Object> params);
    }
    public static Api createApi() { return null; }
    public static RequestBody createBody(Map<String, Object> map) { return null; }
}
