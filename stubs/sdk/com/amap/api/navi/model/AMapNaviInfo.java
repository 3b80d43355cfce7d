// Stand-in for the AMap navigation SDK's AMapNaviInfo (the stand-in never reports one).
package com.amap.api.navi.model;

public class AMapNaviInfo {
}
