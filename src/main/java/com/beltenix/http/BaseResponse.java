/*
 * Holds the server's reply envelope: a code string, a description and a typed data payload, read
 * through getters.
 */
package com.beltenix.http;

/**
 * 统一返回结构 {code, description, data}
 */
public class BaseResponse<T> {
    private String code;
    private String description;
    private T data;

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public T getData() {
        return data;
    }
}
