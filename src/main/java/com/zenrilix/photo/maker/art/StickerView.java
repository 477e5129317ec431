/*
 * A movable, scalable, rotatable sticker held in a single Matrix. The view covers its whole
 * layout, so all touch handling first tests whether the point lies on the transformed bitmap.
 * Corners are recomputed from the matrix on every draw and touch, so handles follow any rotation.
 * Deleting, raising and entering edit mode are left to the OperationListener. mBitmap must be set
 * before the first layout, and the listener before the first touch.
 */
package com.zenrilix.photo.maker.art;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker on the edit screen. It fills its layout and draws its bitmap through a matrix. In
 * edit mode it also draws a frame with a delete handle at the top left corner and a scale-and-rotate
 * handle at the bottom right one.
 */
public class StickerView extends View {

	/**
	 * MOVE is set by a press on the bitmap's body, SCALE_ROTATE by a press on the bottom-right
	 * handle.
	 */
	private static final int NONE = 0, MOVE = 1, SCALE_ROTATE = 2;

	Bitmap mBitmap;
	Matrix matrix = new Matrix();
	boolean isInEdit;
	private OperationListener operationListener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The same radius sets both the drawn handle circles and their touch areas, so what the user
	 * sees matches what they can hit.
	 */
	float handleRadius;
	private int mode = NONE;
	private float lastX, lastY;

	public interface OperationListener {
		void onDeleteClick();

		void onEdit(StickerView stickerView);

		void onTop(StickerView stickerView);
	}

	public StickerView(Context context) {
		super(context);
		// The 12dp radius and 2dp stroke are converted to pixels once, at construction.
		handleRadius = 12 * getResources().getDisplayMetrics().density;
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		invalidate();
	}

	public void setOperationListener(OperationListener listener) {
		operationListener = listener;
	}

	public void setInEdit(boolean inEdit) {
		isInEdit = inEdit;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The sticker starts centred, its longer side half the layout's shorter one.
		if (oldw == 0 && oldh == 0) {
			// This runs only on the first sizing. Example: a 1000x800 view with a 200x100 bitmap
			// gives 800 / 2 / 200 = 2, a 400x200 sticker translated by (300, 300).
			float scale = Math.min(w, h) / 2f / Math.max(mBitmap.getWidth(), mBitmap.getHeight());
			matrix.setScale(scale, scale);
			matrix.postTranslate((w - mBitmap.getWidth() * scale) / 2, (h - mBitmap.getHeight() * scale) / 2);
		}
	}

	/**
	 * The bitmap's corners on the view, clockwise from the top left: x0, y0, ..., x3, y3.
	 */
	float[] corners() {
		float[] points = { 0, 0, mBitmap.getWidth(), 0, mBitmap.getWidth(), mBitmap.getHeight(), 0,
				mBitmap.getHeight() };
		// Mapping through the full matrix keeps rotation, so the four points can form a tilted
		// quadrilateral.
		matrix.mapPoints(points);
		return points;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBitmap, matrix, null);
		if (isInEdit) {
			float[] p = corners();
			paint.setColor(Color.WHITE);
			for (int i = 0; i < 8; i += 2) {
				// Index i + 2 wraps modulo 8, so the last edge runs from corner 3 back to corner
				// 0.
				canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], paint);
			}
			paint.setColor(Color.RED);
			// Delete sits on corner 0 (top left) and scale-rotate on corner 2 (bottom right),
			// matching the indices tested in onTouchEvent.
			canvas.drawCircle(p[0], p[1], handleRadius, paint);
			paint.setColor(Color.BLUE);
			canvas.drawCircle(p[4], p[5], handleRadius, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		float[] p = corners();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mode = NONE;
			// The handles are tested before the body and only in edit mode; after a delete press
			// the mode stays NONE, so the moves that follow do nothing.
			if (isInEdit && Math.hypot(x - p[0], y - p[1]) <= handleRadius) {
				operationListener.onDeleteClick();
			} else if (isInEdit && Math.hypot(x - p[4], y - p[5]) <= handleRadius) {
				mode = SCALE_ROTATE;
			} else if (onBitmap(x, y)) {
				mode = MOVE;
				// onTop comes before onEdit, and onEdit fires only when the sticker was not
				// already in edit mode.
				operationListener.onTop(this);
				if (!isInEdit) {
					operationListener.onEdit(this);
				}
			} else {
				// Falls through to the sticker or photo under this one.
				return false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == MOVE) {
				matrix.postTranslate(x - lastX, y - lastY);
			} else if (mode == SCALE_ROTATE) {
				// Corners 0 and 2 are diagonal, so their midpoint is the bitmap's centre under any
				// transform.
				float cx = (p[0] + p[4]) / 2, cy = (p[1] + p[5]) / 2;
				// The scale is the ratio of the finger's distances from the centre: moving from 50
				// to 100 pixels away doubles the size.
				float scale = (float) (Math.hypot(x - cx, y - cy) / Math.hypot(lastX - cx, lastY - cy));
				// This is the change in the finger's angle about the centre since the last event,
				// in degrees; the sticker turns with the handle.
				float degrees = (float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx));
				// Both operations pivot on the same centre, so the centre stays fixed while the
				// sticker grows and turns.
				matrix.postScale(scale, scale, cx, cy);
				matrix.postRotate(degrees, cx, cy);
			}
			invalidate();
			break;
		default:
			// Up, cancel and any other action end the gesture.
			mode = NONE;
			break;
		}
		lastX = x;
		lastY = y;
		// This point is reached only after a press that hit a handle or the body, so this sticker
		// keeps the rest of that gesture.
		return true;
	}

	private boolean onBitmap(float x, float y) {
		Matrix inverse = new Matrix();
		// Testing against the inverse matrix in bitmap coordinates makes the hit test exact for
		// rotated and scaled stickers.
		matrix.invert(inverse);
		float[] point = { x, y };
		inverse.mapPoints(point);
		return point[0] >= 0 && point[1] >= 0 && point[0] <= mBitmap.getWidth() && point[1] <= mBitmap.getHeight();
	}
}
