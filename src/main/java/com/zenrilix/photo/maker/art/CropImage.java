/*
 * Crops a photo file in place. The activity reads the path and ratio from its Intent and hands
 * them to CropView. CropView keeps the frame in full-size pixel units and converts every touch
 * from view pixels into those units. Save can therefore cut the full-size decode with that frame
 * directly, with no rescaling. Save reads and writes the same path, so the caller gets the cropped
 * image back at the file it supplied.
 */
package com.zenrilix.photo.maker.art;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the photo at image-path with a frame of the aspectX:aspectY ratio over it. Save writes the
 * framed part of the full-size photo over image-path and returns RESULT_OK with "image-path";
 * Cancel and Back return RESULT_CANCELED.
 */
public class CropImage extends Activity {

	String mImagePath;
	CropView mCropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image);

		mImagePath = getIntent().getStringExtra("image-path");
		mCropView = (CropView) findViewById(R.id.crop_view);
		mCropView.setImage(mImagePath, getIntent().getIntExtra("aspectX", 1), getIntent().getIntExtra("aspectY", 1));

		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Save();
			}
		});
		findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private void Save() {
		Rect frame = new Rect();
		// Rounding to whole pixels is needed because createBitmap takes integer bounds; the frame
		// is already in full-size pixels, so no scale factor applies here.
		mCropView.mFrame.round(frame);
		// This decodes the full-size file, not the sampled preview, so the crop keeps all of the
		// original detail.
		Bitmap photo = BitmapFactory.decodeFile(mImagePath);
		Bitmap cropped = Bitmap.createBitmap(photo, frame.left, frame.top, frame.width(), frame.height());
		try {
			// This overwrites the very file that was just decoded, so the caller finds the cropped
			// image at its original path.
			FileOutputStream out = new FileOutputStream(mImagePath);
			cropped.compress(Bitmap.CompressFormat.JPEG, 95, out);
			out.close();
			// The OK result is set only after compress and close have both returned, so a failed
			// write never reports success.
			setResult(RESULT_OK, new Intent().putExtra("image-path", mImagePath));
		} catch (IOException e) {
			// The result stays RESULT_CANCELED.
			Log.w("TAG", "Error saving cropped image: " + e.getMessage());
		}
		finish();
	}

	/**
	 * The photo with the crop frame. The frame is kept in the full-size photo's pixels; the photo
	 * is shown centred at the largest scale that fits the view. Dragging inside the frame moves it,
	 * dragging a corner resizes it about the opposite corner, and it always stays inside the photo.
	 */
	public static class CropView extends View {
		Bitmap mPreview;
		int mImageWidth, mImageHeight;
		float mAspect;
		RectF mFrame = new RectF();
		private int mCorner = -1;
		private boolean mMoving;
		private float mLastX, mLastY;
		private Paint mPaint = new Paint();

		public CropView(Context context, AttributeSet attrs) {
			super(context, attrs);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.WHITE);
		}

		void setImage(String path, int aspectX, int aspectY) {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, o);
			mImageWidth = o.outWidth;
			mImageHeight = o.outHeight;
			// The preview only needs the screen's detail.
			o.inJustDecodeBounds = false;
			// Sampling starts only once the longer side reaches 2048: a 400x200 photo gives 400 /
			// 1024 = 0, raised to 1, a full-size decode, while a 3000-pixel side gives 2.
			o.inSampleSize = Math.max(1, Math.max(mImageWidth, mImageHeight) / 1024);
			mPreview = BitmapFactory.decodeFile(path, o);

			// Ratio 6:6 gives 1, a square frame; only the quotient matters, so 6:6 and 1:1 behave
			// the same.
			mAspect = (float) aspectX / aspectY;
			// The frame starts at 80% of the widest frame that fits, centred on the photo: for
			// 400x200 at ratio 1, maxWidth is 200, so w = h = 160 and the frame is (120, 20, 280,
			// 180).
			float w = maxWidth() * 0.8f, h = w / mAspect;
			mFrame.set((mImageWidth - w) / 2, (mImageHeight - h) / 2, (mImageWidth + w) / 2, (mImageHeight + h) / 2);
		}

		private float maxWidth() {
			// The width is bounded either by the photo's width or by its height times the ratio;
			// for 400x200 at ratio 1 that is min(400, 200) = 200.
			return Math.min(mImageWidth, mImageHeight * mAspect);
		}

		private float scale() {
			// This is the largest scale at which the whole photo fits: a 400x200 photo in an
			// 800x800 view gives min(2, 4) = 2.
			return Math.min((float) getWidth() / mImageWidth, (float) getHeight() / mImageHeight);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float s = scale();
			// These centring offsets must match the ones in onTouchEvent, which undoes this same
			// translate and scale to get photo pixels.
			canvas.translate((getWidth() - mImageWidth * s) / 2, (getHeight() - mImageHeight * s) / 2);
			canvas.scale(s, s);
			// The sampled preview is stretched to full-size bounds, so after the scale the canvas
			// works in the same units as mFrame.
			canvas.drawBitmap(mPreview, null, new RectF(0, 0, mImageWidth, mImageHeight), null);
			// Dividing by the canvas scale keeps the stroke 3 view pixels wide at any zoom.
			mPaint.setStrokeWidth(3 / s);
			canvas.drawRect(mFrame, mPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float s = scale();
			// This is the inverse of onDraw's transform, so x and y are in full-size photo pixels,
			// the same units as mFrame.
			float x = (event.getX() - (getWidth() - mImageWidth * s) / 2) / s;
			float y = (event.getY() - (getHeight() - mImageHeight * s) / 2) / s;
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Corners 0 to 3 run clockwise from the top left.
				float reach = 24 * getResources().getDisplayMetrics().density / s;
				mCorner = -1;
				// No break, so if the frame is small enough that several corners are within reach,
				// the last one in clockwise order wins.
				for (int i = 0; i < 4; i++) {
					if (Math.abs(x - cornerX(i)) < reach && Math.abs(y - cornerY(i)) < reach) {
						mCorner = i;
					}
				}
				// A press outside the frame and away from the corners sets neither mode, so the
				// moves that follow leave the frame alone.
				mMoving = mCorner < 0 && mFrame.contains(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				if (mCorner >= 0) {
					resize(x, y);
				} else if (mMoving) {
					// Each delta is limited to the space left on that side, so the frame slides to
					// the photo's edge and stops there: from (120, 20, 280, 180), a delta of (800,
					// 50) becomes (120, 20), giving (240, 40, 400, 200).
					mFrame.offset(clamp(x - mLastX, -mFrame.left, mImageWidth - mFrame.right),
							clamp(y - mLastY, -mFrame.top, mImageHeight - mFrame.bottom));
				}
				invalidate();
				break;
			}
			// The last point is stored on every event, including the press, so the first move's
			// delta is measured from the press point.
			mLastX = x;
			mLastY = y;
			// Returning true for every event, including presses that hit nothing, keeps the whole
			// gesture coming to this view.
			return true;
		}

		private float cornerX(int corner) {
			return corner == 0 || corner == 3 ? mFrame.left : mFrame.right;
		}

		private float cornerY(int corner) {
			return corner < 2 ? mFrame.top : mFrame.bottom;
		}

		/**
		 * Moves the dragged corner towards (x, y) while the opposite corner stays, keeping the
		 * ratio and the photo's bounds.
		 */
		private void resize(float x, float y) {
			// The opposite corner is two steps on in clockwise order (0 and 2, 1 and 3); it is the
			// anchor that stays put.
			float ax = cornerX((mCorner + 2) % 4), ay = cornerY((mCorner + 2) % 4);
			boolean left = mCorner == 0 || mCorner == 3, top = mCorner < 2;
			// Room is the space between the anchor and the photo edge that the dragged corner
			// moves towards.
			float roomX = left ? ax : mImageWidth - ax, roomY = top ? ay : mImageHeight - ay;
			// The width follows whichever of the x or y distance asks for more, and is at least an
			// eighth of maxWidth. Example: anchor (400, 200), finger at (395, 195) gives 5, raised
			// to 200 / 8 = 25, so the frame is (375, 175, 400, 200). Because clamp applies the
			// maximum last, room smaller than that minimum still wins.
			float w = clamp(Math.max(Math.abs(x - ax), Math.abs(y - ay) * mAspect), maxWidth() / 8,
					Math.min(roomX, roomY * mAspect));
			float h = w / mAspect;
			mFrame.set(left ? ax - w : ax, top ? ay - h : ay, left ? ax : ax + w, top ? ay : ay + h);
		}

		private static float clamp(float value, float min, float max) {
			// The maximum is applied last, so when min exceeds max the result is max.
			return Math.min(max, Math.max(min, value));
		}
	}
}
