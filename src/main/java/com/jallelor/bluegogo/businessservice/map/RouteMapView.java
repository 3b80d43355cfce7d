package com.jallelor.bluegogo.businessservice.map;

import android.content.Context;

import com.amap.api.maps.MapView;

class RouteMapView extends MapView {
	
	/**
	 * Starts false, and nothing in this class ever changes it.
	 */
	Boolean mapReady = false;
	
	String mapTag = null;

	/**
	 * The order's track, "lng,lat;lng,lat;...", drawn by MapManager.fitRouteView.
	 */
	String route = null;

	/**
	 * Set by MapManager.fitRouteView once it has drawn and framed the route.
	 */
	boolean fitted = false;

	public RouteMapView(Context context) {
		super(context);
	}	
}
