// Stand-in for the AMap navigation SDK's AMapNaviCameraInfo; the stand-in navigator never reports one.
package com.amap.api.navi.model;

public class AMapNaviCameraInfo {
}
