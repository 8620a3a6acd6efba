/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.MobileAds): the SDK cannot be
 * had here, so initialization only records that it was asked for and logs it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
	private static final String TAG = "MobileAds";

	private MobileAds() {
	}

	public static void initialize(Context context, String applicationId) {
		Log.d(TAG, "initialize(" + applicationId + ")");
	}
}
