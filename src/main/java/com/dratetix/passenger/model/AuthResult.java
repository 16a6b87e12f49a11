/*
 * Parses an authorization result map into fields. The constructor copies resultStatus, result and
 * memo from the map, then scans result for the result_code and auth_code pairs and skips every
 * other pair. Getters only read; no field changes after construction.
 */
package com.dratetix.passenger.model;

import android.text.TextUtils;

import java.util.Map;

/**
 * Alipay authV2's answer: resultStatus ("9000" done), memo, and result, a text of
 * key=value pairs joined by '&' that carries result_code ("200" = granted) and auth_code.
 * With removeBrackets, quotes around those values are dropped.
 */
public class AuthResult {
    private String resultStatus;
    private String result;
    private String memo;
    private String resultCode;
    private String authCode;

    /**
     * A null map leaves every field null; an empty or missing result leaves resultCode and
     * authCode null.
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // Splits on '&', then at the first '=', so a value may contain '=': "auth_code=a=b" gives
        // authCode "a=b". Pairs without '=' are skipped, and a repeated key keeps its last value.
        for (String pair : result.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            if (removeBrackets) {
                value = removeBrackets(value);
            }
            if ("result_code".equals(key)) {
                resultCode = value;
            } else if ("auth_code".equals(key)) {
                authCode = value;
            }
        }
    }

    /**
     * Strips one pair of surrounding double quotes, so "\"200\"" becomes "200"; a lone quote or
     * unquoted text is returned unchanged.
     */
    private static String removeBrackets(String value) {
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    /**
     * Text for debugging; resultCode is left out.
     */
    @Override
    public String toString() {
        return "authCode={" + authCode + "}; resultStatus={" + resultStatus + "}; memo={" + memo
                + "}; result={" + result + "}";
    }
}
