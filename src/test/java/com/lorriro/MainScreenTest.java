package com.lorriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.bean.DevInfo;
import com.lorriro.activity.AcLoading;
import com.lorriro.helper.SQLiteDBHelper;
import com.lorriro.service.ServiceCheckDevOnline;
import com.talrirel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.DvrStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private DvrStandIn dvr;

	@Before
	public void setUp() throws Exception {
		AppRun.newProcess();
		dvr = AppRun.startDevice();
	}

	@After
	public void tearDown() {
		dvr.stop();
		AppRun.cleanSdCard();
	}

	@Test
	public void startReachesMainScreenWithMenuAndChecksDevicesOnline() throws Exception {
		new SQLiteDBHelper(RuntimeEnvironment.getApplication()).addNewDevToDB(
				new DevInfo(0, 1, "Hall", "127.0.0.1", "admin", "1234", 1, 0, dvr.port(), 0));
		long started = System.nanoTime();
		Intent next = AppRun.launch();
		// The launch must return within 5 seconds (5_000_000_000 ns), measured on the test's own
		// thread.
		assertTrue("the splash does not hold the main thread", System.nanoTime() - started < 5_000_000_000L);
		AcMain main = Robolectric.buildActivity(AcMain.class, next).setup().get();
		AppRun.idle();
		assertEquals(7, main.leftMenus.length);
		String[] titles = { "Preview", "Playback", "Device list", "Local files", "Favourites", "Settings", "Help" };
		for (int i = 0; i < 7; i++) {
			assertEquals(titles[i], ((android.widget.TextView) main.leftMenus[i]).getText().toString());
		}
		assertTrue("the online check marks the device online",
				AppRun.await(() -> ServiceCheckDevOnline.m_devGrpArray.get(0).isOnline()));
		assertEquals(4, ServiceCheckDevOnline.m_devGrpArray.get(0).getDevInfo().getChannelNum());
	}

	@Test
	public void aSplashLeftBeforeItsDelayOpensNothing() {
		ActivityController<AcLoading> loading = Robolectric.buildActivity(AcLoading.class).setup();
		loading.pause().stop().destroy();
		// Runs three seconds of main-looper time after the splash is destroyed; any delayed start
		// would have been recorded by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(loading.get()).getNextStartedActivity());
	}

	@Test
	public void eachMenuEntryShowsItsPageAndIsHighlighted() throws Exception {
		AcMain main = AppRun.launchMain();
		Fragment[] pages = { main.fgPreview, main.fgPlayBack, main.fgListManagerNew, main.fgLocalFile, main.fgFavorite,
				main.fgSetting, main.fgHelper };
		// Visits entries 1 to 6 and then 0, so the first page is also reached by a click after
		// another page was shown.
		int[] order = { 1, 2, 3, 4, 5, 6, 0 };
		for (int i : order) {
			main.leftMenus[i].performClick();
			AppRun.idle();
			assertTrue("page " + i + " shows", pages[i].isVisible());
			for (int j = 0; j < 7; j++) {
				// Each entry's background is a solid colour: the selected colour on the clicked
				// entry and transparent on the other six.
				int colour = ((ColorDrawable) main.leftMenus[j].getBackground()).getColor();
				assertEquals(main.getResources().getColor(j == i ? R.color.main_category_textview_selected : R.color.transparent),
						colour);
			}
		}
	}
}
