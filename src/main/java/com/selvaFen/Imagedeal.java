/*
 * Reads touch gestures on an ImageView through a small state machine: mode NONE, DRAG or ZOOM.
 * savedMatrix holds the matrix from the start of a gesture, and matrix holds the one shown. The
 * first touch switches the view from FIT_CENTER to MATRIX and keeps the fitted matrix as
 * baseMatrix. isZoomed compares against it to decide whether one finger pans the picture or swipes
 * to another. A long press is a Runnable posted on the down event. Movement past the touch slop, a
 * second finger, an up, a cancel or stop removes it.
 */
package com.selvaFen;

import android.graphics.Matrix;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Touch helper of ImageViewerActivity's picture. Two fingers pinch-zoom it, one finger drags it
 * while it is zoomed. When it is not zoomed, a horizontal swipe shows the next (to the left) or the
 * previous (to the right) picture; a long press asks to delete it.
 */
public class Imagedeal {
	private static final int NONE = 0, DRAG = 1, ZOOM = 2;
	private ImageViewerActivity activity;
	private ImageView view;
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	/** The matrix of the picture as first shown (fitted to the view), null until the first touch. */
	private Matrix baseMatrix;
	private int mode = NONE;
	private float downX, downY, startDist, midX, midY;
	private Handler handler = new Handler();
	/**
	 * Runs after the long-press timeout if nothing removed it first. Setting mode to NONE means
	 * the rest of the gesture neither drags nor swipes.
	 */
	private Runnable longPress = new Runnable() {
		public void run() {
			mode = NONE;
			activity.deletePhtos();
		}
	};

	/** A helper for the picture now set in v; the picture shows fitted until it is touched. */
	public static Imagedeal getdeal(ImageViewerActivity a, ImageView v) {
		return new Imagedeal(a, v);
	}

	private Imagedeal(ImageViewerActivity a, ImageView v) {
		activity = a;
		view = v;
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	public void onTouch(View v, MotionEvent event) {
		// By the first touch the view has been laid out, so getImageMatrix holds the fitted
		// placement. Switching to MATRIX with that matrix keeps the picture where it was.
		if (baseMatrix == null) {
			// go on from the fitted picture on screen
			baseMatrix = new Matrix(view.getImageMatrix());
			matrix.set(baseMatrix);
			view.setScaleType(ImageView.ScaleType.MATRIX);
		}
		// These are offsets from the last down point, used by MOVE and UP. On DOWN itself they are
		// stale and go unused.
		float dx = event.getX() - downX, dy = event.getY() - downY;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			downX = event.getX();
			downY = event.getY();
			mode = DRAG;
			handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			handler.removeCallbacks(longPress);
			startDist = spacing(event);
			// A spacing of 10 px or less is ignored, so startDist never becomes a tiny divisor
			// later.
			if (startDist > 10f) {
				savedMatrix.set(matrix);
				midX = (event.getX(0) + event.getX(1)) / 2;
				midY = (event.getY(0) + event.getY(1)) / 2;
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
			if (Math.abs(dx) > slop || Math.abs(dy) > slop) {
				handler.removeCallbacks(longPress);
			}
			if (mode == ZOOM && event.getPointerCount() > 1) {
				// s is the current finger spacing over the starting one. For example, fingers
				// going from 100 px to 150 px apart give s = 1.5. It is applied to the saved
				// matrix around the starting midpoint, so scaling does not pile up with each move
				// event.
				float s = spacing(event) / startDist;
				matrix.set(savedMatrix);
				matrix.postScale(s, s, midX, midY);
			} else if (mode == DRAG && isZoomed()) {
				matrix.set(savedMatrix);
				matrix.postTranslate(dx, dy);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			// A scale up to 1% above the fitted one counts as not zoomed and snaps back to
			// baseMatrix, which also drops any shift the pinch made.
			if (!isZoomed()) {
				// zoomed out below the fitted size: back to it
				matrix.set(baseMatrix);
			}
			break;
		case MotionEvent.ACTION_UP:
			handler.removeCallbacks(longPress);
			// For example, on a 1000 px wide view a swipe must move more than 200 px sideways (the
			// width / 5 is integer division), and more sideways than up or down. A leftward swipe
			// (dx < 0) shows the next picture.
			if (mode == DRAG && !isZoomed() && Math.abs(dx) > v.getWidth() / 5 && Math.abs(dx) > Math.abs(dy)) {
				mode = NONE;
				if (dx < 0) {
					activity.nextPhoto();
				} else {
					activity.lastPhoto();
				}
				// Returns before setImageMatrix, so the matrix is not applied after the picture
				// changes.
				return;
			}
			mode = NONE;
			break;
		case MotionEvent.ACTION_CANCEL:
			handler.removeCallbacks(longPress);
			mode = NONE;
			break;
		}
		view.setImageMatrix(matrix);
	}

	/** Ends a pending long press. */
	public void stop() {
		handler.removeCallbacks(longPress);
	}

	private boolean isZoomed() {
		float[] now = new float[9], base = new float[9];
		matrix.getValues(now);
		baseMatrix.getValues(base);
		// Compares only the X scale, because the pinch scales both axes alike. The 1.01 factor
		// tolerates small rounding.
		return now[Matrix.MSCALE_X] > base[Matrix.MSCALE_X] * 1.01f;
	}

	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
