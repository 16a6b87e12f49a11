/*
 * Adds a fixed set of headers to every outgoing OkHttp request, including the access and refresh
 * tokens read from the application singleton at send time, then passes the rebuilt request down
 * the chain. A null or empty token is sent as an empty header value rather than left out, because
 * TextUtils.isEmpty treats null as empty.
 */
package com.dratetix.passenger.http.interceptor;

import android.text.TextUtils;

import com.dratetix.passenger.TFApplication;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        // addHeader appends rather than replaces, so a request that already carries one of these
        // names ends up with two values for it.
        builder.addHeader("Content-Type", "application/json");
        builder.addHeader("IMEI", "");
        builder.addHeader("IMSI", "");
        builder.addHeader("Ref_Authorization",TextUtils.isEmpty(TFApplication.getInstance().getRefreshToken())?"":TFApplication.getInstance().getRefreshToken());
        builder.addHeader("Authorization",!TextUtils.isEmpty(TFApplication.getInstance().getToken())? TFApplication.getInstance().getToken():"");
        builder.addHeader("phoneType", "2");
        builder.addHeader("uType", "MOBILE");
        builder.addHeader("versionName", "2.0.52");
        builder.addHeader("domain", "RHProd");
        return chain.proceed(builder.build());
    }
}
