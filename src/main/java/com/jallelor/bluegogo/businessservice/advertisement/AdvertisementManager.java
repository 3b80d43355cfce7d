package com.jallelor.bluegogo.businessservice.advertisement;

/**
 * Gives the splash advertisement for this launch. This version fetches no splash advertisements
 * (only the module main screen did, through a fetch() that is not built), so there is none and the
 * splash falls back to the ad SDK.
 */
public class AdvertisementManager {

	private static AdvertisementManager instance;

	public static AdvertisementManager getInstance() {
		if (instance == null) {
			instance = new AdvertisementManager();
		}
		return instance;
	}

	/**
	 * The advertisement to show, or null when there is none.
	 */
	public BGAdvertisementBean getAdvertisement() {
		return null;
	}
}
