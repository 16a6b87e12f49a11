// Stand-in for the AMap navigation SDK's AMapNaviCross; the stand-in navigator never reports one.
package com.amap.api.navi.model;

public class AMapNaviCross {
}
