/*
 * Opens image connections through Universal Image Loader's base downloader, then adds an
 * Authorization header holding the app token, but only when a token exists and the image URL's
 * host matches the host of HttpMethods.BASE_URL.
 */
package com.dratetix.passenger.util.imageloader;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.http.HttpMethods;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Universal Image Loader downloader that sends the user's token with image requests to the app's
 * own server (never to other hosts).
 */
public class AuthImageDownloader extends BaseImageDownloader {

    public AuthImageDownloader(Context context) {
        super(context);
    }

    public AuthImageDownloader(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection connection = super.createConnection(url, extra);
        TFApplication app = TFApplication.getInstance();
        // A missing application instance counts as a missing token, so the request goes out
        // without the header.
        String token = app == null ? null : app.getToken();
        if (!TextUtils.isEmpty(token) && sameHost(url, HttpMethods.BASE_URL)) {
            connection.setRequestProperty("Authorization", token);
        }
        return connection;
    }

    /**
     * Compares only hosts, ignoring case, port and path; a URL that has no host, such as a local
     * file path, never matches.
     */
    private static boolean sameHost(String url, String other) {
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(other).getHost());
    }
}
