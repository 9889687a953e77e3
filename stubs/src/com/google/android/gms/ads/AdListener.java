/*
 * Stand-in for the Google Mobile Ads listener. With no ad service, onAdLoaded is never called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}
}
