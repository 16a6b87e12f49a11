// Stand-in for Aliyun push's PushServiceFactory (com.alibaba.sdk.android.push.noonesdk). The push
// channel is not rebuilt (the app's own TCP push client carries the trip messages): register,
// bind, unbind and alias calls answer onSuccess at once, with a device id kept in the app's
// preferences (or per process before any context is known).
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public class PushServiceFactory {

    private static final StandInPushService SERVICE = new StandInPushService();

    public static void init(Context context) {
        SERVICE.attach(context);
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    private static class StandInPushService implements CloudPushService {
        private String deviceId;

        synchronized void attach(Context context) {
            if (context == null || deviceId != null) {
                return;
            }
            SharedPreferences sp = context.getApplicationContext()
                    .getSharedPreferences("push_standin", Context.MODE_PRIVATE);
            deviceId = sp.getString("deviceId", null);
            if (deviceId == null) {
                deviceId = newId();
                sp.edit().putString("deviceId", deviceId).apply();
            }
        }

        @Override
        public void register(Context context, CommonCallback callback) {
            attach(context);
            if (callback != null) {
                callback.onSuccess("success");
            }
        }

        @Override
        public synchronized String getDeviceId() {
            if (deviceId == null) {
                deviceId = newId();
            }
            return deviceId;
        }

        @Override
        public void bindAccount(String account, CommonCallback callback) {
            if (callback != null) {
                callback.onSuccess("success");
            }
        }

        @Override
        public void unbindAccount(CommonCallback callback) {
            if (callback != null) {
                callback.onSuccess("success");
            }
        }

        @Override
        public void removeAlias(String alias, CommonCallback callback) {
            if (callback != null) {
                callback.onSuccess("success");
            }
        }

        private static String newId() {
            return UUID.randomUUID().toString().replace("-", "");
        }
    }
}
