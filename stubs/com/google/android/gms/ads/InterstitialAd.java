/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.InterstitialAd): no ad
 * network here, so loadAd() makes the ad loaded at once and show() only logs that an interstitial
 * was shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private static final String TAG = "InterstitialAd";

	private String adUnitId;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		Log.i(TAG, "interstitial shown (" + adUnitId + ")");
	}
}
