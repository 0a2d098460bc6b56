/*
 * Opens the camera on a preview surface and tries to read a QR code from every preview frame. On
 * the first success it releases the camera and finishes with the decoded text. The camera lives
 * from surfaceCreated until the surface is destroyed, a code is found, setup fails or the activity
 * is destroyed. releaseCamera can run more than once, since it nulls the field.
 */
package com.lorriro.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talrirel.R;

import java.io.IOException;

/**
 * Scans a QR code with the camera. Its text goes back to the caller as extra "resultCodeServer"
 * with RESULT_OK.
 */
@SuppressWarnings("deprecation")
public class AcCode extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_code);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
		findViewById(R.id.quit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			// Rotates only the on-screen preview; the frames passed to onPreviewFrame keep the
			// sensor's orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (IOException | RuntimeException e) {
			releaseCamera();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	/** Decodes each preview frame (NV21) until one holds a QR code. */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// The luminance source reads the first width*height bytes of the NV21 frame, the Y plane,
		// over the whole frame.
		Camera.Size size = cam.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width,
				size.height, false);
		try {
			String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			// The camera is released before finishing so that no further frames arrive.
			releaseCamera();
			setResult(RESULT_OK, new Intent().putExtra("resultCodeServer", text));
			finish();
		} catch (ReaderException e) {
			// no code in this frame
		} finally {
			// The reader is reset after every attempt, whether a code was found or not.
			reader.reset();
		}
	}

	@Override
	protected void onDestroy() {
		releaseCamera();
		super.onDestroy();
	}

	private void releaseCamera() {
		if (camera != null) {
			// The callback is cleared before stopping so that no frame reaches a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
