// Stand-in for the AMap navigation SDK's AMapCalcRouteResult (outcome of a route calculation).
package com.amap.api.navi.model;

public class AMapCalcRouteResult {
    private final int errorCode;

    public AMapCalcRouteResult(int errorCode, int[] routeid) {
        this.errorCode = errorCode;
    }

    /** 0: success. */
    public int getErrorCode() {
        return errorCode;
    }
}
