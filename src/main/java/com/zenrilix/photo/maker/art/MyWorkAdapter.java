/*
 * Supplies one ImageView per saved image path for a grid. Position is both the item index and its
 * id. Each bind decodes the file again through the hosting Folder activity.
 */
package com.zenrilix.photo.maker.art;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;

/**
 * Thumbnails of the saved images, in the order Folder gives. The context must be a Folder, whose
 * decodeFile reads each image at a reduced size.
 */
public class MyWorkAdapter extends BaseAdapter {
	private Context context;
	private String[] filepath;

	public MyWorkAdapter(Context ctx, String[] filePaths, String[] fileNames) {
		context = ctx;
		filepath = filePaths;
	}

	public int getCount() {
		return filepath.length;
	}

	public Object getItem(int position) {
		return filepath[position];
	}

	public long getItemId(int position) {
		// The id is simply the position, so ids shift whenever the path array changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The recycled view is cast directly, so the root of mywork_item must be an ImageView.
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = (ImageView) LayoutInflater.from(context).inflate(R.layout.mywork_item, parent, false);
		}
		// Nothing is cached: each bind decodes the file again, so a thumbnail scrolled back into
		// view is read from disk once more.
		image.setImageBitmap(((Folder) context).decodeFile(new File(filepath[position])));
		return image;
	}
}
