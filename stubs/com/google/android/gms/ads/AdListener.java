// A stand-in for the Google Mobile Ads SDK's ad listener: the stand-in ads call none of it.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}
}
