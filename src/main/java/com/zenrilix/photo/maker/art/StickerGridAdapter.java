/*
 * Binds cached sticker bitmaps to grid cells. A tap stores the chosen bitmap in
 * AppHelper.stickerbitmap and then branches on AppHelper.stick. If the flag is set, the hosting
 * StickerActivity finishes with RESULT_OK. Otherwise the tap shows StickerActivity's interstitial
 * if one is loaded, or opens ActivityEdit directly.
 */
package com.zenrilix.photo.maker.art;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Grid adapter over cached sticker bitmaps. The context must be a StickerActivity, because clicks
 * cast it to finish that activity.
 */
public class StickerGridAdapter extends BaseAdapter
{
	/**
	 * Static and overwritten on every bind, so it only holds the most recently shown bitmap. Click
	 * handlers re-read their own position instead.
	 */
	public static Bitmap sticker_bitmap;
	/**
	 * The constructor replaces this list with the caller's list itself, not a copy, so changes the
	 * caller makes show up in getCount and getView.
	 */
	ArrayList<ImageItem> array_thumb = new ArrayList<ImageItem>();
	private Context context;
	public LayoutInflater mInflater;

	/**
	 * viewResourceId is not read; the cell layout is always stickergrid.
	 */
	public StickerGridAdapter(Context ctx, int viewResourceId,ArrayList<ImageItem> arrayThumb)
	{
		try
		{
			context = ctx;
			array_thumb = arrayThumb;
			// If anything here throws, the exception is only printed and mInflater stays null.
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public int getCount() {
		return array_thumb.size();
	}

	public ImageItem getItem(int index) 
	{
		return array_thumb.get(index);
	}

	/**
	 * Every item reports id 0, so ids cannot tell items apart.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// Inflating without a parent means the cell root's layout params are not applied
				// from a grid parent.
				convertView = mInflater.inflate(R.layout.stickergrid, null);
				holder.rel_main_layout = (LinearLayout) convertView.findViewById(R.id.rel_main_layout1);
				holder.imglist = (ImageView) convertView.findViewById(R.id.image1);
			} 
			else
			{
				// A recycled cell carries the holder from its first bind, so no findViewById runs
				// again.
				holder = (ViewHolder) convertView.getTag();
			}
			// The holder is set as the tag on every bind, covering both new and recycled rows.
			convertView.setTag(holder);
			sticker_bitmap = array_thumb.get(position).bitmap;
			holder.imglist.setImageBitmap(sticker_bitmap);
			
			// A new listener is attached on every bind, and it captures that bind's final
			// position, so a recycled cell always reacts for its current item.
			holder.rel_main_layout.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// The flag marks that a sticker was requested for return. It is cleared so
					// that the next opening of the grid goes to ActivityEdit instead. The choice
					// travels through AppHelper.stickerbitmap, not the result Intent.
					if (AppHelper.stick) {
						AppHelper.stick = false;
						// The result Intent carries no extras; the caller has to read
						// AppHelper.stickerbitmap.
						Intent localIntent = new Intent();
						((StickerActivity) context).setResult(
								Activity.RESULT_OK, localIntent);
						sticker_bitmap = array_thumb.get(position).bitmap;
						AppHelper.stickerbitmap = sticker_bitmap;
						((StickerActivity) context).finish();
					} else {
						sticker_bitmap = array_thumb.get(position).bitmap;
						AppHelper.stickerbitmap = sticker_bitmap;
						// When the ad is shown, navigation to ActivityEdit happens in
						// StickerActivity's onAdClosed rather than here.
						if (StickerActivity.admob_interstitial.isLoaded()) 
						{
							StickerActivity.admob_interstitial.show();
						} 
						else
						{
							// The edit screen is started before this activity finishes, so the
							// grid is gone from the back stack once editing begins.
							Intent i = new Intent(context, ActivityEdit.class);
							context.startActivity(i);
							((StickerActivity) context).finish();
						}
						
					}

				}
			});

		} catch (Exception e) {
			// Any failure while binding is printed and swallowed, and whatever convertView holds
			// at that point is returned.
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	/**
	 * A non-static inner class, so each holder keeps a reference to its adapter.
	 */
	public class ViewHolder {
		TextView sticker_name;
		ImageView imglist;
		LinearLayout rel_main_layout;
	}
	
}
