/*
 * Android service that tracks the device location through the AMap SDK. onCreate promotes the
 * service to foreground on API 26 and above, then creates a single location client that reports
 * every 10 s, high accuracy, GPS first, with addresses. onStartCommand takes a partial wake lock
 * once, and onDestroy stops the client and releases that lock. Each successful fix is stored as a
 * LatLng in AppCache and posted on EventBus as EVENT_LOCATION.
 */
package com.dratetix.passenger.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dratetix.passenger.R;
import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.cache.AppCache;
import com.dratetix.passenger.model.LatLng;
import com.dratetix.passenger.util.eventbus.EventBusUtils;
import com.dratetix.passenger.util.eventbus.EventCode;
import com.dratetix.passenger.util.eventbus.EventMessage;

public class LocationService extends Service implements AMapLocationListener {
    private PowerManager.WakeLock wakeLock;// 电源锁
    /**
     * Created once in onCreate. It stays null if that block never runs, which is why every use is
     * null-checked.
     */
    private AMapLocationClient mLocationClient = null;

    /**
     * The same id is passed to the NotificationChannel and to Notification.Builder, so the
     * notification lands in the channel created here.
     */
    private static final String CHANNEL_ID_STRING = "101";

    /**
     * 对系统服务的操作
     * 一些必要的初始化操作，生命周期中调用一次
     */
    @Override
    public void onCreate() {
        super.onCreate();
        //8.0以上需要使用notification
        NotificationManager notificationManager = (NotificationManager) (TFApplication.getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE));
        // NotificationChannel and Builder(Context, String) exist only from API 26, so on older
        // devices the service is not made foreground.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID_STRING, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
            Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID_STRING).build();
            int notificationId = 1;//0为保留id，不能使用
            startForeground(notificationId, notification);
        }
        // Guards against creating a second client, and so a second stream of callbacks, on this
        // service instance.
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(getApplicationContext());
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setNeedAddress(true);
            //设置优先返回GPS定位结果
            option.setGpsFirst(true);
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            option.setInterval(10000);//每10s定位一次
            mLocationClient.setLocationOption(option);
            // Registers this service, so every fix is delivered to onLocationChanged below.
            mLocationClient.setLocationListener(this);
            mLocationClient.startLocation();
        }


    }

    /**
     * 获取电源锁
     */
    @Override
    @Deprecated
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on every start request. The null check makes the lock be acquired
        // only once, which the single release in onDestroy balances.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "PostLocationService");
            if (wakeLock != null) {
                // Acquired with no timeout, so it is held until onDestroy releases it.
                wakeLock.acquire();
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed. The intent is
        // not read here, so a null intent on restart is harmless.
        return START_STICKY;
    }

    /**
     * 与onCreate()对应的释放操作
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
        // Null when onStartCommand never ran, so there is nothing to release.
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    /**
     * Halts updates but keeps the service running and any wake lock held.
     */
    public void stopLocation() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Drops null results and any nonzero error code, so the cache and subscribers only ever
        // see successful fixes.
        if (aMapLocation == null || aMapLocation.getErrorCode() != 0) return;
        LatLng latLng = new LatLng();
        latLng.setLat(aMapLocation.getLatitude());
        latLng.setLng(aMapLocation.getLongitude());
        // The cache keeps only latitude and longitude; the full AMapLocation, including the
        // address requested above, travels with the event.
        AppCache.saveLocation(TFApplication.mContext, latLng);
        EventBusUtils.post(new EventMessage<>(EventCode.EVENT_LOCATION, aMapLocation));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is only ever started.
        return null;
    }
}
