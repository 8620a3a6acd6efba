/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdRequest): an empty request,
 * built the same way the app builds the real one.
 */
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}

	private AdRequest() {
	}
}
