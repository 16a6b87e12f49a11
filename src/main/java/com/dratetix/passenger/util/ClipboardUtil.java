package com.dratetix.passenger.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.dratetix.passenger.TFApplication;

/**
 * Reads the system clipboard through the application context.
 */
public class ClipboardUtil {

    /**
     * The text of the clipboard's first item, or "" when there is none.
     */
    public static String getClipContent() {
        Context context = TFApplication.getContext();
        if (context == null) {
            return "";
        }
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager == null || !manager.hasPrimaryClip()) {
            return "";
        }
        ClipData clip = manager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? "" : text.toString();
    }
}
