package com.lorriro.adapter;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch zoom and drag for the photo viewer, whose picture sits centred in the view at its fitted size.
 */
public class Imagesee extends Imagedeal {
	private ImageView view;

	private Imagesee() {
		super(Matrix.ScaleToFit.CENTER);
	}

	public static Imagesee getdeal(ImageView view) {
		Imagesee see = new Imagesee();
		see.view = view;
		see.reset(view);
		return see;
	}

	public boolean set(View v, MotionEvent event) {
		return set((ImageView) v, event);
	}

	/** Lets go of the view. */
	public void stop() {
		view = null;
	}
}
