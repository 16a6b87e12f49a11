/*
 * Receives a request's result, or an error message string, from ProgressSubscriber.
 */
package com.dratetix.passenger.http.subscribers;

public interface SubscriberOnNextListener<T> {
    void onSucceed(T t);
    void onError(String msg);
}
