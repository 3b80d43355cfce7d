// Stand-in for the AMap navigation SDK's AMapNaviTrafficFacilityInfo (the stand-in never reports one).
package com.amap.api.navi.model;

public class AMapNaviTrafficFacilityInfo {
}
