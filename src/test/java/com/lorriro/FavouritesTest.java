/*
 * Exercises the favourites fragment, opened through side menu 4 and seeded before launch by
 * writing favorite.xml into the app's data folder. The file holds a fastjson list of DevInfo: a
 * group entry, then a channel entry whose parentid names the group. name() types into the latest
 * AlertDialog's custom EditText and presses its positive button. longPress calls the list's
 * long-click listener directly, and groupMenu presses a button in the dialog that opens. The tests
 * check adding, renaming and deleting groups and what is written back (read with ReadRecord), that
 * group actions never touch a channel of the same name, and that a favourite channel plays on the
 * selected preview canvas.
 */
package com.lorriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bean.DevInfo;
import com.lorriro.helper.ReadRecord;
import com.lorriro.utils.Constant;
import com.talrirel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.DvrStandIn;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
	private static final String FAVOURITES = "/data/data/" + AppRun.PACKAGE + "/favorite.xml";
	private DvrStandIn dvr;
	private AcMain main;

	@Before
	public void setUp() throws Exception {
		AppRun.newProcess();
		dvr = AppRun.startDevice();
	}

	@After
	public void tearDown() {
		if (main != null) {
			// The preview fragment exists only when a test launched main, hence the null check.
			main.fgPreview.destroy();
		}
		dvr.stop();
		AppRun.cleanSdCard();
	}

	/** Favourites as J22 stores them: the default group and channel 2 of the device in it. */
	private void savedFavourite() throws Exception {
		savedFavourite("Default group", "Hall");
	}

	private void savedFavourite(String groupName, String deviceName) throws Exception {
		DevInfo group = new DevInfo();
		group.setDevName(groupName);
		group.setParentid(groupName);
		DevInfo channel = new DevInfo(0, 1, deviceName, "127.0.0.1", "admin", "1234", 1, 0, dvr.port(), 4);
		// The row label is the device name plus currentChannel + 1: 2 gives "Hall_3". level 1
		// marks the entry as a channel.
		channel.currentChannel = 2;
		channel.level = 1;
		channel.parentid = groupName;
		List<DevInfo> list = new ArrayList<>();
		list.add(group);
		list.add(channel);
		Files.write(new File(FAVOURITES).toPath(), JSON.toJSONString(list).getBytes());
	}

	private ListView openFavourites() {
		main.leftMenus[4].performClick();
		AppRun.idle();
		return main.fgFavorite.getView().findViewById(R.id.helper_list_lv);
	}

	private static String row(ListView list, int i) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_title)).getText().toString();
	}

	private static void name(String text) {
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's custom view holds the name field as its first child.
		EditText field = (EditText) ((ViewGroup) edit.findViewById(android.R.id.custom)).getChildAt(0);
		field.setText(text);
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idle();
	}

	private static void longPress(ListView list, int i) {
		// The listener is called directly, with a null view and both position and id set to i.
		list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
		AppRun.idle();
	}

	/** Long-presses group row i and presses the group dialog's button. */
	private static void groupMenu(ListView list, int i, int button) {
		longPress(list, i);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	@Test
	public void groupsAreAddedRenamedDeletedAndKept() throws Exception {
		savedFavourite();
		main = AppRun.launchMain();
		ListView list = openFavourites();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Default group", row(list, 0));

		main.fgFavorite.getView().findViewById(R.id.title_right_image).performClick();
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		// An empty name and an existing name each show a toast and keep the add dialog open.
		name("");
		assertEquals(main.getString(R.string.fav_name_null), ShadowToast.getTextOfLatestToast());
		assertTrue(add.isShowing());
		name("Default group");
		assertEquals(main.getString(R.string.common_name_exist), ShadowToast.getTextOfLatestToast());
		assertTrue(add.isShowing());
		name("Garage and the long driveway");
		assertEquals(2, list.getAdapter().getCount());
		// The long name is shown cut to its first 19 characters, "Garage and the long".
		assertEquals("Garage and the long", row(list, 1));

		groupMenu(list, 1, R.id.btn_fav_rename);
		name("Garage");
		assertEquals("Garage", row(list, 1));
		groupMenu(list, 1, R.id.btn_fav_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		assertEquals(1, list.getAdapter().getCount());

		// Clicking a group lists its channels; the back key returns to the group list.
		list.performItemClick(null, 0, 0);
		AppRun.idle();
		assertEquals("Hall_3", row(list, 0));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppRun.idle();
		assertEquals("Default group", row(list, 0));
		list.performItemClick(null, 0, 0);
		AppRun.idle();
		// A long press on the channel row, confirmed, removes the channel and leaves the group's
		// channel list empty.
		longPress(list, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		assertEquals(0, list.getAdapter().getCount());

		// The file keeps only the group entry once its channel is removed.
		List<DevInfo> kept = ReadRecord.Read(FAVOURITES);
		assertEquals(1, kept.size());
		assertEquals("Default group", kept.get(0).devName);
	}

	@Test
	public void aGroupNamedLikeAChannelIsTheOneDeletedOrRenamed() throws Exception {
		savedFavourite("Dock", "Depot");
		main = AppRun.launchMain();
		ListView list = openFavourites();
		View add = main.fgFavorite.getView().findViewById(R.id.title_right_image);
		add.performClick();
		// The new group "Depot" shares its name with the channel under "Dock" and lands at row 1.
		name("Depot");
		groupMenu(list, 1, R.id.btn_fav_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		assertEquals(1, list.getAdapter().getCount());
		// Deleting the new group leaves both stored entries, the group "Dock" and its channel
		// "Depot".
		assertEquals(2, ReadRecord.Read(FAVOURITES).size());

		add.performClick();
		name("Depot");
		groupMenu(list, 1, R.id.btn_fav_rename);
		name("Yard");
		assertEquals("Yard", row(list, 1));
		// Renaming the second "Depot" group changes its row only; entry 1 of the file is still the
		// channel "Depot".
		assertEquals("Depot", ReadRecord.Read(FAVOURITES).get(1).devName);
	}

	@Test
	public void aRenamedGroupsOldNameIsNotReused() throws Exception {
		savedFavourite("Dock", "Hall");
		main = AppRun.launchMain();
		ListView list = openFavourites();
		groupMenu(list, 0, R.id.btn_fav_rename);
		name("Pier");
		main.fgFavorite.getView().findViewById(R.id.title_right_image).performClick();
		// Adding a group named like the renamed group's old name is refused, and the renamed group
		// still lists its channel as "Hall_3".
		name("Dock");
		assertEquals(main.getString(R.string.common_name_exist), ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		AppRun.idle();
		assertEquals("Hall_3", row(list, 0));
	}

	@Test
	public void favouriteChannelPlaysOnTheSelectedCanvas() throws Exception {
		savedFavourite();
		// launchWithDevice returns once the device is online, so the favourite can connect.
		main = AppRun.launchWithDevice(dvr);
		// Child 2 of canvas 1's view is clicked to select canvas 1.
		View centre = ((ViewGroup) main.fgPreview.canvas[1].getView()).getChildAt(2);
		centre.performClick();
		assertEquals(1, main.fgPreview.getSelectCanvasIndex());
		ListView list = openFavourites();
		list.performItemClick(null, 0, 0);
		AppRun.idle();
		// The first click opens the group, the second plays its channel.
		list.performItemClick(null, 0, 0);
		AppRun.idle();
		assertTrue(main.fgPreview.isVisible());
		assertTrue("the channel plays on canvas 1", AppRun.await(() -> main.fgPreview.canvas[1].getPlayerStatus() == Constant.STATUS_PLAYING
				&& main.fgPreview.canvas[1].imgView.getDrawable() instanceof BitmapDrawable));
		// Canvas 1 holds the favourite's channel 2, and canvas 0 received no device.
		assertEquals(2, main.fgPreview.devInfos[1].currentChannel);
		assertEquals(null, main.fgPreview.devInfos[0]);
	}
}
