package com.dratetix.passenger.view.zxing.scanner;

import android.graphics.Color;

/**
 * Settings of a ScannerView: what to decode, the sound on success and the look of the
 * viewfinder. Built with ScannerOptions.Builder.
 */
public class ScannerOptions {

    /**
     * The moving scan mark inside the frame: none, a coloured line, or an image (a line, or a
     * grid that sweeps down).
     */
    public enum LaserStyle {
        NONE, COLOR_LINE, RES_LINE, RES_GRID
    }

    private int mediaResId;
    private String scanMode;
    private String tipText = "";
    private int tipTextSize = 14;
    private boolean tipTextToFrameTop;
    private int tipTextColor = Color.WHITE;
    private int tipTextToFrameMargin = 20;
    private LaserStyle laserStyle = LaserStyle.COLOR_LINE;
    private int laserLineResId;
    private int laserColor = 0xFF26CEFF;
    private int frameCornerColor = 0xFF26CEFF;

    private ScannerOptions() {
    }

    /** Raw resource played after a successful scan; 0 for silence. */
    public int getMediaResId() {
        return mediaResId;
    }

    /** A ZXing BarcodeFormat name such as "QR_CODE"; null for every format. */
    public String getScanMode() {
        return scanMode;
    }

    public String getTipText() {
        return tipText;
    }

    /** In sp. */
    public int getTipTextSize() {
        return tipTextSize;
    }

    public boolean isTipTextToFrameTop() {
        return tipTextToFrameTop;
    }

    public int getTipTextColor() {
        return tipTextColor;
    }

    /** In dp. */
    public int getTipTextToFrameMargin() {
        return tipTextToFrameMargin;
    }

    public LaserStyle getLaserStyle() {
        return laserStyle;
    }

    public int getLaserLineResId() {
        return laserLineResId;
    }

    public int getLaserColor() {
        return laserColor;
    }

    public int getFrameCornerColor() {
        return frameCornerColor;
    }

    public static class Builder {
        private final ScannerOptions options = new ScannerOptions();

        public Builder setMediaResId(int resId) {
            options.mediaResId = resId;
            return this;
        }

        public Builder setScanMode(String scanMode) {
            options.scanMode = scanMode;
            return this;
        }

        public Builder setTipText(String tipText) {
            options.tipText = tipText == null ? "" : tipText;
            return this;
        }

        public Builder setTipTextSize(int sp) {
            options.tipTextSize = sp;
            return this;
        }

        /** True puts the tip above the frame, false below it. */
        public Builder setTipTextToFrameTop(boolean top) {
            options.tipTextToFrameTop = top;
            return this;
        }

        public Builder setTipTextColor(int color) {
            options.tipTextColor = color;
            return this;
        }

        public Builder setTipTextToFrameMargin(int dp) {
            options.tipTextToFrameMargin = dp;
            return this;
        }

        /** For RES_LINE and RES_GRID, resId is the image; for COLOR_LINE it is ignored. */
        public Builder setLaserStyle(LaserStyle style, int resId) {
            options.laserStyle = style == null ? LaserStyle.NONE : style;
            options.laserLineResId = resId;
            return this;
        }

        public Builder setFrameCornerColor(int color) {
            options.frameCornerColor = color;
            return this;
        }

        public ScannerOptions build() {
            return options;
        }
    }
}
