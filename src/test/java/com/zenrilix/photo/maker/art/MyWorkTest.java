/*
 * Covers the result screen, the My Work grid and the single-image dialog. Saved images are real
 * JPEG files in the public Pictures GangsterPhoto folder, with modification times set so that the
 * expected grid order is known. Each screen is built in Robolectric and checked through its views
 * and the Intents it starts.
 */
package com.zenrilix.photo.maker.art;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The result screen, My Work and one saved image. */
@RunWith(RobolectricTestRunner.class)
public class MyWorkTest {
	File folder;

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// This is the folder that Folder lists and deletes from; creating it up front lets each
		// test fill it.
		folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "GangsterPhoto");
		folder.mkdirs();
	}

	/**
	 * The index into COLORS matches the index into the saved names, so a thumbnail's colour tells
	 * which file it is.
	 */
	static final int[] COLORS = { Color.RED, Color.BLUE, Color.WHITE };

	/** Saved images of the given names, red, blue and white, each a minute older than the one before. */
	private File[] saved(String... names) throws Exception {
		File[] files = new File[names.length];
		for (int i = 0; i < names.length; i++) {
			files[i] = new File(folder, names[i] + ".jpg");
			HomeTest.write(files[i], HomeTest.photo(40, 40, COLORS[i], COLORS[i]));
			// Each later name is one minute older than the one before, so the first name given is
			// always the newest.
			files[i].setLastModified(1700000000000L - i * 60000L);
		}
		return files;
	}

	private Folder myWork() {
		return Robolectric.buildActivity(Folder.class).setup().get();
	}

	private DoneActivity result() {
		return Robolectric.buildActivity(DoneActivity.class).setup().get();
	}

	@Test
	public void resultShowsTheImageAndSharesHomesBacksAndOpensMyWork() {
		AppHelper.donebitmap = StickerTest.solid(320, 320, Color.RED);
		DoneActivity done = result();
		// assertSame requires the screen to show the bitmap object from AppHelper itself, not a
		// copy.
		assertSame(AppHelper.donebitmap, ((BitmapDrawable) ((ImageView) done.findViewById(R.id.final_img)).getDrawable()).getBitmap());

		done.findViewById(R.id.shareee).performClick();
		Intent share = shadowOf(done).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// The share stream is a content Uri, not a file Uri.
		assertEquals("content", stream.getScheme());

		// A media store that takes no image (HomeTest's answers every insert with null).
		Robolectric.setupContentProvider(HomeTest.MediaScanner.class, MediaStore.AUTHORITY);
		done.findViewById(R.id.shareee).performClick();
		// When the media store returns no Uri, sharing starts nothing.
		assertNull(shadowOf(done).getNextStartedActivity());

		done.findViewById(R.id.folderrr).performClick();
		assertEquals(Folder.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());

		// Each finish check uses a new instance, because a finished activity cannot be pressed
		// again.
		DoneActivity home = result();
		home.findViewById(R.id.homeee).performClick();
		assertTrue(home.isFinishing());
		DoneActivity back = result();
		back.onBackPressed();
		assertTrue(back.isFinishing());
	}

	@Test
	public void myWorkShowsTheSavedImagesOrItsNotice() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.folder).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		// With the folder empty, the no-image notice shows.
		Folder empty = Robolectric.buildActivity(Folder.class, open).setup().get();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.ll_nofav).getVisibility());

		saved("a", "b", "c");
		// A new Folder is built after saving because the list is read when the screen starts.
		Folder full = Robolectric.buildActivity(Folder.class, open).setup().get();
		assertEquals(View.GONE, full.findViewById(R.id.ll_nofav).getVisibility());
		GridView grid = full.findViewById(R.id.gridviewimage);
		assertEquals(3, grid.getChildCount());
		assertNotNull(((ImageView) grid.getChildAt(2)).getDrawable());
	}

	@Test
	public void myWorkListsTheNewestFirst() throws Exception {
		// The names are saved newest first as b, c, a, so newest-first order puts b, c, a in the
		// grid, while name order would put a first.
		File[] files = saved("b", "c", "a");
		GridView grid = myWork().findViewById(R.id.gridviewimage);
		for (int i = 0; i < files.length; i++) {
			ImageView thumbnail = (ImageView) grid.getChildAt(i);
			// Thumbnail i must carry COLORS[i], showing that the grid follows modification time
			// rather than name.
			assertEquals(COLORS[i], StickerTest.nearest(((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(20, 20)));
		}
	}

	@Test
	public void oneImageSharesDeletesAfterYesAndGoesHome() throws Exception {
		File[] files = saved("a", "b");
		Folder myWork = myWork();
		GridView grid = myWork.findViewById(R.id.gridviewimage);
		// Newest first means position 1 is files[1], the older, blue image.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Dialog image = ShadowDialog.getLatestDialog();
		assertNotNull(((ImageView) image.findViewById(R.id.imageView1)).getDrawable());

		image.findViewById(R.id.share_btn).performClick();
		Intent chooser = shadowOf(myWork).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/jpeg", share.getType());
		// The shared stream is the file Uri of the image that was tapped.
		assertEquals(Uri.fromFile(files[1]), share.getParcelableExtra(Intent.EXTRA_STREAM));

		image.findViewById(R.id.delete_btn).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("Do you want to delete image?", ((TextView) ask.findViewById(R.id.txtmsg)).getText());
		// Answering no leaves the file on disk.
		ask.findViewById(R.id.btno).performClick();
		assertTrue(files[1].exists());
		image.findViewById(R.id.delete_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btyes).performClick();
		assertFalse(files[1].exists());
		// After yes, Folder starts a new Folder so that the grid reloads without the deleted file.
		Intent reload = shadowOf(myWork).getNextStartedActivity();
		assertEquals(Folder.class.getName(), reload.getComponent().getClassName());
		GridView reloaded = Robolectric.buildActivity(Folder.class, reload).setup().get().findViewById(R.id.gridviewimage);
		assertEquals(1, reloaded.getCount());

		Folder other = myWork();
		((GridView) other.findViewById(R.id.gridviewimage)).performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.home_btn).performClick();
		assertTrue(other.isFinishing());
	}
}
