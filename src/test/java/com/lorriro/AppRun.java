package com.lorriro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bean.DevInfo;
import com.lorriro.activity.AcLoading;
import com.lorriro.fragment.FgLocalPhoto;
import com.lorriro.fragment.FgLocalVideo;
import com.lorriro.helper.SQLiteDBHelper;
import com.lorriro.service.ServiceCheckDevOnline;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.DvrStandIn;
import standin.Phone;

/** How the tests and AppStart run the app: the phone's state, a device on loopback, the launch. */
public class AppRun {
	public static final String PACKAGE = "com.talrirel";
	public static final File SD = new File("/sdcard/VG Lite");

	/** A stand-in DVR from system properties dvr.host, dvr.port, dvr.user, dvr.password (loopback defaults). */
	public static DvrStandIn startDevice() throws Exception {
		DvrStandIn dvr = new DvrStandIn(System.getProperty("dvr.user", "admin"), System.getProperty("dvr.password", "1234"),
				"SN0042", "Hall", 4, 0x21).start(System.getProperty("dvr.host", "127.0.0.1"), Integer.getInteger("dvr.port", 0), 0);
		System.setProperty("dvr.discovery", "127.0.0.1:" + dvr.discoveryPort());
		return dvr;
	}

	/** A new process of the app: none of the state a previous run left in static fields. */
	public static void newProcess() {
		ServiceCheckDevOnline.dbHelper = null;
		ServiceCheckDevOnline.m_devGrpArray = null;
		ServiceCheckDevOnline.m_devChildArray = null;
		FgLocalPhoto.isSnap = true;
		FgLocalPhoto.gDataCounter = FgLocalPhoto.gDataCounterNew = 0;
		FgLocalVideo.isRecord = FgLocalVideo.isDelete = false;
	}

	/** Removes what the app wrote on the SD card. */
	public static void cleanSdCard() {
		Phone.delete(SD);
	}

	/** The device in the device list, by address, as J5 saves it. */
	public static void addDevice(DvrStandIn dvr) {
		new SQLiteDBHelper(RuntimeEnvironment.getApplication()).addNewDevToDB(new DevInfo(0, 1, dvr.name, "127.0.0.1", dvr.user,
				dvr.password, 1, 0, dvr.port(), dvr.channels));
	}

	/** Launches the app with the device in its list, once the online check found it. */
	public static AcMain launchWithDevice(DvrStandIn dvr) throws InterruptedException {
		addDevice(dvr);
		AcMain main = launchMain();
		await(() -> ServiceCheckDevOnline.m_devGrpArray.get(0).isOnline());
		return main;
	}

	/** Launches AcLoading as the launcher does and lets the splash pass; returns the next screen. */
	public static Intent launch() {
		ActivityController<AcLoading> loading = Robolectric.buildActivity(AcLoading.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return shadowOf(loading.get()).getNextStartedActivity();
	}

	/** Launches the app through the splash up to the main screen. */
	public static AcMain launchMain() {
		Intent next = launch();
		AcMain main = Robolectric.buildActivity(AcMain.class, next).setup().get();
		idle();
		return main;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (at most 10 s). */
	public static boolean await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		idle();
		return condition.getAsBoolean();
	}

	/** A two-finger event: fingers half apart on either side of (cx, cy). */
	public static MotionEvent twoFingers(long down, int action, float cx, float cy, float half) {
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		props[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = cx - half;
		at[1].x = cx + half;
		at[0].y = at[1].y = cy;
		return MotionEvent.obtain(down, down + 100, action, 2, props, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** The texts that the visible views of a tree show, one per line. */
	public static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder b = new StringBuilder();
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			b.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				b.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return b.toString();
	}
}
