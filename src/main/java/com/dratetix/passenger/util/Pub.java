/*
 * Tints an ImageView with a color matrix that replaces every pixel's red, green and blue with
 * fixed values and scales its alpha by alpha/255. A value of -1 in any of the four arguments
 * removes the filter instead. Two presets apply grey tints.
 */
package com.dratetix.passenger.util;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

public class Pub {

    public static void setIconColor(ImageView icon, int red, int green , int blue, int alpha){
        if (red==-1||green==-1||blue==-1||alpha==-1){
            icon.setColorFilter(null);
        }else {
            // The first four columns of the RGB rows are zero, so source colors are ignored. For
            // example, a source alpha of 255 with alpha 191 gives 191.
            float[] colorMatrix = new float[]{
                    0, 0, 0, 0, red,
                    0, 0, 0, 0, green,
                    0, 0, 0, 0, blue,
                    0, 0, 0, alpha / 255.0F, 0};
            ColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
            icon.setColorFilter(colorFilter);
        }
    }

    public static void setIconGray(ImageView drawable){
        setIconColor(drawable,173,189,194,255);
    }

    public static void setIconGrayAlpha(ImageView drawable){
        // 191/255 is about 0.75, so the icon is drawn at about three-quarters of its original
        // opacity.
        setIconColor(drawable,207,219,232,191);
    }
}
