// Stand-in for the AMap search SDK's DriveRouteResult (the stand-in plans walking routes only).
package com.amap.api.services.route;

public class DriveRouteResult {
}
