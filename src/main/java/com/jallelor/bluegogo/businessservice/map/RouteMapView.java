package com.jallelor.bluegogo.businessservice.map;

import android.content.Context;

import com.amap.api.maps.MapView;

class RouteMapView extends MapView {
	
	/**
	 * Starts false, and nothing in this class ever changes it.
	 */
	Boolean mapReady = false;
	
	String mapTag = null;

	public RouteMapView(Context context) {
		super(context);
	}	
}
