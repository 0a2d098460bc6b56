/*
 * The phone that the app runs on, as far as the host lacks it: a mounted SD card, and the app's own
 * data folder (/data/data/<package>, where it keeps favourites and canvas bindings), empty as after a
 * fresh install, before the app starts. PhoneApp runs the app on it.
 */
package standin;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

public class Phone {
	public static void freshInstall(String packageName) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File data = new File("/data/data/" + packageName);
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
}
