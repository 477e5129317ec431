/*
 * Shows the finished picture from AppHelper.donebitmap and offers three actions: share it, go to
 * the saved-images gallery, or go back. Sharing inserts the bitmap into MediaStore and sends its
 * content URI through ACTION_SEND. Leaving by the home button or back key shows a preloaded
 * interstitial when one is ready; closing that ad calls BackScreen, and when no ad is ready
 * BackScreen is called at once, so either path ends in finish.
 */
package com.zenrilix.photo.maker.art;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class DoneActivity extends Activity {

	ImageView home_btn, share_btn, folderrr;
	ImageView final_img;
	Animation objAnimation;

	AdView admob_banner_view;
	AdRequest banner_adRequest;

	InterstitialAd admob_interstitial;
	AdRequest interstial_adRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.final_page);

		LoadAd();

		final_img = (ImageView) findViewById(R.id.final_img);
		// Relies on ActivityEdit having set AppHelper.donebitmap before starting this activity.
		final_img.setImageBitmap(AppHelper.donebitmap);

		share_btn = (ImageView) findViewById(R.id.shareee);
		home_btn = (ImageView) findViewById(R.id.homeee);
		folderrr = (ImageView) findViewById(R.id.folderrr);

		objAnimation = AnimationUtils.loadAnimation(this, R.anim.viewpush);

		share_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				v.startAnimation(objAnimation);

				// Every press inserts the bitmap into MediaStore again, adding another gallery
				// entry. insertImage returns the content URI as a string, or null when it fails.
				String pathofBmp = MediaStore.Images.Media.insertImage(getContentResolver(), AppHelper.donebitmap, "title", null);
				// A null result means MediaStore did not store the image, so there is no URI to
				// share and a message is shown instead.
				if (pathofBmp == null) {
					Toast.makeText(DoneActivity.this, "Sorry! Failed to share image", Toast.LENGTH_SHORT).show();
					return;
				}
				Uri bmpUri = Uri.parse(pathofBmp);
				final Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
				shareIntent.setType("image/png");
				startActivity(shareIntent);

			}
		});

		home_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				v.startAnimation(objAnimation);

				// The back navigation waits for the ad: finish comes from onAdClosed when an ad is
				// shown, or straight away when none has loaded.
				if (admob_interstitial.isLoaded()) {
					admob_interstitial.show();
				} else {
					BackScreen();
				}
			}
		});

		folderrr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				v.startAnimation(objAnimation);

				Intent nik = new Intent(DoneActivity.this, Folder.class);
				startActivity(nik);
				// This screen is finished so returning from the gallery does not bring it back.
				finish();

			}
		});

	}

	/**
	 * Starts the banner load and preloads one interstitial; its listener ignores load results, so
	 * a failed load only means the ad is skipped.
	 */
	private void LoadAd() {
		admob_banner_view = (AdView) findViewById(R.id.banner_ad);
		banner_adRequest = new AdRequest.Builder().build();
		admob_banner_view.loadAd(banner_adRequest);

		admob_interstitial = new InterstitialAd(this);
		admob_interstitial.setAdUnitId(getApplicationContext().getString(R.string.admob_interstial_ad_unit));
		admob_interstitial.setAdListener(new AdListener() {
			public void onAdLoaded() {
			}

			public void onAdFailedToLoad(int errorCode) {

			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				// Closing the ad completes the navigation that was waiting for it.
				BackScreen();
			}
		});

		admob_interstitial.loadAd(new AdRequest.Builder().build());
	}

	@Override
	public void onBackPressed() {
		// The default back handling runs first, then the ad check.
		super.onBackPressed();
		BackPressedAd();
	}

	private void BackPressedAd() {
		if (admob_interstitial != null) {
			if (admob_interstitial.isLoaded()) {
				admob_interstitial.show();
			} else {
				BackScreen();
			}
		} else {
			BackScreen();
		}
	}

	protected void BackScreen() {
		finish();
	}
}
