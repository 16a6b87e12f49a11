/*
 * Shows a bottom sheet that lets the user pick one image from the album or take a photo, or
 * cancel. Each of the two choices first reads a flag from MyPreferences. While the flag is unset,
 * it asks PermissionX for the needed permissions, then opens PictureSelector, whose result goes to
 * the host activity's onActivityResult under the caller's requestCode. A denial sets the flag, so
 * later taps on that button only show a toast and close the sheet.
 */
package com.dratetix.passenger.view.popup;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.permissionx.guolindev.PermissionX;
import com.dratetix.passenger.R;
import com.dratetix.passenger.util.GlideEngine;
import com.dratetix.passenger.util.MyPreferences;
import com.dratetix.passenger.util.ToastUtil;

public class ImagePopup extends PopupWindow {

	private View mMenuView;

	/**
	 * The context must really be a FragmentActivity, because the permission requests cast it, and
	 * requestCode is passed unchanged to both the gallery and the camera picker.
	 */
	public ImagePopup(final Activity context,final int requestCode) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popup_image, null);
		TextView tv_album = (TextView) mMenuView.findViewById(R.id.tv_album);
		TextView tv_camera = (TextView) mMenuView.findViewById(R.id.tv_camera);
		TextView tv_cancel = (TextView) mMenuView.findViewById(R.id.tv_cancel);

		// 设置按钮监听
		tv_album.setOnClickListener(v -> {
			// 图片选择
			if(!MyPreferences.getInstance(context).hasEXTERNAL_STORAGE()){
				// The request runs asynchronously, so the dismiss() after this chain runs at once,
				// before the user answers. The grant callback then runs with the sheet already
				// closed.
				PermissionX.init((FragmentActivity) context).permissions(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE).explainReasonBeforeRequest()
						.onExplainRequestReason((scope, deniedList) -> scope.showRequestReasonDialog(deniedList, "为了让用户能够从他们的设备中选择照片或图像作为个人资料图片，需要用户申请存储权限才能正常使用", "允许", "拒绝")).onForwardToSettings((scope, deniedList) -> scope.showForwardToSettingsDialog(deniedList, "去设置中获取使用权限", "允许", "拒绝")).request((allGranted, grantedList, deniedList) -> {
							// allGranted is true only when both storage permissions were granted.
							// A partial grant takes the else branch and counts as a denial.
							if (allGranted) {
								// Minimum and maximum selection are both 1, so exactly one image
								// comes back. Compression is on and runs asynchronously (false in
								// synOrAsy).
								PictureSelector.create(context)
										.openGallery(PictureMimeType.ofImage())
										.imageEngine(GlideEngine.createGlideEngine())
										.isCamera(false)// 是否显示拍照按钮 true or false
										.maxSelectNum(1)// 最大图片选择数量 int
										.minSelectNum(1)// 最小选择数量 int
										.imageSpanCount(4)// 每行显示个数 int
										.compress(true)// 是否压缩 true or false
										.synOrAsy(false)//同步true或异步false 压缩
										.selectionMode(2)
										.forResult(requestCode);//结果回调onActivityResult code
							}
							else
							{
								ToastUtil.showToast(context,"未授权无法选择图片");
								// Records the denial so the next album tap skips the request and
								// goes straight to the "go to settings" toast in the else branch
								// below.
								MyPreferences.getInstance(context).setEXTERNAL_STORAGE(true);
							}
						});
				dismiss();
			}else{
				ToastUtil.showToast(context,"已经拒绝权限，请去设置中申请权限");
				dismiss();
			}
		});
		tv_camera.setOnClickListener(v -> {
			// 拍照
			if(!MyPreferences.getInstance(context).hasCAMERA()){
				// Taking a photo asks for the camera and for both storage permissions. Denying any
				// one of the three counts as a denial.
				PermissionX.init((FragmentActivity) context).permissions(Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE).explainReasonBeforeRequest()
						.onExplainRequestReason((scope, deniedList) -> scope.showRequestReasonDialog(deniedList, "为了让用户直接使用他们的设备摄像头拍摄照片作为个人资料图片，这种权限允许应用程序访问设备的摄像头才能正常使用", "允许", "拒绝")).onForwardToSettings((scope, deniedList) -> scope.showForwardToSettingsDialog(deniedList, "去设置中获取使用权限", "允许", "拒绝")).request((allGranted, grantedList, deniedList) -> {
							if (allGranted) {
								PictureSelector.create(context)
										.openCamera(PictureMimeType.ofImage())// 单独拍照
										.compress(true)//是否压缩
										.synOrAsy(false)//同步true或异步false 压缩
										.forResult(requestCode); //结果回调onActivityResult code
							}
							else
							{
								ToastUtil.showToast(context,"未授权无法拍照");
								// Uses a separate flag from the album's, so a camera denial does
								// not block the album button, and the reverse holds too.
								MyPreferences.getInstance(context).setCAMERA(true);
							}
						});
				dismiss();
			}else{
				ToastUtil.showToast(context,"已经拒绝权限，请去设置中申请权限");
				dismiss();
			}

		});
		// Cancel only closes the sheet, and requestCode is never answered.
		tv_cancel.setOnClickListener(v -> dismiss());
		/* 设置弹出窗口特征 */
		// 设置视图
		this.setContentView(this.mMenuView);
		// 设置弹出窗体的宽和高
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// Full width and content height, so the sheet's size comes from the popup_image layout.
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获取焦点
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x50000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}

}
