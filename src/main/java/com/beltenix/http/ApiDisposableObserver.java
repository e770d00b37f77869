/*
 * Handles the BaseResponse results of an RxJava request in one place. onStart runs the loading
 * step, onNext sends code "200" to the subclass's onResult, and any other code or error goes to
 * onResultFailed, which toasts "code:message" by default. Two flags, set through chainable
 * setters, decide whether the loading helpers act at all. Subclasses supply onResult and may
 * override onResultFailed or the onStart(ApiDisposableObserver) hook.
 */
package com.beltenix.http;

import android.util.Log;

import com.beltenix.MainApplication;
import com.beltenix.utils.StringUtils;
import com.beltenix.utils.ToastUtils;

import io.reactivex.observers.DisposableObserver;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.io.IOException;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * 加载框可自己定义
 * 统一返回处理
 * 统一异常处理
 */
public abstract class ApiDisposableObserver<T> extends DisposableObserver<BaseResponse<T>> implements Subscriber<BaseResponse<T>> {

    /**
     * 调试用Tag
     */
    private static final String TAG = "ApiDisposableObserver";

    /**
     * 是否启用加载loading
     */
    private boolean enableLoading = false;

    /**
     * 是否启用加载框
     */
    private boolean enableLoadingDialog = true;


    @SuppressWarnings("unchecked")
    public ApiDisposableObserver() {
        // When getGenericSuperclass() is a plain Class there is no type argument to read, and the
        // ParameterizedType cast below would fail, so the constructor returns early.
        Type type = getClass().getGenericSuperclass();
        if (type instanceof Class) {//防止直接实例化父类
            return;
        }
        ParameterizedType parameterizedType = (ParameterizedType) type;
        try {
            Class<T> entityClass = (Class<T>) parameterizedType.getActualTypeArguments()[0];
        } catch (Exception e) {
            enableLoading = false;//未标注加载布局状态
        }
    }

    /**
     * Codes are compared as strings against BaseResponse.getCode() and passed to onResultFailed;
     * the "L" suffix is part of the string, not a long literal.
     */
    public static final class CodeRule {
        public static final String CODE_200 = "200";//请求成功状态码
        public static final String CODE_TOKEN_ERROR = "000009";//token校验失败
        public static final String CODE_JSON_ERROR = "995L";//json解析出错
        public static final String CODE_DATA_NULL = "996L";//数据是空
        public static final String CODE_UNKNOW = "998L";//其它未知错误
        public static final String CODE_NETWORK_ERROR = "999L";//网络出错
        public static final String CODE_997 = "997L";

    }


    /**
     * 设置是否使用加载布局,布尔值若有一个为true,loadingDialog和loading最多有一个有效
     *
     * @param enableLoading 是否启用加载效果
     */
    public ApiDisposableObserver<T> setEnableLoading(boolean enableLoading) {
        this.enableLoading = enableLoading;
        return this;
    }

    /**
     * 设置使用加载dialog
     */
    public ApiDisposableObserver<T> setEnableLoadingDialog(boolean enableLoadingDialog) {
        this.enableLoadingDialog = enableLoadingDialog;
        return this;
    }

    /**
     * 请求失败回调
     */

    public void onResultFailed(String errorCode, String failMessage) {
        // Default handling joins the code and message with a colon, e.g. "999L:网络请求错误"; subclasses
        // override it to react differently.
        ToastUtils.toast(errorCode + ":" + failMessage);
    }

    /**
     * CommitException and JsonParseException report their own codes, and a timeout or another I/O
     * failure reports CODE_NETWORK_ERROR. Any other throwable reports CODE_UNKNOW with its message.
     */
    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        if (e instanceof ResponseThrowable) {
            String message = ((ResponseThrowable) e).message;
            Log.d(TAG, message);
        }

        // Runs before every branch below, so each failure path gets the error-state hook exactly
        // once.
        showError();
        if (e instanceof CommitException) {
            CommitException exception = (CommitException) e;
            String code = exception.getCode();
            String desc = exception.getDesc();
            //业务异常下线，token失效
            if (StringUtils.equals(code, CodeRule.CODE_TOKEN_ERROR)){
                onResultFailed(code, desc);
                return;
            }
            onResultFailed(exception.getCode(), exception.getDesc());
            return;
        }

        // The message passed on is the raw JSON text from getJson(), not the exception's own
        // message.
        try {
            //json转换异常
            if (e instanceof JsonParseException) {
                onResultFailed(CodeRule.CODE_JSON_ERROR, ((JsonParseException) e).getJson());
                return;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            onResultFailed(CodeRule.CODE_UNKNOW, e1.getMessage());
            return;
        }

        //网络请求超时、连接失败等异常(需在onError方法进行捕获)
        if (e instanceof IOException) {
            onResultFailed(CodeRule.CODE_NETWORK_ERROR, "网络请求错误");
            return;
        }
        // e.getMessage() may be null, in which case the default toast reads "998L:null".
        onResultFailed(CodeRule.CODE_UNKNOW, e.getMessage());
    }

    /**
     * 拦截开启订阅事件
     */
    @Override
    public final void onStart() {
        // Declared final so the loading and network checks always run; subclasses use the
        // onStart(ApiDisposableObserver) overload instead.
        super.onStart();
        onStart(this);//设置允许开启发布
        showLoading();//开启加载动画
        // Without a network it only logs and calls showError; the request is not disposed, so
        // onNext or onError can still follow.
        if (!NetworkUtil.isNetworkAvailable(MainApplication.getApplication())) {//无网络，缓存数据
            Log.d(TAG, "无网络，读取缓存数据");
            showError();
        }
    }

    /**
     * 预留订阅事件
     */
    public void onStart(ApiDisposableObserver onStart) {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onSubscribe(Subscription s) {

    }

    /**
     * 拦截结果返回，统一处理
     */
    @Override
    public void onNext(BaseResponse<T> response) {
        // Runs before any branch, so success, empty and failure all happen after it.
        dismissLoadingDialog();//关闭加载弹窗
        if (response == null) {
            showEmpty();
            onResultFailed(CodeRule.CODE_DATA_NULL, "数据是空的");
            return;
        }

        // Only "200" counts as success; the data goes to onResult without a null check.
        if (StringUtils.equals(response.getCode(), CodeRule.CODE_200)) {//统一处理结果返回
            showSuccess();
            onResult(response, response.getData());
            return;
        }

        // A token failure skips showError, unlike the other non-200 codes below.
        if (StringUtils.equals(response.getCode(), CodeRule.CODE_TOKEN_ERROR)) {//token异常，单独处理
            onResultFailed(response.getCode(), response.getDescription());
            return;
        }

        showError();
        onResultFailed(response.getCode(), response.getDescription());
    }

    /**
     * 自定义处理结果返回
     */
    public abstract void onResult(BaseResponse<T> response, T data);

    /**
     * 展示加载动画
     */
    private void showLoading() {
        // When enableLoading is true, this and the other three show* helpers do nothing.
        if (enableLoading) return;//此处作用是启用loading加载，等待展示成功回调

        showLoadingDialog();//开启加载弹窗
    }

    private void showEmpty() {
        if (enableLoading) return;//此处作用是启用loading加载，等待展示成功回调

        dismissLoadingDialog();//关闭加载弹窗
    }

    private void showSuccess() {
        if (enableLoading) return;//此处作用是启用loading加载，等待展示成功回调

        dismissLoadingDialog();//关闭加载弹窗
    }

    private void showError() {
        if (enableLoading) return;//此处作用是启用loading加载，等待展示成功回调

        dismissLoadingDialog();//关闭加载弹窗
    }

    /**
     * 显示加载弹框
     */
    private void showLoadingDialog() {
        // When enableLoadingDialog is false, both dialog helpers return before doing anything.
        if (!enableLoadingDialog) return;

    }

    /**
     * 隐藏加载弹框
     */
    private void dismissLoadingDialog() {
        if (!enableLoadingDialog) return;

    }
}
