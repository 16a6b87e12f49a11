// Stand-in for Aliyun push's CloudPushService (com.alibaba.sdk.android.push): the calls the app
// makes on the push channel. See noonesdk.PushServiceFactory for the stand-in behind it.
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {

    void register(Context context, CommonCallback callback);

    String getDeviceId();

    void bindAccount(String account, CommonCallback callback);

    void unbindAccount(CommonCallback callback);

    void removeAlias(String alias, CommonCallback callback);
}
