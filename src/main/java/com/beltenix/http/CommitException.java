package com.beltenix.http;

// SKELETON (update helper replaces)
public class CommitException extends RuntimeException {
    private final String code;
    private final String desc;
    public CommitException(String code, String desc) { this.code = code; this.desc = desc; }
    public String getCode() { return code; }
    public String getDesc() { return desc; }
}
