/*
 * A plain holder pairing an image name with its bitmap, starting with an empty name and a null
 * bitmap.
 */
package com.zenrilix.photo.maker.art;

import android.graphics.Bitmap;

public class ImageItem {
	public String image_name;
	public Bitmap bitmap;

	public ImageItem() {
		image_name = "";
		bitmap = null;

	}

	public String getimage_name() {
		return image_name;
	}

	public void setimage_name(String name) {
		this.image_name = name;

	}

	public Bitmap getbitmap() {
		return bitmap;
	}

	public void setbitmap(Bitmap bm) {
		this.bitmap = bm;

	}
}
