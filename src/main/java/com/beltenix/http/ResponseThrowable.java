/*
 * Wraps a cause with an integer code; message is a public field separate from getMessage().
 */
package com.beltenix.http;

public class ResponseThrowable extends Exception {
    public int code;
    public String message;

    public ResponseThrowable(Throwable throwable, int code) {
        super(throwable);
        this.code = code;
    }
}
