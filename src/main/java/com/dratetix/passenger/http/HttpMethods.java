package com.dratetix.passenger.http;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;
import com.dratetix.passenger.http.interceptor.HeaderInterceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * One Retrofit for the REST API. Requests run on the io scheduler and answer on the main thread.
 */
public class HttpMethods {

    /**
     * The REST base URL; TFApplication sets it from the settings before the first request.
     */
    public static String BASE_URL = "http://127.0.0.1:8080/";

    private static final int DEFAULT_TIMEOUT = 15;

    public Retrofit retrofit;

    private static volatile HttpMethods instance;

    private HttpMethods() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(new HeaderInterceptor())
                .addNetworkInterceptor(chain -> {
                    try {
                        return chain.proceed(chain.request());
                    } catch (IOException e) {
                        // A request cut off while it was written (e.g. its file can't be read) leaves its
                        // start on the connection, which the pool would send before the next request.
                        chain.connection().socket().close();
                        throw e;
                    }
                })
                .build();
        retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl())
                .addConverterFactory(Retrofit2ConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    // Retrofit needs a base URL that ends with "/"
    private static String baseUrl() {
        String url = BASE_URL.trim();
        return url.endsWith("/") ? url : url + "/";
    }

    public static HttpMethods getInstance() {
        if (instance == null) {
            synchronized (HttpMethods.class) {
                if (instance == null) {
                    instance = new HttpMethods();
                }
            }
        }
        return instance;
    }

    public void toSubscribe(Observable o, Subscriber s) {
        o.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s);
    }
}
