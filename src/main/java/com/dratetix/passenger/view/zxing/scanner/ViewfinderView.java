/*
 * Draws the overlay in a single onDraw pass: the frame square computed from the view size, mask
 * strips around it, corner bars, the laser at the height set by laserProgress, and the tip text.
 * While animating, each draw advances laserProgress and schedules a redraw of the frame area 20 ms
 * later, so the sweep lasts from setAnimating(true) to setAnimating(false). Options are read again
 * on every draw, so setScannerOptions only needs to invalidate.
 */
package com.dratetix.passenger.view.zxing.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scanner's overlay: a dimmed surround, a square frame with coloured corners, the moving
 * laser mark and the tip text, as set by ScannerOptions.
 */
public class ViewfinderView extends View {

    private static final int MASK_COLOR = 0x60000000;
    /**
     * At 0.012 per frame, progress passes 1 after 84 frames, so one sweep takes at least about 1.7
     * s at this delay.
     */
    private static final long FRAME_DELAY = 20;
    /** Laser travel per frame, as a share of the frame height. */
    private static final float LASER_STEP = 0.012f;

    private ScannerOptions options = new ScannerOptions.Builder().build();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * getFrame overwrites and returns this same Rect on each call.
     */
    private final Rect frame = new Rect();
    /**
     * Cached bitmap, tagged with the resource id it was decoded from.
     */
    private Bitmap laserBitmap;
    private int laserBitmapResId;
    /**
     * Laser position as a fraction of the frame height, from 0 up to just over 1.
     */
    private float laserProgress;
    private boolean animating;

    public ViewfinderView(Context context) {
        super(context);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScannerOptions(ScannerOptions options) {
        this.options = options;
        invalidate();
    }

    /** Starts or stops the laser's sweep. */
    public void setAnimating(boolean animating) {
        this.animating = animating;
        invalidate();
    }

    /**
     * The scan frame in this view's coordinates: a centred square of 65% of the shorter side.
     */
    public Rect getFrame() {
        int w = getWidth();
        int h = getHeight();
        // For a 1080×1920 view: side 702, left 189, top 609.
        int side = (int) (Math.min(w, h) * 0.65f);
        int left = (w - side) / 2;
        int top = (h - side) / 2;
        frame.set(left, top, left + side, top + side);
        return frame;
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No drawing before layout; the first draw after layout starts the animation loop.
        if (getWidth() == 0 || getHeight() == 0) return;
        Rect f = getFrame();
        int w = getWidth();
        int h = getHeight();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        // Top and bottom strips span the full width, and the side strips fill only the frame's
        // height, so no area is dimmed twice.
        canvas.drawRect(0, 0, w, f.top, paint);
        canvas.drawRect(0, f.top, f.left, f.bottom, paint);
        canvas.drawRect(f.right, f.top, w, f.bottom, paint);
        canvas.drawRect(0, f.bottom, w, h, paint);

        drawCorners(canvas, f);
        drawLaser(canvas, f);
        drawTip(canvas, f);

        if (animating) {
            laserProgress += LASER_STEP;
            // Past the bottom, the laser jumps back to the top.
            if (laserProgress > 1) laserProgress = 0;
            // Only the frame area is redrawn on each tick, since only the laser moves.
            postInvalidateDelayed(FRAME_DELAY, f.left, f.top, f.right, f.bottom);
        }
    }

    private void drawCorners(Canvas canvas, Rect f) {
        float len = dp(16);
        float thick = dp(3);
        paint.setColor(options.getFrameCornerColor());
        // top-left, top-right, bottom-left, bottom-right: one horizontal and one vertical bar each
        canvas.drawRect(f.left, f.top, f.left + len, f.top + thick, paint);
        canvas.drawRect(f.left, f.top, f.left + thick, f.top + len, paint);
        canvas.drawRect(f.right - len, f.top, f.right, f.top + thick, paint);
        canvas.drawRect(f.right - thick, f.top, f.right, f.top + len, paint);
        canvas.drawRect(f.left, f.bottom - thick, f.left + len, f.bottom, paint);
        canvas.drawRect(f.left, f.bottom - len, f.left + thick, f.bottom, paint);
        canvas.drawRect(f.right - len, f.bottom - thick, f.right, f.bottom, paint);
        canvas.drawRect(f.right - thick, f.bottom - len, f.right, f.bottom, paint);
    }

    private void drawLaser(Canvas canvas, Rect f) {
        // With top 609, height 702 and progress 0.5, y is 960.
        float y = f.top + f.height() * laserProgress;
        switch (options.getLaserStyle()) {
            case COLOR_LINE:
                paint.setColor(options.getLaserColor());
                canvas.drawRect(f.left + dp(4), y - dp(1), f.right - dp(4), y + dp(1), paint);
                break;
            case RES_LINE:
            case RES_GRID:
                Bitmap bitmap = loadLaserBitmap();
                // If the image cannot be loaded, the coloured line is drawn instead.
                if (bitmap == null) {
                    paint.setColor(options.getLaserColor());
                    canvas.drawRect(f.left + dp(4), y - dp(1), f.right - dp(4), y + dp(1), paint);
                    break;
                }
                // Scaled to the frame width with its aspect kept; its bottom edge sits at y, so
                // the image trails above the laser.
                float scaledHeight = bitmap.getHeight() * (f.width() / (float) bitmap.getWidth());
                RectF dst = new RectF(f.left, y - scaledHeight, f.right, y);
                int save = canvas.save();
                // The grid shows only the part already swept; a line image just rides the laser.
                canvas.clipRect(f.left, f.top, f.right, options.getLaserStyle() == ScannerOptions.LaserStyle.RES_GRID ? y : f.bottom);
                canvas.drawBitmap(bitmap, null, dst, paint);
                // Removes the clip so the tip text is not clipped.
                canvas.restoreToCount(save);
                break;
            default:
                break;
        }
    }

    private Bitmap loadLaserBitmap() {
        int resId = options.getLaserLineResId();
        if (resId == 0) return null;
        // Decoded again only when the id changes; a failed decode leaves null, so the next draw
        // tries again.
        if (laserBitmap == null || laserBitmapResId != resId) {
            try {
                laserBitmap = BitmapFactory.decodeResource(getResources(), resId);
            } catch (RuntimeException e) {
                laserBitmap = null;
            }
            laserBitmapResId = resId;
        }
        return laserBitmap;
    }

    private void drawTip(Canvas canvas, Rect f) {
        String tip = options.getTipText();
        if (tip == null || tip.isEmpty()) return;
        paint.setColor(options.getTipTextColor());
        // Converts sp to pixels, so the text follows the user's font scale.
        paint.setTextSize(options.getTipTextSize() * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        float margin = dp(options.getTipTextToFrameMargin());
        float y = options.isTipTextToFrameTop()
                ? f.top - margin
                : f.bottom + margin + paint.getTextSize();
        canvas.drawText(tip, getWidth() / 2f, y, paint);
    }
}
