// Stand-in for PictureSelector 2's image-engine interface (com.luck.picture.lib.engine.ImageEngine):
// the app's util/GlideEngine implements it and hands it to the selector's builder.
package com.luck.picture.lib.engine;

import android.content.Context;
import android.widget.ImageView;

public interface ImageEngine {

    /** Shows the image at url (a file path, content:// or http(s) URL) in imageView. */
    void loadImage(Context context, String url, ImageView imageView);
}
