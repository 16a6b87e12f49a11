// Stand-in for the AMap navigation SDK's com.autonavi.tbt.TrafficFacilityInfo; never reported.
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}
