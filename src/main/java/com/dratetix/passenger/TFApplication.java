/*
 * Runs once per process start. It stores itself and the application context in statics, copies the
 * REST base URL, the TCP address and port and the AES key from resources into static fields of
 * HttpMethods, AppConstant and AES, and loads the saved token, refresh token and uid from
 * AppCache. The WeChat API, Bugly and push registration start here only when AppCache records an
 * earlier consent. Other code then reads and changes the session and city through getInstance and
 * the getters and setters, which touch only these in-memory fields.
 */
package com.dratetix.passenger;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.dratetix.passenger.cache.AppCache;
import com.dratetix.passenger.constant.AppConstant;
import com.dratetix.passenger.http.HttpMethods;
import com.dratetix.passenger.util.AES;
import com.dratetix.passenger.util.LogUtil;
import com.dratetix.passenger.util.imageloader.ImageUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds the session (token, refresh token, uid) and the current city in memory, and reads the
 * settings and the saved session when the process starts.
 */
public class TFApplication extends Application {
    private static final String TAG = "TFApplication";
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    // same channel as ApplicationPermissionsActivity.channelId
    private static final String CHANNEL_ID = "30979278";

    /**
     * Set at the start of onCreate; getInstance returns null before that point.
     */
    private static TFApplication instance;
    public static Context mContext;
    /**
     * Created at start when consent was given earlier, else by ApplicationPermissionsActivity or
     * WXEntryActivity.
     */
    public static IWXAPI mWxApi;
    /**
     * Ids of orders a driver took while this process runs (from the push server).
     */
    public static final Set<String> runningOrders = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Copies of the session loaded from AppCache in onCreate; the setters below only assign these
     * fields and write nothing back to AppCache.
     */
    private String token;
    private String refreshToken;
    private String uid;
    // city and district of the pick-up area; null until known
    private String localCity;
    private String localDistrict;
    // city of the last location fix
    private String locationCity;
    // service phone number
    private String staffNumber;

    public static TFApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mContext = getApplicationContext();
        // HttpMethods reads BASE_URL once, when its single Retrofit is built on the first
        // getInstance, so the settings must be copied before any request; a later change to
        // BASE_URL would not reach that Retrofit.
        readSettings();
        // the session saved by the login screens
        token = AppCache.getUserToken(this);
        refreshToken = AppCache.getRefreshToken(this);
        uid = AppCache.getUserId(this);
        ImageUtil.initImageLoader(this);
        // Without a saved consent none of the services below are started here and mWxApi stays
        // null.
        if (AppCache.getAgreement(this)) {
            initAgreedServices();
        }
    }

    /**
     * Copies build-time resource values into static fields read elsewhere; HttpMethods adds a
     * missing trailing slash to BASE_URL when it builds Retrofit.
     */
    private void readSettings() {
        HttpMethods.BASE_URL = getString(R.string.base_url);
        AppConstant.TCP_ip = getString(R.string.tcp_ip);
        AppConstant.TCP_port = getResources().getInteger(R.integer.tcp_port);
        AES.secretKey = getString(R.string.aes_key);
    }

    /**
     * Starts, at launch after the user agreed on an earlier start, what ApplicationPermissionsActivity
     * starts on first consent: the WeChat API, Bugly and push.
     */
    void initAgreedServices() {
        mWxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        mWxApi.registerApp(WX_APP_ID);
        // A Bugly failure of any kind is only logged, so push registration below still runs.
        try {
            initBugly();
        } catch (Throwable e) {
            LogUtil.e(TAG, "bugly init failed " + e);
        }
        initPushService();
    }

    private void initBugly() {
        String packageName = getPackageName();
        String processName = getProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setAppChannel("tongfan");
        strategy.setAppVersion("2.0.52");
        strategy.setAppPackageName(packageName);
        // reports go up only from the main process
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
    }

    /**
     * The cmdline file holds the process name padded with NUL characters; trim removes leading and
     * trailing characters up to U+0020, NUL included, so the result can be compared with the
     * package name. Any read error gives null.
     */
    private static String getProcessName(int pid) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"))) {
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable e) {
            return null;
        }
    }

    private void initPushService() {
        // On Android 8 and later a notification needs an existing channel, so the channel is made
        // before the push service starts and can post.
        createNotificationChannel();
        PushServiceFactory.init(this);
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // Registration answers asynchronously; both callbacks only log, and nothing here waits for
        // the result.
        pushService.register(this, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtil.i(TAG, "init cloudchannel success " + pushService.getDeviceId());
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e(TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

    private void createNotificationChannel() {
        // Below Android 8 there are no channels and nothing is done. On later versions creating an
        // existing id again keeps the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getPackageName(), NotificationManager.IMPORTANCE_MAX);
            channel.setDescription("通帆出行");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLocalCity() {
        return localCity;
    }

    public void setLocalCity(String localCity) {
        this.localCity = localCity;
    }

    public String getLocalDistrict() {
        return localDistrict;
    }

    public void setLocalDistrict(String localDistrict) {
        this.localDistrict = localDistrict;
    }

    public String getLocationCity() {
        return locationCity;
    }

    public void setLocationCity(String locationCity) {
        this.locationCity = locationCity;
    }

    public String getStaffNumber() {
        return staffNumber;
    }

    public void setStaffNumber(String staffNumber) {
        this.staffNumber = staffNumber;
    }
}
