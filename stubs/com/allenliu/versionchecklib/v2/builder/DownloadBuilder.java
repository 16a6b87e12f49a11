// Stand-in for AllenVersionChecker v2's DownloadBuilder (com.allenliu.versionchecklib.v2.builder).
// executeMission downloads the UIData's URL on a background thread (plain HttpURLConnection) into
// the app's files dir, under the URL's last path segment ("update.apk" if it has none). The file
// appears only when complete. No dialog or notification is shown and nothing is installed. If a
// download with a force-update listener fails, the listener is told on the main thread.
package com.allenliu.versionchecklib.v2.builder;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Keeps every flag set through the chain, but executeMission reads only the UIData's URL and the
 * force-update listener. setDirectDownload, setShowNotification and setShowDownloadingDialog
 * change nothing here, whereas the library uses them to skip its version dialog and to show its
 * notification and progress dialog. The listener is told only when the download fails.
 */
public class DownloadBuilder {
    private static final String TAG = "VersionChecker";

    private final UIData uiData;
    private boolean directDownload;
    private boolean showNotification = true;
    private boolean showDownloadingDialog = true;
    private ForceUpdateListener forceUpdateListener;

    public DownloadBuilder(UIData uiData) {
        this.uiData = uiData;
    }

    public DownloadBuilder setDirectDownload(boolean directDownload) {
        this.directDownload = directDownload;
        return this;
    }

    public DownloadBuilder setForceUpdateListener(ForceUpdateListener forceUpdateListener) {
        this.forceUpdateListener = forceUpdateListener;
        return this;
    }

    public DownloadBuilder setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

    public DownloadBuilder setShowDownloadingDialog(boolean showDownloadingDialog) {
        this.showDownloadingDialog = showDownloadingDialog;
        return this;
    }

    public void executeMission(Context context) {
        final String url = uiData == null ? null : uiData.getDownloadUrl();
        final File dir = context.getApplicationContext().getFilesDir();
        Thread thread = new Thread(() -> {
            boolean ok = url != null && !url.isEmpty() && download(url, dir);
            if (!ok && forceUpdateListener != null) {
                new Handler(Looper.getMainLooper()).post(() -> forceUpdateListener.onShouldForceUpdate());
            }
        }, "version-download");
        thread.setDaemon(true);
        thread.start();
    }

    private static boolean download(String url, File dir) {
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || name.isEmpty()) {
            name = "update.apk";
        }
        File target = new File(dir, name);
        File part = new File(dir, name + ".part");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() / 100 != 2) {
                Log.e(TAG, "download failed: HTTP " + conn.getResponseCode() + " " + url);
                return false;
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            target.delete();
            return part.renameTo(target);
        } catch (Exception e) {
            Log.e(TAG, "download failed: " + url, e);
            part.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
