/*
 * Exercises the settings and help screens and the start-up lock: the PTZ step, capture mode and
 * pre-playback time dialogs with their saved options, setting and changing the lock password and
 * its prompt in AcLoading, the back-key exit dialog, and the help pages per locale. Each test
 * starts a fresh process and launches AcMain, opening a side-menu entry by index before reading
 * views of the matching fragment. Saved values are read back with Option.Read, and activities the
 * app starts are built from the intents Robolectric records.
 */
package com.lorriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorriro.activity.AcHtmlHelper;
import com.lorriro.activity.AcLoading;
import com.lorriro.activity.AcSettingPtz;
import com.lorriro.activity.AcSettingPwd;
import com.lorriro.bean.Option;
import com.lorriro.bean.OptionInfo;
import com.lorriro.utils.Constant;
import com.lorriro.utils.MyDialog;
import com.talrirel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Locale;

import standin.DvrStandIn;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private AcMain main;

	@Before
	public void setUp() {
		AppRun.newProcess();
	}

	@After
	public void tearDown() {
		AppRun.cleanSdCard();
	}

	private View settings(int id) {
		return main.fgSetting.getView().findViewById(id);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	@Test
	public void settingsSaveAndShowPtzStepCaptureModeAndPrePlaybackTime() throws Exception {
		main = AppRun.launchMain();
		// Menu entry 5 opens the settings fragment; idling runs the switch before its views are
		// looked up.
		main.leftMenus[5].performClick();
		AppRun.idle();
		settings(R.id.setting_ptz).performClick();
		AlertDialog ptz = ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar) ptz.findViewById(R.id.seek)).setProgress(7);
		// Progress 7 is shown and saved as 8: the stored PTZ step is the seek bar progress plus
		// one, as AcSettingPtz below repeats with 2 giving 3.
		ptz.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		assertEquals("8", text(settings(R.id.setting_ptz_value)));

		settings(R.id.setting_capture_mode).performClick();
		// Item 2 is shown as 5x and saved as CaptureMode 5.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("5x", text(settings(R.id.setting_capture_mode_value)));

		settings(R.id.setting_preplayback_time).performClick();
		// Item 3 is 20s; reopening the dialog must have item 3 checked.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals("20s", text(settings(R.id.setting_preplayback_time_value)));
		settings(R.id.setting_preplayback_time).performClick();
		assertEquals("the current time is checked", 3,
				ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());

		OptionInfo saved = Option.Read(main);
		assertEquals(8, saved.PtzLen);
		assertEquals(20, saved.RealTimePlayBack);
		// CaptureMode is a static field; setting it to 1 first shows the next Option.Read reloads
		// 5 from storage.
		OptionInfo.CaptureMode = 1;
		Option.Read(main);
		assertEquals(5, OptionInfo.CaptureMode);

		// AcSettingPtz starts from the saved step 8 and saves its own value when its title back
		// icon is clicked.
		AcSettingPtz step = Robolectric.buildActivity(AcSettingPtz.class).setup().get();
		assertEquals("8", text(step.findViewById(R.id.progress)));
		((SeekBar) step.findViewById(R.id.seek)).setProgress(2);
		step.findViewById(R.id.ptztitle_left_image).performClick();
		assertEquals(3, Option.Read(main).PtzLen);
	}

	private AcSettingPwd openPassword() {
		// The settings fragment starts the password screen, which is then built from the recorded
		// intent.
		settings(R.id.setting_password_protect).performClick();
		return Robolectric.buildActivity(AcSettingPwd.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/**
	 * Fills the old, new and repeated password fields and presses save; the toast tells the
	 * outcome.
	 */
	private static void enter(AcSettingPwd pwd, String old, String first, String again) {
		((EditText) pwd.findViewById(R.id.old_password_edit)).setText(old);
		((EditText) pwd.findViewById(R.id.new_password_edit)).setText(first);
		((EditText) pwd.findViewById(R.id.new_password_edit1)).setText(again);
		pwd.findViewById(R.id.password_save).performClick();
	}

	private static void assertToast(int id) {
		assertEquals(RuntimeEnvironment.getApplication().getString(id), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lockPasswordIsSetChangedAndAskedAtTheNextStart() throws Exception {
		main = AppRun.launchMain();
		main.leftMenus[5].performClick();
		AppRun.idle();
		AcSettingPwd pwd = openPassword();
		((CheckBox) pwd.findViewById(R.id.toggleButton1)).setChecked(true);
		// With no password yet the old-password row is hidden; empty input, a mismatch and a match
		// give passwordisnull, pwdnotsame and editsuccess in turn.
		pwd.findViewById(R.id.edit_password).performClick();
		assertEquals(View.GONE, pwd.findViewById(R.id.old_password_row).getVisibility());
		enter(pwd, "", "", "");
		assertToast(R.string.passwordisnull);
		enter(pwd, "", "1234", "1235");
		assertToast(R.string.pwdnotsame);
		enter(pwd, "", "1234", "1234");
		assertToast(R.string.editsuccess);

		pwd = openPassword();
		pwd.findViewById(R.id.edit_password).performClick();
		// Once a password exists the old row shows, and a wrong old password is refused with
		// oldpwderror.
		assertEquals(View.VISIBLE, pwd.findViewById(R.id.old_password_row).getVisibility());
		enter(pwd, "9999", "4321", "4321");
		assertToast(R.string.oldpwderror);
		enter(pwd, "1234", "4321", "4321");
		assertToast(R.string.editsuccess);

		AcLoading loading = Robolectric.buildActivity(AcLoading.class).setup().get();
		// After 3 seconds of looper time the loading screen must show its MyDialog password
		// prompt.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		MyDialog prompt = (MyDialog) ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		((EditText) prompt.findViewById(R.id.edit_password)).setText("1234");
		prompt.findViewById(R.id.positiveButton).performClick();
		// The old password 1234 fails: the prompt stays and no activity starts; the new 4321 then
		// starts AcMain.
		assertToast(R.string.passworderro);
		assertTrue(prompt.isShowing());
		assertEquals(null, shadowOf(loading).getNextStartedActivity());
		((EditText) prompt.findViewById(R.id.edit_password)).setText("4321");
		prompt.findViewById(R.id.positiveButton).performClick();
		Intent next = shadowOf(loading).getNextStartedActivity();
		assertEquals(AcMain.class.getName(), next.getComponent().getClassName());

		AcLoading again = Robolectric.buildActivity(AcLoading.class).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		// Cancelling the prompt finishes the loading activity.
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		assertTrue("cancel ends the app", again.isFinishing());
	}

	@Test
	public void backAsksToExitAndConfirmingStopsSavesAndEnds() throws Exception {
		DvrStandIn dvr = AppRun.startDevice();
		main = AppRun.launchWithDevice(dvr);
		// The layout chosen here must be saved on exit as PREVIEW_MODE_NINE.
		main.fgPreview.getView().findViewById(R.id.home_nine_windows).performClick();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.ExitMessage), shadowOf(exit).getMessage().toString());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		// Finishing is polled; then the saved layout and the stopped state of all MAX_PREVIEW_NUM
		// canvases are checked.
		assertTrue(AppRun.await(main::isFinishing));
		assertEquals(Constant.PREVIEW_MODE_NINE, Option.Read(main).playViewTotal);
		for (int i = 0; i < Constant.MAX_PREVIEW_NUM; i++) {
			assertFalse(main.fgPreview.canvas[i].isPlaying());
		}
		// This test starts its own device, not setUp, so it stops it here.
		dvr.stop();
	}

	@Test
	public void helpOpensEachPageAndAboutShowsTheVersion() throws Exception {
		main = AppRun.launchMain();
		main.leftMenus[6].performClick();
		AppRun.idle();
		ListView list = main.fgHelper.getView().findViewById(R.id.helper_list_lv);
		// Eight items: seven help pages in the order of files below, then the about page at
		// position 7.
		assertEquals(8, list.getAdapter().getCount());
		String[] files = { "Declare", "Newfeature", "Preview", "Playback", "Device", "Files", "Fav" };
		for (int i = 0; i < 7; i++) {
			list.performItemClick(null, i, i);
			AcHtmlHelper page = Robolectric.buildActivity(AcHtmlHelper.class, shadowOf(main).getNextStartedActivity()).setup()
					.get();
			String url = shadowOf((WebView) page.findViewById(R.id.helper_device_webView)).getLastLoadedUrl();
			// Each page loads help_<name>.html from html-en under the default locale, and the
			// asset must open with a first byte above 0.
			assertEquals("file:///android_asset/help/html-en/help_" + files[i] + ".html", url);
			try (InputStream html = main.getAssets().open(url.substring("file:///android_asset/".length()))) {
				assertTrue(html.read() > 0);
			}
		}
		Locale english = Locale.getDefault();
		// Under a Spanish default locale the Fav page comes from html-es; finally restores the old
		// locale for later tests.
		Locale.setDefault(new Locale("es", "ES"));
		try {
			list.performItemClick(null, 6, 6);
			AcHtmlHelper page = Robolectric.buildActivity(AcHtmlHelper.class, shadowOf(main).getNextStartedActivity()).setup()
					.get();
			assertEquals("file:///android_asset/help/html-es/help_Fav.html",
					shadowOf((WebView) page.findViewById(R.id.helper_device_webView)).getLastLoadedUrl());
		} finally {
			Locale.setDefault(english);
		}
		list.performItemClick(null, 7, 7);
		AcHtmlHelper about = Robolectric.buildActivity(AcHtmlHelper.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The about page shows help_version_code followed by 1.0.0.
		assertEquals(main.getString(R.string.help_version_code) + "1.0.0", text(about.findViewById(R.id.tv_version)));
	}
}
