// A stand-in for the Google Mobile Ads SDK's banner view: it never loads an ad and uses no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * This stub is a plain View, unlike the SDK's AdView, which is a ViewGroup that holds the loaded
 * ad as a child.
 */
public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}
}
