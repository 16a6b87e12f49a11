// Stand-in for the Alipay SDK's AuthTask (com.alipay.sdk.app). Sign-in is not rebuilt: authV2
// answers "cancelled" (resultStatus 6001) at once. Only a test may change the next answer, through
// answerNextWith; nothing in the app calls it. A success answer in the format the app's AuthResult
// parses: resultStatus "9000", result "success=true&result_code=200&auth_code=CODE&user_id=ID".
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class AuthTask {

    private static final AtomicReference<Map<String, String>> NEXT = new AtomicReference<>();

    public AuthTask(Activity activity) {
    }

    /** Returns {resultStatus, result, memo}, as the app's AuthResult reads it. */
    public Map<String, String> authV2(String authInfo, boolean showLoading) {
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

    /** Test hook: the next authV2 call (any instance) returns a copy of this map. */
    public static void answerNextWith(Map<String, String> result) {
        NEXT.set(result);
    }
}
