package com.dratetix.passenger.util.eventbus;

/**
 * An event on the bus: code says what data is (EventCode), e.g. 1000 a location fix, 1001 a push
 * message as JSON text.
 */
public class EventMessage<T> {

    private int code;
    private T data;

    public EventMessage(int code) {
        this.code = code;
    }

    public EventMessage(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
