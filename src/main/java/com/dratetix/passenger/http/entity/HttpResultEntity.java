/*
 * Generic holder each JSON answer is parsed into: an int errorCode, a message and a payload of
 * type T, which the getter and setter names tie to the keys errorCode, message and data.
 */
package com.dratetix.passenger.http.entity;

/**
 * The envelope of every REST answer: {"errorCode":0,"message":"","data":...}.
 */
public class HttpResultEntity<T> {

    private int errorCode;
    private String message;
    private T data;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
