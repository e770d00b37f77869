package com.beltenix.http;

/**
 * 业务异常: the server answered with a code other than 200.
 */
public class CommitException extends RuntimeException {
    private final String code;
    private final String desc;

    public CommitException(String code, String desc) {
        super(code + ":" + desc);
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
