/*
 * Runs the home screen end to end in Robolectric. The tests stand in for the camera by writing a
 * JPEG to the capture Intent's output path, and for the gallery by registering a content Uri with
 * the shadow resolver. They then feed the results back and inspect the next started Intent. The
 * helpers photo and write are shared with the other test classes.
 */
package com.zenrilix.photo.maker.art;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The home screen, the photo from the camera or the gallery, and Rate Us. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	MainActivity home;

	@Before
	public void openHome() {
		// External storage is reported mounted so the app's storage paths and folder creation work
		// under Robolectric.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registering this provider under the media authority makes the scanner calls the app
		// triggers land here rather than fail.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		home = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * The phone's media scanner, which Android asks for a content Uri when a camera is handed a
	 * file Uri. This one hands the file Uri back.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			// The path argument is returned as a file Uri, so the caller gets back the same file
			// it named.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Query, insert, delete and update all report nothing, so any attempt to add an image
			// to the media store gets null back.
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A JPEG of two colours, left half and right half, as a camera or the gallery hands it on. */
	static byte[] photo(int width, int height, int left, int right) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The whole bitmap is painted with the right colour first; the clip then limits the second
		// fill to the left half. For 400x200, columns below 200 are left and the rest right.
		canvas.drawColor(right);
		canvas.clipRect(0, 0, width / 2, height);
		canvas.drawColor(left);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// Quality 100 keeps the colour halves close to exact, so later pixel checks can use tight
		// bounds.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
		return jpeg.toByteArray();
	}

	static void write(File file, byte[] data) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
	}

	private Dialog startWithPermission() {
		// Granting both permissions up front makes the start button open the source dialog at
		// once, not a permission request.
		shadowOf(home.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
		home.findViewById(R.id.start).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private Intent takePicture(byte[] jpeg) throws Exception {
		startWithPermission().findViewById(R.id.cameraBtn).performClick();
		Intent capture = shadowOf(home).getNextStartedActivity();
		// Writing to the EXTRA_OUTPUT path plays the camera's part: the app finds the photo there,
		// not in the result data, which is null.
		write(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), jpeg);
		shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
		// After a successful capture, the next started activity is the crop screen.
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void homeShowsStartMyWorkAndRateUs() {
		for (int id : new int[] { R.id.start, R.id.folder, R.id.rate_us }) {
			ImageView button = home.findViewById(id);
			assertTrue(button.isShown());
			// A laid-out width and a set drawable show each button really renders, not just that
			// it exists.
			assertTrue(button.getWidth() > 0 && button.getDrawable() != null);
		}
		assertTrue(home.findViewById(R.id.banner_ad).isShown());
	}

	@Test
	public void startAsksForStorageAndOpensTheDialogOnlyWhenGranted() {
		home.findViewById(R.id.start).performClick();
		// Without the permissions, start only requests them and no dialog appears.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(MainActivity.PERMISSION_REQUEST_CODE, shadowOf(home).getLastRequestedPermission().requestCode);
		String[] asked = { READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE };
		assertArrayEquals(asked, shadowOf(home).getLastRequestedPermission().requestedPermissions);

		home.onRequestPermissionsResult(MainActivity.PERMISSION_REQUEST_CODE, asked,
				new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
		assertNull(ShadowDialog.getLatestDialog());
		// Without write access the app could not make its photo folder when it opened.
		File photos = new File(home.save_location);
		// Deleting the folder lets the assertion below show that a grant makes the folder again.
		photos.delete();
		home.onRequestPermissionsResult(MainActivity.PERMISSION_REQUEST_CODE, asked,
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		Dialog granted = ShadowDialog.getLatestDialog();
		assertTrue(granted.isShowing());
		assertTrue(photos.isDirectory());

		granted.dismiss();
		Dialog again = startWithPermission();
		// Each press of start builds a new dialog rather than reshowing the dismissed one.
		assertNotSame(granted, again);
		assertTrue(again.isShowing());
	}

	@Test
	public void galleryPickIsCopiedToTheTempFileAndCropped() throws Exception {
		startWithPermission().findViewById(R.id.galleryBtn).performClick();
		Intent pick = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		// Opaque red on the left and opaque blue on the right, as ARGB ints.
		byte[] jpeg = photo(40, 30, 0xffff0000, 0xff0000ff);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The shadow resolver serves these bytes for the picked Uri, standing in for the gallery's
		// content.
		shadowOf(home.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg));
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

		Intent crop = shadowOf(home).getNextStartedActivity();
		assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
		assertEquals(6, crop.getIntExtra("aspectX", 0));
		assertEquals(6, crop.getIntExtra("aspectY", 0));
		// The picked image must reach the crop path byte for byte, so the copy does no
		// re-encoding.
		assertArrayEquals(jpeg, Files.readAllBytes(new File(crop.getStringExtra("image-path")).toPath()));
	}

	@Test
	public void cameraPhotoIsCroppedAndCancelDoesNothing() throws Exception {
		startWithPermission().findViewById(R.id.cameraBtn).performClick();
		Intent capture = shadowOf(home).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		shadowOf(home).receiveResult(capture, Activity.RESULT_CANCELED, null);
		// A cancelled capture starts nothing.
		assertNull(shadowOf(home).getNextStartedActivity());

		String output = ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		Intent crop = takePicture(photo(40, 30, 0xffff0000, 0xff0000ff));
		assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
		// The crop works on the very file the camera was told to write.
		assertEquals(output, crop.getStringExtra("image-path"));

		// Android may recreate the home screen while the camera app is open.
		startWithPermission().findViewById(R.id.cameraBtn).performClick();
		capture = shadowOf(home).getNextStartedActivity();
		// The result goes to a new MainActivity instance, so the output path has to survive
		// recreation of the screen.
		home = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals(output, shadowOf(home).getNextStartedActivity().getStringExtra("image-path"));
	}

	@Test
	public void croppedPhotoIsScaledToScreenWidthAndOpensStickers() throws Exception {
		Intent cropIntent = takePicture(photo(400, 200, 0xffff0000, 0xff0000ff));
		CropImage crop = Robolectric.buildActivity(CropImage.class, cropIntent).setup().get();
		crop.findViewById(R.id.save).performClick();
		ShadowActivity cropped = shadowOf(crop);
		assertEquals(Activity.RESULT_OK, cropped.getResultCode());

		// Clearing the field first ensures the width checks below see a value set by this result.
		AppHelper.orignalbitmap = null;
		shadowOf(home).receiveResult(cropIntent, cropped.getResultCode(), cropped.getResultIntent());
		int screenWidth = home.getResources().getDisplayMetrics().widthPixels;
		assertEquals(screenWidth, AppHelper.orignalbitmap.getWidth());
		// A 6:6 crop gives a square, so once the width is scaled to the screen width the height
		// matches it too.
		assertEquals(screenWidth, AppHelper.orignalbitmap.getHeight());
		assertEquals(StickerActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rateUsOpensThisAppsStorePage() {
		home.findViewById(R.id.rate_us).performClick();
		Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store link is built from the application's own package name.
		assertEquals("market://details?id=com.zenrilix.photo.maker.art", store.getDataString());
	}
}
