package com.beltenix.http;

// SKELETON (update helper replaces)
public class BaseResponse2 {
    public String code;
    public String description;
}
