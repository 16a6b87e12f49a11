/*
 * Callback receiving a ZXing decode Result, its parsed form and the barcode bitmap once a scan
 * completes.
 */
package com.dratetix.passenger.view.zxing.scanner;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

/**
 * 二维码扫描接口
 */
public interface OnScannerCompletionListener {
    void onScannerCompletion(Result result, ParsedResult parsedResult, Bitmap barcode);
}
