// Stand-in for the AMap search SDK's BusRouteResult (the stand-in plans walking routes only).
package com.amap.api.services.route;

public class BusRouteResult {
}
