// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app). Payment is not rebuilt: payV2
// answers "cancelled" (resultStatus 6001) at once. Only a test may change the next answer, through
// answerNextWith; nothing in the app calls it.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class PayTask {

    private static final AtomicReference<Map<String, String>> NEXT = new AtomicReference<>();

    public PayTask(Activity activity) {
    }

    /** Returns {resultStatus, result, memo}, as the app's PayResult reads it. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> next = NEXT.getAndSet(null);
        if (next != null) {
            return new HashMap<>(next);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }

    /** Test hook: the next payV2 call (any instance) returns a copy of this map. */
    public static void answerNextWith(Map<String, String> result) {
        NEXT.set(result);
    }
}
