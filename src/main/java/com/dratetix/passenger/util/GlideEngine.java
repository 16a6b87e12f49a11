package com.dratetix.passenger.util;

import android.content.Context;
import android.widget.ImageView;

import com.dratetix.passenger.util.imageloader.ImageUtil;
import com.luck.picture.lib.engine.ImageEngine;

/**
 * The picture picker's image engine; loads through Universal Image Loader (ImageUtil).
 */
public class GlideEngine implements ImageEngine {

    private static GlideEngine instance;

    private GlideEngine() {
    }

    public static GlideEngine createGlideEngine() {
        if (instance == null) {
            synchronized (GlideEngine.class) {
                if (instance == null) {
                    instance = new GlideEngine();
                }
            }
        }
        return instance;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        ImageUtil.loadingImageToCache(toUri(url), imageView);
    }

    // the loader wants a scheme: a plain file path becomes file://
    private static String toUri(String url) {
        if (url != null && url.startsWith("/")) {
            return "file://" + url;
        }
        return url;
    }
}
