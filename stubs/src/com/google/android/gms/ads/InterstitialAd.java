/*
 * Stand-in for the Google Mobile Ads interstitial. No ad ever loads, so show() shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void loadAd(AdRequest request) {
	}

	public void show() {
	}
}
