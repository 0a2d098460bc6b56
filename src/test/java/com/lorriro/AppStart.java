package com.lorriro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import standin.DvrStandIn;

/**
 * Starts the app as a user does: mvn -q test -Dtest=AppStart. A stand-in DVR runs on loopback
 * (system properties dvr.host, dvr.port, dvr.user, dvr.password), the app launches from its splash
 * screen to the main screen, prints what the screen shows and saves a screenshot in target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		DvrStandIn dvr = AppRun.startDevice();
		System.out.println("stand-in DVR " + dvr.serial + " at 127.0.0.1:" + dvr.port() + ", user " + dvr.user);
		AppRun.newProcess();
		AcMain main = AppRun.launchMain();
		View screen = main.getWindow().getDecorView();
		System.out.println("screen: " + main.getClass().getSimpleName() + "\n" + AppRun.texts(screen));
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
		dvr.stop();
	}
}
