package com.dratetix.passenger.http.exception;

/**
 * A failed REST answer. The message is what the subscriber shows, or the code ("999", "905",
 * "901") that it acts on.
 */
public class ApiException extends RuntimeException {

    private int code = -1;

    public ApiException(int code) {
        this(messageFor(code));
        this.code = code;
    }

    public ApiException(String message) {
        super(message);
    }

    public int getCode() {
        return code;
    }

    private static String messageFor(int code) {
        if (code == 0) {
            return "服务器无响应，请稍后重试";
        }
        return "请求失败(" + code + ")";
    }
}
