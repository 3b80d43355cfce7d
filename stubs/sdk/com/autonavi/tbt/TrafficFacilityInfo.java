// Stand-in for the AMap navigation SDK's TrafficFacilityInfo (the stand-in never reports one).
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}
