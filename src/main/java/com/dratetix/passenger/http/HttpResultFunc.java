/*
 * Unwraps a server response envelope as an RxJava map step. It returns the payload only when the
 * error code is 0; any other outcome throws ApiException, which the observable passes to the
 * subscriber's onError. Codes 999 and 905 throw with the code itself as the message. Code 901
 * first reads new access and refresh tokens from the payload and stores them in AppCache and the
 * application object, then still throws, so the current request always fails.
 */
package com.dratetix.passenger.http;

import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.cache.AppCache;
import com.dratetix.passenger.http.entity.HttpResultEntity;
import com.dratetix.passenger.http.exception.ApiException;
import com.dratetix.passenger.util.ILog;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Func1;

public class HttpResultFunc<T> implements Func1<HttpResultEntity<T>, T> {

    @Override
    public T call(HttpResultEntity<T> entity) {
        // A null envelope fails as ApiException(0) rather than as a NullPointerException in the
        // code checks below.
        if (entity == null) {
            throw new ApiException(0);
        }
        if (entity.getErrorCode() == 999){
            throw new ApiException(entity.getErrorCode()+"");
        }
        if (entity.getErrorCode() == 905){
            throw new ApiException(entity.getErrorCode()+"");
        }
        if (entity.getErrorCode() == 901){
            // The server sent new tokens: store them, then fail this request
            String token,refresh_token;
            // The payload's toString must be JSON text holding both keys. If either key is
            // missing, getString throws before the saves run, so nothing is stored and only the
            // JSON error is logged.
            String data=entity.getData().toString();
            ILog.p("data received");
            try {
                JSONObject jsonObject = new JSONObject(data);
                token = jsonObject.getString("access_token");
                ILog.p("token received");
                refresh_token = jsonObject.getString("refresh_token");
                ILog.p("refresh_token received");
                AppCache.saveUserToken(TFApplication.getContext(),token);
                AppCache.saveRefreshToken(TFApplication.getContext(),refresh_token);
                TFApplication.getInstance().setToken(token);
                TFApplication.getInstance().setRefreshToken(refresh_token);
                ILog.p("901          token and refresh_token saved");
            } catch (JSONException e) {
                ILog.p("json error " + e);
            }
            throw new ApiException(entity.getErrorCode()+"");
        }

        // Any other nonzero code throws with the server's message text, not with the code.
        if (entity.getErrorCode() != 0){

            throw new ApiException(entity.getMessage());
        }else {
            return entity.getData();
        }

    }
}
