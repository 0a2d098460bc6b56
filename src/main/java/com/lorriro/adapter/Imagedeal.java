package com.lorriro.adapter;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Pinch zoom and drag of an ImageView's picture through its image matrix. Zoom is measured against
 * the picture filling the view, as FIT_XY shows it.
 */
public class Imagedeal {
	private static final int NONE = 0, DRAG = 1, ZOOM = 2;
	private final Matrix.ScaleToFit fit;
	private final Matrix matrix = new Matrix(), startMatrix = new Matrix();
	private final float[] values = new float[9];
	private float baseScale, startDistance, startX, startY, midX, midY;
	private int mode = NONE;

	protected Imagedeal(Matrix.ScaleToFit fit) {
		this.fit = fit;
	}

	public static Imagedeal getdeal(ImageView view) {
		return new Imagedeal(Matrix.ScaleToFit.FILL);
	}

	/** Puts the picture back at its fitted size; false when the view has no picture or size yet. */
	protected boolean reset(ImageView view) {
		Drawable d = view.getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || view.getWidth() == 0) {
			return false;
		}
		matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, view.getWidth(), view.getHeight()), fit);
		baseScale = scaleOf(matrix);
		view.setScaleType(ImageView.ScaleType.MATRIX);
		view.setImageMatrix(matrix);
		return true;
	}

	/**
	 * Follows one touch event: two fingers zoom around their middle, one finger drags a zoomed
	 * picture. True when a gesture ends with the picture at or below its fitted size.
	 */
	public boolean set(ImageView view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (baseScale == 0 && !reset(view)) {
				return false;
			}
			startMatrix.set(matrix);
			startX = event.getX();
			startY = event.getY();
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (baseScale == 0 && !reset(view)) {
				return false;
			}
			startDistance = distance(event);
			if (startDistance > 10f) {
				startMatrix.set(matrix);
				midX = (event.getX(0) + event.getX(1)) / 2;
				midY = (event.getY(0) + event.getY(1)) / 2;
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == ZOOM && event.getPointerCount() > 1) {
				float factor = distance(event) / startDistance;
				matrix.set(startMatrix);
				matrix.postScale(factor, factor, midX, midY);
			} else if (mode == DRAG && scaleOf(matrix) > baseScale) {
				matrix.set(startMatrix);
				matrix.postTranslate(event.getX() - startX, event.getY() - startY);
			}
			view.setImageMatrix(matrix);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			if (baseScale > 0 && scaleOf(matrix) <= baseScale) {
				reset(view);
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	private float scaleOf(Matrix m) {
		m.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private static float distance(MotionEvent e) {
		float dx = e.getX(0) - e.getX(1), dy = e.getY(0) - e.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
