/*
 * Drives CropView with drags given in photo pixels, over a 400x200 JPEG with a 6:6 ratio. It
 * checks the frame after moves and corner resizes that overshoot the photo. It also checks that
 * Save writes exactly the framed part back to the file and that Discard leaves the file untouched.
 */
package com.zenrilix.photo.maker.art;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The square crop frame over a 400x200 photo, red on the left half and blue on the right. */
@RunWith(RobolectricTestRunner.class)
public class CropImageTest {
	File photo;
	CropImage crop;
	CropImage.CropView view;

	@Before
	public void openCrop() throws Exception {
		photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		HomeTest.write(photo, HomeTest.photo(400, 200, Color.RED, Color.BLUE));
		// 6:6 reduces to ratio 1, so the frame stays square.
		Intent intent = new Intent().putExtra("image-path", photo.getPath()).putExtra("aspectX", 6).putExtra("aspectY", 6);
		crop = Robolectric.buildActivity(CropImage.class, intent).setup().get();
		view = crop.mCropView;
	}

	/** Drags on the view from one point of the photo to another, in the photo's pixels. */
	private void drag(float x, float y, float toX, float toY) {
		// This repeats CropView's fit-and-centre transform, so photo pixels map onto the same view
		// points the view itself would compute.
		float scale = Math.min(view.getWidth() / 400f, view.getHeight() / 200f);
		float left = (view.getWidth() - 400 * scale) / 2, top = (view.getHeight() - 200 * scale) / 2;
		StickerTest.drag(view, left + x * scale, top + y * scale, left + toX * scale, top + toY * scale);
	}

	@Test
	public void frameKeepsItsRatioAndStaysInsideThePhoto() {
		RectF frame = view.mFrame;
		// maxWidth is min(400, 200) = 200, and 80% of that is 160, centred.
		assertEquals(new RectF(120, 20, 280, 180), frame);

		drag(200, 100, 1000, 150);
		// Dragging inside the frame moves it; the x delta of 800 is cut to 120 and the y delta of
		// 50 to 20.
		assertEquals(new RectF(240, 40, 400, 200), frame);

		drag(240, 40, -500, -100);
		// Grabbing corner 0 asks for 900 pixels of width, limited by the room above the anchor at
		// (400, 200): min(400, 200) = 200.
		assertEquals(new RectF(200, 0, 400, 200), frame);

		drag(200, 0, 395, 195);
		// The 5-pixel width requested is raised to the minimum of 200 / 8 = 25.
		assertEquals(new RectF(375, 175, 400, 200), frame);
	}

	@Test
	public void saveWritesTheFramedPartAndCancelWritesNothing() {
		// This moves the frame to (240, 20, 400, 180): the 160-pixel square sits entirely over the
		// blue right half.
		drag(200, 100, 1000, 100);
		crop.findViewById(R.id.save).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		assertEquals(photo.getPath(), shadowOf(crop).getResultIntent().getStringExtra("image-path"));
		Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
		assertEquals(160, saved.getWidth());
		assertEquals(160, saved.getHeight());
		// Column 5 of the crop is photo column 245, on the right of the 200 split, so the pixel
		// must be blue; loose bounds allow for JPEG error.
		assertTrue(Color.blue(saved.getPixel(5, 80)) > 200 && Color.red(saved.getPixel(5, 80)) < 60);

		long written = photo.length();
		// A fresh crop on the same Intent shows the file was not touched by the discard, measured
		// against the length already written.
		CropImage other = Robolectric.buildActivity(CropImage.class, crop.getIntent()).setup().get();
		other.findViewById(R.id.discard).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
		assertTrue(other.isFinishing());
		assertEquals(written, photo.length());
	}
}
