/*
 * Builds a market-scheme view Intent from the calling activity's own package name and starts it
 * from that activity.
 */
package com.zenrilix.photo.maker.art;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class AppClass {

	/**
	 * Opens this app's page in the store.
	 */
	public static void RateApp(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + activity.getPackageName())));
	}
}
