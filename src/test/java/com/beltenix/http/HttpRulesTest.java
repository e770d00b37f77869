/*
 * Checks the response rules of the http layer. converterChecksCodeThenBody runs JSON through
 * MyGsonConverterFactory's response converter for BaseResponse<String>. observerHandlesEachCode
 * feeds responses and errors to an ApiDisposableObserver. It records which of the two callbacks
 * runs, with what code and message, in order.
 */
package com.beltenix.http;

import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.util.*;

import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class HttpRulesTest {
    /**
     * The full generic type is captured so the converter gets the adapter for
     * BaseResponse<String>, not for a raw BaseResponse.
     */
    static final Type TYPE = new TypeToken<BaseResponse<String>>() {}.getType();

    static BaseResponse<String> convert(String json) throws IOException {
        // responseBodyConverter does not read its Retrofit argument, so null is enough here.
        return (BaseResponse<String>) MyGsonConverterFactory.create().responseBodyConverter(TYPE, new Annotation[0], null)
                .convert(ResponseBody.create(json, null));
    }

    @Test // non-200 throws CommitException; a body that fails as T throws JsonParseException with the text
    public void converterChecksCodeThenBody() throws Exception {
        BaseResponse<String> ok = convert("{\"code\":\"200\",\"description\":null,\"data\":\"d\"}");
        assertEquals("d", ok.getData());
        // A null description is read as an empty string, not null.
        assertEquals("", ok.getDescription());
        try {
            convert("{\"code\":\"500\",\"description\":\"bad\"}");
            fail();
        } catch (CommitException e) {
            assertEquals("500:bad", e.getCode() + ":" + e.getDesc());
        }
        // Here data is an object where a String is expected, so parsing fails after the code
        // check, and the exception carries the whole body text.
        String wrong = "{\"code\":\"200\",\"data\":{\"a\":1}}";
        try {
            convert(wrong);
            fail();
        } catch (Exception e) {
            assertEquals(wrong, ((JsonParseException) e).getJson());
        }
    }

    @Test
    public void observerHandlesEachCode() {
        List<String> got = new ArrayList<>();
        ApiDisposableObserver<String> observer = new ApiDisposableObserver<String>() {
            public void onResult(BaseResponse<String> response, String data) {
                got.add("ok:" + data);
            }

            public void onResultFailed(String code, String msg) {
                got.add(code + ":" + msg);
            }
        };
        // Single-quoted JSON with unquoted keys is accepted because Gson.fromJson reads leniently.
        for (String json : new String[]{"{code:'200',data:'d'}", "{code:'000009',description:'t'}", "{code:'500',description:'x'}"}) {
            observer.onNext(new Gson().fromJson(json, TYPE));
        }
        observer.onNext(null);
        observer.onError(new CommitException("000009", "t"));
        observer.onError(new CommitException("501", "y"));
        observer.onError(new JsonParseException().setJson("raw"));
        observer.onError(new SocketTimeoutException());
        observer.onError(new java.net.ConnectException());
        observer.onError(new IllegalStateException("HTTP 500"));
        // Worked mapping: code 200 reaches onResult, and 000009 and 500 go to onResultFailed with
        // their descriptions. A null response gives 996L. A CommitException keeps its code and
        // message, and JsonParseException gives 995L with the raw text. Timeout and connect
        // failures both give 999L with one fixed message. Any other error gives 998L with its
        // message.
        assertEquals(List.of("ok:d", "000009:t", "500:x", "996L:数据是空的", "000009:t", "501:y", "995L:raw", "999L:网络请求错误",
                "999L:网络请求错误", "998L:HTTP 500"), got);
    }
}
