/*
 * Serves as the base for request helpers. A subclass passes an API interface class, a body, an
 * optional listener and subscriber, and a Callback that picks the endpoint. The body is either a
 * raw JSON string or a map serialized with fastjson. The Retrofit proxy for each interface is
 * built once and cached by class name. The resulting observable is mapped through HttpResultFunc
 * and subscribed through HttpMethods. The listener and subscriber are instance fields, so each
 * call replaces whatever the previous call left there.
 */
package com.dratetix.passenger.http;

import com.alibaba.fastjson.JSON;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.http.entity.HttpResultEntity;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;

public abstract class HttpUtil<API> {

    /**
     * Lets the subclass choose which method on the proxy to call with the prepared request body.
     */
    public interface Callback<API> {

        Observable<HttpResultEntity<com.dratetix.passenger.http.entity.ReturnEntity>>  getObSer(API api, RequestBody requestBody);
    }

    private ActionCallbackListener callbackListener;
    /**
     * Set on every postByOkHttp call; when it is null, realPost builds a default one that forwards
     * results to the listener and stores it here.
     */
    private Subscriber subscriber;
    /**
     * Maps an interface's fully qualified class name to its Retrofit proxy, giving one entry per
     * API interface used.
     */
    private HashMap<String, Object> apiCache = new HashMap<>();



    protected  <T> void postByOkHttp(Class<API> api, String requestBody, ActionCallbackListener<T> callbackListener,Subscriber<T> subscriber, Callback<API> callback){
        API a = getApi(api);
        this.callbackListener = callbackListener;
        // The default subscriber keeps the listener this field holds when the call starts.
        this.subscriber = subscriber;
        realPost( callback.getObSer(a, getBody(requestBody)));
    }
    protected <T> void postByOkHttp(Class<API> api, Map<String, Object> params, ActionCallbackListener<T> callbackListener,Subscriber<T> subscriber, Callback<API> callback){
        API a = getApi(api);
        this.callbackListener = callbackListener;
        this.subscriber = subscriber;
        realPost(callback.getObSer(a, getBody(params)));
    }

    /**
     * Returns the cached proxy when the class name is already present. Otherwise it asks the
     * shared Retrofit instance to create one and stores it, so repeated requests on the same
     * interface reuse one proxy.
     */
    private API getApi(Class<API> api) {
        API a;
        String cls = api.getName();
        if (apiCache.containsKey(cls)){
            a = (API) apiCache.get(cls);
        }else{
            a = HttpMethods.getInstance().retrofit.create(api);
            apiCache.put(cls, a);
        }
        return a;
    }

    private RequestBody getBody(String requestBody) {
        MediaType type = MediaType.parse("application/json; charset=utf-8");
        return RequestBody.create(type, requestBody);
    }

    /**
     * Serializes the map with fastjson, so each key becomes a property name in the JSON body.
     */
    private RequestBody getBody(Map<String, Object> params) {
        MediaType type = MediaType.parse("application/json; charset=utf-8");
        return RequestBody.create(type, JSON.toJSONString(params));
    }

    private  <ReturnEntity> void realPost(Observable<HttpResultEntity<ReturnEntity>> observable) {
        // The HttpResultFunc step turns any nonzero error code into an error, so onNext receives
        // only the unwrapped payload.
        final Observable ob = observable.map(new HttpResultFunc<ReturnEntity>());
        final ActionCallbackListener listener = callbackListener;
        if (subscriber == null) {
            subscriber = new Subscriber<ReturnEntity>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable throwable) {
                    // Every failure reaches the listener as the exception message only, including
                    // an ApiException from HttpResultFunc; for codes 999, 905 and 901 that message
                    // is the code as text.
                    if (listener != null) {
                        listener.onFailure(throwable.getMessage());
                    }


                }

                @Override
                public void onNext(ReturnEntity returnEntity) {
                    if (listener != null) {
                        listener.onSuccess(returnEntity);
                    }
                }
            };
        }
        HttpMethods.getInstance().toSubscribe(ob, subscriber);
    }
}
