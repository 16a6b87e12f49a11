/*
 * Pairs the old Camera API with a ZXing decoder along three paths. The host's onResume/onPause
 * open and close the camera and a decode HandlerThread. SurfaceHolder callbacks start and stop the
 * preview as the surface comes and goes, and the preview starts when both the camera is open and
 * the surface exists, whichever comes second. onPreviewFrame hands frames to the decode thread,
 * whose hit is posted back to the main thread. The reader is shared between applyHints and decode,
 * so both lock on it.
 */
package com.dratetix.passenger.view.zxing.scanner;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * A camera view that scans barcodes: the back camera's preview with a viewfinder on top. Preview
 * frames are decoded with ZXing on a background thread; the first code found is reported once to
 * the OnScannerCompletionListener (raw result, parsed result, a grey thumbnail of the frame),
 * after which scanning waits for the next onResume. The host calls
 * onResume/onPause from its own; the camera opens only once the CAMERA permission is granted.
 */
public class ScannerView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Cap on preview width times height used by choosePreviewSize: 1920×1080 is 2,073,600 pixels,
     * so larger sizes are passed over.
     */
    private static final int MAX_PREVIEW_PIXELS = 1920 * 1080;

    private final SurfaceView surfaceView;
    private final ViewfinderView viewfinderView;
    /**
     * decode posts its results here; onPause clears this queue so a result still waiting is
     * dropped.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts with defaults so the constructor's applyHints and playBeep have options;
     * setScannerOptions also replaces null with defaults, so this is never null.
     */
    private ScannerOptions options = new ScannerOptions.Builder().build();
    private OnScannerCompletionListener listener;
    private final MultiFormatReader reader = new MultiFormatReader();

    private Camera camera;
    private int previewWidth;
    private int previewHeight;
    private boolean surfaceReady;
    private boolean previewing;
    private boolean resumed;

    /**
     * Both exist only between onResume and onPause; a null decodeHandler makes onPreviewFrame drop
     * frames.
     */
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /** A frame is being decoded; later frames are skipped meanwhile. */
    private volatile boolean decoding;
    /** A code was found; no more frames are decoded until the next onResume. */
    private volatile boolean found;

    public ScannerView(Context context) {
        this(context, null);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        // The surface is added first and the viewfinder second, so the viewfinder draws on top of
        // the preview.
        addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewfinderView = new ViewfinderView(context);
        addView(viewfinderView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Gives the reader UTF-8 and all formats even if setScannerOptions is never called.
        applyHints();
    }

    public void setOnScannerCompletionListener(OnScannerCompletionListener listener) {
        this.listener = listener;
    }

    public void setScannerOptions(ScannerOptions options) {
        this.options = options == null ? new ScannerOptions.Builder().build() : options;
        viewfinderView.setScannerOptions(this.options);
        applyHints();
    }

    /**
     * The scan mode names a BarcodeFormat ("QR_CODE", also "QR_CODE_MODE"); "ONE_D_MODE" means
     * the one-dimensional formats; anything else decodes every format.
     */
    private void applyHints() {
        // A fresh map on each call, so formats from an earlier mode do not carry over.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        String mode = options.getScanMode();
        if (mode != null) {
            // For example " qr_code_mode " becomes "QR_CODE_MODE" and then "QR_CODE".
            String name = mode.trim().toUpperCase(java.util.Locale.US);
            if (name.endsWith("_MODE")) {
                name = name.substring(0, name.length() - "_MODE".length());
            }
            List<BarcodeFormat> formats = new ArrayList<>();
            if (name.equals("ONE_D")) {
                formats.addAll(EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13,
                        BarcodeFormat.EAN_8, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
                        BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR));
            } else {
                try {
                    // valueOf throws for a name that is not a format; the list then stays empty,
                    // no POSSIBLE_FORMATS hint is set and every format is tried.
                    formats.add(BarcodeFormat.valueOf(name));
                } catch (IllegalArgumentException e) {
                    // unknown mode: every format
                }
            }
            if (!formats.isEmpty()) {
                hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
            }
        }
        // Locks the shared reader so hints never change in the middle of a decode on the worker
        // thread.
        synchronized (reader) {
            reader.setHints(hints);
        }
    }

    public void onResume() {
        resumed = true;
        // Clearing both flags lets a new scan begin after an earlier hit; the thread is created
        // only if onPause dropped the old one.
        found = false;
        decoding = false;
        if (decodeThread == null) {
            decodeThread = new HandlerThread("scanner-decode");
            decodeThread.start();
            decodeHandler = new Handler(decodeThread.getLooper());
        }
        // Without the CAMERA permission this does nothing, and only onResume calls it, so the host
        // must call onResume again once permission is granted.
        openCamera();
        viewfinderView.setAnimating(true);
    }

    public void onPause() {
        resumed = false;
        viewfinderView.setAnimating(false);
        // Together with the resumed check in decode, this keeps a hit from reaching the listener
        // after pausing.
        mainHandler.removeCallbacksAndMessages(null);
        closeCamera();
        if (decodeThread != null) {
            // quit discards decode tasks still queued; a decode already running finishes and its
            // post is then ignored.
            decodeThread.quit();
            decodeThread = null;
            decodeHandler = null;
        }
    }

    /**
     * Switches the torch on or off; false when there is no open camera or it has no torch.
     */
    public boolean isLightEnable(boolean on) {
        if (camera == null) return false;
        try {
            Camera.Parameters parameters = camera.getParameters();
            String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
            // null when the camera has no flash at all; the requested mode must also be listed.
            List<String> modes = parameters.getSupportedFlashModes();
            if (modes == null || !modes.contains(mode)) {
                return false;
            }
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private void openCamera() {
        if (camera != null) return;
        // Leaves camera null, so isLightEnable returns false until a later onResume opens it.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        int cameraId = findBackCamera();
        try {
            // With no camera found, the no-argument open is tried; it may return null, which the
            // next check handles.
            camera = cameraId >= 0 ? Camera.open(cameraId) : Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) return;
        try {
            // Configured before the callback is set, so previewWidth and previewHeight match the
            // frames the callback receives.
            configure(cameraId);
            camera.setPreviewCallback(this);
            // If the surface does not exist yet, surfaceCreated starts the preview later.
            if (surfaceReady) {
                startPreview();
            }
        } catch (RuntimeException e) {
            // Any failure in setup releases the camera, so the next onResume starts from scratch.
            closeCamera();
        }
    }

    private static int findBackCamera() {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        // Without a back camera the first camera is used; -1 means there is none.
        return count > 0 ? 0 : -1;
    }

    private void configure(int cameraId) {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        try {
            // The camera may reject the size and focus combination; its own defaults are then
            // kept.
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            // keep the camera's defaults
        }
        // Reads back the size actually in effect, because decode interprets each frame buffer with
        // these dimensions.
        Camera.Size actual = camera.getParameters().getPreviewSize();
        if (actual != null) {
            previewWidth = actual.width;
            previewHeight = actual.height;
        }
        camera.setDisplayOrientation(displayOrientation(cameraId));
    }

    /**
     * The supported size nearest the view's shape (in the sensor's landscape terms), largest
     * first, within MAX_PREVIEW_PIXELS.
     */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) return null;
        // Before layout the view is 0×0, so the screen size stands in.
        int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int h = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        // Long side over short side, so a portrait view compares directly with the sensor's
        // landscape sizes; max(1, …) avoids division by zero.
        float target = Math.max(w, h) / (float) Math.max(1, Math.min(w, h));
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size s : sizes) {
            if (s.width * s.height > MAX_PREVIEW_PIXELS || s.height == 0) continue;
            float diff = Math.abs(Math.max(s.width, s.height) / (float) Math.min(s.width, s.height) - target);
            // A size wins if its ratio is clearly closer, or equally close within 0.01 and larger.
            // For a 1080×2340 view (target 2.167), 1920×1080 and 1280×720 both differ by 0.389, so
            // 1920×1080 is kept; 2340×1080 is skipped as over the cap.
            if (best == null || diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && s.width * s.height > best.width * best.height)) {
                best = s;
                bestDiff = diff;
            }
        }
        // If every size is over the cap, the camera's first listed size is used.
        return best != null ? best : sizes.get(0);
    }

    private int displayOrientation(int cameraId) {
        // With no camera id there is no CameraInfo to read, so a fixed 90 is used.
        if (cameraId < 0) return 90;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            switch (wm.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    break;
            }
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera's preview is mirrored, so the angle is negated. For sensor 270 and
            // rotation 0 this gives (360 − 270) % 360 = 90.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // For a back sensor at 90: rotation 0 gives 90, and rotation 90 gives 0.
        return (info.orientation - degrees + 360) % 360;
    }

    private void startPreview() {
        // The previewing guard stops a second start when openCamera and surfaceCreated both reach
        // here.
        if (camera == null || previewing) return;
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
            previewing = true;
        } catch (IOException | RuntimeException e) {
            // Stays false on failure, so a later surfaceCreated can try again.
            previewing = false;
        }
    }

    private void closeCamera() {
        if (camera == null) return;
        try {
            // The callback is removed first so no frame arrives while the camera is stopping and
            // being released.
            camera.setPreviewCallback(null);
            if (previewing) {
                camera.stopPreview();
            }
        } catch (RuntimeException e) {
            // released below all the same
        }
        previewing = false;
        camera.release();
        camera = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (resumed) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the preview stops; the camera stays open, and surfaceCreated restarts the preview
        // while resumed.
        surfaceReady = false;
        if (camera != null && previewing) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                // the surface is gone anyway
            }
            previewing = false;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // The field is read once, so the null check and the post use the same handler.
        final Handler handler = decodeHandler;
        if (data == null || found || decoding || handler == null || !resumed) return;
        final int width = previewWidth;
        final int height = previewHeight;
        // NV21 holds width×height luma bytes before the chroma. Only that luma plane is decoded,
        // so for 1280×720 at least 921,600 bytes are required.
        if (width <= 0 || height <= 0 || data.length < width * height) return;
        // Set before posting so frames arriving during the decode are dropped; the finally clears
        // it even if decode throws.
        decoding = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    decode(data, width, height);
                } finally {
                    decoding = false;
                }
            }
        });
    }

    /**
     * Decodes one NV21 frame of the given size (the whole frame: QR codes read at any angle).
     */
    private void decode(byte[] data, int width, int height) {
        if (found) return;
        Result raw = null;
        PlanarYUVLuminanceSource source;
        try {
            // Covers the whole frame with no crop. The first width×height bytes of NV21 are
            // luminance, so they serve as greyscale directly.
            source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            synchronized (reader) {
                try {
                    // decodeWithState keeps the hints from setHints. ReaderException covers frames
                    // with no readable code, and reset clears the reader's state after every
                    // attempt.
                    raw = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                } catch (ReaderException e) {
                    raw = null;
                } finally {
                    reader.reset();
                }
            }
        } catch (RuntimeException e) {
            // A failure building the source or decoding drops this frame only; onPreviewFrame's
            // finally re-enables decoding.
            return;
        }
        if (raw == null) return;
        // Set on this thread before posting, so onPreviewFrame stops queueing frames at once.
        found = true;
        final Result result = raw;
        final ParsedResult parsed = ResultParser.parseResult(raw);
        final Bitmap thumbnail = Bitmap.createBitmap(source.renderThumbnail(),
                source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // If paused in between, the hit is lost while found stays true, so nothing more is
                // decoded until onResume.
                if (!resumed) return;
                playBeep();
                if (listener != null) {
                    listener.onScannerCompletion(result, parsed, thumbnail);
                }
            }
        });
    }

    private void playBeep() {
        int resId = options.getMediaResId();
        if (resId == 0) return;
        try {
            // create returns null when the resource cannot be played; each beep gets its own
            // player, released on completion.
            MediaPlayer player = MediaPlayer.create(getContext(), resId);
            if (player == null) return;
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        } catch (RuntimeException e) {
            // no sound then
        }
    }
}
