/*
 * Lets the user place stickers over a photo and save the combined picture. onCreate shows
 * AppHelper.orignalbitmap in a square area as wide as the screen, then adds
 * AppHelper.stickerbitmap as the first StickerView, and each return from the sticker picker with
 * RESULT_OK adds another. Stickers are kept in mViews in drawing order, and the static
 * mCurrentView marks the one in edit mode. Saving renders mainLayout to a bitmap, writes it as a
 * JPEG under the public Pictures folder, hands it to DoneActivity through AppHelper.donebitmap and
 * closes this screen.
 */
package com.zenrilix.photo.maker.art;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class ActivityEdit extends Activity {

	ImageView main_iv, done, sticker;
	boolean isPresent;
	File destination;
	Dialog localDialog;
	Animation objAnimation;
	RelativeLayout mainLayout;
	static String savedPath;
	public static int witdhScreen, heightScreen;
	/**
	 * The single sticker in edit mode; once the first sticker is added it is never reset to null,
	 * which onEdit relies on when it clears the previous one.
	 */
	public static StickerView mCurrentView;
	/**
	 * Mirrors the stickers' stacking order: the last entry is the one drawn on top, so every add,
	 * remove and reorder must update both this list and mainLayout.
	 */
	private ArrayList<View> mViews = new ArrayList<View>();

	AdView admob_banner_view;
	AdRequest banner_adRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_page);

		objAnimation = AnimationUtils.loadAnimation(this, R.anim.viewpush);

		// Find must run before DisplayWidthHight and Click, since both use the views it looks up;
		// Click also adds the first sticker into mainLayout.
		LoadAd();
		CreatFolder();
		Find();
		DisplayWidthHight();
		Click();

	}

	/**
	 * Makes the photo and the sticker layer squares of screen width, so on a 1080-pixel-wide
	 * screen both become 1080 by 1080 and stickers share the photo's coordinates.
	 */
	private void DisplayWidthHight() {

		Display display = getWindowManager().getDefaultDisplay();
		witdhScreen = display.getWidth();
		heightScreen = display.getHeight();

		// The existing LayoutParams objects are changed in place rather than set again, which
		// takes effect because this runs in onCreate before the first layout pass.
		ViewGroup.LayoutParams params = main_iv.getLayoutParams();
		params.width = witdhScreen;
		params.height = witdhScreen;

		params = mainLayout.getLayoutParams();
		params.width = witdhScreen;
		params.height = witdhScreen;

	}

	/**
	 * Picks the folder kept in destination: a GangsterPhoto directory at the external storage root
	 * when storage is mounted, otherwise a private app directory named after the app.
	 */
	private void CreatFolder() {
		isPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (isPresent) {
			destination = new File(Environment.getExternalStorageDirectory() + "/GangsterPhoto");

			if (!destination.exists()) {
				destination.mkdirs();
			}
		} else {
			destination = getDir(getString(R.string.app_name), MODE_PRIVATE);
		}

	}

	/**
	 * Wraps the bitmap in a full-size StickerView stacked above all earlier ones and makes it the
	 * one in edit mode; any failure is only printed, so no sticker is added.
	 */
	private void addStickerView(final Bitmap bit) {
		try {

			final StickerView stickerView = new StickerView(this);
			stickerView.setBitmap(bit);

			stickerView.setOperationListener(new StickerView.OperationListener() {
				@Override
				public void onDeleteClick() {
					// Removing from both the list and the layout keeps the two in step for later
					// onTop lookups.
					mViews.remove(stickerView);
					mainLayout.removeView(stickerView);
				}

				@Override
				public void onEdit(StickerView stickerView) {
					mCurrentView.setInEdit(false);
					mCurrentView = stickerView;
					mCurrentView.setInEdit(true);
				}

				@Override
				public void onTop(StickerView stickerView) {
					// Already topmost means it is the last list entry, so nothing moves; for
					// example with three stickers, index 2 returns at once.
					int position = mViews.indexOf(stickerView);
					if (position == mViews.size() - 1) {
						return;
					}
					StickerView stickerTemp = (StickerView) mViews.remove(position);
					// The sticker goes last in mViews and is drawn above the others.
					mViews.add(mViews.size(), stickerTemp);
					stickerTemp.bringToFront();
				}
			});

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);

			mainLayout.addView(stickerView, lp);
			mViews.add(stickerView);
			stickerView.bringToFront();
			setCurrentEdit(stickerView);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Switches edit mode so only one sticker shows it: the previous one is turned off first, then
	 * the new one becomes current.
	 */
	private void setCurrentEdit(StickerView stickerView) {
		try {
			if (mCurrentView != null) {
				mCurrentView.setInEdit(false);
			}
			mCurrentView = stickerView;
			stickerView.setInEdit(true);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void Click() {

		// Uses the bitmap left in AppHelper.stickerbitmap before this screen opened, so that field
		// must be set before ActivityEdit starts.
		addStickerView(AppHelper.stickerbitmap);

		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				v.startAnimation(objAnimation);

				SaveDialog();

			}
		});

		sticker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				v.startAnimation(objAnimation);

				// Sets the shared flag before launching the picker with request code 9, the code
				// onActivityResult looks for.
				AppHelper.stick = true;
				Intent intent = new Intent(ActivityEdit.this, StickerActivity.class);
				startActivityForResult(intent, 9);

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed picks add nothing, since only RESULT_OK is handled.
		if (resultCode == RESULT_OK) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;

			switch (requestCode) {

			// The sticker is read from AppHelper.stickerbitmap, where the grid leaves the chosen
			// one, not from the result Intent.
			case 9:

				try {

					addStickerView(AppHelper.stickerbitmap);

					break;
				} catch (Exception e) {

					e.toString();
				}

			default:
				break;
			}
		}
	}

	private void Find() {
		main_iv = (ImageView) findViewById(R.id.main_iv);
		done = (ImageView) findViewById(R.id.done);
		sticker = (ImageView) findViewById(R.id.sticker);

		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);

		main_iv.setImageBitmap(AppHelper.orignalbitmap);
	}

	/**
	 * Builds and shows the save confirmation; "No" just closes it, while "Yes" saves and moves on
	 * to DoneActivity.
	 */
	public void SaveDialog() {

		try {
			localDialog = new Dialog(this, R.style.TransparentBackground);
			localDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			localDialog.setContentView(R.layout.dialog);

			TextView txtmsg = (TextView) localDialog.findViewById(R.id.txtmsg);
			txtmsg.setText("Would you like to save this image?");

			ImageView yes = (ImageView) localDialog.findViewById(R.id.btyes);
			ImageView no = (ImageView) localDialog.findViewById(R.id.btno);

			yes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					v.startAnimation(objAnimation);
					localDialog.dismiss();

					try {

						// Turning edit mode off before capture means the picture is drawn with no
						// sticker in edit mode.
						if (mCurrentView != null) {
							mCurrentView.setInEdit(false);
						}

						// The bitmap is also stored in AppHelper.donebitmap, which is how
						// DoneActivity receives it.
						Bitmap finalBmp = loadBitmapFromView(mainLayout);

						AppHelper.donebitmap = finalBmp;

						// The current time in milliseconds gives each save its own name, such as
						// 1700000000000.jpg.
						String filenm = String.valueOf(Calendar.getInstance().getTimeInMillis()) + ".jpg";
						if (!saveImg(finalBmp, filenm)) {
							Toast.makeText(ActivityEdit.this, "Sorry! Failed to save image", Toast.LENGTH_SHORT).show();
							return;
						}

						Intent i = new Intent(getApplicationContext(), DoneActivity.class);
						startActivity(i);
						finish();

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			no.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					v.startAnimation(objAnimation);
					localDialog.dismiss();

				}
			});

			Window window = localDialog.getWindow();
			window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);
			// Showing a dialog on an activity that is already finishing is skipped.
			if (!isFinishing()) {
				localDialog.show();
			}
		} catch (Exception e) {
			e.toString();
		}
	}

	/**
	 * Writes the bitmap as JPEG at quality 100 into Pictures/GangsterPhoto, creating the folder
	 * first; returns true only when all writes and closes finish, false on a file or I/O error.
	 */
	public boolean saveImg(Bitmap bitmap, String fileName) {

		String iconsStoragePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
				+ "/GangsterPhoto";
		File sdIconStorageDir = new File(iconsStoragePath);

		// create storage directories, if they don't exist
		if (!sdIconStorageDir.exists()) {
			sdIconStorageDir.mkdirs();
		}

		try {
			String filePath = sdIconStorageDir.toString() + "/" + fileName;
			FileOutputStream fileOutputStream = new FileOutputStream(filePath);

			BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);

			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

			bos.flush();
			bos.close();
			fileOutputStream.close();
			return true;

		} catch (FileNotFoundException e) {
			Log.w("TAG", "Error saving image file: " + e.getMessage());
		} catch (IOException e) {
			Log.w("TAG", "Error saving image file: " + e.getMessage());
		}
		return false;
	}

	/**
	 * Renders a view and its children into a new ARGB_8888 bitmap of the view's size, for example
	 * 1080 by 1080 by 4 bytes, about 4.7 MB; returns null if anything throws.
	 */
	public static Bitmap loadBitmapFromView(View view) {
		Bitmap bitmap = null;
		try {

			// A view with no measured height has not been laid out yet, so it is measured and laid
			// out at the origin before drawing.
			if (view.getMeasuredHeight() <= 0) {
				view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(bitmap);
				view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
				view.draw(c);
			} else {
				// An already laid-out view keeps its current bounds and size, so the capture
				// matches what is on screen.
				bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
				view.draw(canvas);
			}
		} catch (Exception e) {

			e.printStackTrace();
			bitmap = null;
		}

		return bitmap;
	}

	private void LoadAd() {
		admob_banner_view = (AdView) findViewById(R.id.banner_ad);

		banner_adRequest = new AdRequest.Builder().build();
		// Start loading the ads here.
		admob_banner_view.loadAd(banner_adRequest);
	}

}
