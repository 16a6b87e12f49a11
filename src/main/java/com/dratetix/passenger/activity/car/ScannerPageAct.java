/*
 * Scans a QR code with the camera and hands the decoded text to the server to open a trip booking.
 * initData asks for the camera permission, then gives the ScannerView a completion listener and
 * QR-only options built by getOptions. A decoded code is posted as JSON through
 * CarImpl.scanPoolingQrcode. On success the returned pooling type and driver class id go into the
 * extras, InterCityAdvanceAct starts and this screen closes. A null scan result shows a toast and
 * closes. The isOpen flag mirrors the torch, and onPause sets it back to off.
 */
package com.dratetix.passenger.activity.car;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.jaeger.library.StatusBarUtil;
import com.dratetix.passenger.R;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.activity.car.intercity.InterCityAdvanceAct;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.impl.CarImpl;
import com.dratetix.passenger.util.PermissionsUtils;
import com.dratetix.passenger.view.zxing.scanner.OnScannerCompletionListener;
import com.dratetix.passenger.view.zxing.scanner.ScannerOptions;
import com.dratetix.passenger.view.zxing.scanner.ScannerView;
import com.dratetix.passenger.viewinject.ViewInject;

import java.util.HashMap;
import java.util.Map;

/**
 * 扫描页面
 */
public class ScannerPageAct extends TFBaseActivity {

    /**
     * Only the camera permission is requested, through PermissionsUtils in checkPermissions.
     */
    private String[] permissions = new String[]{Manifest.permission.CAMERA};

    @ViewInject(id = R.id.sv)
    private ScannerView mScannerView;

    @ViewInject(click = "openLightClick",id = R.id.tv_light)
    private TextView tv_light;

    /**
     * True while the torch is on. openLightClick changes it only when isLightEnable reports
     * success, and onPause forces it back to false.
     */
    private boolean isOpen;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scanner_page;
    }

    @Override
    protected void initData() {
        setHideTitle();

        // If the user refuses, forbidPermissions finishes the activity. If the user grants,
        // passPermissions does nothing extra, so scanning simply goes on with the listener and
        // options set below.
        checkPermissions();
        // 设置透明状态栏
        StatusBarUtil.setTranslucentForImageView(this, null);

        // 设置扫描结果回调监听
        mScannerView.setOnScannerCompletionListener(onScannerCompletionListener);
        // 设置扫描配置信息
        mScannerView.setScannerOptions(getOptions());
    }

    /**
     * 得到一个扫描码配置信息的实体
     */
    private ScannerOptions getOptions() {
        ScannerOptions.Builder builder = new ScannerOptions.Builder();
        // 扫描时播放的音频文件
        builder.setMediaResId(R.raw.beep)
                // 是否只识别二维码
                .setScanMode("QR_CODE")
                // 取景框上提示信息
                .setTipText("将取景框对准二维码，即可自动扫描")
                // 取景框上提示信息大小
                .setTipTextSize(12)
                // 是否令取景框上提示信息显示在框上
                .setTipTextToFrameTop(true)
                // 取景框上提示信息颜色
                .setTipTextColor(Color.parseColor("#FFFFFF"))
                // 取景框上提示信息与取景框上边或下边的距离
                .setTipTextToFrameMargin(30)
                // 扫描风格
                .setLaserStyle(ScannerOptions.LaserStyle.RES_GRID, R.mipmap.zfb_grid_scan_line)
                // 取景框拐角颜色
                .setFrameCornerColor(0xFF26CEFF);
        // The built options are passed once to the scanner view in initData.
        ScannerOptions options = builder.build();
        return options;
    }

    /**
     * 扫描结果回调
     */
    OnScannerCompletionListener onScannerCompletionListener = new OnScannerCompletionListener() {
        @Override
        public void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode) {
            // A null rawResult ends the activity after the toast, so the user has to reopen the
            // scanner to try again.
            if (rawResult == null) {
                // 扫码结果无效
                showToast("未发现二维码");
                finish();
            } else {
                // 扫码结果有效(得到扫码结果文本和原图)
                getDriverClazzId(rawResult.getText());
            }
        }
    };

    /**
     * Each tap asks the scanner view for the opposite of isOpen. The label and flag change only
     * when isLightEnable returns true, otherwise a toast reports the failure and nothing else
     * changes. For example, with isOpen false and isLightEnable(true) returning true, the label
     * becomes 关闭闪光灯 and isOpen becomes true.
     */
    public void openLightClick(View v) {
        if(isOpen){
            // 关闭电筒
            if (mScannerView.isLightEnable(false)) {
                tv_light.setText("打开闪光灯");
                isOpen = false;
            } else {
                showToast("闪光灯关闭失败");
            }
        }else{
            // 打开电筒
            if (mScannerView.isLightEnable(true)) {
                tv_light.setText("关闭闪光灯");
                isOpen = true;
            } else {
                showToast("闪光灯打开失败");
            }
        }
    }

    @Override
    protected void onResume() {
        // The scanner view is resumed before the base class call, and onPause likewise pauses it
        // first.
        mScannerView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mScannerView.onPause();
        // After the scanner view is paused, the flag and label go back to the off state, so the
        // first tap after resuming tries to turn the torch on.
        if(isOpen){
            isOpen = false;
            tv_light.setText("打开闪光灯");
        }
        super.onPause();
    }

    private void checkPermissions() {
        PermissionsUtils.IPermissionsResult listener = new PermissionsUtils.IPermissionsResult() {
            @Override
            public void passPermissions() {

            }

            @Override
            public void forbidPermissions() {
                finish();
            }
        };
        PermissionsUtils.getInstance().chekPermissions(this, permissions, listener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the grant results to PermissionsUtils, the same helper that started the request
        // in checkPermissions, before the base class handles them.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * The request body is a JSON object with a single key; scanned text abc is sent as
     * {"qrCode":"abc"}. On success LineType and Model are put into the extras before
     * InterCityAdvanceAct starts and this screen finishes. On failure only a toast is shown and
     * this activity stays open.
     */
    private void getDriverClazzId(String qrCode) {
        Map<String, String> map = new HashMap<>();
        map.put("qrCode", qrCode);
        new CarImpl(this).scanPoolingQrcode(JSON.toJSONString(map), new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity returnEntity) {
                getExtras().putString("LineType", returnEntity.getPoolingType());
                getExtras().putSerializable("Model", returnEntity.getDriverClassId());
                startActivity(InterCityAdvanceAct.class);
                finish();
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
            }
        });
    }
}
