// Stand-in for PictureSelector 2's PictureMimeType (com.luck.picture.lib.config): the media kinds
// the selector can be opened for. The app only asks for images.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    public static final int TYPE_IMAGE = 1;

    private PictureMimeType() {
    }

    public static int ofImage() {
        return TYPE_IMAGE;
    }
}
