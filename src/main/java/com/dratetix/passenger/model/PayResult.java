/*
 * Copies three entries of a payment result map into fields that have getters only.
 */
package com.dratetix.passenger.model;

import java.util.Map;

/**
 * Alipay payV2's answer: resultStatus ("9000" paid, "6001" cancelled, else failed), result (the
 * signed result text) and memo.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    /**
     * A null map leaves all fields null; other keys are ignored, and nothing is parsed out of
     * result.
     */
    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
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

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
