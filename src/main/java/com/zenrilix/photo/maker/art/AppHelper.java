/*
 * Holds process-wide static fields that the activities read and write instead of passing extras,
 * so each value lasts until it is overwritten or the process ends.
 */
package com.zenrilix.photo.maker.art;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * State that the screens hand on to each other: the cropped photo, the saved result, the chosen
 * sticker and the decoded sticker cache.
 */
public class AppHelper {
	public static Bitmap orignalbitmap;
	public static Bitmap donebitmap;
	public static Bitmap stickerbitmap;
	/**
	 * True while ActivityEdit waits for StickerActivity to return one more sticker.
	 */
	public static boolean stick;
	public static ArrayList<ImageItem> stickerList = new ArrayList<ImageItem>();
}
