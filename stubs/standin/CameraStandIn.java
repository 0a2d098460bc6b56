/*
 * Stand-in for the phone's camera, which the host lacks: a Robolectric shadow of android.hardware.Camera
 * (on top of Robolectric's own ShadowCamera) whose scene is a QR code. Once the preview runs, it hands the
 * preview callback one NV21 frame of the preview size showing the code for the text in `scene`
 * (drawn with zxing's encoder); with no scene it shows nothing.
 */
package standin;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {
	/** The text of the QR code in front of the camera; null for none. */
	public static volatile String scene;

	@Implementation
	@Override
	protected void startPreview() {
		super.startPreview();
		final String text = scene;
		if (text == null) {
			return;
		}
		final Camera.Size size = getParameters().getPreviewSize();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (isPreviewing()) {
					invokePreviewCallback(nv21(text, size.width, size.height));
				}
			}
		});
	}

	/** A grey-scale picture of the code, white around it, as NV21 (the chroma plane is neutral). */
	static byte[] nv21(String text, int width, int height) {
		byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		Arrays.fill(frame, width * height, frame.length, (byte) 128);
		try {
			int side = Math.min(width, height) * 3 / 4;
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
			int left = (width - side) / 2, top = (height - side) / 2;
			for (int y = 0; y < side; y++) {
				for (int x = 0; x < side; x++) {
					if (code.get(x, y)) {
						frame[(top + y) * width + left + x] = 0;
					}
				}
			}
		} catch (WriterException e) {
			throw new IllegalArgumentException(e);
		}
		return frame;
	}
}
