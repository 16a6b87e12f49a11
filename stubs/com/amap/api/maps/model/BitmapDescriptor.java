// Stand-in for the AMap SDK's BitmapDescriptor (an icon or texture: a bitmap).
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final String text;

    BitmapDescriptor(Bitmap bitmap) {
        this(bitmap, "");
    }

    BitmapDescriptor(Bitmap bitmap, String text) {
        this.bitmap = bitmap;
        this.text = text;
    }

    /** Stand-in's own: the text the icon shows (that of the view it was drawn from), "" if none. */
    public String getText() {
        return text;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }
}
