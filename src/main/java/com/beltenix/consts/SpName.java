/*
 * Names of the app_sp store and of its keys for token, password, base URL and user info.
 */
package com.beltenix.consts;

public class SpName {
    /**
     * sp文件
     */
    public static final String SP_TABLE = "app_sp";
    /**
     * sp name
     */
    public static final String TOKEN = "token";
    public static final String PWD = "pwd";
    public static final String BASE_URL = "base_url";
    public static final String USER_INFO = "user_info";
}
