/*
 * Lists the images saved in Pictures/GangsterPhoto, newest first, in a grid backed by
 * MyWorkAdapter. onCreate reads the folder once into the parallel arrays FilePathStrings and
 * FileNameStrings, and every later action finds its file by grid position in them. Tapping an item
 * opens a full-screen dialog with a downsampled copy plus share, delete and home buttons; a
 * confirmed delete removes the file and restarts the activity so the list is read again. Ads
 * follow the same interstitial-then-finish pattern as DoneActivity.
 */
package com.zenrilix.photo.maker.art;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

public class Folder extends Activity {
	GridView gvsticker, gvimage;
	private File[] listFile;
	MyWorkAdapter adapter;
	File file, destination;

	TextView tv_folder;

	AdView admob_banner_view;
	AdRequest banner_adRequest;

	InterstitialAd admob_interstitial;
	AdRequest interstial_adRequest;

	Animation objAnimation;
	/**
	 * Static so SetTEXTNOFAV can reach it; it must be assigned in onCreate before that method is
	 * called.
	 */
	static LinearLayout txt_nofav;
	private String[] FilePathStrings;
	private String[] FileNameStrings;

	private Dialog localDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.folderactivity);
			LoadAd();
			objAnimation = AnimationUtils.loadAnimation(this, R.anim.viewpush);

			txt_nofav = (LinearLayout) findViewById(R.id.ll_nofav);
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

				Log.i("in else of sd card found", "else");
				destination = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
						+ "/GangsterPhoto");
				// mkdirs makes sure the folder exists, so a first visit shows an empty list
				// instead of no folder.
				destination.mkdirs();
			} else {
				Toast.makeText(this, "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
			}

			if (destination.isDirectory()) {
				listFile = destination.listFiles();
				// listFiles returns null when the folder cannot be read; it then shows as empty.
				if (listFile == null) {
					listFile = new File[0];
				}

				// newest files first
				Arrays.sort(listFile, new Comparator() {

					@Override
					public int compare(Object o1, Object o2) {
						// Sorts by modification time descending: a file modified at 2000 ms
						// against one at 1000 ms gives -1, so the newer one comes first; equal
						// times give 0.
						return ((File) o1).lastModified() > ((File) o2).lastModified() ? -1
								: ((File) o1).lastModified() < ((File) o2).lastModified() ? 1 : 0;
					}
				});

				// Both arrays share the sorted order, so index i names the same file in each and
				// matches grid position i.
				FilePathStrings = new String[listFile.length];
				FileNameStrings = new String[listFile.length];

				for (int i = 0; i < listFile.length; i++) {

					FilePathStrings[i] = listFile[i].getAbsolutePath();
					FileNameStrings[i] = listFile[i].getName();

				}
			}

			// An empty folder shows the "nothing saved" layout; the grid is still given the empty
			// arrays.
			if (listFile.length == 0) {
				Folder.SetTEXTNOFAV();
			}

			gvimage = (GridView) findViewById(R.id.gridviewimage);
			adapter = new MyWorkAdapter(Folder.this, FilePathStrings, FileNameStrings);
			gvimage.setAdapter(adapter);
			gvimage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {

					zoomImage(position);

				}

			});
		} catch (Exception e) {

			e.toString();
		}
	}

	/**
	 * Reads the image size first without decoding pixels, then decodes with the largest
	 * power-of-two sample size that keeps both sides at 390 pixels or more; returns null when the
	 * file cannot be opened or read.
	 */
	public Bitmap decodeFile(File f) {
		Bitmap b = null;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();

			int scale = 1;

			while (true) {
				// Doubling goes on only while both halved sides stay at least 390: for 1600 by
				// 1200, scale 1 gives 800 and 600 so it becomes 2, then 400 and 300 stops it,
				// decoding at 800 by 600.
				if (o.outWidth / scale / 2 >= 390 && o.outHeight / scale / 2 >= 390) {
					scale *= 2;
				} else {
					break;
				}
			}

			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			fis = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis, null, o2);
			fis.close();

		} catch (FileNotFoundException e) {
			b = null;

			e.toString();
		} catch (IOException e) {
			e.toString();
		}

		return b;
	}

	/**
	 * position indexes FilePathStrings, so it must be a current grid position.
	 */
	private void zoomImage(final int position) {
		try {

			final Dialog dialog = new Dialog(Folder.this);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.setContentView(R.layout.folder_dialog);

			ImageView imageview = (ImageView) dialog.findViewById(R.id.imageView1);

			Bitmap bmp = decodeFile(new File(FilePathStrings[position]));

			imageview.setImageBitmap(bmp);

			ImageView share = (ImageView) dialog.findViewById(R.id.share_btn);
			share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					v.startAnimation(objAnimation);

					try {

						Intent sharingIntent = new Intent(Intent.ACTION_SEND);
						sharingIntent.setType("image/jpeg");
						sharingIntent.putExtra(Intent.EXTRA_STREAM,
								Uri.fromFile(new File(FilePathStrings[position])));
						startActivity(Intent.createChooser(sharingIntent, "Share image using"));
					} catch (Exception e) {

						e.toString();
					}

				}
			});

			ImageView delete = (ImageView) dialog.findViewById(R.id.delete_btn);
			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					v.startAnimation(objAnimation);

					showAlertDialog(position);

				}
			});

			ImageView home = (ImageView) dialog.findViewById(R.id.home_btn);
			home.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					v.startAnimation(objAnimation);

					dialog.dismiss();
					// Leaves the gallery entirely instead of just closing the preview.
					finish();

				}
			});

			dialog.show();

			// The full-screen size is applied after show, once the dialog window has been created.
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		} catch (Exception e) {
			e.toString();
		}
	}

	/**
	 * Asks before deleting the file at this grid position; "No" only closes the dialog.
	 */
	private void showAlertDialog(final int position) {
		try {
			localDialog = new Dialog(this, R.style.TransparentBackground);
			localDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			localDialog.setContentView(R.layout.dialog);

			TextView txtmsg = (TextView) localDialog.findViewById(R.id.txtmsg);
			txtmsg.setText("Do you want to delete image?");

			ImageView yes = (ImageView) localDialog.findViewById(R.id.btyes);
			yes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					v.startAnimation(objAnimation);

					localDialog.dismiss();

					File file = new File(FilePathStrings[position]);
					file.delete();

					adapter.notifyDataSetChanged();
					gvimage.setAdapter(adapter);
					// Restarting with the same intent makes onCreate read the folder again, so the
					// arrays and grid no longer list the deleted file.
					Intent intent = getIntent();
					finish();
					startActivity(intent);

				}
			});
			ImageView no = (ImageView) localDialog.findViewById(R.id.btno);
			no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					v.startAnimation(objAnimation);

					localDialog.dismiss();
				}
			});

			localDialog.show();

		} catch (Exception e) {
			e.toString();
		}
	}

	/**
	 * Inserts inImage into MediaStore and returns the URI parsed from the returned string, or null
	 * when the insert fails.
	 */
	public Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
		return path == null ? null : Uri.parse(path);
	}

	public static void SetTEXTNOFAV() {
		txt_nofav.setVisibility(View.VISIBLE);
	}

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
				BackScreen();
			}
		});

		admob_interstitial.loadAd(new AdRequest.Builder().build());
	}

	@Override
	public void onBackPressed() {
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
