/*
 * Drives the sticker picker and the edit screen through Robolectric, sending taps and drags as
 * real touch events. The screens share state through static AppHelper fields. The setup fills them
 * with a grey 320-pixel photo and a red 100-pixel sticker, the picker writes the chosen bitmap
 * back, and the editor opens with that bitmap as its first sticker, already in edit. The editor's
 * layout keeps one non-sticker view first and the stickers after it, in the order they were added.
 */
package com.zenrilix.photo.maker.art;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** Picking stickers, placing them on the photo and saving the result. */
@RunWith(RobolectricTestRunner.class)
public class StickerTest {

	@Before
	public void cropPhoto() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppHelper.orignalbitmap = solid(320, 320, Color.GRAY);
		AppHelper.stickerbitmap = solid(100, 100, Color.RED);
		AppHelper.stick = false;
	}

	static Bitmap solid(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/**
	 * Only the DOWN result is returned, because a view that does not consume DOWN gets no further
	 * events of the gesture. The result therefore tells whether anything under the point took the
	 * touch.
	 */
	static boolean drag(View view, float x, float y, float toX, float toY) {
		boolean taken = view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
		return taken;
	}

	private StickerActivity pickerTapping(int position) {
		StickerActivity picker = Robolectric.buildActivity(StickerActivity.class).setup().get();
		GridView grid = picker.findViewById(R.id.gridView);
		// A GridView only has children for the cells it laid out, so checking for four makes
		// getChildAt valid for positions 0 to 3.
		assertEquals(4, grid.getChildCount());
		grid.getChildAt(position).performClick();
		assertSame(AppHelper.stickerList.get(position).bitmap, AppHelper.stickerbitmap);
		assertTrue(picker.isFinishing());
		return picker;
	}

	private ActivityEdit editor() {
		return Robolectric.buildActivity(ActivityEdit.class).setup().get();
	}

	private StickerView sticker(ActivityEdit edit, int index) {
		// index + 1 skips the layout's first child, which is not a sticker. With one sticker the
		// layout has two children, and deleting that sticker leaves one.
		return (StickerView) edit.mainLayout.getChildAt(index + 1);
	}

	/** A second sticker, through the Sticker button and the picker's answer. */
	private void addSticker(ActivityEdit edit, Bitmap bitmap) {
		edit.findViewById(R.id.sticker).performClick();
		Intent picker = shadowOf(edit).getNextStartedActivity();
		// The editor takes the new sticker from AppHelper, not from the result intent, which is
		// why an empty intent is enough below.
		AppHelper.stickerbitmap = bitmap;
		shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent());
		// Runs any work still queued on the main looper, so the result is fully handled before the
		// caller inspects the layout.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tappingAStickerOpensTheEditorWithIt() {
		StickerActivity picker = pickerTapping(1);
		assertEquals(ActivityEdit.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());

		ActivityEdit edit = editor();
		assertSame(AppHelper.stickerList.get(1).bitmap, sticker(edit, 0).mBitmap);
		assertTrue(sticker(edit, 0).isInEdit);
	}

	@Test
	public void stickerMovesScalesTurnsAndIsDeleted() {
		ActivityEdit edit = editor();
		assertEquals(edit.mainLayout.getWidth(), edit.mainLayout.getHeight());
		StickerView sticker = sticker(edit, 0);
		float[] start = sticker.corners();
		// Corner x values of 80 and 240 show the 100-pixel sticker 160 wide around x 160, which is
		// a scale of 1.6.
		assertEquals(80, start[0], 0.01f);
		assertEquals(240, start[4], 0.01f);

		// A drag that starts on the sticker's body moves it by the drag, 30 right and 10 down, so
		// the corner at (80, 80) ends at (110, 90).
		drag(edit.mainLayout, 160, 160, 190, 170);
		assertEquals(110, sticker.corners()[0], 0.01f);
		assertEquals(90, sticker.corners()[1], 0.01f);

		// The handle, 80 right of and below the centre, goes to 120 left of and below it:
		// half as far again, a quarter turn on.
		drag(edit.mainLayout, 270, 250, 70, 290);
		// The handle sat 80√2 from the centre at (190, 170) and ends 120√2 from it, a factor of
		// 1.5, so the scale goes from 1.6 to 2.4. A quarter turn then makes the x scale 2.4 × cos
		// 90° = 0 and the y skew 2.4 × sin 90° = 2.4.
		float[] values = new float[9];
		sticker.matrix.getValues(values);
		assertEquals(0, values[Matrix.MSCALE_X], 0.01f);
		assertEquals(2.4f, values[Matrix.MSKEW_Y], 0.01f);

		float[] corners = sticker.corners();
		// Tapping the first corner point, where the delete handle sits, removes the sticker and
		// leaves only the layout's first child.
		drag(edit.mainLayout, corners[0], corners[1], corners[0], corners[1]);
		assertEquals(1, edit.mainLayout.getChildCount());
	}

	@Test
	public void stickerButtonAddsThePickedStickerOnTop() {
		ActivityEdit edit = editor();
		edit.findViewById(R.id.sticker).performClick();
		Intent request = shadowOf(edit).getNextStartedActivity();
		assertEquals(StickerActivity.class.getName(), request.getComponent().getClassName());

		// This picker is built on its own rather than from the editor's intent, so its result is
		// handed to the editor below.
		StickerActivity picker = pickerTapping(2);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertFalse(AppHelper.stick);
		shadowOf(edit).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		assertEquals(3, edit.mainLayout.getChildCount());
		assertSame(AppHelper.stickerList.get(2).bitmap, sticker(edit, 1).mBitmap);
		assertTrue(sticker(edit, 1).isInEdit);
		assertFalse(sticker(edit, 0).isInEdit);
	}

	@Test
	public void touchesOnlyTakeTheStickerUnderThemAndHandlesOnlyInEdit() {
		ActivityEdit edit = editor();
		addSticker(edit, solid(100, 100, Color.BLUE));
		StickerView lower = sticker(edit, 0), upper = sticker(edit, 1);
		// The upper sticker was added last and is in edit, so it takes this drag and moves 100
		// right. The lower one stays put, as the check at the end shows.
		drag(edit.mainLayout, 160, 160, 260, 160);

		// Outside the upper one, on the lower one: the lower one goes into edit.
		assertTrue(drag(edit.mainLayout, 100, 160, 100, 160));
		assertTrue(lower.isInEdit);
		assertFalse(upper.isInEdit);

		// The upper one's delete handle does nothing while it is not in edit.
		float[] corners = upper.corners();
		drag(edit.mainLayout, corners[0] - 5, corners[1] - 5, corners[0] - 5, corners[1] - 5);
		assertEquals(3, edit.mainLayout.getChildCount());

		// Where no sticker is, no sticker takes the touch.
		assertFalse(drag(edit.mainLayout, 10, 300, 40, 300));
		// The lower sticker was in edit, yet the drag that started on empty space did not move it.
		assertEquals(80, lower.corners()[0], 0.01f);
	}

	@Test
	public void saveAsksThenWritesThePhotoWithItsStickersAndNoFrame() throws Exception {
		ActivityEdit edit = editor();
		edit.findViewById(R.id.done).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("Would you like to save this image?", ((TextView) ask.findViewById(R.id.txtmsg)).getText());
		ask.findViewById(R.id.btno).performClick();
		assertFalse(ask.isShowing());
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "GangsterPhoto");
		// list() returns null when the folder does not exist, which also counts as nothing saved.
		assertTrue(folder.list() == null || folder.list().length == 0);
		assertNull(shadowOf(edit).getNextStartedActivity());

		// A file where the folder should be: nothing can be saved, and the edit screen stays.
		folder.delete();
		HomeTest.write(folder, new byte[0]);
		edit.findViewById(R.id.done).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btyes).performClick();
		assertNull(shadowOf(edit).getNextStartedActivity());
		assertFalse(edit.isFinishing());

		// Removing the blocking file lets the save create the folder and write into it this time.
		folder.delete();
		edit.findViewById(R.id.done).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btyes).performClick();
		File[] saved = folder.listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("\\d{13}\\.jpg"));
		Bitmap image = BitmapFactory.decodeFile(saved[0].getPath());
		// The image is saved at the photo's own 320-pixel width. The sticker's red fills the
		// middle, while points 5 pixels outside its corners at 80 and 240 stay grey, so no edit
		// frame or handles are drawn into the file.
		assertEquals(320, image.getWidth());
		assertEquals(Color.RED, nearest(image.getPixel(160, 160)));
		assertEquals(Color.GRAY, nearest(image.getPixel(75, 75)));
		assertEquals(Color.GRAY, nearest(image.getPixel(245, 245)));
		assertEquals(DoneActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
	}

	/** Which of the photo's, the stickers' and the frame's colours a JPEG pixel is closest to. */
	static int nearest(int pixel) {
		// 0 means no colour has been chosen yet. It cannot match any candidate, since all four are
		// opaque and have a non-zero alpha byte.
		int best = 0;
		for (int color : new int[] { Color.RED, Color.GRAY, Color.BLUE, Color.WHITE }) {
			// The strict < keeps the earlier colour on a tie. A JPEG pixel of (250, 6, 4) is 5 + 6
			// + 4 = 15 from red and far more from the others, so it counts as red.
			if (best == 0 || distance(pixel, color) < distance(pixel, best)) {
				best = color;
			}
		}
		return best;
	}

	private static int distance(int a, int b) {
		// The distance is the sum of the absolute channel differences, from 0 to 765, with alpha
		// ignored.
		return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
				+ Math.abs(Color.blue(a) - Color.blue(b));
	}
}
