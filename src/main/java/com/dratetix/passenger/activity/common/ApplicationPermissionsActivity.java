/*
 * Consent gate shown before the main app. Both agreement links open the same static page,
 * declining finishes the screen, and agreeing requires the checkbox to be ticked. When it is
 * ticked, consent is saved in AppCache and MyPreferences. The WeChat API, Bugly crash reporting
 * and the push service are then set up, MainActivity is opened and this screen finishes. None of
 * these SDKs is initialised in this class until consent is recorded.
 */
package com.dratetix.passenger.activity.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dratetix.passenger.R;
import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.activity.main.MainActivity;
import com.dratetix.passenger.base.TFBaseActivity;
import com.dratetix.passenger.cache.AppCache;
import com.dratetix.passenger.util.LogUtil;
import com.dratetix.passenger.util.MyPreferences;
import com.dratetix.passenger.viewinject.ViewInject;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ApplicationPermissionsActivity extends TFBaseActivity {
    @ViewInject(click = "toAgreementClick", id = R.id.tv_agreement)
    private TextView tv_agreement;
    @ViewInject(click = "toAgreementClick", id = R.id.tv_policy)
    private TextView tv_policy;
    @ViewInject(click = "toDisagreeClick", id = R.id.tv_disagree)
    private TextView tv_disagree;
    @ViewInject(click = "toAgreeClick", id = R.id.tv_agree)
    private TextView tv_agree;
    @ViewInject(id = R.id.cb_agment)
    private CheckBox cb_agment;
    /**
     * Used as the id of the notification channel that createNotificationChannel registers.
     */
    public static final String channelId = "30979278";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_application_permissions;
    }

    @Override
    protected int initActionBarType() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHideTitle();
    }

    //法律条款与隐私政策
    public void toAgreementClick(View view) {
        // Both the agreement and the policy links use this handler, so both open the page
        // requested with type 2.
        getStaticUrl(2, "法律条款与隐私政策");
    }

    @Override
    protected void initData() {
    }

    //同意协议和政策
    public void toAgreeClick(View view) {
        // With the box unticked, a toast is shown and nothing is saved or initialised.
        if (cb_agment.isChecked()){
            AppCache.saveAgreement(this, true);
            MyPreferences.getInstance(this).setAgreePrivacyAgreement(true);
            // The API object is kept in the static TFApplication.mWxApi, so code outside this
            // screen can reach it after registration.
            TFApplication.mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
            TFApplication.mWxApi.registerApp("YOUR_WX_APP_ID");

            initBugley();
            initPushService(this);
            // finish() follows the start so the back button from MainActivity does not return to
            // this consent screen.
            startActivity(MainActivity.class);
            finish();
        }else {
            showToast("请同意法律条款与隐私政策");
        }
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline. trim() strips the trailing NUL padding, because
     * NUL is below U+0020. Any error is printed and yields null, and the reader is closed in both
     * outcomes.
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    // 初始化Bugly
    public void initBugley() {
        //获取包名
        String packageName = getPackageName();
        //获取当前进程名
        String processName = getProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setAppChannel("tongfan");//设置渠道
        strategy.setAppVersion("2.0.52");      //App的版本

        strategy.setAppPackageName(packageName);  //App的包名
        // Crash reports upload only from the main process, identified by a process name equal to
        // the package name; an unreadable name (null) is treated as the main process.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
    }

    //不同意协议
    public void toDisagreeClick(View view) {
        finish();
    }

    private void initPushService(Context context) {
        //创建通知渠道
        createNotificationChannel();
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(context, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.i(TAG, "init cloudchannel success");
                String deviceId = pushService.getDeviceId();
                LogUtil.e("Response--->>", "init cloudchannel success" + deviceId);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e(TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
                LogUtil.e("Response--->>", "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });


    }

    private void createNotificationChannel() {
        // 用户可以看到的通知渠道的名字.
        CharSequence name = getPackageName();
        // 用户可以看到的通知渠道的描述
        String description = "通帆出行";
        // Channels exist only from Android O, so on older versions this method does nothing.
        int importance = NotificationManager.IMPORTANCE_MAX;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);
            // 配置通知渠道的属性
            notificationChannel.setDescription(description);
            // 设置通知出现时的闪灯（如果 android 设备支持的话）
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            // 设置通知出现时的震动（如果 android 设备支持的话）
            notificationChannel.enableVibration(true);
            // The pattern alternates off and on durations in milliseconds, starting with a 100 ms
            // wait.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            //最后在notificationmanager中创建该通知渠道
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Calling this again with the same channel id does not create a second channel.
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

}
