/*
 * Builds common headers and a parameter map for HTTP requests; Builder collects the parameters,
 * and body() passes the map to DataSource.createBody to get an okhttp3 RequestBody.
 */
package com.beltenix.http;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class RequestCommonParams {
    /**
     * Creates a new map on each call, so adding headers to one result leaves the others unchanged.
     */
    public static final Map<String, String> createHeaders() {
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("Charset", "UTF-8");
        headers.put("Accept-Language", "zh-CN, zh;q=0.8, en-US;q=0.5, en;q=0.3");
        return headers;
    }

    /**
     * 创建请求参数钩子
     */
    public static Builder createParamBuilder() {
        return new Builder();
    }

    private RequestCommonParams() {
    }

    public final static class Builder {
        private final Map<String, Object> map = new HashMap<>();

        public Builder() {
        }

        public final Builder clear() {
            map.clear();
            return this;
        }

        public final Builder addParams(String key, Object value) {
            // A null key or value is dropped silently, e.g. addParams("id", null) changes nothing;
            // a repeated key overwrites the earlier value.
            if (value == null || key == null) {
                return this;
            }
            map.put(key, value);
            return this;
        }

        public final Object getParam(String key) {
            return map.get(key);
        }

        /**
         * Returns the live map, not a copy, so later addParams or clear calls change what the
         * caller holds.
         */
        public final Map<String, Object> build() {
            return map;
        }

        public RequestBody body() {
            return DataSource.createBody(map);
        }

        public final Builder remove(String key) {
            if (map.containsKey(key)) {
                map.remove(key);
            }
            return this;
        }

    }
}
