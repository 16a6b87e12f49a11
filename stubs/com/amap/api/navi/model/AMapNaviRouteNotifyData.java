// Stand-in for the AMap navigation SDK's AMapNaviRouteNotifyData; the stand-in navigator never reports one.
package com.amap.api.navi.model;

public class AMapNaviRouteNotifyData {
}
