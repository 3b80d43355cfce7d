// Stand-in for the AMap navigation SDK's AMapLaneInfo (the stand-in never reports one).
package com.amap.api.navi.model;

public class AMapLaneInfo {
}
