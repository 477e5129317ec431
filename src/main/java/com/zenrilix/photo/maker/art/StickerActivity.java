/*
 * Shows a grid of sticker images from the app's sticker asset folder, along with a banner ad and
 * an interstitial ad. onCreate loads the ads and fills the shared AppHelper.stickerList with one
 * ImageItem per decoded asset when that list is empty. It then hands the list to
 * StickerGridAdapter. Moving on to the editor is tied to the interstitial: when it closes,
 * ActivityEdit starts and this screen finishes.
 */
package com.zenrilix.photo.maker.art;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.GridView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.InputStream;

public class StickerActivity extends Activity
{
	String paths[];
	private StickerGridAdapter gridAdapter;
	private GridView gridView;
	 AssetManager assets;
	 InputStream stream;
	 AdView admob_banner_view;
	 /**
	  * Static so that StickerGridAdapter can check and show the loaded ad from its click handler.
	  */
	 static InterstitialAd admob_interstitial;
	 AdRequest banner_adRequest,interstial_adRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridview);
		
		// Must follow setContentView, since LoadAd looks up the banner_ad view in the gridview
		// layout.
		LoadAd();
		
		assets =getAssets();
		gridView = (GridView)findViewById(R.id.gridView);
		
		// Decoded stickers are cached in AppHelper.stickerList. The asset folder is decoded only
		// the first time the list is empty, and later launches reuse the cache.
		if(AppHelper.stickerList.size() == 0)
		{
			try
			{
				// assets.list returns names relative to the sticker folder, so each open below
				// prefixes the folder again.
				paths = assets.list("sticker");
			}
			catch (IOException e1) 
			{
				e1.printStackTrace();
			}
			for(String path : paths)
			{
				ImageItem ld = new ImageItem();
				try 
				{
					 stream = assets.open("sticker/"+path);
				} 
				catch (IOException e) 
				{
				e.printStackTrace();
				}
			
			try
			{
			// If decoding or closing throws, that sticker is skipped and not added to the cached
			// list.
			Bitmap bmIcon = BitmapFactory.decodeStream(stream);
			stream.close();
			ld.setbitmap(bmIcon);
			AppHelper.stickerList.add(ld);
			} 
			catch (Exception e) 
			{
			e.printStackTrace();
			}
			}
		}
			gridAdapter = new StickerGridAdapter(StickerActivity.this,R.layout.stickergrid, AppHelper.stickerList);
			gridView.setAdapter(gridAdapter);
			
			
			
			
		
	}
	
	private void LoadAd() 
	{
		admob_banner_view = (AdView) findViewById(R.id.banner_ad);
		banner_adRequest = new AdRequest.Builder().build();
		admob_banner_view.loadAd(banner_adRequest);
		// Each onCreate replaces the static interstitial with a fresh one for this screen.
		admob_interstitial = new InterstitialAd(this);
		admob_interstitial.setAdUnitId(getApplicationContext().getString(R.string.admob_interstial_ad_unit));
		admob_interstitial.setAdListener(new AdListener() 
		{
            @Override
            public void onAdLoaded()
            {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }
     	
            // Finishing after starting ActivityEdit removes the sticker grid from the back stack.
            @Override
            public void onAdClosed() {
            	Intent i = new Intent(StickerActivity.this, ActivityEdit.class);
    			startActivity(i);
    			StickerActivity.this.finish();
               }
        });

    admob_interstitial.loadAd(new AdRequest.Builder().build());
		
	}
	
}
