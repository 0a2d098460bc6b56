/*
 * The phone that the app runs on, as far as the host lacks it: a mounted SD card, a connected Wi-Fi
 * network, a microphone that hears a 440 Hz tone and delivers it in real time (16-bit PCM), and the app's own data folder (/data/data/<package>, where it keeps favourites and canvas
 * bindings), empty as after a fresh install, before the app starts. PhoneApp runs the app on it.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

public class Phone {
	public static void freshInstall(Context context) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ShadowAudioRecord.setSource(new Microphone());
		File data = new File("/data/data/" + context.getPackageName());
		delete(data);
		data.mkdirs();
	}

	public static void delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		f.delete();
	}

	/** Delivers 16-bit little-endian PCM at the rate a recording asks for, as fast as it is heard. */
	private static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
		private long sample;

		@Override
		public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
			try {
				Thread.sleep(size / 16);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			for (int i = 0; i + 1 < size; i += 2, sample++) {
				short s = (short) (6000 * Math.sin(2 * Math.PI * 440 * sample / 8000));
				data[offset + i] = (byte) s;
				data[offset + i + 1] = (byte) (s >> 8);
			}
			return size;
		}
	}
}
