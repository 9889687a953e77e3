/*
 * Stand-in for the Google Mobile Ads banner view. No ad service is reachable here, so no ad ever
 * loads: loadAd does nothing, the listener is never called and the view keeps the visibility its
 * screen gives it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}

	public void setAdListener(AdListener listener) {
	}
}
