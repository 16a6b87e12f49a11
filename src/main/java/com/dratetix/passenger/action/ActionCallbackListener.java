/*
 * Callback through which the action interfaces report either a typed result or an error string.
 */
package com.dratetix.passenger.action;

public interface ActionCallbackListener<T> {
    void onSuccess(T response);
    void onFailure(String errorEvent);
}
