package com.beltenix.http;

/**
 * The envelope without data, read first to check the code.
 */
public class BaseResponse2 {
    public String code;
    public String description;
}
