/*
 * Settings screen. `initData` shows logout only for a logged-in user and restores the traffic and
 * car-point switches from `AppCache`. It loads the voice switch from the server, then attaches
 * listeners that persist each switch change locally. It also shows the installed version and runs
 * a silent version check. Account safety, emergency contact and travel safety entries route to
 * `LoginActivity` when not logged in, and the travel-safety result is posted back to the server.
 * Logout asks for confirmation, then clears the local session whether or not the server call
 * succeeds.
 */
package com.dratetix.passenger.activity.common;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.dratetix.passenger.R;
import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.action.AccountAction;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.cache.AppCache;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.impl.AccountImpl;
import com.dratetix.passenger.model.TravelSafeModel;
import com.dratetix.passenger.model.VersionEntity;
import com.dratetix.passenger.util.ActivityUtil;
import com.dratetix.passenger.util.DeviceUtil;
import com.dratetix.passenger.util.ILog;
import com.dratetix.passenger.util.ToastUtil;
import com.dratetix.passenger.view.dialog.TwoButtonDialog;
import com.dratetix.passenger.view.dialog.VersionDialog;
import com.dratetix.passenger.viewinject.ViewInject;

import java.util.HashMap;
import java.util.Map;

/**
 * @class describe：设置界面
 */
public class SettingsActivity extends TFBaseActivity {

    @ViewInject(id = R.id.switch_traffic)
    private Switch switch_traffic;
    @ViewInject(id = R.id.switch_voice)
    private Switch switch_voice;
    @ViewInject(id = R.id.switch_point)
    private Switch switch_point;
    @ViewInject(id = R.id.tv_version)
    private TextView tv_version;
    @ViewInject(id = R.id.img_new_version)
    private ImageView img_new_version;
    @ViewInject(id = R.id.linear_accountsafe, click = "toAccountSafeClick")
    private LinearLayout linear_accountsafe;
    @ViewInject(id = R.id.linear_emergencycontact, click = "toEmenContactClick")
    private LinearLayout linear_emergencycontact;
    @ViewInject(id = R.id.linear_travelsafe, click = "toTravelSafeClick")
    private LinearLayout linear_travelsafe;
    @ViewInject(id = R.id.linear_agreement, click = "toAgreementClick")
    private LinearLayout linear_agreement;
    @ViewInject(id = R.id.ll_about_me, click = "toAboutMeClick")
    private LinearLayout ll_about_me;
    @ViewInject(id = R.id.tv_logout, click = "toLogoutClick")
    private TextView tv_logout;
    @ViewInject(id = R.id.linear_version, click = "toVersionClick")
    private LinearLayout linear_version;
    /**
     * Kept as a field so `onDestroy` can dismiss a dialog still showing when the activity is
     * destroyed.
     */
    private VersionDialog versionDialog;
    /**
     * Assigned late in `initData`, just before `getVersion(false)` is first called, which depends
     * on it being set.
     */
    private AccountAction accountAction;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initData() {
        setTitleName("设置");

        if (isLogin()) {
            tv_logout.setVisibility(View.VISIBLE);
        } else {
            tv_logout.setVisibility(View.GONE);
        }

        // Voice comes from the server while the other two switches come from the local cache. If
        // the reply arrives after the voice listener below is attached, its `setChecked` fires
        // that listener and the server value is also saved locally.
        getVoiceSetting();

        // Restored before any listener is attached, so setting the initial state does not write
        // the same values back.
        switch_traffic.setChecked(AppCache.getTrafficEnabled(this));
        switch_point.setChecked(AppCache.getCarPointState(this));

        switch_traffic.setOnCheckedChangeListener((compoundButton, b) -> AppCache.saveTrafficEnabled(SettingsActivity.this, b));
        switch_voice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AppCache.saveVoiceState(SettingsActivity.this, b);
            }
        });

        switch_point.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AppCache.saveCarPointState(SettingsActivity.this, b);
            }
        });

        accountAction = new AccountImpl(mActivity);
        // Shows the installed version with the new-version badge hidden until the server answers.
        setVersionName(DeviceUtil.getAppVersionName(this), false);
        // Passing false makes the check silent: it only updates the label and badge, with no
        // dialog and no error toast.
        getVersion(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (versionDialog != null) {
            versionDialog.dismiss();
        }
    }

    private void getVoiceSetting() {
        // An empty map, so the request body is just an empty JSON object.
        Map<String, Object> map = new HashMap<>();
        new AccountImpl(this).getSettings(JSON.toJSONString(map), new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity data) {
                // Any non-zero voiceSwitch value counts as on.
                switch_voice.setChecked(data.getVoiceSwitch() != 0);
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
            }
        });
    }

    public void toLogoutClick(View view) {
        final TwoButtonDialog dialog = new TwoButtonDialog(this);
        dialog.setTitleText("提示");
        dialog.setMsgText("是否要退出当前账号？");
        dialog.setOkButton("确定");
        dialog.setCancelButton("取消");
        dialog.show();
        // `logout` runs only from the dialog's confirm callback; cancelling does nothing.
        dialog.setDialogInterface(() -> logout());
    }

    /**
     * Both callbacks run the same steps, so the local session is always cleared even when the
     * server logout fails.
     */
    private void logout() {
        new AccountImpl(this).logout(new ActionCallbackListener<String>() {
            @Override
            public void onSuccess(String data) {
                // Order here: `ActivityUtil.exit()`, push unbind with the result ignored, then the
                // stored and in-memory token, refresh token and user id all set to empty strings.
                // Finally it opens `LoginActivity` with "logoutStart", the same extra name
                // `SmsCodeActivity` reads to choose between starting `MainActivity` and
                // broadcasting a login.
                ActivityUtil.getInstance().exit();
                PushServiceFactory.getCloudPushService().unbindAccount(new CommonCallback() {
                    @Override
                    public void onSuccess(String s) {

                    }

                    @Override
                    public void onFailed(String s, String s1) {

                    }
                });
                AppCache.saveUserToken(SettingsActivity.this, "");
                AppCache.saveRefreshToken(SettingsActivity.this, "");
                AppCache.saveUserId(SettingsActivity.this,"");
                TFApplication.getInstance().setToken("");
                TFApplication.getInstance().setRefreshToken("");
                TFApplication.getInstance().setUid("");

                Intent intent = new Intent(mActivity, LoginActivity.class);
                intent.putExtra("logoutStart", true);
                startActivity(intent);
            }

            @Override
            public void onFailure(String message) {
                ActivityUtil.getInstance().exit();
                PushServiceFactory.getCloudPushService().unbindAccount(new CommonCallback() {
                    @Override
                    public void onSuccess(String s) {

                    }

                    @Override
                    public void onFailed(String s, String s1) {

                    }
                });
                AppCache.saveUserToken(SettingsActivity.this, "");
                AppCache.saveRefreshToken(SettingsActivity.this, "");
                AppCache.saveUserId(SettingsActivity.this,"");
                TFApplication.getInstance().setToken("");
                TFApplication.getInstance().setRefreshToken("");
                TFApplication.getInstance().setUid("");

                Intent intent = new Intent(mActivity, LoginActivity.class);
                intent.putExtra("logoutStart", true);
                startActivity(intent);
            }
        });
    }

    public void toAccountSafeClick(View view) {
        if (isLogin()) {
            startActivity(AccountSafeAct.class);
        } else {
            startActivity(LoginActivity.class);
        }
    }

    public void toEmenContactClick(View view) {
        if (isLogin()) {
            startActivity(UrgentContactAct.class);
        } else {
            startActivity(LoginActivity.class);
        }
    }

    public void toTravelSafeClick(View view) {
        if (isLogin()) {
            // Request 1001 is handled in `onActivityResult`, which posts the chosen travel-safety
            // settings to the server.
            startActivityForResult(TravelSafeAct.class, 1001);
        } else {
            startActivity(LoginActivity.class);
        }
    }

    public void toAgreementClick(View view) {
        // 2 and 1 are page ids passed to the base class's `getStaticUrl` together with the page
        // title.
        getStaticUrl(2, "法律条款与隐私政策");
    }

    public void toAboutMeClick(View view) {
        getStaticUrl(1, "关于我们");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request 1001 is taken to carry a serialized `TravelSafeModel` under
        // "Model".
        if (requestCode == 1001) {
            setAutoShareConfigt((TravelSafeModel) data.getExtras().getSerializable("Model"));
        }
    }

    //保存共享设置
    private void setAutoShareConfigt(TravelSafeModel model) {
        // Sends the auto-share start, end and on/off switch; a successful reply is ignored and
        // only failures show a toast.
        Map<String, Object> map = new HashMap<>();
        map.put("autoShareStart", model.getAutoShareStart());
        map.put("autoShareEnd", model.getAutoShareEnd());
        map.put("autoSwitch", model.isAutoSwitch());
        new AccountImpl(this).setAutoShareConfigt(JSON.toJSONString(map), new ActionCallbackListener<TravelSafeModel>() {
            @Override
            public void onSuccess(TravelSafeModel data) {

            }

            @Override
            public void onFailure(String message) {
                showToast(message);
            }
        });
    }

    public void toVersionClick(View view) {
        getVersion(true);
    }

    private void setVersionName(String versionName, boolean flag) {
        tv_version.setText("v" + versionName);
        // The flag only toggles the new-version badge; the label always gets a "v" prefix.
        img_new_version.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    private void getVersion(final boolean tipAfter) {
        Map<String, Object> params = new HashMap<>();
        // The body is a fixed phoneType plus the installed version name, which lets the server
        // compare it with the latest release.
        params.put("phoneType", 4);
        params.put("version", DeviceUtil.getAppVersionName(this));
        ILog.p(JSON.toJSONString(params));
        accountAction.getVersion(JSON.toJSONString(params), new ActionCallbackListener<VersionEntity>() {
            @Override
            public void onSuccess(VersionEntity data) {
                // The label switches to the server's version name, and `isNew == 0` means a newer
                // release is available, shown as the badge.
                setVersionName(data.getVersionName(), data.getIsNew() == 0);

                if (tipAfter) {
                    showVersionDialog(data);
                }
            }

            @Override
            public void onFailure(String message) {
                // A silent check from `initData` swallows errors; only a tap on the version row
                // shows them.
                if (tipAfter) {
                    ToastUtil.showToast(SettingsActivity.this, message);
                }
            }
        });
    }

    private void showVersionDialog(final VersionEntity data) {
        // The dialog appears only when an update exists and the activity is not finishing;
        // otherwise, including an update found while finishing, the "already latest" toast is
        // shown.
        if (data.getIsNew() == 0 && !isFinishing()) {
            versionDialog = new VersionDialog(this);
            versionDialog.setVersionEntity(data);
            versionDialog.show();
        } else {
            ToastUtil.showToast(this, "当前已是最新版本！");
        }
    }
}
